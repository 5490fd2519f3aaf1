/*
 * Handles a sync request by running LocalSyncService.sync and then replying. Unlike the other
 * handlers here, a failed sync is only logged and sets no 500 status, and errors while sending the
 * reply are dropped.
 */
package com.eldanex.service.ext.sync;

import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.logging.Level;

public final class SyncProtocol extends AProtocol {

	public SyncProtocol(IService coreService){
	     super(coreService);
	}
	public SyncProtocol(final String userId, final String deviceId, IService coreService){ 
		super(userId,deviceId,coreService);
	}
	protected final void handleRequest(){
		try {
			new LocalSyncService(service).sync();
		}catch(Exception e){
			LogService.log("!EXPN. REQT:" + getRequestTopic()+ ", REST:" + getResponseTopic()+ ", err:" + e.getMessage(), Level.SEVERE);
        }finally{
        	// Errors while sending are ignored without logging.
        	try{ sendResponse(); } catch(Exception se){ } 
        }
	}
	protected final void handleResponse() { }
	protected final String getRequestTopic(){ return "3025.1"; }
	protected final String getResponseTopic(){ return "3025.2"; }
}
