/*
 * Implements IReportService on the calling side. Each call builds a fresh report protocol from the
 * stored user id, device id and service, sends it and reads the answer back. Most methods catch
 * failures, log them and return an empty list or map. getXferLogs rethrows ProtocolException, and
 * getSentCounts lets every exception reach the caller. clearTransferReport sends without blocking,
 * so it does not wait for the handler's reply.
 */
package com.eldanex.service.ext.reports;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.base.util.ProtocolException;
import com.eldanex.base.util.TransferBean;
import com.eldanex.core.service.IService;

import java.time.LocalDate;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public final class ReportServiceClient implements IReportService
{
	private String userId;
	private String deviceId;
	private IService service;

	public ReportServiceClient(String userId, String deviceId,
		IService service)
	{
		this.userId = userId;
		this.deviceId = deviceId;
		this.service = service;
	}

	public final Collection<TransferBean> getRecentTransfers()
	{
		RecentTransfersProtocol protocol =
			new RecentTransfersProtocol(userId, deviceId, service);
		return protocol.fetchRecentTransfers();
	}

	/**
	 * The request keys must match what XferLogsProtocol.handleRequest reads. spaceId travels under
	 * IUser.USERID and fileId under IUser.DEVICEID. The organization id goes under ISpace.SPACEID,
	 * and only when it is not null.
	 */
	public final List<Map<String, String>> getXferLogs(String organizationId,
		String spaceId, String fileId, Date afterDate, Date beforeDate,
		byte sentOrRcvd, int offset) throws ProtocolException
	{
		try
		{
			XferLogsProtocol protocol = new XferLogsProtocol(userId,
				deviceId, service);
			if (organizationId != null)
				protocol.setRequestData(ISpace.SPACEID, organizationId);
			// The byte is sent as decimal text, so 1 becomes "1", and the handler parses it back
			// with Byte.parseByte.
			protocol.setRequestData(ISpace.STATUS, Byte.toString(sentOrRcvd));
			protocol.setRequestData("OFFSET", Integer.toString(offset));
			try
			{
				// Dates travel as epoch milliseconds in text, so a Date of 1500 ms is sent as
				// "1500". A null date leaves the key unset, and the handler then keeps that bound
				// null.
				if (afterDate != null)
					protocol.setRequestData("AFTERDATE",
						Long.toString(afterDate.getTime()));
			}
			catch (Exception e)
			{
			}
			try
			{
				if (beforeDate != null)
					protocol.setRequestData("BEFOREDATE",
						Long.toString(beforeDate.getTime()));
			}
			catch (Exception e){}
			protocol.setRequestData(IUser.USERID, spaceId);
			protocol.setRequestData(IUser.DEVICEID, fileId);
			protocol.sendRequest();
			// fetchXferLogs reads the response to the request just sent, so sendRequest must come
			// first.
			return protocol.fetchXferLogs();
		}
		catch (ProtocolException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			LogService.log("Failed to get files, error: "+e.getMessage(),
				Level.SEVERE);
			e.printStackTrace();
		}
		return new LinkedList<Map<String, String>>();
	}

	public final void clearTransferReport()
	{
		try
		{
			ClearTransferReportProtocol protocol =
				new ClearTransferReportProtocol(userId, deviceId, service);
			protocol.sendRequestNonBlocking();
		}
		catch (Exception e)
		{
			LogService.log("Unable to clear transfer report, error: "
				+e.getMessage(), Level.WARNING);
			e.printStackTrace();
		}
	}

	public final List<Map<String, String>> getMonthlyDataUsage(LocalDate date)
	{
		try
		{
			MonthlyUsageProtocol protocol =
				new MonthlyUsageProtocol(userId, deviceId, service);
			// LocalDate.toString gives ISO-8601 year-month-day text. A null date throws here, and
			// the method then returns the empty list below.
			protocol.setRequestData(IFile.CREATED, date.toString());
			protocol.sendRequest();
			return protocol.fetchMonthlyUsage();
		}
		catch (Exception e)
		{
			LogService.log("Unable to get monthly data, error: "
				+e.getMessage(), Level.WARNING);
			e.printStackTrace();
		}
		return new LinkedList<Map<String, String>>();
	}


	public final String getDefaultReportFolder()
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public final String getReportFolder()
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public final Map<String, String> getSentCounts(String organizationId,
		String spaceId, String toUserId, String toDeviceId, String toIp)
		throws Exception
	{
		SentCountsProtocol sentCountsProtocol = new SentCountsProtocol(this.userId,
			deviceId, service);
		return sentCountsProtocol.requestSentCounts(organizationId, spaceId, toUserId,
			toDeviceId, toIp);
	}

	public final Map<String, String> getTransferCounts()
	{
		try
		{
			TransferCountsProtocol protocol =
				new TransferCountsProtocol(userId, deviceId, service);
			return protocol.requestTransferCounts();
		}
		catch (Exception e)
		{
			LogService.log("Unable to transfers count, error: "
				+e.getMessage(), Level.SEVERE);
		}
		// An empty map is returned on failure, so callers see no counts rather than an error.
		return new HashMap<String, String>();
	}
}
