/*
 * Receives a script-job completion notice on topic 3032 and records it through
 * ScriptJobService.markSJCompleted. It uses the protocol's inherited userId and deviceId fields
 * rather than ids from the request data. Unlike the other handlers here, it sends no reply.
 */
package com.eldanex.service.ext.scriptjob;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.logging.Level;

public final class ScriptJobCompletedProtocol extends AProtocol
{
	public ScriptJobCompletedProtocol(IService service)
	{
		super(service);
	}

	protected final void handleRequest()
	{
		try
		{
			String spaceId = getRequestData(ISpace.SPACEID);
			String status = getRequestData(ISpace.STATUS);
			String message = getRequestData(ISpace.DESCRIPTION);
			// The log line is written before the null check, so a missing description shows as
			// null here.
			LogService.log(
				"CompletedScriptJobV5Protocol.user:"+userId+"#"+deviceId+
				", spaceid:"+spaceId+", status:"+status+", message:"+message
				, Level.INFO);
			if (message == null)
				message = "";
			IScriptJobService scriptJobService = new ScriptJobService(service);
			scriptJobService.markSJCompleted(spaceId, userId,
				deviceId, status, message);
		}
		catch (Exception e)
		{
			LogService.log("!EXPN. REQT:"+getRequestTopic()+", REST:"+getResponseTopic()
				+", err:"+e.getMessage(), Level.SEVERE);
		}
	}

	protected final void handleResponse()
	{
	}

	protected final String getRequestTopic()
	{
		return "3032";
	}

	protected final String getResponseTopic()
	{
		return "3032.r";
	}
}
