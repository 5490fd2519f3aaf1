/*
 * Carries a directory listing to another device. getFiles sends the user id, an optional uri and a
 * folders-only flag, then parses the reply. On the receiving device, handleRequest runs
 * FileServiceImpl.getFiles and replies with the list as XML, or with status 500 on error.
 */
package com.eldanex.service.ext.file;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.base.util.ProtocolException;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;
import com.eldanex.service.ext.util.TransferXmlUtil;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public final class GetFilesProtocol extends AProtocol {

	public GetFilesProtocol(IService service) {
		super(service);
	}
	
	public GetFilesProtocol(String userId, String deviceId, IService service) {
		super(userId, deviceId, service);
	}

	public List<Map<String, String>> getFiles(String userId, String uri, boolean onlyFolders) throws ProtocolException {
		setRequestData(IUser.USERID, userId);
		// Without a uri, the receiver lists the user's permitted folders or the file system roots.
		if(uri != null) {
			setRequestData(IFile.URI, uri);
		}
		setRequestData(IFile.ONLYFOLDERS, Boolean.toString(onlyFolders));
		sendRequest();
		List<Map<String, String>> files = TransferXmlUtil.filesFromXml(response);
		return files;
	}

	@Override
	protected void handleRequest() {
		try {
			String userId = this.requestData.get(IUser.USERID);
			String uri = this.requestData.get(IFile.URI);
			// A missing flag parses as false, so every non-hidden entry is listed.
			boolean onlyFolders = Boolean.parseBoolean(this.requestData.get(IFile.ONLYFOLDERS));
			FileServiceImpl fileService = new FileServiceImpl(this.service);
			List<Map<String, String>> files = fileService.getFiles(userId, uri, onlyFolders);			
			String xml = TransferXmlUtil.filesToXml(files);
			sendResponse(xml);
		}
		catch(Exception e)
		{
			LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:" + e.getMessage(), Level.SEVERE);
			// The error reply carries only the status and message, with no file list.
			setStatus("500", e.getMessage());
			sendResponse();
		}
	}

	@Override
	protected void handleResponse() {
	}

	@Override
	protected String getRequestTopic() {
		return "3205.1";
	}

	@Override
	protected String getResponseTopic() {
		return "3205.2";
	}

}
