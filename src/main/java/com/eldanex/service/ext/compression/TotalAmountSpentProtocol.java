/*
 * Serves the total-amount-spent query. It reads MONTH, YEAR and the optional USERID and DEVICEID,
 * asks a CompressionSavingsAdapter for the total, and returns it under the AMOUNT key that
 * RemoteCompressionService.getTotalAmountSpent parses.
 */
package com.eldanex.service.ext.compression;

import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.logging.Level;

public final class TotalAmountSpentProtocol extends AProtocol {

	public TotalAmountSpentProtocol(final IService service) {
		super(service);
	}

	public TotalAmountSpentProtocol(final String userId, final String deviceId, final IService service) {
		super(userId, deviceId, service);
	}

	@Override
	protected final void handleRequest() {
		try {
			// A non-numeric MONTH or YEAR throws NumberFormatException here. The catch only logs
			// it, so the reply goes out with no AMOUNT set by this method and no error status.
			final int month = Integer.parseInt(getRequestData("MONTH"));
			final int year = Integer.parseInt(getRequestData("YEAR"));
			
			String userId = null;
			if(getRequestData(IUser.USERID)!=null) {
				userId = getRequestData(IUser.USERID);
			}
			
			String deviceId = null;
			if(getRequestData(IUser.DEVICEID)!=null) {
				deviceId = getRequestData(IUser.DEVICEID);
			}
			
			CompressionSavingsAdapter compressionSavingsAdapter = new CompressionSavingsAdapter(service);
			
			double amount = compressionSavingsAdapter.getTotalAmountSpent(month, year, userId, deviceId);

			setResponseData("AMOUNT", Double.toString(amount));
			

		} catch (final Exception expn) {
			LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:" + expn.getMessage(),
					Level.SEVERE);
			
		} finally {
			try {
				// Any exception from sending the reply is swallowed.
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
		return "3100.1";
	}

	@Override
	protected final String getResponseTopic() {
		return "3100.2";
	}

}
