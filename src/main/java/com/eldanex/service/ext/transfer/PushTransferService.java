/*
 * Runs the local push step: user updates are pushed, then all contacts are pinged, either on a new
 * thread or on the caller's thread.
 */
package com.eldanex.service.ext.transfer;

import com.eldanex.core.service.IService;

public final class PushTransferService implements ITransferService
{
	private IService service;
	
	public PushTransferService(IService service)
	{
		this.service = service;
	}

	@Override
	public final void executeTransfers(boolean doInBackground)
	{
		// With true, the call returns at once, and exceptions raised in the new thread never reach
		// the caller.
		if(doInBackground)
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					service.getUserService().pushUpdates();
					service.getContactsService().pingAllContacts();
				}
			}).start();
		}
		else
		{
			service.getUserService().pushUpdates();
			service.getContactsService().pingAllContacts();
		}
	}

}
