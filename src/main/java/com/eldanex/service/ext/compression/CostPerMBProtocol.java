/*
 * Serves a cost-per-MB read. It takes no request parameters, asks a CompressionSavingsAdapter for
 * the current value, and returns it under the COMPRESSION_COSTPERMB enum name, which
 * RemoteCompressionService.getCostPerMB parses.
 */
package com.eldanex.service.ext.compression;

import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.logging.Level;

public final class CostPerMBProtocol extends AProtocol {

	public CostPerMBProtocol(final IService service) {
		super(service);
	}

	public CostPerMBProtocol(final String userId, final String deviceId, final IService service) {
		super(userId, deviceId, service);
	}

	@Override
	protected final void handleRequest() {
		try {			
			CompressionSavingsAdapter compressionSavingsAdapter = new CompressionSavingsAdapter(service);
			
			double costPerMB = compressionSavingsAdapter.getCostPerMB();

			setResponseData(ICompressionService.PROPS.COMPRESSION_COSTPERMB.name(), Double.toString(costPerMB));
			

		} catch (final Exception expn) {
			// A failure is only logged, with no status set. The finally block still sends the
			// response and swallows any error from the send itself.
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
		return "3096.1";
	}

	@Override
	protected final String getResponseTopic() {
		return "3096.2";
	}

}
