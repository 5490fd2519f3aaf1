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

	public SentCountsProtocol(String requestTopic, String responseTopic, IService service) {
		super(requestTopic, responseTopic, service);
	}

	protected final String getRequestTopic() {
		return "3201.1";
	}

	protected final String getResponseTopic() {
		return "3201.2";
	}

	protected final void handleResponse() {}

	public final Map<String, String> requestSentCounts(String spaceId, String fileid, String userid, String deviceId, String toip) throws Exception {
		setRequestData(ISpace.SPACEID, spaceId);
		setRequestData(IFile.FILEID, fileid);
		setRequestData(IUser.USERID, userid);
		setRequestData(IUser.DEVICEIDTO, deviceId);
		setRequestData(IUser.TOIP, toip);
		super.sendRequest();
		return responseData;
	}

	protected final void handleRequest() {
		String spaceId = getRequestData(ISpace.SPACEID);
		String fileId = getRequestData(IFile.FILEID);
		String userId = getRequestData(IUser.USERID);
		String deviceId = getRequestData(IUser.DEVICEIDTO);
		String ip = getRequestData(IUser.TOIP);
		try {
			IReportService service = new LocalReportService(this.service);
			Map<String, String> result = service.getSentCounts(spaceId, fileId, userId, deviceId, ip);
			responseData.putAll(result);
		} catch (Exception exception) {
			LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:" + exception.getMessage(), Level.SEVERE);
		} finally {
			try {
				this.sendResponse();
			} catch (Exception exception) {
			}
		}
	}
}
