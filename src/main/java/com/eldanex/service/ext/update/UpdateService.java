/*
 * Local implementation that hands updates to the shared AutoUpdaterService instance and reports a
 * version fixed in code.
 */
package com.eldanex.service.ext.update;

import com.eldanex.autoupdater.AutoUpdaterService;
import com.eldanex.core.service.IService;

public final class UpdateService implements IUpdateService
{
	private IService service;
	
	public UpdateService(IService service)
	{
		this.service = service;
	}

	@Override
	public final void update() throws Exception
	{
		AutoUpdaterService.getInstance(this.service).update();
	}

	@Override
	public final String getVersion()
	{
		// The reported version comes only from this literal.
		String version = "6.0.9.91";
		
		return version;
	}
}
