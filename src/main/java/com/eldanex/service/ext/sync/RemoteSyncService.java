/*
 * Carries out the same sync-rule operations on a remote device. Reads go through the remote
 * service's space service, and each change is sent as a protocol request through the core service,
 * carrying this user and device ID. deleteRule, updateRule and the poll-time calls send blocking
 * requests, and the poll-time calls read values from the reply. Execute, enable, clear, option,
 * sync and real-time requests are sent without waiting. All of these except executeRule catch and
 * log their own errors, so callers see no failure.
 */
package com.eldanex.service.ext.sync;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.base.util.ProtocolException;
import com.eldanex.base.util.Rule;
import com.eldanex.base.util.Space;
import com.eldanex.base.xml.XMLUtil;
import com.eldanex.core.service.IService;
import com.eldanex.service.ext.service.IPreferences;
import com.eldanex.service.ext.util.TransferXmlUtil;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public final class RemoteSyncService implements ISyncService{
	
	/**
	 * The user and device IDs are passed into every protocol this class creates.
	 */
	private String userId;
    private String deviceId;
    private IService coreService;
    private com.eldanex.service.ext.service.IService remoteService;
    
    
    public RemoteSyncService(String userId, String deviceId, IService coreService, com.eldanex.service.ext.service.IService remoteService){
        this.userId = userId;
        this.deviceId = deviceId;
        this.coreService = coreService;
        this.remoteService = remoteService;
    }
    
	@Override
	public boolean addNewRule(String owner, String ruleName, List<Map<String, String>> devices, String folder, Map<String, String> options) throws Exception{
		// Adding a rule is handed whole to AddRuleProtocol, which returns the success flag.
		return new AddRuleProtocol(userId,deviceId,coreService).addNewRule(owner, ruleName, devices, folder, options);
	}
	
	@Override
	public List<Rule> getRules(String owner, String keyword) throws ProtocolException{
		// Lists the sync-type spaces from the remote space service, then loads members and options
		// for each with two more calls, and keeps the rules that match the keyword.
		List<Map<String, String>> maps = remoteService.getSpaceService().getSpaceByType("", ISpace.SPACE_TYPE_SYNC);
		List<Rule> rules = new LinkedList<Rule>();
		Rule rule = null;
		for(Map<String, String> map : maps){
			rule=new Rule(map, remoteService.getSpaceService().getMembers(map.get(ISpace.SPACEID)), remoteService.getSpaceService().getSpaceOptions(map.get(ISpace.SPACEID)));
			if(rule.matchesKeyword(keyword)==true)
				rules.add(rule);
		}
		return rules;
	}
	
	@Override
	public Rule getRule(String rID) throws ProtocolException {
		Space space = remoteService.getSpaceService().getSpace(rID, false);
		Rule rule = new Rule(space);
		return rule;
	}
	
	@Override
	public void deleteRule(String spaceID) throws Exception{
		DeleteRuleProtocol protocol = new DeleteRuleProtocol(userId,deviceId,coreService);
		protocol.setRequestData(ISpace.SPACEID, spaceID);
		protocol.sendRequest();
	}
	
	@Override
	public void executeRule(Rule rule) throws Exception{
		ExecuteRuleProtocol protocol = new ExecuteRuleProtocol(userId,deviceId,coreService);
		protocol.setRequestData(ISpace.SPACEID, rule.getSpaceID());
		// Sent without waiting, so this returns before any reply arrives.
		protocol.sendRequestNonBlocking();
	}
	
	@Override
	public boolean isRuleEnabled(String spaceID){
		try{
			// Any failure in the request is reported as false, the same result as a disabled rule.
			return new IsRuleEnabledProtocol(userId,deviceId,coreService).isRuleEnabled(spaceID);
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
	
	@Override
	public void setRuleEnabled (String spaceID, boolean isEnabled){
		SetRuleEnabledProtocol protocol = new SetRuleEnabledProtocol(userId,deviceId,coreService);
		try{
			protocol.setRequestData(ISpace.SPACEID, spaceID);
			// The flag travels as a string; SetRuleEnabledProtocol parses it back with
			// Boolean.parseBoolean.
			protocol.setRequestData(ISpace.SPACE_OPTION_ENABLED, Boolean.toString(isEnabled));
			protocol.sendRequestNonBlocking();
		}catch(Exception e){
			LogService.log("Unable to set rule status, error: " + e.getMessage(), Level.WARNING);
			e.printStackTrace();
		}
	}
	
	@Override
	public void clearSyncSpace(String spaceID){
		try{
			ClearSyncSpaceProtocol protocol = new ClearSyncSpaceProtocol(userId,deviceId,coreService);
			protocol.setRequestData(ISpace.SPACEID, spaceID);
			protocol.sendRequestNonBlocking();
		}catch(Exception e){
			LogService.log("Unable to clear sync space, error: " + e.getMessage(), Level.WARNING);
			e.printStackTrace();
		}
	}

	@Override
	public void updateRule(String spaceID, String owner, String ruleName, Collection<Map<String, String>> devices, Map<String, String> options) throws Exception {
		UpdateRuleProtocol protocol = new UpdateRuleProtocol(userId,deviceId,coreService);
		// The XML body carries owner, subject, space ID, devices and options. UpdateRuleProtocol
		// reads each of them back from under /content, so the tag names must match on both sides.
		StringBuilder xml = new StringBuilder();
		xml.append(XMLUtil.xmlTag(ISpace.OWNER,owner));
		xml.append(XMLUtil.xmlTag(ISpace.SUBJECT,ruleName));
		xml.append(XMLUtil.xmlTag(ISpace.SPACEID,spaceID));
		xml.append(TransferXmlUtil.devicesToXml(devices));
		xml.append(TransferXmlUtil.optionsToXml(options));
		protocol.sendRequest(xml.toString());
	}
	
	@Override
	public void setRuleOption(String spaceID, String optionsCommaSeparated, String token){
		try{
			SetRuleOptionProtocol protocol = new SetRuleOptionProtocol(userId,deviceId,coreService);
			protocol.setRequestData(ISpace.SPACEID, spaceID);
			protocol.setRequestData("options", optionsCommaSeparated);
			// The token goes under the "comment" key. SetRuleOptionProtocol reads that key back
			// and passes it on as the token, using an empty string when it is absent.
			protocol.setRequestData("comment", token);
			protocol.sendRequestNonBlocking();
		}catch(Exception e){
			LogService.log("Error setting rule option, error: " + e.getMessage(), Level.WARNING);
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void sync() {
		try{
			// SyncProtocol's handleRequest runs LocalSyncService.sync on the receiving side.
			new SyncProtocol(userId,deviceId,coreService).sendRequestNonBlocking();
		}catch(Exception e){
			LogService.log("Unable to sync at this time, error: " + e.getMessage(), Level.WARNING);
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean setPollTime(int pollTimeInMins){
		try{
			SetPollTimeProtocol protocol = new SetPollTimeProtocol(userId,deviceId,coreService);
			protocol.setRequestData(IPreferences.SYNCSCHEDULEMINS, Integer.toString(pollTimeInMins));
			protocol.sendRequest();
			// The reply's STATUS value decides the result. Only "true" in any letter case gives
			// true, so a missing status gives false.
			String status = protocol.getResponseData(ISpace.STATUS);
			return Boolean.parseBoolean(status);
		}catch(Exception e){
			LogService.log("Unable to set poll time, error: " + e.getMessage(), Level.WARNING);
			e.printStackTrace();
			return false;
		}
	}
	
	@Override
	public int getPollTime() {
		try{
			GetPollTimeProtocol protocol = new GetPollTimeProtocol(userId,deviceId,coreService);
			protocol.sendRequest();
			// A missing or non-numeric value makes parseInt throw, which falls through to the
			// default of 10.
			int time = Integer.parseInt(protocol.getResponseData(IPreferences.SYNCSCHEDULEMINS));
			return time;
		}catch(Exception e){
			LogService.log("Unable to fetch poll time, error: " + e.getMessage(), Level.SEVERE);
			e.printStackTrace();
			return 10; //default
		}
	}
	
	@Override
	public void setRealTimeSyncStatus(final boolean isEnabled){
		try{
			SetRealTimeSyncProtocol protocol = new SetRealTimeSyncProtocol(userId,deviceId,coreService);
			try{
				// Sent under the ISREALTIME key that SetRealTimeSyncProtocol reads.
				protocol.setRequestData("ISREALTIME", Boolean.toString(isEnabled));
				protocol.sendRequestNonBlocking();
			}catch(Exception e){
				LogService.log("Unable to set rule status, error: " + e.getMessage(), Level.WARNING);
				e.printStackTrace();
			}
		} catch(Exception e){
			LogService.log("! failed to set real time statue because " + e.getMessage(), Level.SEVERE);
		}
	}
}
