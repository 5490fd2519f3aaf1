/*
 * Serves a cost-per-MB update. It parses the new value from the COMPRESSION_COSTPERMB request key
 * and hands it to a CompressionSavingsAdapter, which forwards it to the local compression-savings
 * service. The response carries no data, only a status on failure.
 */
package com.eldanex.service.ext.compression;

import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.logging.Level;

public final class SetCostPerMBProtocol extends AProtocol {

	public SetCostPerMBProtocol(final IService service) {
		super(service);
	}

	public SetCostPerMBProtocol(final String userId, final String deviceId, final IService service) {
		super(userId, deviceId, service);
	}

	@Override
	protected final void handleRequest() {
		try {
			// A non-numeric value throws here, so no update is made, and the catch sets status 500
			// before the finally block sends the reply.
			final double costPerMB = Double.parseDouble(getRequestData(ICompressionService.PROPS.COMPRESSION_COSTPERMB.name()));
			
			
			CompressionSavingsAdapter compressionSavingsAdapter = new CompressionSavingsAdapter(service);
			
			compressionSavingsAdapter.setCostPerMB(costPerMB);
			

		} catch (final Exception expn) {
			LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:" + expn.getMessage(),
					Level.SEVERE);
			setStatus("500", expn.getMessage());
			
		} finally {
			try {
				sendResponse();
			} catch (Exception e1) {
			}
		}
	}

	@Override
	protected final void handleResponse() {
	}

	@Override
	protected final String getRequestTopic() {
		return "3095.1";
	}

	@Override
	protected final String getResponseTopic() {
		return "3095.2";
	}

}
