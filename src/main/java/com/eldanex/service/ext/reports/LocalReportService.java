/*
 * Serves report data from local sources. Recent transfers and clearing go through the
 * TransfersService singleton. Logs, monthly usage and sent counts go through the service's files
 * service, and the report folder and counters through its preference store. The recent-transfer,
 * clear and monthly-usage methods log failures and return an empty result or nothing. getXferLogs
 * wraps unexpected errors in ProtocolException, and getSentCounts lets exceptions propagate. The
 * protocol handlers in this package build one instance per request.
 */
package com.eldanex.service.ext.reports;

import com.eldanex.base.service.DownloadService;
import com.eldanex.base.service.IFile;
import com.eldanex.base.service.IReport;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.base.service.TransfersService;
import com.eldanex.base.util.IPagedResult;
import com.eldanex.base.util.NoNextPageException;
import com.eldanex.base.util.ProtocolException;
import com.eldanex.base.util.TransferBean;
import com.eldanex.common.util.TimeUtil;
import com.eldanex.core.service.IService;

import java.io.File;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public final class LocalReportService implements IReportService {

	private IService service;
	
	public LocalReportService(IService service) {
		this.service = service;
	}
	
	public final Collection<TransferBean> getRecentTransfers() {
		// Starts as an empty list so that a failed lookup returns an empty collection rather than
		// null.
		Collection<TransferBean> reverseList = new LinkedList<TransferBean>();
		try {
			reverseList = TransfersService.getInstance().getReverse();
		} catch (Exception ex) {
			LogService.log("Unable to access recent transfers, error: " + ex.getMessage(), Level.WARNING );
			ex.printStackTrace();
		}
		return reverseList;
	}
	
	@SuppressWarnings("deprecation")
	public final List<Map<String, String>> getXferLogs(String organizationid, String spaceid, String fileid, Date startDate, Date endDate, byte fileType, int startindex) throws ProtocolException {
		List<Map<String, String>> fileMapList = new LinkedList<Map<String, String>>();
		// A NoNextPageException is swallowed, so reading past the last page gives an empty list
		// rather than an error. Every other exception is logged and rethrown as ProtocolException
		// with the cause kept.
		try {
			// recordsFetchCount (10) from IReportService is passed as the last argument; the other
			// arguments go through unchanged.
			IPagedResult pageResult = this.service.getFilesService().getXferLogs(organizationid, spaceid, fileid, startDate, endDate, fileType, IUser.CREATED, false, recordsFetchCount);
			// The offset must be set before next() is called; e.g. startindex 20 sets offset 20,
			// and the page is read from there.
			pageResult.setOffset(startindex);
			// next() is called once, so each call yields a single page; reading more needs another
			// call with a different startindex.
			fileMapList = pageResult.next();
		} catch (NoNextPageException exception) {
		} catch (Exception exception) {
			LogService.log("Unable to get transfer logs, error: " + exception.getMessage(), Level.SEVERE);
			throw new ProtocolException(null, null, null, "Unable to get transfer logs, error: " + exception.getMessage(), exception);
		}
		return fileMapList;
 	}
	
	public final void clearTransferReport() {
		try {
			// Failures are only logged, so callers get no sign that the clear did not happen.
			TransfersService.getInstance().clear();
		} catch (Exception ex) {
			LogService.log("Unable to clear transfer report, error: " + ex.getMessage(), Level.SEVERE);
			ex.printStackTrace();
		}
	}
	
	@Override
	public final List<Map<String, String>> getMonthlyDataUsage(LocalDate date) {
		List<Map<String, String>> monthlyDataLogs = new LinkedList<Map<String, String>>();
		try {
			Calendar cal = Calendar.getInstance();
			// The LocalDate is converted to a Date and then a Calendar, which is the form the
			// files service takes.
			cal.setTime(TimeUtil.convertLocalDateToDate(date));
			monthlyDataLogs = this.service.getFilesService().getMonthlyDataUsage(cal);
		} catch (Exception ex) {
			LogService.log("Could not fetch monthly data usage, error: " + ex.getMessage(), Level.SEVERE);
			ex.printStackTrace();
		}
		return monthlyDataLogs;
	}

	@Override
	public final String getDefaultReportFolder() {
		// Resolves to a Reports folder under the download data directory and creates it, along
		// with any missing parents, on every call.
		File folder = new File(DownloadService.getDataDir(),"Reports");
		// The result of mkdirs is ignored, so the path is returned even if the folder could not be
		// created.
		folder.mkdirs();
		return folder.getAbsolutePath();
	}
	
	@Override
	public final String getReportFolder() {
		// Java evaluates arguments first, so the default folder is created even when the
		// preference overrides it.
		return service.getPreferencesService().getPref(IReport.REPORT_AUTO_LOCATION, getDefaultReportFolder());		
	}

	@SuppressWarnings("deprecation")
	@Override
	public final Map<String, String> getSentCounts(String organizationId, String spaceId, String userId, String deviceId, String ip) throws Exception {
		Map<String, String> result = new HashMap<String, String>();
		// A null key and value are passed here, unlike the three filtered counts below.
		int countTotal = this.service.getFilesService().getFileXfersLogsCountByKey(organizationId, spaceId, null, null, IFile.FILE_STATUS_SENT);
		int countByUser = this.service.getFilesService().getFileXfersLogsCountByKey(organizationId, spaceId, IUser.TOUSERID, userId, IFile.FILE_STATUS_SENT);
		int countByDeviceId = this.service.getFilesService().getFileXfersLogsCountByKey(organizationId, spaceId, IUser.TODEVICEID, deviceId, IFile.FILE_STATUS_SENT);
		int countByIP = this.service.getFilesService().getFileXfersLogsCountByKey(organizationId, spaceId, IUser.TOIP, ip, IFile.FILE_STATUS_SENT);
		// Example: counts of 12, 5, 3 and 2 give COUNT_TOTAL "12", COUNT_USER "5", COUNT_VISITORID
		// "3" and COUNT_IP "2". The device count is stored under COUNT_VISITORID.
		result.put(IReport.COUNT_PROPS.COUNT_TOTAL.name(), Integer.toString(countTotal));
		result.put(IReport.COUNT_PROPS.COUNT_USER.name(), Integer.toString(countByUser));
		result.put(IReport.COUNT_PROPS.COUNT_VISITORID.name(), Integer.toString(countByDeviceId));
		result.put(IReport.COUNT_PROPS.COUNT_IP.name(), Integer.toString(countByIP));
		return result;
	}

	@Override
	public final Map<String, String> getTransferCounts() {
		Map<String, String> result = new HashMap<String, String>();
		// Each counter is read from the preference store as stored text, defaults to "0" when
		// unset, and is returned under its own preference key.
		result.put(IFile.COUNTPENDINGSEND, this.service.getPreferencesService().getPref(IFile.COUNTPENDINGSEND, "0"));
		result.put(IFile.COUNTPENDINGRECEIVE, this.service.getPreferencesService().getPref(IFile.COUNTPENDINGRECEIVE, "0"));
		result.put(IFile.COUNTSENT, this.service.getPreferencesService().getPref(IFile.COUNTSENT, "0"));
		result.put(IFile.COUNTRECEIVED, this.service.getPreferencesService().getPref(IFile.COUNTRECEIVED, "0"));
		return result;
	}
}
