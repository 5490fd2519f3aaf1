/*
 * Handles a rule update sent as XML. Owner, subject, space ID, options and device list are read
 * from under /content, turned into maps by TransferXmlUtil, and passed to
 * LocalSyncService.updateRule.
 */
package com.eldanex.service.ext.sync;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;
import com.eldanex.service.ext.util.TransferXmlUtil;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public final class UpdateRuleProtocol extends AProtocol{

	public UpdateRuleProtocol(IService coreService){
	     super(coreService);
	}
	
	public UpdateRuleProtocol(final String userId, final String deviceId, IService coreService){ 
		super(userId,deviceId,coreService);
	}
	
	protected final void handleRequest(){
		try {
			String ownerID 		= request.getNodeText("/content/" + ISpace.OWNER);
			String subject 		= request.getNodeText("/content/" + ISpace.SUBJECT);
			String sID 			= request.getNodeText("/content/" + ISpace.SPACEID); 
			Map<String, String> options = TransferXmlUtil.nodeToMap(request.getNode("/content/options"));
			// Each /content/devices/device node becomes one map in the device list.
			List<Map<String, String>> devices = TransferXmlUtil.deviceNodesToMaps(request.getNodes("/content/devices/device"));
			new LocalSyncService(service).updateRule (sID, ownerID, subject, devices, options);
			// On success the reply goes out here. Any exception in the try, including one from
			// this send, leads to the status-500 reply in the catch.
			sendResponse();
		}catch(Exception e){
			LogService.log("!EXPN. REQT:" + getRequestTopic()+ ", REST:" + getResponseTopic()+ ", err:" + e.getMessage(), Level.SEVERE);
			setStatus("500", e.getMessage());
			sendResponse();
        }
	}
	protected final void handleResponse() { }
	protected final String getRequestTopic(){ return "3017.1"; }
	protected final String getResponseTopic(){ return "3017.2"; }
}
