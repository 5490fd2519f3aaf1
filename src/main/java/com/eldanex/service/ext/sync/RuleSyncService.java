/*
 * Implements the sync-rule operations by delegating to the sync and space services of the given
 * IService and builds Rule objects from a space's record, members and options. All instances share
 * one RealTimeSyncManager held in a static field, which is created by the first constructor that
 * succeeds; updateRule and setRealTimeSyncStatus route real-time changes through it.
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

/**
 * Local rule manager
 */
public final class RuleSyncService implements ISyncService {

	/**
	 * Service interface for performing right set of operations
	 */
	private IService service;

	/**
	 * initialize
	 * 
	 * @param service
	 */
	public RuleSyncService(IService service) {
		// orders rules by modification time, newest first
		Comparator<Rule> ruleComparator = (rule, rule1) -> {
			// A rule whose modification time cannot be read counts as 0 and sorts last; for times
			// 200 and 100, Long.compare(100, 200) gives -1, so the 200 rule comes first.
			long modified = 0L;
			try {
				modified = rule.getModified();
			} catch (Exception e1) {
			}
			long modified1 = 0L;
			try {
				modified1 = rule1.getModified();
			} catch (Exception e1) {
			}
			return Long.compare(modified1, modified);
		};
		this.service = service;
		try {
			// The class lock means concurrent constructors create only one manager; if creation
			// throws, the field stays null and a later constructor tries again.
			synchronized (RuleSyncService.class) {
				if (realTimeSync == null)
					realTimeSync = new RealTimeSyncManager(service);
			}
		} catch (Exception e) {
			LogService.log("!!!RTS. failed to initialize because " + e.getMessage(), Level.SEVERE);
		}
	}

	/**
	 * The caller's options map is changed in place, gaining the folder and a UID derived from the
	 * folder string, so the same folder always gives the same UID.
	 */
	@Override
	public final boolean addNewRule(String owner, String subject, List<Map<String, String>> devices,
			String folder, Map<String, String> options) throws Exception {

		// the rule owner is the local user
		String ownerID = service.getUserService().getSelfID();

		// number of rules before adding
		int numberOfRules = service.getSyncService().getRules().size();

		// the sync folder
		options.put(ISpace.SPACE_OPTION_SYNC_SOURCEFOLDER, folder);

		// always add a unique system id to rule
		options.put("UID", UUID.nameUUIDFromBytes(folder.getBytes()).toString());

		// add rule
		service.getSyncService().addRule(ownerID, subject, devices, options);

		// check if rule was added
		if (service.getSyncService().getRules().size() > numberOfRules)
			return true;
		// Success is judged only by the rule count growing, so 3 rules before and 4 after returns
		// true, while an add that leaves the count unchanged returns false.
		return false;
	}

	@Override
	public final List<Rule> getRules(String owner, String keyword) {
		List<Rule> list = new LinkedList<>();
		for (Map<String, String> entry : service.getSpaceService().getSpaces(owner, ISpace.SPACE_TYPE_SYNC)) {
			Rule rule = new Rule(entry, service.getSpaceService().getMembers(entry.get(ISpace.SPACEID)),
					service.getSpaceService().getSpaceOptions(entry.get(ISpace.SPACEID)));
			if (rule.matchesKeyword(keyword)) {
				list.add(rule);
			}
		}
		return list;
	}

	@Override
	public final void deleteRule(String spaceID) throws Exception {
		service.getSyncService().deleteRule(spaceID);
	}

	@Override
	public final void executeRule(Rule rule) throws Exception {
		service.getSyncService().processRule(rule.getSpaceID(), true);
	}

	@Override
	public final boolean isRuleEnabled(String spaceID) {
		return service.getSyncService().isRuleEnabled(spaceID);
	}

	@Override
	public final void setRuleEnabled(String spaceID, boolean enabled) throws Exception {
		service.getSyncService().setRuleEnabled(spaceID, enabled);
	}

	@Override
	public final void clearSyncSpace(String spaceID) {
		service.getSpaceService().clearSpace(spaceID);
	}

	@Override
	public final Rule getRule(String spaceID) {
		Rule rule = null;
		// A null ID returns null without any query; a failure while building the rule is logged
		// and also returns null.
		if (spaceID != null) {
			try {
				rule = new Rule(service.getSpaceService().getSpaceById(spaceID), service.getSpaceService().getMembers(spaceID),
					service.getSpaceService().getSpaceOptions(spaceID));
			} catch (Exception e) {
				LogService.log("expn. error while intializing rule, msg:" + e.getMessage(), Level.SEVERE);
			}
		}
		return rule;
	}

	@Override
	public final void setRuleOption(String spaceID, String option, String value) throws Exception {
		service.getSyncService().setRuleOption(spaceID, option, value);
	}

	@Override
	public final void updateRule(String spaceID, String owner, String subject, Collection<Map<String, String>> devices,
			Map<String, String> options) throws Exception {

		service.getSyncService().updateRule(owner, subject, devices, options);
		// Real-time watches change only when the update carries ISREALTIME; parseBoolean maps any
		// value but true, in any case, to false, and the rule is fetched again after the update so
		// applyRealTime sees its new options.
		if (options.containsKey("ISREALTIME")) {
			boolean isRealTime = false;
			try {
				isRealTime = Boolean.parseBoolean(options.get("ISREALTIME"));
			} catch (Exception ex) {
			}

			realTimeSync.applyRealTime(service.getSyncService().getRule(spaceID), isRealTime);
		}
	}

	@Override
	public final void sync() {
		service.getSyncService().sync();
	}

	/**
	 * Shared real time synchronization manager
	 */
	private static RealTimeSyncManager realTimeSync = null;

	@Override
	public final void setRealTimeSyncStatus(boolean status) {
		realTimeSync.setRealTimeSync(status);
	}

	@Override
	public final boolean setPollTime(int minutes) {
		try {
			// Returns true once the sync service accepts the value, and false if it throws.
			service.getSyncService().setPollTime(minutes);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public final int getPollTime() {
		try {
			return service.getSyncService().getPollTime();
		} catch (Exception e) {
			// Falls back to 10 when reading the poll time throws.
			return 10;
		}
	}

}
