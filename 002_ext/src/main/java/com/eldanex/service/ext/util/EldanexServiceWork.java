package com.eldanex.service.ext.util;

import com.eldanex.base.service.DownloadService;
import com.eldanex.base.service.ICallback;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.base.service.SchedulerService;
import com.eldanex.core.service.IService;
import com.eldanex.service.ext.notification.NotificationChecker;
import com.eldanex.service.ext.systeminfo.ISystemInfoService;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

public class EldanexServiceWork {
	
	public final static String CLEANCACHEWORK = "CLEAN-CACHE-WORK";
	private static final AtomicBoolean stagingStarted = new AtomicBoolean(false);
	
   public static void initScheduledWork(final IService service) {
      if(service.getPrivateCloudService().isServer())
      SchedulerService.getInstance().scheduleWork(CLEANCACHEWORK, getExpiredCacheRunnable(service), 
            Calendar.getInstance(), 6L, TimeUnit.HOURS);
   }
   
   public static void initScheduledWork1(final IService service) {
      if(service.getPrivateCloudService().isServer())      
      SchedulerService.getInstance().scheduleWork(ISystemInfoService.PROPS.DEVICELOWMEMORYWORK.name(), getDeviceLowMemoryNotificationRunnable(service), 
      		Calendar.getInstance(), 5L, TimeUnit.MINUTES);
   }     
   
   public static double calculatePercentage(double part, double total) {
      return (part * 100) / total;
   }

   public static Runnable getDeviceStatsRunnable() {
      return new Runnable() {
			@Override
			public void run() {			   
			}
		};
   }
	
   public static Runnable getDeviceLowMemoryNotificationRunnable(final IService service) {		
      return new Runnable() {
			@Override
			public void run() {
			   NotificationChecker notificationChecker = new NotificationChecker(service);
			   boolean notificationValue = notificationChecker.getNotificationStatus("NOTIFICATION_OUT_OF_SPACE");
			   if(notificationValue)
			   {
			      List<Map<String, String>> devicesFromServer;
			      try
			         {
			         devicesFromServer = service.getContactsService().getDevices(false);
   			      for(Map<String, String> device : devicesFromServer)
   			      {
   			         String userId = device.get(IUser.USERID);
   			         String deviceId = device.get(IUser.DEVICEID);
   			      }
   			   } catch(Exception e) {
   			      return;
   			   }
			   }	         
			}
		};
   }
	
	public static Runnable getExpiredCacheRunnable(final IService service) {
		return new Runnable() {
		   @Override
			public void run() {			   
		      LogService.log("BSW.work: CLEAN-CACHE-WORK", Level.INFO);
		      List<Map<String, String>> spacesMetaDataList = service.getSpaceService()
		   			.getSpaces(ISpace.SPACE_TYPE_FILEUPLOAD);
		   	spacesMetaDataList.addAll(service.getSpaceService()
		   			.getSpaces(ISpace.SPACE_TYPE_SENT));
		   	for(Map<String, String> space : spacesMetaDataList) {
		   		try {
		   			Map<String, String> spaceOptionMap  = service.getSpaceService()
		   					.getSpaceOptions(space.get(ISpace.SPACEID));
		   			if(spaceOptionMap.containsKey("LINKEXPIRATION")) {
			   			Date expiryDate = new Date(Long.parseLong(spaceOptionMap.get("LINKEXPIRATION")));
		                Date today = new Date();
		                if(today.after(expiryDate)) {		
		    		   		File mediaCacheFolder = DownloadService.getZipFile(space.get(ISpace.SPACEID), space.get(ISpace.SUBJECT)); 
		    		   		if(mediaCacheFolder.exists()) {
		    		   			mediaCacheFolder.delete();
		    		   		}
		                }
	                }
		   		}
		   		catch(Exception e) {
		   			LogService.log("BSW.CLEAN-CACHE-WORK.err: " + e.getMessage(), Level.SEVERE);
		   		}
		   	}
			}
		};
   }
	
	public static void beginBroadcast() {		
	}
	
	public static void beginBroadcastReceiver() {
	   new ICallback() {			
			@Override
			public void handleEvent(Object source, Object eventData) {
				
			}
		};
	}
	
	public static void restartScheduledWork() {
		
	}

}
