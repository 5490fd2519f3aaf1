/*
 * Carries a sent-counts query. requestSentCounts packs the organization, space, user, device and
 * IP into the request data. The handler unpacks them, asks LocalReportService.getSentCounts, and
 * returns its map of decimal-string counts as the response data.
 */
package com.eldanex.service.ext.reports;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.Map;
import java.util.logging.Level;

public final class SentCountsProtocol extends AProtocol {

	public SentCountsProtocol(IService service) {
		super(service);
	}

	public SentCountsProtocol(String userId, String deviceId, IService service) {
		super(userId, deviceId, service);
	}

	protected final String getRequestTopic() {
		return "3201.1";
	}

	protected final String getResponseTopic() {
		return "3201.2";
	}

	protected final void handleResponse() {}

	public final Map<String, String> requestSentCounts(String organizationId, String spaceId, String userid, String deviceId, String toip) throws Exception {
		// The organization id goes under ISpace.SPACEID and the space id under IFile.FILEID.
		// handleRequest reads back exactly these keys, so both sides must change together.
		setRequestData(ISpace.SPACEID, organizationId);
		setRequestData(IFile.FILEID, spaceId);
		setRequestData(IUser.USERID, userid);
		setRequestData(IUser.DEVICEIDTO, deviceId);
		setRequestData(IUser.TOIP, toip);
		super.sendRequest();
		// Returns the protocol's own response map, which holds count entries only if the handler
		// on the other side succeeded.
		return responseData;
	}

	protected final void handleRequest() {
		// Entries are read before the try block and passed on unchanged, whatever getRequestData
		// yields for absent keys.
		String organizationId = getRequestData(ISpace.SPACEID);
		String spaceId = getRequestData(IFile.FILEID);
		String userId = getRequestData(IUser.USERID);
		String deviceId = getRequestData(IUser.DEVICEIDTO);
		String ip = getRequestData(IUser.TOIP);
		try {
			IReportService reportService = new LocalReportService(this.service);
			Map<String, String> result = reportService.getSentCounts(organizationId, spaceId, userId, deviceId, ip);
			responseData.putAll(result);
		} catch (Exception exception) {
			LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:" + exception.getMessage(), Level.SEVERE);
		} finally {
			try {
				// A reply is sent even after a failure; it then carries no counts and no error
				// status.
				this.sendResponse();
			} catch (Exception exception) {
			}
		}
	}
}
