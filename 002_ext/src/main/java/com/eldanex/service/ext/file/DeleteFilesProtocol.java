package com.eldanex.service.ext.file;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public final class DeleteFilesProtocol extends AProtocol
{
	public DeleteFilesProtocol(IService service)
	{
		super(service);
	}

	public DeleteFilesProtocol(String providerId, String channel, IService service)
	{
		super(providerId, channel, service);
	}

	public final void deleteFiles(List<Map<String, String>> files)
	{
		try
		{
			DeleteFilesProtocol protocol = this;
			
			try
			{
				protocol.setRequestData(IFile.COUNT, Integer.toString(files.size()));
				
				for (int i = 0; i < files.size(); i++)
				{
					Map<String, String> info = files.get(i);
					protocol.setRequestData(ISpace.SPACEID+i, info.get(ISpace.SPACEID));
					protocol.setRequestData(IFile.FILEID+i, info.get(IFile.FILEID));
				}
				
				protocol.sendRequestNonBlocking();
			}
			catch(Exception ex)
			{
				LogService.log("!EXPN. REQT:"+protocol.getRequestTopic()+", REST:"+protocol.getResponseTopic()+", err:"+ex.getMessage(), Level.SEVERE);
			}
		}
		catch (Exception ex)
		{
			LogService.log("Unable to delete files, error: " + ex.getMessage(), Level.SEVERE);
		}
	}

	@Override
	protected void handleRequest()
	{
		try
		{
			List<Map<String, String>> files = new LinkedList<Map<String,String>>();
			int cnt = Integer.parseInt(this.getRequestData(IFile.COUNT));
			for (int i = 0; i < cnt; i++)
			{
				Map<String, String> file = new HashMap<String, String>();
				String spaceId = this.getRequestData(ISpace.SPACEID+i);
				String fileId = this.getRequestData(IFile.FILEID+i);
				file.put(ISpace.SPACEID, spaceId);
				file.put(IFile.FILEID, fileId);
				files.add(file);
			}
			new LocalFileService(this.service).deleteFiles(files);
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
		return "3059.1";
	}

	@Override
	protected String getResponseTopic()
	{
		return "3059.2";
	}
}
