/*
 * Serves the total-compressed-size query. It reads MONTH and YEAR, then the optional user and
 * device filters, asks a CompressionSavingsAdapter for the compressed size, and returns it under
 * the IFile.SIZE key that RemoteCompressionService.getTotalCompressedSize parses.
 */
package com.eldanex.service.ext.compression;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.logging.Level;

public final class TotalCompressedSizeProtocol extends AProtocol {

	public TotalCompressedSizeProtocol(final IService service) {
		super(service);
	}

	public TotalCompressedSizeProtocol(final String userId, final String deviceId, final IService service) {
		super(userId, deviceId, service);
	}

	@Override
	protected final void handleRequest() {
		try {
			final int month = Integer.parseInt(getRequestData("MONTH"));
			final int year = Integer.parseInt(getRequestData("YEAR"));
			
			String userId = null;
			String deviceId = null;
			
			// Each filter read is guarded on its own, so an exception while reading USERID or
			// DEVICEID leaves that filter null instead of failing the whole request.
			try{
				userId  = getRequestData(IUser.USERID);
			}catch(final Exception ex) {
			}
			
			try{
				deviceId = getRequestData(IUser.DEVICEID); 
			}catch(final Exception ex) {
			}
			
			final CompressionSavingsAdapter compressionSavingsAdapter = new CompressionSavingsAdapter(service);
			
			final double size = compressionSavingsAdapter.getTotalCompressedSize(month, year, userId, deviceId);

			setResponseData(IFile.SIZE, Double.toString(size));
			

		} catch (final Exception expn) {
			// Errors are only logged, with no status set. The finally block sends the reply
			// regardless and swallows any error from the send.
			LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:" + expn.getMessage(),
					Level.SEVERE);
			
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
		return "3104.1";
	}

	@Override
	protected final String getResponseTopic() {
		return "3104.2";
	}

}
