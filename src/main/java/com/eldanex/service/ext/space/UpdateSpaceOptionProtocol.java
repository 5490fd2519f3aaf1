/*
 * Carries a single space option change. The caller puts SPACEID, PREF and VAL in the request, and
 * handleRequest applies them through DirectSpaceService.updateSpaceOption.
 */
package com.eldanex.service.ext.space;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.logging.Level;

public final class UpdateSpaceOptionProtocol extends AProtocol {

	public UpdateSpaceOptionProtocol(IService service) {
		super(service);
	}
	public UpdateSpaceOptionProtocol(String userId, String deviceId, IService service) {
		super(userId, deviceId, service);
	}

	@Override
	protected final void handleRequest() {
		try {
			String spaceid = this.requestData.get(ISpace.SPACEID);
			String pref = this.requestData.get("PREF");
			String val = this.requestData.get("VAL");
			DirectSpaceService directSpaceService = new DirectSpaceService(service);
			// Exceptions from the update land in the catch below and are only logged, so the reply
			// that follows does not report them.
			directSpaceService.updateSpaceOption(spaceid, pref, val);
		} catch (Exception ex) {
			LogService.log("!EXPN. REQT:" + this.getRequestTopic() + ", REST:" + this.getResponseTopic() +
					", err:" + ex.getMessage(), Level.SEVERE);
		} finally {
			try {
				// Sent in finally, so the reply goes out whether or not the update succeeded, and
				// this method sets no result data on it.
				this.sendResponse();
			} catch (Exception e) {
				LogService.log("!EXPN. REQT:" + this.getRequestTopic() + ", REST:" + this.getResponseTopic() +
						", err:" + e.getMessage(), Level.SEVERE);
			}
		}
	}

	@Override
	protected final void handleResponse() {}
	@Override
	protected final String getRequestTopic() {
		return "3156.1";
	}
	@Override
	protected final String getResponseTopic() {
		return "3156.2";
	}
}
