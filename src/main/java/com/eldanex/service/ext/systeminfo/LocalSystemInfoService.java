/*
 * Reports drive, CPU, memory and log information for the machine the code runs on, as string maps
 * keyed by the shared property names. getDrives walks File.listRoots, getCpuStats reads the
 * platform OperatingSystemMXBean, and getLog reads the tail of the service's log file. Each method
 * catches its own failures, so callers get an empty or partly filled result instead of an
 * exception. Both protocol handlers build one of these per request to answer remote callers.
 */
package com.eldanex.service.ext.systeminfo;

import com.eldanex.base.service.FileService;
import com.eldanex.base.service.IFile;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.core.service.IService;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

@SuppressWarnings("restriction")
public final class LocalSystemInfoService implements ISystemInfoService {

    /**
     * Only getLog uses this, to find the log file.
     */
    private IService service = null;

    public LocalSystemInfoService(IService service) {
        this.service = service;
    }

    //-------------------------------------------------------------
    @Override
    public final List<Map<String, String>> getDrives() {
        
        final List<Map<String, String>> drives = new ArrayList<Map<String, String>>();
        
        try {
            final List<File> rootDirectories = Arrays.asList(File.listRoots());
            for (File rootDir : rootDirectories) {
                final Map<String, String> drive = new HashMap<String, String>(); 
                drive.put(IFile.FILENAME, rootDir.getAbsolutePath());
                drive.put(IFile.SIZE, String.valueOf(rootDir.length()));
                drive.put(IFile.TOTALFILESSIZE, String.valueOf(rootDir.getTotalSpace()));
                drive.put(ISystemInfoService.PROPS.TOTALFREESPACE.name(), String.valueOf(rootDir.getFreeSpace()));
                // The stamp is the time of this reading in milliseconds, not a time taken from the
                // drive.
                drive.put(ISpace.MODIFIED, Long.toString(new Date().getTime()));

                // File.getTotalSpace returns 0 when the root does not name a partition, so such
                // roots are left out.
                if (rootDir.getTotalSpace() > 0) {
                    drives.add(drive);
                }
            }
        } catch (Exception ex) {
            // Drives gathered before the failure are still returned.
            ex.printStackTrace();
        }
        
        return drives;
    }

    /**
     * Gets cpu and memory loads
     */
    @Override
    public final Map<String, String> getCpuStats() {

        final Map<String, String> stats = new HashMap<String, String>();

        try {
            OperatingSystemMXBean osBean = ManagementFactory.getOperatingSystemMXBean();

            // These -1 values stay in the map when no reading is made; on the standard bean,
            // FREERAM and TOTALRAM are always reported as -1.
            long freeRam = -1;
            long totRam = -1;
            double cpuLoadPercent = -1.0;

            // any jre capable of cpu and memory measurements will have the
            if (osBean instanceof com.sun.management.OperatingSystemMXBean) {
                // extended capabilities OperationSystemMXBean class
                com.sun.management.OperatingSystemMXBean exBean = (com.sun.management.OperatingSystemMXBean) osBean;
                // This can block for up to about 5 seconds.
                cpuLoadPercent = measureCpuLoad(exBean);
                freeRam = exBean.getFreePhysicalMemorySize();
                totRam = exBean.getTotalPhysicalMemorySize();
            } else {
                // only standard jre bean available
                cpuLoadPercent = osBean.getSystemLoadAverage();
                try {
                    if (cpuLoadPercent >= 0) {
                        // The load average is turned into a percentage of all processors: a load
                        // of 2.0 on 4 processors gives 2.0 / 4 * 100 = 50.00. A negative average
                        // means unavailable and is kept as is. Locale.ROOT keeps '.' as the
                        // decimal separator so Double.valueOf can parse the text.
                        cpuLoadPercent = Double.valueOf(new DecimalFormat("##.00", DecimalFormatSymbols.getInstance(Locale.ROOT))
                                .format(cpuLoadPercent / osBean.getAvailableProcessors() * 100));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Values are stored as the text form of the doubles and longs, so -1 shows up as
            // "-1.0" or "-1".
            stats.put(ISystemInfoService.PROPS.CPULOAD.name(), String.valueOf(cpuLoadPercent));
            stats.put(ISystemInfoService.PROPS.FREERAM.name(), String.valueOf(freeRam));
            stats.put(ISystemInfoService.PROPS.TOTALRAM.name(), String.valueOf(totRam));
            stats.put(ISpace.MODIFIED, Long.toString(new Date().getTime()));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return stats;
    }

    /**
     * Busy-polls getSystemCpuLoad, a 0..1 fraction, until it gives a reading other than exactly
     * -1, 0 or 1. If none arrives within 5 seconds, the last reading is used. The result is scaled
     * to a percentage with two decimals, so 0.23456 becomes 23.46 and a reading left at -1 becomes
     * -100.0.
     */
    private static Double measureCpuLoad(com.sun.management.OperatingSystemMXBean exBean) {

        double cpuLoadPercent = -1;
        long start = System.currentTimeMillis();
        // poll until a usable reading arrives or 5 seconds have passed
        while ((System.currentTimeMillis() - start) < (5 * 1000)) {
            cpuLoadPercent = exBean.getSystemCpuLoad();
            if (cpuLoadPercent != -1 && cpuLoadPercent != 0 && cpuLoadPercent != 1) {
                break;
            }
        }
        try {
            cpuLoadPercent = Double.valueOf(new DecimalFormat("##.00", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(cpuLoadPercent * 100));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return cpuLoadPercent;
    }

    @Override
    public final Map<String, String> getLog(String filter, int lines) {
        final Map<String, String> logData = new HashMap<String, String>();

        try {
            final File logFile = service.getLogFile();
            String logLines = FileService.readLastNLines(filter, logFile, lines);
            logData.put("LOG", logLines);
            logData.put(IFile.URI, logFile.getAbsolutePath());
        } catch (Exception ex) {
            // Whatever entries were already put are returned, possibly none.
            LogService.log("expn. error reading log file, msg:" + ex.getMessage() + ", data:" + logData, Level.SEVERE);
        }

        return logData;
    }

}
