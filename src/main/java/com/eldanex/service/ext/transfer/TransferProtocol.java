/*
 * Protocol handler for a transfer request: the receiving side pushes updates and pings contacts,
 * then answers on the response topic.
 */
package com.eldanex.service.ext.transfer;

import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.logging.Level;

public final class TransferProtocol extends AProtocol
{
	
	public TransferProtocol(IService service)
	{
		super(service);
	}

	public TransferProtocol(String toUserId, String toDeviceId, IService service)
	{
		super(toUserId, toDeviceId, service);
	}

	@Override
	protected void handleRequest()
	{
		try
		{
			// Runs with false so the push and pings finish on this thread before the response is
			// sent.
			PushTransferService pushTransferService = new PushTransferService(service);

			pushTransferService.executeTransfers(false);
		}
		catch (Exception e)
		{
			LogService.log("!EXPN. REQT:" + this.getRequestTopic() + ", REST:" + this.getResponseTopic()
					+ ", err:" + e.getMessage(), Level.SEVERE);
		}
		finally
		{
			// Because this sits in finally, the response goes out whether the push succeeded or
			// threw.
			try
			{
				sendResponse();
			}
			catch (Exception e2)
			{

			}
		}
	}

	@Override
	protected void handleResponse()
	{
	}

	@Override
	protected String getRequestTopic()
	{
		return "3126.1";
	}

	@Override
	protected String getResponseTopic()
	{
		return "3126.2";
	}
}
