package com.eldanex.service.ext.systeminfo;

import com.eldanex.base.util.ProtocolException;

import java.util.List;
import java.util.Map;

public interface ISystemInfoService {

    /**
     * Declaration order fixes each constant's ordinal, so reordering changes ordinal() and
     * compareTo results.
     */
    enum PROPS {
        CPULOAD, FREERAM, TOTALRAM, DRIVENAME, TOTALFREESPACE, TOTALDRIVESIZE, DEVICELOWMEMORYWORK;
    }

    List<Map<String, String>> getDrives();

    Map<String, String> getCpuStats();

    /**
     * Get the last lines of this instance's log file
     * 
     * Parms:  lines=num of lines, filter=filter applied to the lines
     * Result: LOG=string, URI=log file location
     */
    Map<String, String> getLog(String filter, int lines) throws ProtocolException;
    
}
