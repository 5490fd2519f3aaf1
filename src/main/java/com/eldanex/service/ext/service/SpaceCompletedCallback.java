/*
 * Handles space-completed events. It reads the space id, peer user id and device id from the
 * payload map and looks up the space. If the space has a script job, it asks for that job to run
 * for the peer and device and returns. Otherwise, for a space whose subject is "Patch-Update" in
 * any letter case, it queries whether the private cloud service is a server.
 */
package com.eldanex.service.ext.service;

import com.eldanex.base.service.ICallback;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.core.service.IService;
import com.eldanex.service.ext.scriptjob.ScriptJobService;

import java.util.Map;

public class SpaceCompletedCallback implements ICallback
{
	private IService	service;

	public SpaceCompletedCallback(IService service)
	{
		this.service = service;
	}
	@Override
	public void handleEvent(Object eventType, Object payload)
	{
		@SuppressWarnings("unchecked") Map<String, String> properties = (Map<String, String>)payload;
		String spaceId = properties.get(ISpace.SPACEID);
		String peerId = properties.get(IUser.USERID);
		String device = properties.get(IUser.DEVICEID);
		Map<String, String> space = service.getSpaceService().getSpaceById(spaceId);
		ScriptJobService sjs = new ScriptJobService(service);
		// A space with a script job returns here and never reaches the subject check below.
		if (sjs.hasScriptJob(spaceId))
		{
			sjs.sendMessageToExecuteScriptJob(spaceId, peerId, device);
			return;
		}
		if (space.get(ISpace.SUBJECT).equalsIgnoreCase("Patch-Update"))
		{
			service.getPrivateCloudService().isServer();
		}
	}
}
