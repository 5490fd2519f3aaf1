/*
 * Answers a monthly total-size request: handleRequest reads month, year and optional user and
 * device ids, asks a CompressionSavingsAdapter for the total, and replies with it under the file
 * size key. The reply is sent from finally, so it goes out even when parsing or the lookup fails,
 * only without the size.
 */
package com.eldanex.service.ext.compression;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.logging.Level;

public final class MonthlyUsageProtocol extends AProtocol {

	public MonthlyUsageProtocol(final IService service) {
		super(service);
	}

	public MonthlyUsageProtocol(final String userId, final String deviceId,
			final IService service) {
		super(userId, deviceId, service);
	}

	@Override
	protected final void handleRequest() {
		try {
			// Integer.parseInt throws on a missing or non-numeric value; the outer catch logs it
			// and the size stays unset.
			final int month = Integer.parseInt(getRequestData("MONTH"));
			final int year = Integer.parseInt(getRequestData("YEAR"));

			String userId = null;
			String deviceId = null;

			// An exception while reading either id leaves that id null, and the lookup still runs
			// with null.
			try {
				userId = getRequestData(IUser.USERID);
			} catch (final Exception e) {
			}

			try {
				deviceId = getRequestData(IUser.DEVICEID);
			} catch (final Exception e) {
			}

			final CompressionSavingsAdapter savings = new CompressionSavingsAdapter(
					service);

			setResponseData(IFile.SIZE,
					Double.toString(savings.getTotalSize(month, year, userId, deviceId)));
		} catch (final Exception e) {
			LogService.log(
					"!EXPN. REQT:" + getRequestTopic() + ", REST:"
							+ getResponseTopic() + ", err:" + e.getMessage(),
					Level.SEVERE);
		} finally {
			try {
				sendResponse();
			} catch (final Exception e) {
			}
		}
	}

	@Override
	protected final void handleResponse() {
		// Nothing here
	}

	@Override
	protected final String getRequestTopic() {
		return "3093.1";
	}

	@Override
	protected final String getResponseTopic() {
		return "3093.2";
	}

}
