/*
 * Asks a peer whether sync is enabled for a space and answers such requests: the requester sends
 * the space ID, and the handler replies with that rule's enabled flag from a local
 * RuleSyncService.
 */
package com.eldanex.service.ext.sync;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.logging.Level;

public final class RuleEnabledProtocol extends AProtocol {

	/**
	 * sender
	 * @param service 
	 */
	public RuleEnabledProtocol(IService service) {
		super(service);
	}
	
	/**
	 * client only requester
	 * @param userId 
	 * @param deviceId 
	 * @param service 
	 */
	public RuleEnabledProtocol(String userId, String deviceId, IService service) {
		super(userId, deviceId, service);
	}
	
	protected final String getRequestTopic() {
		return "3018.1";
	}

	protected final String getResponseTopic() {
		return "3018.2";
	}

	/**
	 * Any failure reading the ID or the flag becomes a 500 status with the exception message; the
	 * response is sent from finally, so the requester gets a reply either way.
	 */
	protected final void handleRequest() {
		try {
			LogService.log("enabled.get" + ".3" + ":", Level.SEVERE);
			String spaceID;
			spaceID = getRequestData(ISpace.SPACEID);
			LogService.log("rule enabled spaceid:" + spaceID, Level.SEVERE);
			setResponseData(ISpace.SPACE_OPTION_ENABLED, Boolean.toString(new RuleSyncService(service).isRuleEnabled(spaceID)));
		} catch (Exception e) {
			LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:"
					+ getResponseTopic() + ", err:" + e.getMessage(), Level.SEVERE);
			setStatus("500", e.getMessage());
		} finally {
			try {
			sendResponse();
			} catch (Exception e){
				LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:"
						+ getResponseTopic() + ", err:" + e.getMessage(), Level.SEVERE);
			}
		}
	}

	protected final void handleResponse() {
	}
	
	public final boolean fetchRuleEnabled(String spaceID) {
		try {
			setRequestData(ISpace.SPACEID,
					spaceID);
			sendRequest();
			// Every failure, including a missing or unparsable response value, yields false, so a
			// fetch error reads the same as a disabled rule.
			return Boolean.parseBoolean(getResponseData(ISpace.SPACE_OPTION_ENABLED));
		} catch (Throwable e) {
			LogService.log("Unabled to fetch rule status, error: " + e.getMessage(), Level.WARNING);
			return false;
		}
		
	}

}
