package com.eldanex.service.ext.scriptjob;

import com.eldanex.base.util.ProtocolException;

import java.util.List;
import java.util.Map;

public interface IScriptJobService
{
	boolean hasScriptJob(String spaceId);

	void sendMessageToExecuteScriptJob(String spaceId, String userId, String deviceId);

	void sendMessageScriptJobCompleted(String spaceId, String userId,
		String deviceId, boolean result, String message);

	void markSJCompleted(String spaceId, String userId,
		String deviceId, String status, String message);

	void addScriptJobResult(String ruleid, String spaceid,
		long sentTime, String userid, String message);

	void deleteScriptJobResult(String ruleid, String message);

	List<Map<String, String>> getScriptJobTable(int offset)
		throws ProtocolException;

	List<Map<String, String>> getScriptJobResultsForRule(String ruleId, int offset)
		throws ProtocolException;
}
