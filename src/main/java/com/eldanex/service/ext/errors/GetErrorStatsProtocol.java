/*
 * Carries the request for error counters and its reply. fetchStats sends the request, and the
 * receiving side fills the reply with the counter map from ServiceErrorsService plus a STATUS
 * flag.
 */
package com.eldanex.service.ext.errors;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.base.util.ProtocolException;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.Map;
import java.util.logging.Level;

public final class GetErrorStatsProtocol extends AProtocol {

	public GetErrorStatsProtocol(IService service) {
		super(service);
	}

	public GetErrorStatsProtocol(String userId, String deviceId, IService service) {
		super(userId, deviceId, service);

	}

	@Override
	protected final String getRequestTopic() {
		return "3036.5";
	}

	@Override
	protected final String getResponseTopic() {
		return "3036.6";
	}

	/**
	 * Returns the inherited responseData map itself, as it stands once sendRequest returns;
	 * ProtocolErrorsService passes it on unchanged.
	 */
	final Map<String, String> fetchStats() throws ProtocolException {
		sendRequest();
		return responseData;
	}

	@Override
	protected final void handleRequest() {

		try {

			Map<String, String> map = new ServiceErrorsService(service).getStats();
			responseData.putAll(map);

			setResponseData(ISpace.STATUS, Boolean.TRUE.toString());
		} catch (Throwable e) {
			LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:" + e.getMessage(), Level.SEVERE);
			setResponseData(ISpace.STATUS, Boolean.FALSE.toString());

		} finally {
			try {
				// Sent from finally so a reply goes out whether or not the counters could be read.
				sendResponse();
			} catch (Exception e) {
				LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:" + e.getMessage(), Level.SEVERE);
			}
		}

	}

	@Override
	protected final void handleResponse() {

	}

}
