/*
 * Sets up recurring background jobs on the shared SchedulerService, but only when the private
 * cloud service reports this node as a server. Each job is registered under a string name, and
 * close cancels by the same names, so the names used for scheduling and cancelling must stay in
 * step. The expired-cache job walks file-upload and sent spaces, reads each LINKEXPIRATION option
 * as epoch milliseconds, and deletes the space's cached zip once that moment has passed.
 */
package com.eldanex.service.ext.util;

import com.eldanex.base.service.DownloadService;
import com.eldanex.base.service.ICallback;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.base.service.SchedulerService;
import com.eldanex.core.service.IService;
import com.eldanex.service.ext.notification.NotificationService;
import com.eldanex.service.ext.systeminfo.ISystemInfoService;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

public class EldanexServiceWork
{
	/**
	 * Job name for the cache cleanup, used both to schedule and to cancel it.
	 */
	public final static String BINFERSERVICEWORK6H = "BINFERSERVICEWORK6H"; 
	
	private static AtomicBoolean isSmartWatch = new AtomicBoolean(false);
	
	public static void initScheduledWork(IService service)
	{
		if(service.getPrivateCloudService().isServer()) 
		{
			// Every 6 hours, delete cached zip files of spaces whose link has expired
			SchedulerService.getInstance().scheduleWork(BINFERSERVICEWORK6H,new Runnable()
			{
				public void run()
				{
					try
					{
						LogService.log("BSW.runExpiredCacheJob.start",Level.INFO);
						
						// The addAll below changes the list that getSpaces returned, so that list
						// must allow additions.
						List<Map<String, String>> spaces = service.getSpaceService().getSpaces(ISpace.SPACE_TYPE_FILEUPLOAD);
						
						spaces.addAll(service.getSpaceService().getSpaces(ISpace.SPACE_TYPE_SENT));
						
						for(Map<String, String> space : spaces)
						{
							// Each space has its own try, so a bad option value only skips that
							// space and the loop goes on.
							try
							{
								Map<String,String> options = service.getSpaceService().getSpaceOptions(space.get(ISpace.SPACEID));
								
								if(options.containsKey("LINKEXPIRATION"))
								{
									// Read as milliseconds since the epoch. A non-numeric value
									// throws NumberFormatException, which is caught below. When
									// the stored value is smaller than the current time in
									// milliseconds, now.after is true and the zip is removed.
									Date expires = new Date(Long.parseLong(options.get("LINKEXPIRATION"))); 
									
									Date now = new Date();
									
									if(now.after(expires))
									{
										File zipfile = DownloadService.getZipFile(space.get(ISpace.SPACEID), space.get(ISpace.SUBJECT));
										
										if(zipfile.exists())
										{
											zipfile.delete();
										}
									}
								}	
							}
							catch(Exception e1)
							{
								LogService.log("BSW.BINFERSERVICEWORK6H.err: " + e1.getMessage(), Level.SEVERE);
								
								e1.printStackTrace();
							}
						}
						LogService.log("BSW.runExpiredCacheJob.END",Level.INFO);
					}
					catch(Throwable e)
					{
						LogService.log("EXPN.BSW.runExpiredCacheJob.err:" + e.getMessage(),Level.SEVERE);
						
					}
				}
			},Calendar.getInstance(),6,TimeUnit.HOURS);
		}
	}
	
	public static void initDeviceLowMemoryWork(IService service)
	{
		// Checked every five minutes, starting now, under a name taken from the system-info props.
		if(service.getPrivateCloudService().isServer())
			SchedulerService.getInstance().scheduleWork(ISystemInfoService.PROPS.DEVICELOWMEMORYWORK.name(), getDeviceLowMemoryNotificationRunnable(service), 
					Calendar.getInstance(), 5L, TimeUnit.MINUTES);
	}

	/**
	 * Same cleanup as the scheduled job but without the outer catch, so a failure in getSpaces or
	 * addAll propagates out of run. The caller decides when to run it.
	 */
	public static Runnable getExpiredCacheRunnable(IService service)
	{
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				LogService.log("BSW.work: BINFERSERVICEWORK6H",Level.INFO);
				
				List<Map<String, String>> spaces = service.getSpaceService().getSpaces(ISpace.SPACE_TYPE_FILEUPLOAD);
				
				spaces.addAll(service.getSpaceService().getSpaces(ISpace.SPACE_TYPE_SENT));
				
				for(Map<String, String> space : spaces)
				{
					try
					{
						Map<String,String> options = service.getSpaceService().getSpaceOptions(space.get(ISpace.SPACEID));
						
						if(options.containsKey("LINKEXPIRATION"))
						{
							Date expires = new Date(Long.parseLong(options.get("LINKEXPIRATION"))); 
							
							Date now = new Date();
							
							if(now.after(expires))
							{
								File zipfile = DownloadService.getZipFile(space.get(ISpace.SPACEID), space.get(ISpace.SUBJECT));
								
								if(zipfile.exists())
								{
									zipfile.delete();
								}
							}
						}	
					}
					catch(Exception e1)
					{
						LogService.log("BSW.BINFERSERVICEWORK6H.err: " + e1.getMessage(), Level.SEVERE);
						
						e1.printStackTrace();
					}
				}
			}
		};
		
		return runnable;
	}
	
	public static Runnable getDeviceLowMemoryNotificationRunnable(final IService service)
	{
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				NotificationService notificationService = new NotificationService(service);
				
				// The work below runs only while the out-of-space notification is switched on.
				boolean doNotify = notificationService.getNotificationStatus("NOTIFICATION_OUT_OF_SPACE");
				
				if(doNotify)
				{
					try
					{
						List<Map<String,String>> devices = service.getContactsService().getDevices(false);
						
						for(Map<String,String> device : devices)
						{
							String toUserId = device.get(IUser.USERID);
							
							String toDeviceId = device.get(IUser.DEVICEID);
						}
					}
					catch(Exception e)
					{
						LogService.log("BSW.DEVICELOWMEMORYWORK.err: " + e.getMessage(), Level.SEVERE);
					}
				}
			}
		};
		
		return runnable;
	}
	
	public static Runnable getDeviceStatsRunnable()
	{
		Runnable runnable = new Runnable()
		{
			public void run()
			{
			}
		};
		
		return runnable;
	}
	
	public static void restartScheduledWork()
	{
	}
	
	public static void close()
	{
		try
		{
			// Cancels both jobs by the names used when scheduling them.
			SchedulerService.getInstance().cancelWork(BINFERSERVICEWORK6H);
			SchedulerService.getInstance().cancelWork(ISystemInfoService.PROPS.DEVICELOWMEMORYWORK.name());
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Plain ratio times 100. For example, 25 of 200 gives 12.5. A zero total yields Infinity, or
	 * NaN when obtained is also zero, rather than an exception.
	 */
	public static double calculatePercentage(double obtained, double total) 
	{
	    return obtained * 100 / total;
	}
	
	public static void beginBroadcast()
	{
		
	}

	public static void beginBroadcastReceiver()
	{
		ICallback listener = new ICallback()
		{
			public void handleEvent(Object eventType, Object event)
			{
			}
		};
	}
}
