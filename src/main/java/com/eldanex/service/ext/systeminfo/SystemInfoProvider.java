/*
 * Gathers host information: per-root disk space, CPU load with physical memory, and the tail of
 * the service log, each as maps of string values. Each public method catches its own exceptions
 * and returns what it built so far, so callers never see a throw. CPU load comes from the
 * platform-specific management bean when present, else from the system load average.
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

public final class SystemInfoProvider implements ISystemInfoService {
	
	private IService service;
	public SystemInfoProvider(IService service) {
	  super();
	  this.service = service;
   }
	
	/**
	 * Each root's length, total and free space are stored as byte counts in text; an exception
	 * stops the scan and returns the roots gathered so far.
	 */
	@Override
	public final List<Map<String, String>> getDrives() {
	   List<Map<String, String>> drivesFromServer = new ArrayList<Map<String, String>>();
	   try
	   {
	      List<File> drives = Arrays.asList(File.listRoots());
	      for(File drive : drives)
	      {
	         Map<String, String> propertiesMap = new HashMap<String, String>();
	         propertiesMap.put(IFile.FILENAME, drive.getAbsolutePath());
	         propertiesMap.put(IFile.SIZE, String.valueOf(drive.length()));
	         propertiesMap.put(IFile.TOTALFILESSIZE, String.valueOf(drive.getTotalSpace()));
	         propertiesMap.put(PROPS.TOTALFREESPACE.name(), String.valueOf(drive.getFreeSpace()));
	         // This is the time of the call, not of any change on the drive.
	         propertiesMap.put(ISpace.MODIFIED, Long.toString(new Date().getTime()));
	         // Roots whose total space is 0 are built but left out of the result.
	         if(drive.getTotalSpace() > 0) 
	         {
	            drivesFromServer.add(propertiesMap);
	         }
	      }	      
	   } 
	   catch (Exception e) 
	   {
	      e.printStackTrace();
	   }
	   return drivesFromServer;
	}
	
	@Override
	public final Map<String, String> getCpuStats () {	   
	   Map<String, String> cpuStats = new HashMap<String, String>();
	   try 
	   { 
	      // These stay -1 on the fallback path, so the keys are still present.
	      long freeRam = -1;
	      long totalRam = -1;
	      double cpuLoad;
	      OperatingSystemMXBean operatingSystemMXBean = ManagementFactory.getOperatingSystemMXBean();
	      if(operatingSystemMXBean instanceof com.sun.management.OperatingSystemMXBean) {
	         com.sun.management.OperatingSystemMXBean sunMXBean = 
	            (com.sun.management.OperatingSystemMXBean) operatingSystemMXBean;
	         cpuLoad = sampleCpuLoad(sunMXBean);
	         freeRam = sunMXBean.getFreePhysicalMemorySize();
	         totalRam = sunMXBean.getTotalPhysicalMemorySize(); 
	      } else {
	         cpuLoad = operatingSystemMXBean.getSystemLoadAverage();
	         try {
	            DecimalFormat df = new DecimalFormat("##.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
	            if(cpuLoad >= 0) {
	               // Turns the load average into a percentage of all processors with two decimals:
	               // 2.0 on 4 processors gives 2.0 / 4 * 100 = 50.00. A negative average, meaning
	               // none is available, passes through unchanged.
	               cpuLoad = Double.valueOf(df.format(cpuLoad / operatingSystemMXBean.getAvailableProcessors() * 100.0));
	            }
	         }catch(Exception e) {
	            e.printStackTrace();
	         }
	      }
	      cpuStats.put(PROPS.CPULOAD.name(), String.valueOf(cpuLoad));
	      cpuStats.put(PROPS.FREERAM.name(), String.valueOf(freeRam));
	      cpuStats.put(PROPS.TOTALRAM.name(), String.valueOf(totalRam));
	      cpuStats.put(ISpace.MODIFIED, Long.toString(new Date().getTime()));
	   } 
	   catch (Exception e) 
	   {
	      e.printStackTrace();
	   }
	   return cpuStats;
	}
	
	/**
	 * Spins without sleeping and returns a percentage: a reading of 0.4567 becomes 45.67. If time
	 * runs out on -1, 0 or 1, that value is still scaled, so -1 becomes -100.0.
	 */
	private static Double sampleCpuLoad(com.sun.management.OperatingSystemMXBean sunMXBean) {
      double cpuLoad = -1;
      DecimalFormat df;
      long startTime = System.currentTimeMillis();
      // Poll for up to 5 seconds until the reading is neither -1, 0 nor 1
      while((System.currentTimeMillis() - startTime) < 5000) 
      {
         cpuLoad = sunMXBean.getSystemCpuLoad();
         if(cpuLoad == -1 || cpuLoad == 0 || cpuLoad == 1) 
         {            
         } else {
            break;
         }
      }      
      try {
         df = new DecimalFormat("##.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
         // Locale.ROOT keeps a period as the decimal mark so Double.valueOf can parse the text
         // back; if formatting fails the unscaled fraction is returned.
         cpuLoad = Double.valueOf(df.format(cpuLoad * 100.0));
      }catch(Exception e) {
         LogService.log("expn. error formatting cpu load, msg:" + e.getMessage(), Level.SEVERE);
      }
      return cpuLoad;
   }
	
	/**
	 * The LOG entry holds what FileService.readLastNLines returns for the filter and line count.
	 * On failure the map may be empty or hold only LOG, and that partial map is written into the
	 * log message.
	 */
	@Override
	public final Map<String, String> getLog(String filter, int lines) {
	   Map<String, String> data = new HashMap<String, String>();
	   try
	   {
	         File logFile = service.getLogFile();
	         data.put("LOG", FileService.readLastNLines(filter, logFile, lines));
	         data.put(IFile.URI, logFile.getAbsolutePath());
	   }
	   catch(Exception e)
	   {
	      LogService.log("expn. error reading log file, msg:" + e.getMessage() + ", data:" + data, Level.SEVERE);
	   }
	   return data;
	}
	
}
