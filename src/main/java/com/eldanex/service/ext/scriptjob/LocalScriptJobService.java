package com.eldanex.service.ext.scriptjob;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.base.util.IPagedResult;
import com.eldanex.base.util.LRUAgeCache;
import com.eldanex.base.util.NoNextPageException;
import com.eldanex.base.util.ProtocolException;
import com.eldanex.common.util.TimeUtil;
import com.eldanex.core.service.IService;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

/**
 * The script job service for the local instance handling requests from the
 * remote instance for script job related things.
 * 
 * This handler should send the log data over to the remote instance.
 */
public final class LocalScriptJobService implements IScriptJobService {
  /**
   * Last execute-request time per space. The send path treats any entry as "sent within the last
   * minute" and skips, so the 60000 ms age is that one-minute window.
   */
  private final LRUAgeCache<String, Object> lastSentTimes = new LRUAgeCache<String, Object>(250, 60000L);
  private IService service;
  private ScriptJobResultTable store;
  /**
   * One flag for the whole service, not one per space. While a send is being prepared for any
   * space, every other call returns at once.
   */
  private final AtomicBoolean sending = new AtomicBoolean(false);

  /**
   * Constructor.
   * 
   * @param service
   */
  public LocalScriptJobService(IService service) {
    this.service = service;
    this.store = ScriptJobResultTable.getInstance();
  }

  /*
   * (non-Javadoc)
   * @see com.eldanex.service.ext.scriptjob.IScriptJobService#addScriptJobResult(java.lang.String, java.lang.String, long, java.lang.String, java.lang.String)
   */
  @Override public void addScriptJobResult(String spaceId, String userId, long timestamp, String status, String description) {
    store.addResult(spaceId, userId, timestamp, status, description);
  }

  /*
   * (non-Javadoc)
   * @see com.eldanex.service.ext.scriptjob.IScriptJobService#deleteScriptJobResult(java.lang.String, java.lang.String)
   */
  @Override public void deleteScriptJobResult(String spaceId, String userId) {
    store.deleteResult(spaceId, userId);
  }

  /*
   * (non-Javadoc)
   * @see com.eldanex.service.ext.scriptjob.IScriptJobService#getScriptJobTable(int)
   */
  @Override public List<Map<String, String>> getScriptJobTable(int count) throws ProtocolException {
    IPagedResult result = store.getAll();
    try {
      // Only the first page is returned. NoNextPageException means nothing is stored and gives an
      // empty list. Any other failure is logged and rethrown as a ProtocolException.
      return result.next();
    } catch (Exception e) {
      if (!(e instanceof NoNextPageException)) {
        LogService.log("!EXPN. unable to get script job results, err: " + e.getMessage(), Level.SEVERE);
        throw new ProtocolException(null, null, null, "unable to get script job results, err: " + e.getMessage(), e);
      }
      return new LinkedList<Map<String, String>>();
    }
  }

  /*
   * (non-Javadoc)
   * @see com.eldanex.service.ext.scriptjob.IScriptJobService#getScriptJobResultsForRule(java.lang.String, int)
   */
  @Override public List<Map<String, String>> getScriptJobResultsForRule(String spaceId, int count) throws ProtocolException {
    // Rule results are looked up by space id; the first argument is used as a space id.
    IPagedResult result = store.findBySpace(spaceId);
    try {
      return result.next();
    } catch (Exception e) {
      if (!(e instanceof NoNextPageException)) {
        LogService.log("!EXPN. unable to get script job results, err: " + e.getMessage(), Level.SEVERE);
        throw new ProtocolException(null, null, null, "unable to get script job results, err: " + e.getMessage(), e);
      }
      return new LinkedList<Map<String, String>>();
    }
  }

  /*
   * (non-Javadoc)
   * @see com.eldanex.service.ext.scriptjob.IScriptJobService#hasScriptJob(java.lang.String)
   */
  @Override public boolean hasScriptJob(String spaceId) {
    // Any failure reading the option counts as "no script job". This includes the
    // NullPointerException thrown for an empty path.
    boolean hasScriptJob = false;
    try {
      String scriptJobPath = getScriptJobPath(spaceId);
      if (scriptJobPath != null) hasScriptJob = true;
    } catch (Exception ignore) {
    }
    return hasScriptJob;
  }

  /**
   * Returns the scriptjob path if it exists.
   * 
   * @param spaceId
   * @return
   * @throws Exception
   */
  public String getScriptJobPath(String spaceId) throws Exception {
    // The option may hold a script name followed by arguments; the executing protocols split it on
    // spaces.
    String scriptJobPath = service.getSpaceService().getSpaceOption(spaceId, "SPACE_OPTION_SYNC_SCRIPT_JOB_PATH");
    // Null and empty are both rejected, so callers never get an empty path back.
    if (scriptJobPath == null || scriptJobPath.isEmpty()) {
      throw new NullPointerException("No script job set");
    }
    return scriptJobPath;
  }

