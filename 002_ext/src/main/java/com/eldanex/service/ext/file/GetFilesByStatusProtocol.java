package com.eldanex.service.ext.file;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.base.util.ProtocolException;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;
import com.eldanex.service.ext.util.XmlConverter;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public final class GetFilesByStatusProtocol extends AProtocol
{
	public GetFilesByStatusProtocol(IService service)
	{
		super(service);
	}

	public GetFilesByStatusProtocol(String providerId, String channel, IService service)
	{
		super(providerId, channel, service);
	}

	public final List<Map<String, String>> getFilesByStatus(String spaceId, byte status, int offset) throws ProtocolException
	{		
		try
		{
			if(spaceId != null)
				this.setRequestData(ISpace.SPACEID, spaceId);
			this.setRequestData(ISpace.STATUS, Byte.toString(status));
			this.setRequestData("OFFSET", Integer.toString(offset));
			this.sendRequest();

			List<Map<String, String>> userFiles = XmlConverter.fileNodesToProperties(this.response.getNodes("/content/files/file"));
			return userFiles;
		}
		catch(Exception ex)
		{
			LogService.log("Failed to get files, error: " + ex.getMessage(), Level.SEVERE);
		}
		
		return new LinkedList<Map<String, String>>();
	}

	@Override
	protected void handleRequest()
	{
		try
		{
			String spaceId = null;
			try {spaceId = this.getRequestData(ISpace.SPACEID);}catch(Exception ex){LogService.log("!EXPN. REQT:"+this.getRequestTopic()+", REST:"+this.getResponseTopic()+", err:"+ex.getMessage(), Level.SEVERE);}
			int offset = 0;
			try {offset = Integer.parseInt(this.getRequestData("OFFSET"));}catch(Exception ex){}
			byte status = Byte.parseByte(this.getRequestData(ISpace.STATUS));
			LocalFileService service = new LocalFileService(this.service);
			List<Map<String, String>> files = service.getFilesByStatus(spaceId, status, offset);
			this.sendResponse(XmlConverter.filesToXml(files));
		}
		catch(Exception ex)
		{
			LogService.log("!EXPN. REQT:"+this.getRequestTopic()+", REST:"+this.getResponseTopic()+", err:"+ex.getMessage(), Level.SEVERE);
		}
	}

	@Override
	protected void handleResponse()
	{

	}

	@Override
	protected String getRequestTopic()
	{
		return "3207.1";
	}

	@Override
	protected String getResponseTopic()
	{
		return "3207.2";
	}
}
