/*
 * Local script job service. It records and reads completion reports through the shared
 * ScriptJobReportsTable and decides whether a space has a script job from a space option. It also
 * sends execute and completed messages to peer devices. sendMessageToExecuteScriptJob uses
 * ExecuteScriptJobProtocol for devices whose BIN_VER starts with 5 and RunScriptJobProtocol for
 * all others. Before sending, it checks ownership, pending transfers, a per-space send cache and a
 * per-peer retry count kept as a space option. On the fourth call for a peer, markSJCompleted
 * removes the peer from the space and records a failed result.
 */
package com.eldanex.service.ext.scriptjob;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.base.util.IPagedResult;
import com.eldanex.base.util.LRUAgeCache;
import com.eldanex.base.util.NoNextPageException;
import com.eldanex.base.util.ProtocolException;
import com.eldanex.common.util.TimeUtil;
import com.eldanex.core.service.IService;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

public final class ScriptJobService implements IScriptJobService {

    private IService service;

    // SCRIPT JOB COMPLETED REPORTS TABLE
    private ScriptJobReportsTable reportsTable;

    // guards against concurrent execute message sends
    private final AtomicBoolean sendingFlag = new AtomicBoolean(false);

    /*
     * Last time an execute message was sent, by space.
     * Prevents resending for the same space while the entry is still cached.
     */
    private final LRUAgeCache<String, Object> lastSentCache = new LRUAgeCache<String, Object>(250, 60_000L);

    public ScriptJobService(IService service) {
        this.service = service;
        // Taken from the shared table at construction, so ScriptJobReportsTable.createInstance
        // must have run first. Otherwise this is null and every report method throws
        // NullPointerException.
        this.reportsTable = ScriptJobReportsTable.getInstance();
    }

    @Override
    public void addScriptJobResult(String spaceId, String peerId, long created, String resultCode, String summary) {
        reportsTable.addResult(spaceId, peerId, created, resultCode, summary);
    }

    @Override
    public void deleteScriptJobResult(String spaceId, String peerId) {
        reportsTable.deleteResult(spaceId, peerId);
    }

    @Override
    public List<Map<String, String>> getScriptJobTable(int count) throws ProtocolException {
        // Only the first page of the paged result is returned. If the table returned null after a
        // query error, next() throws NullPointerException, which becomes a ProtocolException
        // below.
        IPagedResult result = reportsTable.getAllResults();
        try {
            return result.next();
        } catch (NoNextPageException ex) {
        } catch (Exception ex) {
            LogService.log("!EXPN. unable to get script job results, err: " + ex.getMessage(), Level.SEVERE);
            throw new ProtocolException(null, null, null, "unable to get script job results, err: " + ex.getMessage(), ex);
        }
        // Reached when NoNextPageException is caught, which yields an empty list instead of an
        // error.
        return new LinkedList<Map<String, String>>();
    }

    @Override
    public List<Map<String, String>> getScriptJobResultsForRule(String spaceId, int count) throws ProtocolException {
        // Same paging and error handling as getScriptJobTable, limited to one space's rows.
        IPagedResult result = reportsTable.getResultsForRule(spaceId);
        try {
            return result.next();
        } catch (NoNextPageException ex) {
        } catch (Exception ex) {
            LogService.log("!EXPN. unable to get script job results, err: " + ex.getMessage(), Level.SEVERE);
            throw new ProtocolException(null, null, null, "unable to get script job results, err: " + ex.getMessage(), ex);
        }
        return new LinkedList<Map<String, String>>();
    }

    @Override
    public boolean hasScriptJob(String spaceId) {
        // True unless getScriptJobPath throws for any reason. That includes a missing path option
        // and any failure inside the space service.
        boolean has = true;
        try {
            getScriptJobPath(spaceId);
        } catch (Exception err) {
            has = false;
        }
        if (!has) {
            LogService.log("no script job:" + spaceId, Level.INFO);
        }
        return has;
    }

    public String getScriptJobPath(String spaceId) throws Exception {
        ISpace ss = service.getSpaceService();
        // A space has a script job exactly when this option holds a non-empty value.
        String scriptJobPath = ss.getSpaceOption(spaceId, "SPACE_OPTION_SYNC_SCRIPT_JOB_PATH");
        if (scriptJobPath == null || scriptJobPath.isEmpty()) {
            // Thrown so that hasScriptJob can read an unset or empty option as "no script job".
            throw new NullPointerException("No script job set");
        }
        return scriptJobPath;
    }

