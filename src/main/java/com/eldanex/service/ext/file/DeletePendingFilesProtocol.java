/*
 * Handles a request to delete pending files on the receiving device. It reads the space, user and
 * device ids from the request data and passes them to FileServiceImpl.deletePendingFiles. It then
 * replies through sendResponse() with no payload, whatever the outcome. ProtocolFileService sends
 * this request without waiting for that reply.
 */
package com.eldanex.service.ext.file;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.logging.Level;

public final class DeletePendingFilesProtocol extends AProtocol {

	public DeletePendingFilesProtocol(IService service) {
		super(service);
	}
	
	public DeletePendingFilesProtocol(String userId, String deviceId, IService service) {
		super(userId, deviceId, service);
	}

	@Override
	protected void handleRequest() {
		// The outer finally makes the reply go out whether deletion succeeded or threw. Errors are
		// only logged, so the reply carries no failure status, and an error while sending the
		// reply is ignored.
		try {
			try {
				String spaceId = getRequestData(ISpace.SPACEID);
				String userId = getRequestData(IUser.USERID);
				String deviceId = getRequestData(IUser.DEVICEID);
				FileServiceImpl fileService = new FileServiceImpl(this.service);
				fileService.deletePendingFiles(spaceId, userId, deviceId);
			}
			catch(Exception e) {
				LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:" + e.getMessage(), Level.SEVERE);
			}
		}
		finally {
			try {
				sendResponse();
			}
			catch(Exception e) {}
		}
	}

	@Override
	protected void handleResponse() {
	}

	@Override
	protected String getRequestTopic() {
		return "3067.1";
	}

	@Override
	protected String getResponseTopic() {
		return "3067.2";
	}

}
