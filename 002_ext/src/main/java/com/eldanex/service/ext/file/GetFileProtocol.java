package com.eldanex.service.ext.file;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public final class GetFileProtocol extends AProtocol
{
	public GetFileProtocol(IService service)
	{
		super(service);
	}

	public GetFileProtocol(String providerId, String channel, IService service)
	{
		super(providerId, channel, service);
	}

	public final Map<String, String> getFile(String spaceId, String fileId)
	{
		try
		{
			this.setRequestData(ISpace.SPACEID, spaceId);
			this.setRequestData(IFile.FILEID, fileId);
			
			this.sendRequest();
			
			return this.responseData;
		}
		catch (Exception ex)
		{
			LogService.log("Failed to get file, error: " + ex.getMessage(), Level.SEVERE);
		}
		
		return new HashMap<String, String>();
	}

	@Override
	protected void handleRequest()
	{
		try
		{
			Map<String, String> file = new LocalFileService(this.service).getFile(this.getRequestData(ISpace.SPACEID), this.getRequestData(IFile.FILEID));
			this.responseData.putAll(file);
		}
		catch(Exception ex)
		{
			LogService.log("!EXPN. REQT:"+this.getRequestTopic()+", REST:"+this.getResponseTopic()+", err:"+ex.getMessage(), Level.SEVERE);
		}
		finally
		{
			try{this.sendResponse();}catch(Exception ex){}
		}
	}

	@Override
	protected void handleResponse()
	{

	}

	@Override
	protected String getRequestTopic()
	{
		return "3057.1";
	}

	@Override
	protected String getResponseTopic()
	{
		return "3057.2";
	}
}
