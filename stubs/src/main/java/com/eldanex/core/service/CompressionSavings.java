// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.core.service;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.IUser;
import com.eldanex.base.util.IPagedResult;
import com.eldanex.base.util.PagedResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Compression records of a core in memory (USERID, DEVICEID, CREATED millis, SIZE and COMPRESSEDSIZE in bytes)
 * and the cost per MB. Months are 1..12; a null or empty userId/deviceId matches every record.
 */
public class CompressionSavings {
    public static final String COMPRESSEDSIZE = "COMPRESSEDSIZE";
    private static final double MB = 1024.0 * 1024.0;
    private final List<Map<String, String>> records = new ArrayList<>();
    private double costPerMB;

    /** Stores a compression record. The transfer engine calls this; tests may too. */
    public synchronized void addRecord(String userId, String deviceId, long created, long size, long compressedSize) {
        Map<String, String> record = new HashMap<>();
        record.put(IUser.USERID, userId);
        record.put(IUser.DEVICEID, deviceId);
        record.put(IUser.CREATED, Long.toString(created));
        record.put(IFile.SIZE, Long.toString(size));
        record.put(COMPRESSEDSIZE, Long.toString(compressedSize));
        records.add(record);
    }

    public synchronized IPagedResult getByMonth(int month, int year, String userId, String deviceId) {
        return new PagedResult(select(month, year, userId, deviceId), 10);
    }

    public synchronized double getTotalSize(int month, int year, String userId, String deviceId) {
        return sum(month, year, userId, deviceId, IFile.SIZE);
    }

    public synchronized double getTotalCompressedSize(int month, int year, String userId, String deviceId) {
        return sum(month, year, userId, deviceId, COMPRESSEDSIZE);
    }

    /** Percent of the size saved by compression (0 when nothing was recorded). */
    public synchronized double getCompressionPercentage(int month, int year, String userId, String deviceId) {
        double size = getTotalSize(month, year, userId, deviceId);
        return size == 0 ? 0 : (size - getTotalCompressedSize(month, year, userId, deviceId)) * 100.0 / size;
    }

    public synchronized void setCostPerMB(double cost) {
        this.costPerMB = cost;
    }

    public synchronized double getCostPerMB() {
        return costPerMB;
    }

    public synchronized double getAmountSaved(int month, int year, String userId, String deviceId) {
        return getDataSaved(month, year, userId, deviceId) / MB * costPerMB;
    }

    public synchronized long getDataSaved(int month, int year, String userId, String deviceId) {
        return (long) (getTotalSize(month, year, userId, deviceId) - getTotalCompressedSize(month, year, userId, deviceId));
    }

    public synchronized double getTotalAmountSpend(int month, int year, String userId, String deviceId) {
        return getTotalCompressedSize(month, year, userId, deviceId) / MB * costPerMB;
    }

    synchronized int count() {
        return records.size();
    }

    private List<Map<String, String>> select(int month, int year, String userId, String deviceId) {
        List<Map<String, String>> list = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        for (Map<String, String> record : records) {
            cal.setTimeInMillis(Long.parseLong(record.get(IUser.CREATED)));
            if (cal.get(Calendar.MONTH) + 1 == month && cal.get(Calendar.YEAR) == year
                && (userId == null || userId.isEmpty() || userId.equals(record.get(IUser.USERID)))
                && (deviceId == null || deviceId.isEmpty() || deviceId.equals(record.get(IUser.DEVICEID)))) {
                list.add(new HashMap<>(record));
            }
        }
        return list;
    }

    private double sum(int month, int year, String userId, String deviceId, String key) {
        double total = 0;
        for (Map<String, String> record : select(month, year, userId, deviceId)) {
            total += Long.parseLong(record.get(key));
        }
        return total;
    }
}
