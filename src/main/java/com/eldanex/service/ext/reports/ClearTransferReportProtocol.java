/*
 * Handles a clear-transfer-report request by calling clearTransferReport on a LocalReportService
 * built from the protocol's service, then replying on topic 3063.2. A failure is logged with both
 * topics, and the reply is still attempted because sending sits in the finally block.
 */
package com.eldanex.service.ext.reports;

import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.logging.Level;

public final class ClearTransferReportProtocol extends AProtocol
{
	public ClearTransferReportProtocol(IService service)
	{
		super(service);
	}

	public ClearTransferReportProtocol(String userId, String deviceId,
		IService service)
	{
		super(userId, deviceId, service);
	}

	protected final void handleRequest()
	{
		try
		{
			IReportService reportService = new LocalReportService(service);
			reportService.clearTransferReport();
		}
		catch (Exception e)
		{
			LogService.log(
				"!EXPN. REQT:"+getRequestTopic()
				+", REST:"+getResponseTopic()+", err:"+e.getMessage(),
				Level.SEVERE);
		}
		finally
		{
			// Any exception from sending the reply is swallowed, so handleRequest does not throw
			// from here.
			try { sendResponse(); }
			catch (Exception e){}
		}
	}

	protected final void handleResponse()
	{
	}

	protected final String getRequestTopic()
	{
		return "3063.1";
	}

	protected final String getResponseTopic()
	{
		return "3063.2";
	}
}
