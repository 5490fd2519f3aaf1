/*
 * Handles the request and reply for removing one recorded transfer error. The receiving side reads
 * the device, space, file and code fields, deletes the matching error through ServiceErrorsService
 * and always answers. ProtocolErrorsService fills those same five fields before it calls
 * sendRequest.
 */
package com.eldanex.service.ext.errors;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.logging.Level;

public final class DeleteErrorProtocol extends AProtocol {

	public DeleteErrorProtocol(final IService service) {
		super(service);
	}

	public DeleteErrorProtocol(String userId, String deviceId, IService service) {
		super(userId, deviceId, service);
	}

	@Override
	protected final String getRequestTopic() {
		return "3036.3";
	}

	@Override
	protected final String getResponseTopic() {
		return "3036.4";
	}

	@Override
	protected final void handleRequest() {

		try {
			// ServiceErrorsService.delete logs its own failures, so an exception that reaches this
			// catch comes from outside that call. On success no STATUS field is set; only the
			// failure path below adds one.
			new ServiceErrorsService(service).delete(getRequestData(IUser.FROMDEVICEID), getRequestData(IUser.TODEVICEID), getRequestData(ISpace.SPACEID), getRequestData(IFile.FILEID), getRequestData("CODE"));
		} catch (Exception e) {
			LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:" + e.getMessage(), Level.SEVERE);
			// Clearing first drops any partial fields, so the failure reply carries only STATUS
			// false.
			responseData.clear();
			setResponseData(ISpace.STATUS, Boolean.FALSE.toString());

		} finally {
			try {
				// Sent from finally so the requester gets a reply on both paths; a failed send is
				// only logged.
				sendResponse();
			} catch (Exception e) {
				LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:" + e.getMessage(), Level.SEVERE);
			}
		}

	}

	@Override
	protected final void handleResponse() {
		try {
			new ServiceErrorsService(service).delete(getRequestData(IUser.FROMDEVICEID), getRequestData(IUser.TODEVICEID), getRequestData(ISpace.SPACEID), getRequestData(IFile.FILEID), getRequestData("CODE"));
		} catch (Exception e) {
			LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:" + e.getMessage(), Level.SEVERE);
		}

	}

}