    @Override
    public void sendMessageToExecuteScriptJob(String spaceId, String peerId, String deviceId) {

        // A cheap early exit while another send holds the flag. The compareAndSet in each branch
        // is what actually claims it.
        if (sendingFlag.get()) {
            return;
        }

        boolean isKacli = false;
        try {

            // If the device map or BIN_VER is missing, the exception leaves isKacli false, so that
            // device takes the general path. For example, "5.1" takes the version 5 path and "4.9"
            // does not.
            Map<String, String> dev = service.getContactsService().getDevice(peerId, deviceId);
            String bv = dev.get("BIN_VER");
            isKacli = bv.startsWith("5");
        } catch (Exception err) {
            err.printStackTrace();
        }

        if (isKacli) {

            /*
             * devices running version 5
             */
            if (!sendingFlag.compareAndSet(false, true)) {
                return;
            }
            // The flag is now owned by this call, and the finally block clears it on every return
            // below.
            try {

                // A cached entry for the space means a message was already sent while the entry is
                // still held, so nothing more goes out.
                if (lastSentCache.get(spaceId) != null) {
                    LogService.log("Not sending SJ execute mesg for space: " + spaceId + ", last sent: " + TimeUtil.getSimpleTime((Date) lastSentCache.get(spaceId)), Level.SEVERE);
                    return;
                }

                Map<String, String> sp = service.getSpaceService().getSpaceById(spaceId);

                // dont send if not from owner
                String ownerID = sp.get(ISpace.OWNER);
                // Only the space owner sends. A space with no OWNER value never matches getSelfID,
                // so nothing is sent for it.
                if (!service.getUserService().getSelfID().equals(ownerID)) {
                    LogService.log("Not sending SJ execute mesg for space: " + spaceId + ", not the owner", Level.SEVERE);
                    return;
                }

                // pendingSend(xfers queue job) or sentCount(xfers log job)
                boolean pendingSend = service.getFilesService().hasNextPendingSend(spaceId, peerId, deviceId);
                int sentCount = service.getFilesService().getXfersLogsCount(spaceId, peerId, deviceId, IFile.FILE_STATUS_SENT);
                // Sends only when no transfer is queued and at least one file is logged as sent.
                // For example, pendingSend false with sentCount 4 goes on, while sentCount 0 stops
                // here.
                if (pendingSend || sentCount <= 0) {
                    LogService.log("Not sending SJ execute mesg for space: " + spaceId + ", pendingSend: " + pendingSend + ", sentCount: " + sentCount, Level.SEVERE);
                    return;
                }
                // The attempt count is kept per peer under "RETRY_COUNT-" plus the peer id. A
                // missing or non-numeric value counts as 0.
                String countStr = service.getSpaceService().getSpaceOption(spaceId, "RETRY_COUNT-" + peerId);
                int count = 0;
                try {
                    count = Integer.parseInt(countStr);
                } catch (Exception ex) {
                }
                // Trace: a stored "2" gives count 2, so "3" is stored and the message is sent. On
                // the next call count is 3, so the peer is marked completed with "false".
                if (count >= 3) {
                    markSJCompleted(spaceId, peerId, deviceId, Boolean.FALSE.toString(), "No response from script after 3 attempted executions");
                } else {
                    // The count is raised before sending, so a send that fails still uses up one
                    // of the three attempts.
                    service.getSpaceService().updateSpaceOption(spaceId, "RETRY_COUNT-" + peerId, Integer.toString(count + 1));
                    try {
                        // Cached before sending, so even a failed send blocks further sends for
                        // this space while the entry lasts.
                        lastSentCache.put(spaceId, new Date());
                        ExecuteScriptJobProtocol request = new ExecuteScriptJobProtocol(peerId, deviceId, service);
                        request.setRequestData(ISpace.SPACEID, spaceId);
                        request.setRequestData(IUser.USERID, service.getUserService().getSelfID());
                        request.setRequestData(IUser.DEVICEID, service.getNetworkService().getSelfDeviceID());
                        request.sendRequestNonBlocking();    // AND unblock caller

                    } catch (Exception err) {
                        LogService.log(">> Error sending scriptJob execute message to: " + peerId + "#" + deviceId + " for space " + spaceId + ", error:" + err.getMessage(), Level.WARNING);
                    }

                }
                // Returning here keeps the version 5 path from falling through into the general
                // path.
                return;
            } finally {
                sendingFlag.set(false);
            }
        }

        /* 
         * all other devices
         */
        if (!sendingFlag.compareAndSet(false, true)) {
            return;
        }
        // Same checks, retry counting and caching as the version 5 branch; only the protocol class
        // sent differs.
        try {

            if (lastSentCache.get(spaceId) != null) {
                LogService.log("Not sending SJ execute mesg space: " + spaceId + ". Already in cache. Last sent: " + TimeUtil.getSimpleTime((Date) lastSentCache.get(spaceId)), Level.SEVERE);
                return;
            }

            Map<String, String> sp = service.getSpaceService().getSpaceById(spaceId);

            // dont send if not from owner
            String ownerID = sp.get(ISpace.OWNER);
            if (!service.getUserService().getSelfID().equals(ownerID)) {
                LogService.log("Not sending SJ execute mesg for space: " + spaceId + ", not the owner", Level.SEVERE);
                return;
            }

            // pendingSend(xfers queue job) or sentCount(xfers log job)
            boolean pendingSend = service.getFilesService().hasNextPendingSend(spaceId, peerId, deviceId);
            int sentCount = service.getFilesService().getXfersLogsCount(spaceId, peerId, deviceId, IFile.FILE_STATUS_SENT);
            if (pendingSend || sentCount <= 0) {
                LogService.log("Not sending SJ execute mesg for space: " + spaceId + ", pendingSend: " + pendingSend + ", sentCount: " + sentCount, Level.SEVERE);
                return;
            }
            String countStr = service.getSpaceService().getSpaceOption(spaceId, "RETRY_COUNT-" + peerId);
            int count = 0;
            try {
                count = Integer.parseInt(countStr);
            } catch (Exception ex) {
            }
            if (count >= 3) {
                markSJCompleted(spaceId, peerId, deviceId, Boolean.FALSE.toString(), "No response from script after 3 attempted executions");
            } else {
                service.getSpaceService().updateSpaceOption(spaceId, "RETRY_COUNT-" + peerId, Integer.toString(count + 1));
                try {
                    lastSentCache.put(spaceId, new Date());
                    // Devices not on version 5 get RunScriptJobProtocol, with the same request
                    // data keys.
                    RunScriptJobProtocol request = new RunScriptJobProtocol(peerId, deviceId, service);
                    request.setRequestData(ISpace.SPACEID, spaceId);
                    request.setRequestData(IUser.USERID, service.getUserService().getSelfID());
                    request.setRequestData(IUser.DEVICEID, service.getNetworkService().getSelfDeviceID());
                    request.sendRequestNonBlocking();    // AND unblock caller

                } catch (Exception err) {
                    LogService.log(">> Error sending scriptJob execute message to: " + peerId + "#" + deviceId + " for space " + spaceId + ", error:" + err.getMessage(), Level.WARNING);
                }
            }
        } finally {
            sendingFlag.set(false);
        }
    }

