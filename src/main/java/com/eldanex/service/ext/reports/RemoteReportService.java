/*
 * Fetches transfer reports from a remote peer. Each call builds a new protocol object tied to the
 * stored user and device IDs, fills in its request data, sends it, and reads the result back from
 * the same object. Most failures are logged and become an empty list or map. getXferLogs passes
 * ProtocolException on to the caller, and getSentCounts lets every exception through.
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

public final class RemoteReportService implements IReportService {

    private IService service;
    private String userId;
    private String deviceId;

    public RemoteReportService(String userId, String deviceId, IService service) {
        this.userId = userId;
        this.deviceId = deviceId;
        this.service = service;
    }

    @Override
    public Collection<TransferBean> getRecentTransfers() {
        RecentTransfersProtocol rp = new RecentTransfersProtocol(userId, deviceId, service);
        return rp.fetchRecentTransfers();
    }

    @Override
    public List<Map<String, String>> getXferLogs(String organizationId, String spaceId, String fileId, Date afterDate, Date beforeDate, byte status, int offset) throws ProtocolException {
        try {
            XferLogsProtocol protocol = new XferLogsProtocol(userId, deviceId, service);
            if (organizationId != null) {
                protocol.setRequestData(ISpace.SPACEID, organizationId);
            }
            protocol.setRequestData(ISpace.STATUS, Byte.toString(status));
            protocol.setRequestData("OFFSET", Integer.toString(offset));

            if (afterDate != null) {
                try {
                    protocol.setRequestData("AFTERDATE", Long.toString(afterDate.getTime()));
                } catch (Exception es) {
                }
            }

            if (beforeDate != null) {
                try {
                    protocol.setRequestData("BEFOREDATE", Long.toString(beforeDate.getTime()));
                } catch (Exception es) {
                }
            }

            // spaceId and fileId are sent under the IUser user and device keys, as those keys
            // stand.
            protocol.setRequestData(IUser.USERID, spaceId);
            protocol.setRequestData(IUser.DEVICEID, fileId);
            protocol.sendRequest();
            return protocol.fetchXferLogs();
        } catch (ProtocolException e) {
            throw e;
        } catch (Exception e) {
            LogService.log("Failed to get files, error: " + e.getMessage(), Level.SEVERE);
            return new LinkedList<>();
        }
    }

    @Override
    public void clearTransferReport() {
        try {
            ClearTransferReportProtocol protocol = new ClearTransferReportProtocol(userId, deviceId, service);
            // The request is sent without waiting for a reply, so a failure on the peer is not
            // seen here; only local errors are logged, as warnings.
            protocol.sendRequestNonBlocking();
        } catch (Exception e) {
            LogService.log("Unable to clear transfer report, error: " + e.getMessage(), Level.WARNING);
        }
    }

    @Override
    public List<Map<String, String>> getMonthlyDataUsage(LocalDate requestedDate) {
        try {

            MonthlyUsageProtocol protocol = new MonthlyUsageProtocol(userId, deviceId, service);
            // LocalDate.toString gives the ISO year-month-day form. A null date throws here, and
            // the catch turns that into an empty list.
            protocol.setRequestData(IFile.CREATED, requestedDate.toString());
            protocol.sendRequest();
            return protocol.fetchMonthlyUsage();

        } catch (Exception e) {
            LogService.log("Unable to get monthly data, error: " + e.getMessage(), Level.WARNING);
            return new LinkedList<>();
        }

    }

    @Override
    public String getDefaultReportFolder() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getReportFolder() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Map<String, String> getSentCounts(String organizationId, String spaceId, String toUserId, String toDeviceId, String toIP) throws Exception {
        // Unlike the other report calls, every exception from this request goes to the caller.
        SentCountsProtocol p = new SentCountsProtocol(toUserId, deviceId, service);
        return p.requestSentCounts(organizationId, spaceId, toUserId, toDeviceId, toIP);
    }

    @Override
    public Map<String, String> getTransferCounts() {
        try {
            TransferCountsProtocol p = new TransferCountsProtocol(userId, deviceId, service);
            // Any failure gives an empty map, never null.
            return p.requestTransferCounts();
        } catch (Exception e) {
            LogService.log("Unable to transfers count, error: " + e.getMessage(), Level.SEVERE);
            return new HashMap<>();
        }
    }
}
