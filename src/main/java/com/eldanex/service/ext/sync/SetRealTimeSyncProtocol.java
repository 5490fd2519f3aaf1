/*
 * Handles a request to switch real-time sync on or off. It reads the ISREALTIME flag, applies it
 * through a new LocalSyncService, and always replies, with status 500 and the error message if
 * applying the flag failed.
 */
package com.eldanex.service.ext.sync;

import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.logging.Level;

public final class SetRealTimeSyncProtocol extends AProtocol{
	
	public SetRealTimeSyncProtocol(IService coreService){
	     super(coreService);
	}
	public SetRealTimeSyncProtocol(final String userId, final String deviceId, IService coreService){ 
		super(userId,deviceId,coreService);
	}
	protected final void handleRequest(){
		boolean isEnabled = false;
		try {
			isEnabled   = Boolean.parseBoolean(getRequestData("ISREALTIME"));
			// Building a LocalSyncService also creates the shared real-time syncer if no earlier
			// instance did.
			new LocalSyncService(service).setRealTimeSyncStatus(isEnabled);
		}catch(Exception e){
			LogService.log("!EXPN. REQT:" + getRequestTopic()+ ", REST:" + getResponseTopic()+ ", err:" + e.getMessage(), Level.SEVERE);
			setStatus("500", e.getMessage());
        }finally{
        	// The reply is sent in finally so one goes out even on failure; an error while sending
        	// is only logged.
        	try{ sendResponse(); } catch(Exception se){ LogService.log("!EXPN. REQT:" + getRequestTopic()+ ", REST:" + getResponseTopic()+ ", err:" + se.getMessage(), Level.SEVERE); } 
        }
	}
	protected final void handleResponse() { }
	protected final String getRequestTopic(){ return "3019.1"; }
	protected final String getResponseTopic(){ return "3019.2";  }
}
