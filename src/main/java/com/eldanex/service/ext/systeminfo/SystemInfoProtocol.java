/*
 * Serves CPU, memory and drive stats in one flat response. handleRequest reads them from
 * LocalSystemInfoService, copies the CPU map as is, and flattens the drive list into
 * index-suffixed keys plus a count. It then sends the response, even after a failure.
 * RemoteSystemInfoService reads these same keys, so their names must stay the same on both sides.
 */
package com.eldanex.service.ext.systeminfo;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Get cpu, memory and drive stats of a service.
 */
@SuppressWarnings("restriction")
public final class SystemInfoProtocol extends AProtocol {

    /**
     * Readers loop from 0 to this count minus 1 over the index-suffixed drive keys.
     */
    static public String driveCountKey = "DRIVECOUNT";

    public SystemInfoProtocol(IService service) {
        super(service);
    }

    public SystemInfoProtocol(final String userId, final String deviceId, IService service) {
        super(userId, deviceId, service);
    }

    //----------------------------------------------------
    @Override
    protected final void handleRequest() {
        try {
            try {
                final ISystemInfoService client = new LocalSystemInfoService(service);

                // cpustats
                Map<String, String> cpuStats = client.getCpuStats();
                // This includes MODIFIED, which the remote side also uses as every drive's
                // timestamp.
                responseData.putAll(cpuStats);

                // drivestats
                List<Map<String, String>> drives = client.getDrives();
                responseData.put(driveCountKey, Integer.toString(drives.size()));
                
                // For two drives, DRIVECOUNT is "2" and each field appears twice, with the suffix
                // 0 and the suffix 1. Per-drive SIZE is sent, but no per-drive MODIFIED.
                for (int i = 0; i < drives.size(); i++) {
                    responseData.put(IFile.FILENAME + Integer.toString(i), drives.get(i).get(IFile.FILENAME));
                    responseData.put(IFile.SIZE + Integer.toString(i), drives.get(i).get(IFile.SIZE));
                    responseData.put(IFile.TOTALFILESSIZE + Integer.toString(i), drives.get(i).get(IFile.TOTALFILESSIZE));
                    responseData.put(ISystemInfoService.PROPS.TOTALFREESPACE.name()+ Integer.toString(i), 
                            drives.get(i).get(ISystemInfoService.PROPS.TOTALFREESPACE.name()));
                }
            } catch (Exception ex) {
                LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:" + ex.getMessage(), Level.SEVERE);
            }
        } finally {
            try {
                // If an error stopped the drive data from being added, the response lacks
                // DRIVECOUNT, and the remote getDrives returns an empty list.
                sendResponse();
            } catch (Exception ex) {
            }
        }
    }

    //----------------------------------------------------------------------------
    @Override
    protected final void handleResponse() {
    }

    //----------------------------------------------------------------------------
    @Override
    protected final String getRequestTopic() {
        // This topic pair identifies stats requests; LogProtocol uses the 3028 pair.
        return "3026.1";
    }

    //----------------------------------------------------------------------------
    @Override
    protected final String getResponseTopic() {
        return "3026.2";
    }

}
