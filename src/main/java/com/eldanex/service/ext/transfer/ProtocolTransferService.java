/*
 * Starts transfers on a remote user's device by sending it a TransferProtocol request without
 * waiting for a reply. Failures are logged rather than thrown to the caller.
 */
package com.eldanex.service.ext.transfer;

import com.eldanex.base.service.LogService;
import com.eldanex.core.service.IService;

import java.util.logging.Level;

public final class ProtocolTransferService implements ITransferService
{
	private String user;
	private String device;
	private IService service;

	public ProtocolTransferService(String user, String device, IService service)
	{
		this.user = user;
		this.device = device;
		this.service = service;
	}

	@Override
	public final void executeTransfers(boolean doInBackground)
	{
		try
		{
			// A fresh protocol object is built for each call, addressed to the stored user and
			// device.
			new TransferProtocol(user, device, service).sendRequestNonBlocking();
		}
		catch (Exception e)
		{
			LogService.log("There was an error executing the transfer, error: " + e.getMessage(), Level.SEVERE);
			e.printStackTrace();
		}
	}
}
