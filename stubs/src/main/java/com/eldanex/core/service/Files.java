// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.core.service;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.base.util.IPagedResult;
import com.eldanex.base.util.PagedResult;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Files of the spaces of a core and its transfer logs, in memory. A transfer log is a map with
 * SPACEID, FILEID, FILENAME, SIZE, STATUS (a file status byte), CREATED (millis), FROMUSERID,
 * FROMDEVICEID, TOUSERID, TODEVICEID, TOIP (see addXferLog).
 */
public class Files {
    public static final byte FILE_STATUS_RECEIVED = 4;
    private final Core core;
    private final List<Map<String, String>> xferLogs = new ArrayList<>();

    Files(Core core) {
        this.core = core;
    }

    /** Stores a file in a space; false when there is no such space. */
    public boolean addFile(String spaceId, String fileId, String fileName, long size, String uri, long created,
        long modified, String userId, String deviceId, byte status) {
        Map<String, String> file = new HashMap<>();
        file.put(ISpace.SPACEID, spaceId);
        file.put(IFile.FILEID, fileId);
        file.put(IFile.FILENAME, fileName);
        file.put(IFile.SIZE, Long.toString(size));
        file.put(IFile.URI, uri);
        file.put(IFile.URIID, UUID.nameUUIDFromBytes(uri.getBytes(StandardCharsets.UTF_8)).toString());
        file.put(IFile.CREATED, Long.toString(created));
        file.put(IFile.MODIFIED, Long.toString(modified));
        file.put(IUser.USERID, userId);
        file.put(IUser.DEVICEID, deviceId);
        file.put(IFile.STATUS, Byte.toString(status));
        boolean added = core.getSpaceService().putFile(spaceId, file);
        refreshCounts();
        return added;
    }

    public void deleteFile(String spaceId, String fileId) {
        core.getSpaceService().removeFile(spaceId, fileId);
        refreshCounts();
    }

    /** A copy of the file (empty map when there is no such file). */
    @SuppressWarnings("rawtypes")
    public Map getFile(String spaceId, String fileId) {
        return getFile(spaceId, IFile.FILEID, fileId);
    }

    /** A copy of the first file of the space whose key has that value (empty map when none). */
    public Map<String, String> getFile(String spaceId, String key, String value) {
        for (Map<String, String> file : core.getSpaceService().files(spaceId)) {
            if (value != null && value.equals(file.get(key))) {
                return file;
            }
        }
        return new HashMap<>();
    }

    /** Files of a space ordered by a key, a page of pageSize at a time. */
    public IPagedResult getFiles(String spaceId, long pageSize, String orderByKey, boolean descending) {
        return new PagedResult(sort(core.getSpaceService().files(spaceId), orderByKey, descending), pageSize);
    }

    /** Files with that status (of one space, or all when spaceId is null), ordered by CREATED. */
    public IPagedResult getFilesByStatus(String spaceId, boolean descending, byte status, long pageSize) {
        return getFilesByStatus(spaceId, descending, null, status, pageSize);
    }

