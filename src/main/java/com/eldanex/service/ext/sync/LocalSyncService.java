/*
 * Carries out sync-rule operations on this device by handing them to the core service's sync and
 * space services, and turns stored sync spaces into Rule objects. The protocol handlers in this
 * package each build one of these for an incoming request and call a single method on it. All
 * instances share one static real-time syncer, created by the first constructor that succeeds.
 * updateRule and setRealTimeSyncStatus act through that syncer.
 */
package com.eldanex.service.ext.sync;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.base.util.Rule;
import com.eldanex.core.service.IService;

import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

public final class LocalSyncService implements ISyncService{

	private IService service;
	/**
	 * Shared by every instance; it stays null until a RealTimeSyncService is constructed without
	 * throwing.
	 */
	private static RealTimeSyncService realTimeSyncer = null;
	
	public LocalSyncService(IService service){
		// orders rules by modification time, newest first
		Comparator<Rule> ruleComparator = (r1, r2) -> {
			long modified1 = 0L;
			try{ modified1 = r1.getModified(); }catch(Exception e){ }
			long modified2 = 0L;
			try{ modified2 = r2.getModified(); }catch(Exception e){ }
			return Long.compare(modified2, modified1);
		};
		this.service = service;
		try{
			// The class lock lets only one thread create the shared syncer; a failed attempt
			// leaves it null, so a later constructor tries again.
			synchronized(LocalSyncService.class){
				if(realTimeSyncer==null){
					realTimeSyncer = new RealTimeSyncService(service);
				}
			}
		}catch(Exception e){
			LogService.log("!!!RTS. failed to initialize because " + e.getMessage(), Level.SEVERE);
		}
	}
	
	@Override
	public boolean addNewRule(String owner, String ruleName, List<Map<String, String>> devices, String folder, Map<String, String> options) throws Exception{
		boolean isAdded = false;
		String ownerID =  service.getUserService().getSelfID();
		// Success is judged by the rule count growing. With 3 rules before and 4 after, the result
		// is true; an unchanged count gives false.
		int previousSize = service.getSyncService().getRules().size();
		// The caller's options map is changed in place, so it must be mutable and non-null, and
		// folder must be non-null.
		options.put(ISpace.SPACE_OPTION_SYNC_SOURCEFOLDER, folder);
		// A name-based UUID of the folder's bytes, so the same folder path always yields the same
		// UID.
		options.put("UID", UUID.nameUUIDFromBytes(folder.getBytes()).toString());
		service.getSyncService().addRule(ownerID, ruleName, devices, options);
		int currentSize = service.getSyncService().getRules().size();
		if(currentSize > previousSize)
			isAdded = true;
		return isAdded;
	}
	
	@Override
	public List<Rule> getRules(String owner, String keyword) {
		// Each sync-type space of the owner becomes a Rule built from its map plus two more
		// lookups, its members and its options; only rules matching the keyword are kept.
		List<Map<String, Object>> maps = service.getSpaceService().getSpaces(owner, ISpace.SPACE_TYPE_SYNC);
		List<Rule> rules = new LinkedList<Rule>();
		Rule rule = null;
		for(Map<String, Object> map : maps){
			rule=new Rule(map, service.getSpaceService().getMembers((String)map.get(ISpace.SPACEID)), service.getSpaceService().getSpaceOptions((String)map.get(ISpace.SPACEID)));
			if(rule.matchesKeyword(keyword)==true){
				rules.add(rule);
			}
		}
		return rules;
	}
	
	@Override
	public Rule getRule(String rID) {
		Rule rule = null;
		// A null ID returns null without a lookup; any failure while loading the space is logged
		// and also gives null.
		if(rID!=null){
			try{
				Map<String, Object> map = service.getSpaceService().getSpaceById(rID);
				rule = new Rule(map, service.getSpaceService().getMembers(rID), service.getSpaceService().getSpaceOptions(rID));
			}catch(Exception e){
				LogService.log("expn. error while intializing rule, msg:" + e.getMessage(), Level.SEVERE);
				e.printStackTrace();
			}
		}
		return rule;
	}
	
	@Override
	public void updateRule(String rID, String owner, String ruleName, Collection<Map<String, String>> devices,  Map<String, String> options) throws Exception {
		service.getSyncService().updateRule(owner, ruleName, devices, options);
		// The real-time step runs only when the options carry the ISREALTIME key, and only after
		// the update has been applied.
		if(options.containsKey("ISREALTIME")){
			boolean isRealTime = false;
			// parseBoolean gives true only for "true" in any letter case; any other value, or
			// null, gives false.
			try{ isRealTime = Boolean.parseBoolean(options.get("ISREALTIME")); }catch(Exception e){ }
			realTimeSyncer.setRealTimeRule(service.getSyncService().getRule(rID), isRealTime);
		}
	}
	
	@Override
	public boolean setPollTime(int pollTimeInMins){
		try{
			service.getSyncService().setPollTime(pollTimeInMins);
			return true;
		}catch(Exception e){
			return false;
		}
	}
	
	@Override
	public int getPollTime() { 
		try{
			return service.getSyncService().getPollTime();
		}catch(Exception e){
			// 10 is the fallback when the sync service cannot supply the poll time.
			return 10;
		}
	}
	
	@Override
	public void deleteRule(String sID) throws Exception{
		service.getSyncService().deleteRule(sID);
	}
	
	@Override
	public void executeRule(Rule rule) throws Exception{
		service.getSyncService().processRule(rule.getSpaceID(), true);
	}
	
	@Override
	public void setRuleEnabled (String spaceID, boolean isEnabled) throws Exception{
		service.getSyncService().setRuleEnabled(spaceID, isEnabled);
	}
	
	@Override
	public boolean isRuleEnabled(String spaceID){
		return service.getSyncService().isRuleEnabled(spaceID);
	}

	@Override
	public void clearSyncSpace(String spaceID) {
		service.getSpaceService().clearSpace(spaceID);
	}
	
	@Override
	public void setRuleOption(String spaceID, String optionsCommaSeparated, String token) throws Exception {
		service.getSyncService().setRuleOption(spaceID, optionsCommaSeparated, token);
	}
	
	
	@Override
	public void sync() {
		service.getSyncService().sync();
	}

	@Override
	public void setRealTimeSyncStatus(boolean isEnabled) {
		realTimeSyncer.setRealTimeSync(isEnabled);
	}
}
