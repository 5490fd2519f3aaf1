/*
 * Adapts the local IService's compression-savings service to ICompressionService, so each
 * protocol's serving side can answer from local data. Every method except getByMonth forwards its
 * arguments unchanged and returns the result as is; getByMonth reduces the paged result to a
 * single page. No state is held beyond the service reference, and each protocol handler creates a
 * fresh adapter per request.
 */
package com.eldanex.service.ext.compression;

import com.eldanex.base.util.IPagedResult;
import com.eldanex.core.service.IService;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class CompressionSavingsAdapter implements ICompressionService {
	
	private IService service;
	
	public CompressionSavingsAdapter(IService service) {

		this.service = service;
	}

	@Override
	public final List<Map<String, String>> getByMonth(final int month, final int year, String userId, String deviceId,
			final int page) {
		// The query itself runs outside the try, so an exception from it reaches the caller. Only
		// positioning and reading the page fall back to an empty list.
		final IPagedResult lst = service.getCompressionSavingsService().getByMonth(month, year, userId, deviceId);

		try {
			// The page number is passed directly as the offset of the paged result before next()
			// reads that page.
			lst.setOffset(page);
			return lst.next();
		} catch (Exception e) {
		}
		return new LinkedList<Map<String, String>>();
	}

	@Override
	public final double getTotalSize(final int month, final int year, String userId, String deviceId) {
		return service.getCompressionSavingsService().getTotalSize(month, year, userId, deviceId);
	}

	@Override
	public final double getTotalCompressedSize(int month, int year, String userId, String deviceId) {
		return service.getCompressionSavingsService().getTotalCompressedSize(month, year, userId, deviceId);
	}

	@Override
	public final double getCompressionPercentage(int month, int year, String userId, String deviceId) {
		return service.getCompressionSavingsService().getCompressionPercentage(month, year, userId, deviceId);
	}

	@Override
	public final void setCostPerMB(double costPerMB) {
		service.getCompressionSavingsService().setCostPerMB(costPerMB);
	}

	@Override
	public final double getCostPerMB() {
		return service.getCompressionSavingsService().getCostPerMB();
	}

	@Override
	public final double getAmountSaved(int month, int year, String userId, String deviceId) {
		return service.getCompressionSavingsService().getAmountSaved(month, year, userId, deviceId);
	}
	
	@Override
	public final long getDataSaved(int month, int year, String userId, String deviceId) {
		return service.getCompressionSavingsService().getDataSaved(month, year, userId, deviceId);
	}

	@Override
	public final double getTotalAmountSpent(int month, int year, String userId, String deviceId) {
		// The interface method getTotalAmountSpent maps here to the underlying service's
		// getTotalAmountSpend.
		return service.getCompressionSavingsService().getTotalAmountSpend(month, year, userId, deviceId);
		
	}
}
