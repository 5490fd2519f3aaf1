/*
 * Answers whether a given user and device belong to a space. The caller sends SPACEID, USERID and
 * DEVICEID. handleRequest checks membership through DirectSpaceService and replies with STATUS set
 * to "true" or "false".
 */
package com.eldanex.service.ext.space;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.logging.Level;

public final class IsMemberProtocol extends AProtocol {

	public IsMemberProtocol(IService service) {
		super(service);
	}
	public IsMemberProtocol(String userId, String deviceId, IService service) {
		super(userId, deviceId, service);
	}

	@Override
	protected final void handleRequest() {
		try {
			// The user and device checked come from the request data, not from the identity this
			// protocol was constructed with.
			String userId = this.requestData.get(IUser.USERID);
			String deviceId = this.requestData.get(IUser.DEVICEID);
			String spaceid = this.requestData.get(ISpace.SPACEID);
			DirectSpaceService directSpaceService = new DirectSpaceService(service);
			boolean isMember = directSpaceService.isMember(spaceid, userId, deviceId);
			this.responseData.put(ISpace.STATUS, Boolean.toString(isMember));
		} catch (Exception ex) {
			LogService.log("!EXPN. REQT:" + this.getRequestTopic() + ", REST:" + this.getResponseTopic() +
					", err:" + ex.getMessage(), Level.SEVERE);
			// The reply is still sent from finally, but it carries no STATUS key.
			this.responseData.clear();
		} finally {
			try {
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
		return "3153.1";
	}
	@Override
	protected final String getResponseTopic() {
		return "3153.2";
	}
}
