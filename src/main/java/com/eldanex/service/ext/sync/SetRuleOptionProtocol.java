/*
 * Handles a request to set options on one sync rule. The space ID, comma-separated options and
 * comment are read from the request and passed to LocalSyncService.setRuleOption. A reply is then
 * sent from a finally block whether or not the call threw.
 */
package com.eldanex.service.ext.sync;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.logging.Level;

public final class SetRuleOptionProtocol extends AProtocol{

	public SetRuleOptionProtocol(IService coreService){
	     super(coreService);
	}
	
	public SetRuleOptionProtocol(final String userId, final String deviceId, IService coreService){ 
		super(userId,deviceId,coreService);
	}
	
	protected final void handleRequest(){
		String sID = null;
		String comment = "", options = "";
		sID 		= getRequestData(ISpace.SPACEID);
		options		= getRequestData("options");
		// Only the comment gets a fallback: a missing comment is passed on as an empty string.
		comment     = (getRequestData("comment") != null) ? getRequestData("comment") : "";
		try {
			new LocalSyncService(service).setRuleOption(sID, options, comment);
		}catch(Exception e){
			LogService.log("!EXPN. REQT:" + getRequestTopic()+ ", REST:" + getResponseTopic()+ ", err:" + e.getMessage(), Level.SEVERE);
			// On failure the reply carries status 500 and the exception message.
			setStatus("500", e.getMessage());
        }finally{
        	try{ sendResponse(); } catch(Exception se){ LogService.log("!EXPN. REQT:" + getRequestTopic()+ ", REST:" + getResponseTopic()+ ", err:" + se.getMessage(), Level.SEVERE); } 
        }
	}
	protected final void handleResponse() { }
	protected final String getRequestTopic(){ return "3024.1"; }
	protected final String getResponseTopic(){ return "3024.2"; }
}