    @Override
    public void sendMessageScriptJobCompleted(final String spaceId, final String peerId, final String deviceId, final boolean success, final String errorMessage) {

        // Spaces with no script job path send nothing and log only "no script job".
        if (hasScriptJob(spaceId)) {
            try {

                LogService.log("SJ.sending complete for space: " + spaceId + ", to: " + peerId + "#" + deviceId, Level.SEVERE);
                MarkScriptJobCompletedProtocol request = new MarkScriptJobCompletedProtocol(peerId, deviceId, service);
                request.setRequestData(ISpace.SPACEID, spaceId);
                request.setRequestData(IUser.USERID, service.getUserService().getSelfID());
                request.setRequestData(IUser.DEVICEID, service.getNetworkService().getSelfDeviceID());
                // success travels as "true" or "false". errorMessage travels as the description
                // and may be null.
                request.setRequestData(ISpace.STATUS, Boolean.toString(success));
                request.setRequestData(ISpace.DESCRIPTION, errorMessage);
                request.sendRequestNonBlocking();    // AND unblock caller

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    @Override
    public void markSJCompleted(String spaceId, String peerId, String deviceId, String success, String errorMessage) {

        // Does nothing unless the space has a script job path. The retry path passes success as
        // the string "false".
        if (hasScriptJob(spaceId)) {

            ISpace ss = service.getSpaceService();

            // The peer's device leaves the space first; the report row is added afterwards,
            // stamped with the current time in milliseconds.
            ss.deleteMember(spaceId, peerId, deviceId);
            addScriptJobResult(spaceId, peerId, new Date().getTime(), success, errorMessage);
        }
    }
}
