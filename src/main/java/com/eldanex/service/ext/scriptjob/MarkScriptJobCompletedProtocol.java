/*
 * Handles a mark-completed request. It reads the space id, user id, device id, status and
 * description from the request data, passes them to ScriptJobService.markSJCompleted, and then
 * replies on topic 3032.2.
 */
package com.eldanex.service.ext.scriptjob;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.logging.Level;

public final class MarkScriptJobCompletedProtocol extends AProtocol
{
	public MarkScriptJobCompletedProtocol(IService service)
	{
		super(service);
	}

	public MarkScriptJobCompletedProtocol(String userId, String deviceId,
		IService service)
	{
		super(userId, deviceId, service);
	}

	protected final void handleRequest()
	{
		try
		{
			String spaceId = getRequestData(ISpace.SPACEID);
			String userId = getRequestData(IUser.USERID);
			String deviceId = getRequestData(IUser.DEVICEID);
			String status = getRequestData(ISpace.STATUS);
			String message = getRequestData(ISpace.DESCRIPTION);
			// A missing description becomes an empty string, so markSJCompleted never receives a
			// null message.
			if (message == null)
				message = "";
			IScriptJobService scriptJobService = new ScriptJobService(service);
			scriptJobService.markSJCompleted(spaceId, userId,
				deviceId, status, message);
		}
		catch (Exception e)
		{
			LogService.log(
				"!EXPN. REQT:"+getRequestTopic()+", REST:"+getResponseTopic()
				+", err:"+e.getMessage(), Level.SEVERE);
		}
		finally
		{
			// The reply is attempted even after a failure, and errors while sending it are
			// dropped, so handleRequest does not throw.
			try { sendResponse(); }
			catch (Exception e) {}
		}
	}

	protected final void handleResponse()
	{
	}

	protected final String getRequestTopic()
	{
		return "3032.1";
	}

	protected final String getResponseTopic()
	{
		return "3032.2";
	}
}
