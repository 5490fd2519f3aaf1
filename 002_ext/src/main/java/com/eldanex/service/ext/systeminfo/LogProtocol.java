package com.eldanex.service.ext.systeminfo;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public final class LogProtocol extends AProtocol {
	
	public LogProtocol(IService service) {
	   super(service);
	}
	
	public LogProtocol(String userId, String deviceId, IService service) {
	   super(userId, deviceId, service);
   }
	
	@Override
	protected final String getRequestTopic() {	
	   return "3028.1";
	}


	@Override
	protected final String getResponseTopic() {
	   return "3028.2";
	}
	
	
	protected final void handleRequest() {
		
		try
		{
         ISystemInfoService provider = new SystemInfoProvider(service);
         String filter 		= "";
         int lines   		= 10;
         try { filter 	= (String)requestData.get("filter"); } catch(Exception e) {}         
         try { lines 	= Integer.parseInt((String)requestData.get("lines")); } catch(Exception e) {}
         Map<String,String> auditLogData = provider.getLog(filter, lines);
         this.setResponseData("LOG", auditLogData.get("LOG"));
         this.setResponseData(IFile.URI, auditLogData.get(IFile.URI));
		}
		catch(Exception e)
		{
			LogService.log("!EXPN. REQT:" + this.getRequestTopic() + ", REST:" + 
					this.getResponseTopic() + ", err:" + e.getMessage(), Level.SEVERE);
		}
		finally
		{
			try
			{
				sendResponse();
			}
			catch(Exception e) {}
		}
	}

	public final Map<String, String> fetchLog(String filter, int lines) {
		try
		{
			if(filter==null)filter="";
			this.setRequestData("filter", filter);
			this.setRequestData("lines", Integer.toString(lines));
			this.sendRequest();
			Map<String, String> returnData = new HashMap<String, String>();
			if(this.getResponseData("LOG") != null)
				returnData.put("LOG", this.getResponseData("LOG"));
			else
				returnData.put("LOG", "");
			
			returnData.put(IFile.URI, this.getResponseData(IFile.URI));						
			return returnData;
		}
		catch(Exception e)
		{
			LogService.log("Unable to get log file, error: " + e.getMessage(), Level.WARNING);
		}
		return new HashMap<String, String>();
	}
	
	protected final void handleResponse() {

	}

}
