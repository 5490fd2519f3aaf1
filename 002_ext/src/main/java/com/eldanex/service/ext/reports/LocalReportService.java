package com.eldanex.service.ext.reports;

import com.eldanex.base.service.DownloadService;
import com.eldanex.base.service.IFile;
import com.eldanex.base.service.IReport;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.base.service.TransfersService;
import com.eldanex.base.util.IPagedResult;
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

    @Override
    public Collection<TransferBean> getRecentTransfers() {
        try {
            return TransfersService.getInstance().getReverse();
        } catch (Exception e) {
            LogService.log("Unable to access recent transfers, error: " + e.getMessage(), Level.WARNING);
            e.printStackTrace();
            return new LinkedList<>();
        }
    }

    @Override
    public List<Map<String, String>> getXferLogs(String spaceId, String userId, String visitorId, Date afterDate, Date beforeDate, byte status, int offset) {
        try {
            IPagedResult pager = service.getFilesService().getXferLogs(spaceId, userId, visitorId, afterDate, beforeDate, status, IUser.CREATED, false, 10);
            pager.setOffset(offset);
            return pager.next();
        } catch (Exception e) {
            return new LinkedList<>();
        }
    }

    @Override
    public void clearTransferReport() {
        try {
            TransfersService.getInstance().clear();
        } catch (Exception e) {
            LogService.log("Unable to clear transfer report, error: " + e.getMessage(), Level.SEVERE);
        }
    }

    @Override
    public List<Map<String, String>> getMonthlyDataUsage(LocalDate requestedDate) {
        try {
            Calendar calendar = Calendar.getInstance();
            Date dateRequested = TimeUtil.convertLocalDateToDate(requestedDate);
            calendar.setTime(dateRequested);
            return service.getFilesService().getMonthlyDataUsage(calendar);
        } catch (Exception e) {
            LogService.log("Could not fetch monthly data usage, error: " + e.getMessage(), Level.SEVERE);
            return new LinkedList<>();
        }
    }

    @Override
    public String getDefaultReportFolder() {
        File dir = new File(DownloadService.getDataDir(), "Reports");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    @Override
    public String getReportFolder() {
        return service.getPreferencesService().getPref(IReport.REPORT_AUTO_LOCATION, getDefaultReportFolder());
    }

    @Override
    public Map<String, String> getSentCounts(String uuid, String userName, String toUserId, String toDeviceId, String toIP) throws Exception {
        Map<String, String> map = new HashMap<>();
        int count_total = service.getFilesService().getFileXfersLogsCountByKey(uuid, userName, null, null, IFile.FILE_STATUS_SENT);
        int count_user = service.getFilesService().getFileXfersLogsCountByKey(uuid, userName, IUser.TOUSERID, toUserId, IFile.FILE_STATUS_SENT);
        int count_visitor_id = service.getFilesService().getFileXfersLogsCountByKey(uuid, userName, IUser.TODEVICEID, toDeviceId, IFile.FILE_STATUS_SENT);
        int count_ip = service.getFilesService().getFileXfersLogsCountByKey(uuid, userName, IUser.TOIP, toIP, IFile.FILE_STATUS_SENT);

        map.put(IReport.COUNT_PROPS.COUNT_TOTAL.name(), Integer.toString(count_total));
        map.put(IReport.COUNT_PROPS.COUNT_USER.name(), Integer.toString(count_user));
        map.put(IReport.COUNT_PROPS.COUNT_VISITORID.name(), Integer.toString(count_visitor_id));
        map.put(IReport.COUNT_PROPS.COUNT_IP.name(), Integer.toString(count_ip));

        return map;
    }

    @Override
    public Map<String, String> getTransferCounts() {
        Map<String, String> map;
        (map = new HashMap<>()).put(IFile.COUNTPENDINGSEND, service.getPreferencesService().getPref(IFile.COUNTPENDINGSEND, "0"));
        map.put(IFile.COUNTPENDINGRECEIVE, service.getPreferencesService().getPref(IFile.COUNTPENDINGRECEIVE, "0"));
        map.put(IFile.COUNTSENT, service.getPreferencesService().getPref(IFile.COUNTSENT, "0"));
        map.put(IFile.COUNTRECEIVED, service.getPreferencesService().getPref(IFile.COUNTRECEIVED, "0"));
        return map;
    }

}