  /*
   * (non-Javadoc)
   * @see com.eldanex.service.ext.scriptjob.IScriptJobService#sendMessageToExecuteScriptJob(java.lang.String, java.lang.String, java.lang.String)
   */
  @Override public void sendMessageToExecuteScriptJob(String spaceId, String targetUserId, String targetDeviceId) {
    // this makes sure when only 1 outstanding script job exists for a space
    if (sending.get()) return;
    // The device's BIN_VER chooses the protocol: a version starting with "5" gets
    // ExecuteScriptJobProtocol, anything else gets ScriptJobExecuteProtocol. If the version cannot
    // be read, the exception is printed and the non-5 branch is used.
    boolean v5 = false;
    try {
      String version = service.getContactsService().getDevice(targetUserId, targetDeviceId).get("BIN_VER");
      if (version.startsWith("5")) v5 = true;
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (v5) {
      // Reserve the flag before any check. The finally below clears it on every return path.
      if (!sending.compareAndSet(false, true)) return;
      try {

        // first check if we should not be sending because
        // a) we are not the owner
        // b) there are sends pending (do not send scriptjob executions while
        // files are sending)

        // see if we have sent a message in the last 1 minute
        if (lastSentTimes.get(spaceId) != null) {
          LogService.log("Not sending SJ execute mesg for space: " + spaceId + ", last sent: " + TimeUtil.getSimpleTime((Date) lastSentTimes.get(spaceId)), Level.SEVERE);
          return;
        }

        // determine the space owner
        Map<String, String> spaceInfo = service.getSpaceService().getSpaceById(spaceId);
        // Only the space owner sends execute requests.
        if (!service.getUserService().getSelfID().equals(spaceInfo.get(ISpace.OWNER))) {
          LogService.log("Not sending SJ execute mesg for space: " + spaceId + ", not the owner", Level.SEVERE);
          return;
        }

        boolean hasPendingSends = service.getFilesService().hasNextPendingSend(spaceId, targetUserId, targetDeviceId);
        // only send if we have completed at least 1 send
        int sentCount = service.getFilesService().getXfersLogsCount(spaceId, targetUserId, targetDeviceId, IFile.FILE_STATUS_SENT);
        // Hold off while files are still queued for this device, and also until at least one file
        // has reached it.
        if (hasPendingSends || sentCount <= 0) {
          LogService.log("Not sending SJ execute mesg for space: " + spaceId + ", pendingSend: " + hasPendingSends + ", sentCount: " + sentCount, Level.SEVERE);
          return;
        }

        // Retries are counted per target user in the space option "RETRY_COUNT-<userId>". A
        // missing or non-numeric value reads as 0.
        String retryCountForSpace = service.getSpaceService().getSpaceOption(spaceId, "RETRY_COUNT-" + targetUserId);
        int thisRetryCount = 0;
        try {
          thisRetryCount = Integer.parseInt(retryCountForSpace);
        } catch (Exception e) {
          // whatever, just assume 0
        }

        // mark them as completed if we have retried too much
        if (thisRetryCount >= 3) {
          // Stored counts 0, 1 and 2 each lead to a send. At 3 the member is removed and a failure
          // result is recorded instead.
          markSJCompleted(spaceId, targetUserId, targetDeviceId, Boolean.FALSE.toString(), "No response from script after 3 attempted executions");
        } else {
          // increment the retry count
          service.getSpaceService().updateSpaceOption(spaceId, "RETRY_COUNT-" + targetUserId, Integer.toString(thisRetryCount + 1));
          // The count was already incremented above, so a send that throws still uses up one of
          // the 3 attempts.
          try {
            // The time is recorded before the request is built, so a failed send also blocks
            // repeats for a minute.
            lastSentTimes.put(spaceId, new Date());
            ExecuteScriptJobProtocol scriptJobExecuteRequest = new ExecuteScriptJobProtocol(targetUserId, targetDeviceId, service);
            scriptJobExecuteRequest.setRequestData(ISpace.SPACEID, spaceId);
            scriptJobExecuteRequest.setRequestData(IUser.USERID, service.getUserService().getSelfID());
            scriptJobExecuteRequest.setRequestData(IUser.DEVICEID, service.getNetworkService().getSelfDeviceID());
            scriptJobExecuteRequest.sendRequestNonBlocking();
          } catch (Exception e) {
            LogService.log(">> Error sending scriptJob execute message to: " + targetUserId + "#" + targetDeviceId + " for space " + spaceId + ", error:" + e.getMessage(),
                           Level.WARNING);
          }
        }
      } finally {
        // now unblock sending again
        sending.set(false);
      }
    } else {
      // Same checks as the branch above, for devices whose version does not start with "5"; this
      // branch sends on topic 3031.
      if (!sending.compareAndSet(false, true)) return;
      try {
        // first check if we should not be sending because
        // a) we are not the owner
        // b) there are sends pending (do not send scriptjob executions while
        // files are sending)

        // see if we have sent a message in the last 1 minute
        if (lastSentTimes.get(spaceId) != null) {
          LogService.log("Not sending SJ execute mesg for space: " + spaceId + ", last sent: " + TimeUtil.getSimpleTime((Date) lastSentTimes.get(spaceId)), Level.SEVERE);
          return;
        }

        // determine the space owner
        Map<String, String> spaceInfo = service.getSpaceService().getSpaceById(spaceId);
        if (!service.getUserService().getSelfID().equals(spaceInfo.get(ISpace.OWNER))) {
          LogService.log("Not sending SJ execute mesg for space: " + spaceId + ", not the owner", Level.SEVERE);
          return;
        }

        boolean hasPendingSends = service.getFilesService().hasNextPendingSend(spaceId, targetUserId, targetDeviceId);
        // only send if we have completed at least 1 send
        int sentCount = service.getFilesService().getXfersLogsCount(spaceId, targetUserId, targetDeviceId, IFile.FILE_STATUS_SENT);
        if (hasPendingSends || sentCount <= 0) {
          LogService.log("Not sending SJ execute mesg for space: " + spaceId + ", pendingSend: " + hasPendingSends + ", sentCount: " + sentCount, Level.SEVERE);
          return;
        }

        String retryCountForSpace = service.getSpaceService().getSpaceOption(spaceId, "RETRY_COUNT-" + targetUserId);
        int thisRetryCount = 0;
        try {
          thisRetryCount = Integer.parseInt(retryCountForSpace);
        } catch (Exception e) {
          // whatever, just assume 0
        }

        // mark them as completed if we have retried too much
        if (thisRetryCount >= 3) {
          markSJCompleted(spaceId, targetUserId, targetDeviceId, Boolean.FALSE.toString(), "No response from script after 3 attempted executions");
        } else {
          // increment the retry count
          service.getSpaceService().updateSpaceOption(spaceId, "RETRY_COUNT-" + targetUserId, Integer.toString(thisRetryCount + 1));
          try {
            lastSentTimes.put(spaceId, new Date());
            ScriptJobExecuteProtocol scriptJobExecuteRequest = new ScriptJobExecuteProtocol(targetUserId, targetDeviceId, service);
            scriptJobExecuteRequest.setRequestData(ISpace.SPACEID, spaceId);
            scriptJobExecuteRequest.setRequestData(IUser.USERID, service.getUserService().getSelfID());
            scriptJobExecuteRequest.setRequestData(IUser.DEVICEID, service.getNetworkService().getSelfDeviceID());
            scriptJobExecuteRequest.sendRequestNonBlocking();
          } catch (Exception e) {
            LogService.log(">> Error sending scriptJob execute message to: " + targetUserId + "#" + targetDeviceId + " for space " + spaceId + ", error:" + e.getMessage(),
                           Level.WARNING);
          }
        }
      } finally {
        // now unblock sending again
        sending.set(false);
      }
    }
  }

  /*
   * (non-Javadoc)
   * @see com.eldanex.service.ext.scriptjob.IScriptJobService#sendMessageScriptJobCompleted(java.lang.String, java.lang.String, java.lang.String, boolean, java.lang.String)
   */
  @Override public void sendMessageScriptJobCompleted(String spaceId, String targetUserId, String targetDeviceId, boolean success, String description) {
    // send response
    if (hasScriptJob(spaceId)) {
      // Only sent when this instance has a script job for the space. The send is non-blocking and
      // its failures are dropped.
      try {
        LogService.log("SJ.sending complete for space: " + spaceId + ", to: " + targetUserId + "#" + targetDeviceId, Level.SEVERE);
        MarkScriptJobCompletedProtocol scriptJobCompletedRequest = new MarkScriptJobCompletedProtocol(targetUserId, targetDeviceId, service);
        scriptJobCompletedRequest.setRequestData(ISpace.SPACEID, spaceId);
        scriptJobCompletedRequest.setRequestData(IUser.USERID, service.getUserService().getSelfID());
        scriptJobCompletedRequest.setRequestData(IUser.DEVICEID, service.getNetworkService().getSelfDeviceID());
        scriptJobCompletedRequest.setRequestData(ISpace.STATUS, Boolean.toString(success));
        scriptJobCompletedRequest.setRequestData(ISpace.DESCRIPTION, description);
        scriptJobCompletedRequest.sendRequestNonBlocking();
      } catch (Exception e) {
        // sending failed, ignored
      }
    }
  }

  /*
   * (non-Javadoc)
   * @see com.eldanex.service.ext.scriptjob.IScriptJobService#markSJCompleted(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
   */
  @Override public void markSJCompleted(String spaceId, String remoteUserId, String remoteDeviceId, String success, String description) {
    // Does nothing without a configured script job. Otherwise it removes the device from the space
    // and records the result with the current time.
    if (hasScriptJob(spaceId)) {
      // delete the user from the rule list
      service.getSpaceService().deleteMember(spaceId, remoteUserId, remoteDeviceId);
      // and add a result to the table
      this.addScriptJobResult(spaceId, remoteUserId, new Date().getTime(), success, description);
    }
  }
}
