/*
 * Declares the script-job operations the protocols call: checking whether a space has a job,
 * sending run and completed messages, recording completion and results per space and user, and
 * reading job tables page by page from an offset. Only the two table reads declare
 * ProtocolException.
 */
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

	void addScriptJobResult(String spaceId, String userId,
		long created, String status, String message);

	void deleteScriptJobResult(String spaceId, String userId);

	List<Map<String, String>> getScriptJobTable(int offset)
		throws ProtocolException;

	List<Map<String, String>> getScriptJobResultsForRule(String ruleId, int offset)
		throws ProtocolException;
}
