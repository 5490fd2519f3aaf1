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

public final class RemoteSystemInfoService implements ISystemInfoService {
	private static final LRUAgeCache<String,Object> cache = new LRUAgeCache<String,Object> (1000, 60 * 1000L);
	private String userId;
	private String deviceId;
	private IService service;
	public RemoteSystemInfoService(String userId, String deviceId, IService service) {
	    super();
	    this.userId = userId;
	    this.deviceId = deviceId;
	    this.service = service;
   }
	
	@Override
	public final Map<String, String> getCpuStats () {
	   SystemInfoDetailProtocol detail;
	   try
	   {
	      detail = new SystemInfoDetailProtocol(userId, deviceId, service);
	      detail.sendRequest();
	      String key = userId + deviceId + "cpustats";
	      Map<String, String> cpuStats;
	      Object cacheData = cache.get(key);
	      if(cacheData==null) {   
   	      cpuStats = new HashMap<String, String>();
   	      cpuStats.put(PROPS.CPULOAD.name(), detail.getResponseData(PROPS.CPULOAD.name()));
   	      cpuStats.put(PROPS.FREERAM.name(), detail.getResponseData(PROPS.FREERAM.name()));
   	      cpuStats.put(PROPS.TOTALRAM.name(), detail.getResponseData(PROPS.TOTALRAM.name()));
   	      cpuStats.put(ISpace.MODIFIED, detail.getResponseData(ISpace.MODIFIED));
	         cache.put(key, cpuStats);
	      } else {
   	      cpuStats = (Map<String, String>)cacheData;
	      }
   	   return cpuStats;
	   } 
	   catch(Exception e) 
	   {
	      LogService.log("Unable to get CPU stats, error: " + e.getMessage(), Level.SEVERE);
	   }
	   return new HashMap<String, String>();
	}	
	
	@Override
	@SuppressWarnings("unchecked")
	public final List<Map<String, String>> getDrives() {
	   SystemInfoDetailProtocol detail;
	   try
	   {
   	   detail = new SystemInfoDetailProtocol(userId, deviceId, service);
   	   detail.sendRequest();
   	   List<Map<String, String>> drivesFromServer = new LinkedList<Map<String, String>>();
   	   int driveCount = Integer.parseInt((String)detail.getResponseData().get(SystemInfoDetailProtocol.DRIVE_COUNT));
   	   for(int index = 0; index < driveCount; index++) {
   	      Map<String, String> drive = new HashMap<String, String>();
            drive.put(IFile.FILENAME, detail.getResponseData(IFile.FILENAME+Integer.toString(index)));
            drive.put(IFile.SIZE, detail.getResponseData(IFile.SIZE+Integer.toString(index)));
            drive.put(IFile.TOTALFILESSIZE, detail.getResponseData(IFile.TOTALFILESSIZE+Integer.toString(index)));
            drive.put(PROPS.TOTALFREESPACE.name(), detail.getResponseData(PROPS.TOTALFREESPACE.name()+Integer.toString(index)));
            drive.put(ISpace.MODIFIED, detail.getResponseData(ISpace.MODIFIED));
            drivesFromServer.add(drive);
   	   }
   	   return drivesFromServer;
	   } 
	   catch(Exception e) 
	   {
	      LogService.log("Unable to get drives, error: " + e.getMessage(), Level.SEVERE);
	   }
	   return new LinkedList<Map<String, String>>();
	}
	
	@Override
	public final Map<String, String> getLog(String filter, int lines) {
	   LogProtocol protocol = new LogProtocol(userId, deviceId, service);
	   return protocol.fetchLog(filter, lines);
	}
	
}
