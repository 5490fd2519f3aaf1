/*
 * Carries a files-by-status query to another device and answers it there. The client methods put
 * the user id, status and offset into the request, send it, and convert the file nodes of the
 * reply. On the receiving device, handleRequest reads the same keys and runs
 * FileServiceImpl.getFilesByStatus. It replies with the files as XML, or with status 500 on error.
 */
package com.eldanex.service.ext.file;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.base.util.ProtocolException;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;
import com.eldanex.service.ext.util.TransferXmlUtil;
import com.eldanex.service.ext.util.XmlConverter;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public final class GetFilesByStatusProtocol extends AProtocol {

	public GetFilesByStatusProtocol(IService service) {
		super(service);
	}

	public GetFilesByStatusProtocol(String userId, String deviceId, IService service) {
		super(userId, deviceId, service);
	}
	
	/**
	 * Used by ProtocolFileService. It differs from getFilesByStatus only in the converter applied
	 * to the reply's file nodes and in also printing the stack trace. A ProtocolException passes
	 * through; other errors give an empty list.
	 */
	public List<Map<String, String>> getFilesByStatus2(String userId, byte status, int offset) throws ProtocolException {
		try {
			// The user id travels under the SPACEID key, which is where handleRequest reads it
			// back. Leaving it out makes the receiver query all users.
			if(userId != null) { setRequestData(ISpace.SPACEID, userId); }
			setRequestData(ISpace.STATUS, Byte.toString(status));
			setRequestData("OFFSET", Integer.toString(offset));
			sendRequest();
			List<Map<String, String>> files = TransferXmlUtil.optionNodesToMaps(this.response.getNodes("/content/files/file"));
			return files;
		}
		catch(ProtocolException e) {
			throw e;
		}
		catch(Exception e) {
			LogService.log("Failed to get files, error: " + e.getMessage(), Level.SEVERE);
			e.printStackTrace();
		}
		return new LinkedList<Map<String,String>>();
	}

	public final List<Map<String, String>> getFilesByStatus(String userId, byte status, int offset) throws ProtocolException
	{		
		try
		{
			if(userId != null)
				this.setRequestData(ISpace.SPACEID, userId);
			this.setRequestData(ISpace.STATUS, Byte.toString(status));
			this.setRequestData("OFFSET", Integer.toString(offset));
			this.sendRequest();

			// Same request as getFilesByStatus2, but this variant converts the reply with
			// XmlConverter.
			List<Map<String, String>> userFiles = XmlConverter.fileNodesToProperties(this.response.getNodes("/content/files/file"));
			return userFiles;
		}
		catch(ProtocolException ex)
		{
			throw ex;
		}
		catch(Exception ex)
		{
			LogService.log("Failed to get files, error: " + ex.getMessage(), Level.SEVERE);
		}
		
		return new LinkedList<Map<String, String>>();
	}

	@Override
	protected void handleRequest() {
		String userId = null;
		try
		{
			try {
				// A failure to read the user id is only logged; userId then stays null and the
				// query covers every user.
				userId = getRequestData(ISpace.SPACEID);
			} catch (Exception e) {
				LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:" + e.getMessage(), Level.SEVERE);
			}
			int offset = 0;
			try {
				// A missing or non-numeric OFFSET falls back to offset 0.
				offset = Integer.parseInt(getRequestData("OFFSET"));
			} catch (Exception e) { }
			// A missing or invalid STATUS gets no default: the request fails with status 500.
			byte status = Byte.parseByte(getRequestData(ISpace.STATUS));
			FileServiceImpl fileService = new FileServiceImpl(this.service);
			List<Map<String, String>> files = fileService.getFilesByStatus(userId, status, offset);
			String xml = TransferXmlUtil.fileMapsToXml(files);
			sendResponse(xml);
		}
		catch(Exception e)
		{
			LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:" + e.getMessage(), Level.SEVERE);
			setStatus("500", e.getMessage());
			sendResponse();
		}
	}

	@Override
	protected void handleResponse() {
	}

	@Override
	protected String getRequestTopic() {
		return "3207.1";
	}

	@Override
	protected String getResponseTopic() {
		return "3207.2";
	}

}