    /** As above, only the files of that user when userId is not null. */
    public IPagedResult getFilesByStatus(String spaceId, boolean descending, String userId, byte status, long pageSize) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> file : core.getSpaceService().files(spaceId)) {
            if (Byte.toString(status).equals(file.get(IFile.STATUS))
                && (userId == null || userId.equals(file.get(IUser.USERID)))) {
                list.add(file);
            }
        }
        return new PagedResult(sort(list, IFile.CREATED, descending), pageSize);
    }

    /** Stores a transfer log (CREATED defaults to now). The transfer engine calls this; tests may too. */
    public synchronized void addXferLog(Map<String, String> log) {
        Map<String, String> copy = new HashMap<>(log);
        copy.putIfAbsent(IUser.CREATED, Long.toString(System.currentTimeMillis()));
        xferLogs.add(copy);
        refreshCounts();
    }

    /** Number of logs with that status (of that space when not null) whose key equals value (when key is not null; a null value matches nothing, as in SQL). */
    public synchronized int getFileXfersLogsCountByKey(String organizationId, String spaceId, String key, String value,
        byte status) {
        int n = 0;
        for (Map<String, String> log : xferLogs) {
            if (Byte.toString(status).equals(log.get(IFile.STATUS))
                && (spaceId == null || spaceId.equals(log.get(ISpace.SPACEID)))
                && (key == null || (value != null && value.equals(log.get(key))))) {
                n++;
            }
        }
        return n;
    }

    /** Logs of that space, file, period (CREATED) and status (fileType), ordered, count a page. */
    public synchronized IPagedResult getXferLogs(String organizationId, String spaceId, String fileId, Date start,
        Date end, byte fileType, String orderByKey, boolean descending, int count) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> log : xferLogs) {
            long created = Long.parseLong(log.get(IUser.CREATED));
            if ((spaceId == null || spaceId.equals(log.get(ISpace.SPACEID)))
                && (fileId == null || fileId.equals(log.get(IFile.FILEID)))
                && (start == null || created >= start.getTime()) && (end == null || created <= end.getTime())
                && Byte.toString(fileType).equals(log.get(IFile.STATUS))) {
                list.add(new HashMap<>(log));
            }
        }
        return new PagedResult(sort(list, orderByKey, descending), count);
    }

    /** Logs of that space to that user and device with that status. */
    public synchronized int getXfersLogsCount(String spaceId, String userId, String deviceId, byte status) {
        int n = 0;
        for (Map<String, String> log : xferLogs) {
            if (Byte.toString(status).equals(log.get(IFile.STATUS)) && Objects.equals(spaceId, log.get(ISpace.SPACEID))
                && Objects.equals(userId, log.get(IUser.TOUSERID)) && Objects.equals(deviceId, log.get(IUser.TODEVICEID))) {
                n++;
            }
        }
        return n;
    }

    /** Per day of the month of the logs: CREATED (yyyy-MM-dd), SIZE (bytes) and COUNT. */
    public synchronized List<Map<String, String>> getMonthlyDataUsage(Calendar month) {
        SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        String wanted = monthFormat.format(month.getTime());
        TreeMap<String, long[]> days = new TreeMap<>();
        for (Map<String, String> log : xferLogs) {
            Date created = new Date(Long.parseLong(log.get(IUser.CREATED)));
            if (monthFormat.format(created).equals(wanted)) {
                long[] sum = days.computeIfAbsent(dayFormat.format(created), d -> new long[2]);
                sum[0] += log.get(IFile.SIZE) == null ? 0 : Long.parseLong(log.get(IFile.SIZE));
                sum[1]++;
            }
        }
        List<Map<String, String>> list = new ArrayList<>();
        for (Map.Entry<String, long[]> e : days.entrySet()) {
            Map<String, String> day = new HashMap<>();
            day.put(IFile.CREATED, e.getKey());
            day.put(IFile.SIZE, Long.toString(e.getValue()[0]));
            day.put(IFile.COUNT, Long.toString(e.getValue()[1]));
            list.add(day);
        }
        return list;
    }

    /** True when the space has a file pending receive from that user (and device, when not null). */
    public boolean hasNextPendingReceive(String spaceId, String userId, String deviceId) {
        for (Map<String, String> file : core.getSpaceService().files(spaceId)) {
            if (Byte.toString(IFile.FILE_STATUS_PENDING_RECEIVE).equals(file.get(IFile.STATUS))
                && (userId == null || userId.equals(file.get(IUser.USERID)))
                && (deviceId == null || deviceId.equals(file.get(IUser.DEVICEID)))) {
                return true;
            }
        }
        return false;
    }

    /** True when the space has a file pending send (to every member, so userId/deviceId are not looked at). */
    public boolean hasNextPendingSend(String spaceId, String userId, String deviceId) {
        for (Map<String, String> file : core.getSpaceService().files(spaceId)) {
            if (Byte.toString(IFile.FILE_STATUS_PENDING_SEND).equals(file.get(IFile.STATUS))) {
                return true;
            }
        }
        return false;
    }

    synchronized int xferLogCount() {
        return xferLogs.size();
    }

    /** Keeps the transfer count preferences (COUNTPENDINGSEND, ...) in step with what is stored. */
    synchronized void refreshCounts() {
        int pendingSend = 0;
        int pendingReceive = 0;
        for (Map<String, String> file : core.getSpaceService().files(null)) {
            pendingSend += Byte.toString(IFile.FILE_STATUS_PENDING_SEND).equals(file.get(IFile.STATUS)) ? 1 : 0;
            pendingReceive += Byte.toString(IFile.FILE_STATUS_PENDING_RECEIVE).equals(file.get(IFile.STATUS)) ? 1 : 0;
        }
        IPreferencesService prefs = core.getPreferencesService();
        prefs.setPref(IFile.COUNTPENDINGSEND, Integer.toString(pendingSend));
        prefs.setPref(IFile.COUNTPENDINGRECEIVE, Integer.toString(pendingReceive));
        prefs.setPref(IFile.COUNTSENT, Integer.toString(getFileXfersLogsCountByKey(null, null, null, null, IFile.FILE_STATUS_SENT)));
        prefs.setPref(IFile.COUNTRECEIVED, Integer.toString(getFileXfersLogsCountByKey(null, null, null, null, FILE_STATUS_RECEIVED)));
    }

    /** Sorts by a key (as numbers when both values are numbers); null key keeps the order. */
    static List<Map<String, String>> sort(List<Map<String, String>> list, String key, boolean descending) {
        if (key == null) {
            return list;
        }
        Comparator<Map<String, String>> byKey = (a, b) -> compare(a.get(key), b.get(key));
        list.sort(descending ? byKey.reversed() : byKey);
        return list;
    }

    private static int compare(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        try {
            return Long.compare(Long.parseLong(a), Long.parseLong(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }
}
