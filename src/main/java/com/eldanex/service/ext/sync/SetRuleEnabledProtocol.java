/*
 * Handles a request to enable or disable one sync rule. It reads the space ID and the enabled
 * flag, applies them through a new LocalSyncService, and replies from a finally block, setting
 * status 500 and the error message when the change throws.
 */
package com.eldanex.service.ext.sync;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.logging.Level;

public final class SetRuleEnabledProtocol extends AProtocol{

	public SetRuleEnabledProtocol(IService coreService){
	     super(coreService);
	}
	public SetRuleEnabledProtocol(final String userId, final String deviceId, IService coreService){ 
		super(userId,deviceId,coreService);
	}
	protected final void handleRequest(){
		String sID = null;
		boolean isEnabled = false;
		try {
			sID 		= getRequestData(ISpace.SPACEID);
			// Any value other than "true" in any letter case, including a missing one, disables
			// the rule.
			isEnabled   = Boolean.parseBoolean(getRequestData(ISpace.SPACE_OPTION_ENABLED));
			new LocalSyncService(service).setRuleEnabled(sID, isEnabled);
		}catch(Exception e){
			LogService.log("!EXPN. REQT:" + getRequestTopic()+ ", REST:" + getResponseTopic()+ ", err:" + e.getMessage(), Level.SEVERE);
			setStatus("500", e.getMessage());
        }finally{
        	// An error while sending the reply is logged and not rethrown.
        	try{ sendResponse(); } catch(Exception se){ LogService.log("!EXPN. REQT:" + getRequestTopic()+ ", REST:" + getResponseTopic()+ ", err:" + se.getMessage(), Level.SEVERE); } 
        }
	}
	protected final void handleResponse() { }
	protected final String getRequestTopic(){ return "3018.3"; }
	protected final String getResponseTopic(){ return "3018.4"; }
}
