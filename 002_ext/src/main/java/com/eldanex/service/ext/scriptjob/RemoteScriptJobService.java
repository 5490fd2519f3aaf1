package com.eldanex.service.ext.scriptjob;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.core.service.IService;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * The remote edition of the ScriptJobService used BY THE REMOTE instance.
 * 
 * This instance does not send data to the local instance, instead it queries for 
 * data from the local instance.
 * 
 */
public final class RemoteScriptJobService implements IScriptJobService {
  private IService service;
  private String remoteUserId;
  private String remoteDeviceId;

  /**
   * Constructor.
   * 
   * @param remoteUserId
   * @param remoteDeviceId
   * @param service
   */
  public RemoteScriptJobService(String remoteUserId, String remoteDeviceId, IService service) {
    this.remoteUserId = remoteUserId;
    this.remoteDeviceId = remoteDeviceId;
    this.service = service;
  }

  /*
   * (non-Javadoc)
   * @see com.eldanex.service.ext.scriptjob.IScriptJobService#addScriptJobResult(java.lang.String, java.lang.String, long, java.lang.String, java.lang.String)
   */
  @Override public void addScriptJobResult(String spaceId, String ruleOwner, long timestamp, String status, String description) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /*
   * (non-Javadoc)
   * @see com.eldanex.service.ext.scriptjob.IScriptJobService#deleteScriptJobResult(java.lang.String, java.lang.String)
   */
  @Override public void deleteScriptJobResult(String spaceId, String ruleOwner) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /*
   * (non-Javadoc)
   * @see com.eldanex.service.ext.scriptjob.IScriptJobService#getScriptJobTable(int)
   */
  @Override public List<Map<String, String>> getScriptJobTable(int count) {
    try {
      ScriptJobLogProtocol scriptJobLogProtocol = new ScriptJobLogProtocol(remoteUserId, remoteDeviceId, service);
      scriptJobLogProtocol.setRequestData(IFile.COUNT, Integer.toString(count));
      scriptJobLogProtocol.sendRequest();
      return scriptJobLogProtocol.getResults();
    } catch (Exception e) {
      LogService.log("Unable to get script job results, error: " + e.getMessage(), Level.WARNING);
    }
    return new LinkedList<Map<String, String>>();
  }

  /*
   * (non-Javadoc)
   * @see com.eldanex.service.ext.scriptjob.IScriptJobService#getScriptJobResultsForRule(java.lang.String, int)
   */
  @Override public List<Map<String, String>> getScriptJobResultsForRule(String spaceId, int count) {
    try {
      ScriptJobRuleResultsRequest scriptJobRuleResultsRequest = new ScriptJobRuleResultsRequest(remoteUserId, remoteDeviceId, service);
      scriptJobRuleResultsRequest.setRequestData(ISpace.SPACEID, spaceId);
      scriptJobRuleResultsRequest.setRequestData(IFile.COUNT, Integer.toString(count));
      scriptJobRuleResultsRequest.sendRequest();
      return scriptJobRuleResultsRequest.getResults();
    } catch (Exception e) {
      LogService.log("Unable to get script job results, error: " + e.getMessage(), Level.WARNING);
    }
    return new LinkedList<Map<String, String>>();
  }

  /*
   * (non-Javadoc)
   * @see com.eldanex.service.ext.scriptjob.IScriptJobService#hasScriptJob(java.lang.String)
   */
  @Override public boolean hasScriptJob(String spaceName) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /*
   * (non-Javadoc)
   * @see com.eldanex.service.ext.scriptjob.IScriptJobService#sendMessageToExecuteScriptJob(java.lang.String, java.lang.String, java.lang.String)
   */
  @Override public void sendMessageToExecuteScriptJob(String spaceId, String targetUserId, String targetDeviceId) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /*
   * (non-Javadoc)
   * @see com.eldanex.service.ext.scriptjob.IScriptJobService#sendMessageScriptJobCompleted(java.lang.String, java.lang.String, java.lang.String, boolean, java.lang.String)
   */
  @Override public void sendMessageScriptJobCompleted(String spaceId, String targetUserId, String targetDeviceId, boolean success, String description) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /*
   * (non-Javadoc)
   * @see com.eldanex.service.ext.scriptjob.IScriptJobService#markSJCompleted(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
   */
  @Override public void markSJCompleted(String spaceId, String targetUserId, String targetDeviceId, String success, String description) {
    throw new UnsupportedOperationException("Not supported yet.");
  }
}
