package com.eldanex.service.ext.sync;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.base.util.ProtocolException;
import com.eldanex.base.util.Rule;
import com.eldanex.base.util.Space;
import com.eldanex.base.xml.XMLUtil;
import com.eldanex.core.service.IService;
import com.eldanex.service.ext.service.IPreferences;
import com.eldanex.service.ext.util.XmlConverter;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Triggers remote sync calls
 */
public final class RemoteSyncService implements ISyncService {

	/**
	 * session id used for accessing remote services
	 */
	private String sessionId;

	/**
	 * server to access
	 */
	private String serverName;

	private IService coreService;

	private com.eldanex.service.ext.service.IService extService;

	public RemoteSyncService(String sessionId, String serverName, IService coreService,
			com.eldanex.service.ext.service.IService ext) {
		this.sessionId = sessionId;
		this.serverName = serverName;
		this.coreService = coreService;
		this.extService = ext;
	}

	@Override
	public final boolean addNewRule(String spaceType, String spaceName, List<Map<String, String>> members, String subdir,
			Map<String, String> options) throws Exception {
		final AddRuleProtocol addRuleRequest = new AddRuleProtocol(sessionId, serverName, coreService);
		return addRuleRequest.addRule(spaceType, spaceName, members, subdir, options);
	}

	@Override
	public final List<Rule> getRules(String partial, String keyword) throws ProtocolException {
		List<Rule> list = new LinkedList<>();
		for (Map<String, String> entry : extService.getSpaceService().getSpaceByType("", ISpace.SPACE_TYPE_SYNC)) {
			Rule rule = new Rule(entry, extService.getSpaceService().getMembers(entry.get(ISpace.SPACEID)),
					extService.getSpaceService().getSpaceOptions(entry.get(ISpace.SPACEID)));
			if (rule.matchesKeyword(keyword)) {
				list.add(rule);
			}
		}
		return list;
	}

	@Override
	public final Rule getRule(String spaceID) throws ProtocolException {
		Space space = extService.getSpaceService().getSpace(spaceID, false);
		return new Rule(space);
	}

	@Override
	public final void deleteRule(String spaceName) throws Exception {
		final DeleteRuleProtocol request = new DeleteRuleProtocol(sessionId, serverName, coreService);
		request.setRequestData(ISpace.SPACEID, spaceName);
		request.sendRequest();
	}

	@Override
	public final void executeRule(Rule rule) throws Exception {
		final ExecuteRuleProtocol request = new ExecuteRuleProtocol(sessionId, serverName, coreService);
		request.setRequestData(ISpace.SPACEID, rule.getSpaceID());
		request.sendRequestNonBlocking();
	}

	@Override
	public final boolean isRuleEnabled(String spaceID) {
		try {
			RuleEnabledProtocol protocol = new RuleEnabledProtocol(sessionId, serverName, coreService);
			return protocol.fetchRuleEnabled(spaceID);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public final void setRuleEnabled(String spaceID, boolean enabled) {
		final SetRuleEnabledProtocol enabledProtocol = new SetRuleEnabledProtocol(sessionId, serverName, coreService);
		try {
			enabledProtocol.setRequestData(ISpace.SPACEID, spaceID);
			enabledProtocol.setRequestData(ISpace.SPACE_OPTION_ENABLED, Boolean.toString(enabled));
			enabledProtocol.sendRequestNonBlocking();
		} catch (Exception e) {
			LogService.log("Unable to set rule status, error: " + e.getMessage(), Level.WARNING);
		}
	}

	@Override
	public final void clearSyncSpace(String spaceID) {
		try {
			ClearSpaceProtocol space = new ClearSpaceProtocol(sessionId, serverName, coreService);
			space.setRequestData(ISpace.SPACEID, spaceID);
			space.sendRequestNonBlocking();
		} catch (Exception e) {
			LogService.log("Unable to clear sync space, error: " + e.getMessage(), Level.WARNING);
		}
	}

	@Override
	public final void updateRule(String spaceID, String ruleName, String path, Collection<Map<String, String>> members,
			Map<String, String> options) throws Exception {
		final SyncSettingsProtocol sync = new SyncSettingsProtocol(sessionId, serverName, coreService);
		StringBuilder sb = new StringBuilder();
		sb.append(XMLUtil.xmlTag(ISpace.OWNER, ruleName));
		sb.append(XMLUtil.xmlTag(ISpace.SUBJECT, path));
		sb.append(XMLUtil.xmlTag(ISpace.SPACEID, spaceID));
		sb.append(XmlConverter.devicesToXml(members));
		sb.append(XmlConverter.optionsToXml(options));
		sync.sendRequest(sb.toString());
	}

	@Override
	public final void setRuleOption(String spaceName, String key, String value) {
		try {
			SetRuleOptionProtocol option = new SetRuleOptionProtocol(sessionId, serverName, coreService);
			option.setRequestData(ISpace.SPACEID, spaceName);
			option.setRequestData("options", key);
			option.setRequestData("comment", value);
			option.sendRequestNonBlocking();
		} catch (Exception e) {
			LogService.log("Error setting rule option, error: " + e.getMessage(), Level.WARNING);
		}
	}

	@Override
	public final void sync() {
		try {
			SyncFileProtocol sync = new SyncFileProtocol(sessionId, serverName, coreService);
			sync.sendRequestNonBlocking();
		} catch (Exception e) {
			LogService.log("Unable to sync at this time, error: " + e.getMessage(), Level.WARNING);
		}
	}

	@Override
	public final boolean setPollTime(int mins) {
		try {
			SetPollTimeProtocol poll = new SetPollTimeProtocol(sessionId, serverName, coreService);
			poll.setRequestData(IPreferences.SYNCSCHEDULEMINS, Integer.toString(mins));
			poll.sendRequest();
			return Boolean.parseBoolean(poll.getResponseData(ISpace.STATUS));
		} catch (Exception e) {
			LogService.log("Unable to set poll time, error: " + e.getMessage(), Level.WARNING);
		}
		return false;
	}

	@Override
	public final int getPollTime() {
		try {
			GetPollTimeProtocol poll = new GetPollTimeProtocol(sessionId, serverName, coreService);
			poll.sendRequest();
			return Integer.parseInt(poll.getResponseData(IPreferences.SYNCSCHEDULEMINS));
		} catch (Exception e) {
			LogService.log("Unable to fetch poll time, error: " + e.getMessage(), Level.SEVERE);
			return 10;
		}
	}

	@Override
	public final void setRealTimeSyncStatus(boolean status) {
		try {
			final SetRealTimeSyncProtocol sync = new SetRealTimeSyncProtocol(sessionId, serverName, coreService);
			try {
				sync.setRequestData("ISREALTIME", Boolean.toString(status));
				sync.sendRequestNonBlocking();
			} catch (Exception e) {
				LogService.log("Unable to set rule status, error: " + e.getMessage(), Level.WARNING);
			}

		} catch (Exception e) {
			LogService.log("! failed to set real time statue because " + e.getMessage(), Level.SEVERE);
		}
	}

}
