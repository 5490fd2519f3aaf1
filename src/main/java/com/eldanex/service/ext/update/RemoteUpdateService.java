/*
 * Forwards update and version queries to another user's device through UpdateProtocol, using a new
 * protocol object for each call.
 */
package com.eldanex.service.ext.update;

import com.eldanex.base.util.ProtocolException;
import com.eldanex.core.service.IService;

public final class RemoteUpdateService implements IUpdateService
{
	private String user;
	private String device;
	private IService service;
	
	public RemoteUpdateService(String user, String device, IService service)
	{
		this.user = user;
		this.device = device;
		this.service = service;
	}
	
	@Override
	public final void update() throws ProtocolException
	{
		// Sent non-blocking, so this returns before the remote update runs.
		new UpdateProtocol(user, device, service).update();
	}

	@Override
	public final String getVersion() throws ProtocolException
	{
		// Blocks until the reply arrives, by way of UpdateProtocol.getVersion.
		String version = new UpdateProtocol(user, device, service).getVersion();
		
		return version;
	}
}
