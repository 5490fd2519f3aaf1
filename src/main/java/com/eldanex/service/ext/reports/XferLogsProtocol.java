/*
 * Serves transfer-log queries. handleRequest decodes the filters the caller put in the request and
 * asks a LocalReportService for the matching rows from the given offset. It replies on topic
 * 3180.2 with the rows as XML, or with status 500 on failure. On the calling side, fetchXferLogs
 * turns the /content/files/file nodes of the response into one map per file.
 */
package com.eldanex.service.ext.reports;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;
import com.eldanex.service.ext.util.TransferXmlUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public final class XferLogsProtocol extends AProtocol
{
	public XferLogsProtocol(IService service)
	{
		super(service);
	}

	public XferLogsProtocol(String userId, String deviceId,
		IService service)
	{
		super(userId, deviceId, service);
	}

	protected final void handleRequest()
	{
		try
		{
			String organizationId = null;
			try
			{
				organizationId = getRequestData(ISpace.SPACEID);
			}
			catch (Exception e)
			{
				LogService.log(
					"!EXPN. REQT:"+getRequestTopic()+", REST:"+getResponseTopic()
					+", err:"+e.getMessage(), Level.SEVERE);
			}
			int offset = 0;
			try
			{
				// A missing or non-numeric OFFSET falls back to 0. Missing or unparsable date
				// bounds likewise stay null.
				offset = Integer.parseInt(getRequestData("OFFSET"));
			}
			catch (Exception e)
			{
			}
			Date afterDate = null;
			Date beforeDate = null;
			try
			{
				afterDate = new Date(
					Long.parseLong(getRequestData("AFTERDATE")));
			}
			catch (Exception e)
			{
			}
			try
			{
				beforeDate = new Date(
					Long.parseLong(getRequestData("BEFOREDATE")));
			}
			catch (Exception e)
			{
			}
			// STATUS has no fallback. A missing value, or one outside -128..127 such as "200",
			// throws, and the outer catch answers with status 500.
			byte sentOrRcvd = Byte.parseByte(
				getRequestData(ISpace.STATUS));
			// These keys carry the space id and the file id, matching how ReportServiceClient
			// fills them.
			String spaceId = getRequestData(IUser.USERID);
			String fileId = getRequestData(IUser.DEVICEID);
			IReportService reportService = new LocalReportService(service);
			List<Map<String, String>> results =
				reportService.getXferLogs(organizationId, spaceId, fileId,
				afterDate, beforeDate, sentOrRcvd, offset);
			String xml = TransferXmlUtil.fileCollectionToXml(results);
			sendResponse(xml);
		}
		catch (Exception e)
		{
			LogService.log(
				"!EXPN. REQT:"+getRequestTopic()+", REST:"+getResponseTopic()
				+", err:"+e.getMessage(), Level.SEVERE);
			setStatus("500", e.getMessage());
			sendResponse();
		}
	}

	protected final void handleResponse()
	{
	}

	protected final String getRequestTopic()
	{
		return "3180.1";
	}

	protected final String getResponseTopic()
	{
		return "3180.2";
	}

	public final List<Map<String, String>> fetchXferLogs()
	{
		return TransferXmlUtil.fileNodesToMaps(
			response.getNodes("/content/files/file"));
	}
}
