/*
 * Carries the recent-transfer list between caller and handler. On the calling side,
 * fetchRecentTransfers sends the request and turns the response's /content/XFERS/XFER nodes into
 * TransferBeans. On the handling side, handleRequest reads the transfers from a
 * LocalReportService, serialises them with TransferXmlUtil and replies on topic 3053.2.
 */
package com.eldanex.service.ext.reports;

import com.eldanex.base.service.LogService;
import com.eldanex.base.util.TransferBean;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;
import com.eldanex.service.ext.util.TransferXmlUtil;

import java.util.Collection;
import java.util.LinkedList;
import java.util.logging.Level;

public final class RecentTransfersProtocol extends AProtocol
{
	public RecentTransfersProtocol(IService service)
	{
		super(service);
	}

	public RecentTransfersProtocol(String userId, String deviceId,
		IService service)
	{
		super(userId, deviceId, service);
	}

	public final Collection<TransferBean> fetchRecentTransfers()
	{
		try
		{
			sendRequest();
			Collection<TransferBean> transfers = TransferXmlUtil.xmlToTransfers(
				response.getNodes("/content/XFERS/XFER"));
			return transfers;
		}
		catch (Exception e)
		{
			LogService.log("Failed to get recent transfers, error: "
				+e.getMessage(), Level.SEVERE);
			e.printStackTrace();
		}
		// Any failure yields an empty list, so callers cannot tell a failed fetch from having no
		// recent transfers.
		return new LinkedList<TransferBean>();
	}

	protected final void handleRequest()
	{
		try
		{
			IReportService reportService = new LocalReportService(service);
			Collection<TransferBean> transfers =
				reportService.getRecentTransfers();
			String xml = TransferXmlUtil.transfersToXml(transfers);
			sendResponse(xml);
		}
		catch (Exception e)
		{
			LogService.log(
				"!EXPN. REQT:"+getRequestTopic()
				+", REST:"+getResponseTopic()+", err:"+e.getMessage(),
				Level.SEVERE);
			// On failure the reply carries status 500 and the exception message instead of
			// transfer XML.
			setStatus("500", e.getMessage());
			sendResponse();
		}
	}

	protected final void handleResponse()
	{
	}

	protected final String getRequestTopic()
	{
		return "3053.1";
	}

	protected final String getResponseTopic()
	{
		return "3053.2";
	}
}
