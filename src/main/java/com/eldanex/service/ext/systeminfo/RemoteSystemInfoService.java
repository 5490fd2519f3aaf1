/*
 * Answers the system-info interface for another user's device by sending protocol requests and
 * unpacking the replies into the same map shapes LocalSystemInfoService builds. CPU stats are kept
 * in a static cache per user and device; drive data is fetched fresh on each call. Log requests go
 * to LogProtocol.fetchLog. Failures are logged and give empty results.
 */
package com.eldanex.service.ext.systeminfo;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.base.util.LRUAgeCache;
import com.eldanex.core.service.IService;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

@SuppressWarnings("restriction")
public final class RemoteSystemInfoService implements ISystemInfoService {

    private String userId = "";
    private String deviceId = "";
    private IService service = null;

    /**
     * Because the cache is static, all instances share its entries.
     */
    private static final LRUAgeCache<String, Object> cache = new LRUAgeCache<String, Object>(1000, 1000 * 60);//cache for 1 minute

    public RemoteSystemInfoService(String userId, String deviceId, IService service) {
        this.userId = userId;
        this.deviceId = deviceId;
        this.service = service;
    }

    @Override
    @SuppressWarnings("unchecked")
    final public Map<String, String> getCpuStats() {

        Map<String, String> stats = new HashMap<String, String>();

        try {
            SystemInfoProtocol proto = new SystemInfoProtocol(userId, deviceId, service);
            // The request is sent before the cache is checked, so every call makes a round trip
            // even when a cached map is returned.
            proto.sendRequest();

            // With user "u1" and device "d1", the key is "u1d1cpustats".
            String key = userId + deviceId + "cpustats";
            Object result = cache.get(key);
            if (result == null) {
                stats.put(ISystemInfoService.PROPS.CPULOAD.name(), proto.getResponseData(ISystemInfoService.PROPS.CPULOAD.name()));
                stats.put(ISystemInfoService.PROPS.FREERAM.name(), proto.getResponseData(ISystemInfoService.PROPS.FREERAM.name()));
                stats.put(ISystemInfoService.PROPS.TOTALRAM.name(), proto.getResponseData(ISystemInfoService.PROPS.TOTALRAM.name()));
                stats.put(ISpace.MODIFIED, proto.getResponseData(ISpace.MODIFIED));
                
                // The map returned is the same one just stored in the cache.
                cache.put(key, stats);
            } else {
                // Within this class, only Map<String, String> values are stored under keys ending
                // in "cpustats".
                stats = (Map<String, String>) result; 
            }
            return stats;

        } catch (Exception ex) {
            LogService.log("Unable to get CPU stats, error: " + ex.getMessage(), Level.SEVERE);
            ex.printStackTrace();
        }
        return new HashMap<String, String>();
    }

    //--------------------------------------------
    @Override
    final public List<Map<String,String>> getDrives() {

        try {
            SystemInfoProtocol proto = new SystemInfoProtocol(userId, deviceId, service);
            proto.sendRequest();

            List<Map<String, String>> drives = new LinkedList<Map<String,String>>();
            // If DRIVECOUNT is missing, Integer.parseInt(null) throws a NumberFormatException, and
            // the catch returns an empty list.
            int driveCount = Integer.parseInt(proto.getResponseData().get(SystemInfoProtocol.driveCountKey));
            for (int i = 0; i < driveCount; i++) {
                Map<String, String> drive = new HashMap<String,String>();
                // Each field is read from its key with the drive index added, so drive 2's name is
                // under FILENAME + "2".
                drive.put(IFile.FILENAME, proto.getResponseData(IFile.FILENAME + Integer.toString(i)));
                drive.put(IFile.SIZE, proto.getResponseData(IFile.SIZE + Integer.toString(i)));
                drive.put(IFile.TOTALFILESSIZE, proto.getResponseData(IFile.TOTALFILESSIZE + Integer.toString(i)));
                drive.put(ISystemInfoService.PROPS.TOTALFREESPACE.name(), proto.getResponseData(ISystemInfoService.PROPS.TOTALFREESPACE.name() + Integer.toString(i)));
                // MODIFIED has no index. It is the CPU stats timestamp that the server copied in,
                // so every drive gets the same value.
                drive.put(ISpace.MODIFIED, proto.getResponseData(ISpace.MODIFIED));
                drives.add(drive);
            }
            return drives;

        } catch (Exception ex) {
            LogService.log("Unable to get drives, error: " + ex.getMessage(), Level.SEVERE);
            ex.printStackTrace();
        }
        return new LinkedList<Map<String,String>>();
    }

    @Override
    public final Map<String, String> getLog(String filter, int lines) {
        // Each call builds a new LogProtocol for this user and device.
        return (new LogProtocol(userId, deviceId, service)).fetchLog(filter, lines);
    }

}
