package com.eldanex.service.ext.scriptjob;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.logging.Level;

/**
 * The script job finished sync protocol which is sent to the instance
 * that sent the script job executer request.
 * 
 */
public final class MarkScriptJobCompletedProtocol extends AProtocol {
  /**
   * Constructor.
   * 
   * @param service
   */
  public MarkScriptJobCompletedProtocol(IService service) {
    super(service);
  }

  /*
   * (non-Javadoc)
   * @see com.eldanex.core.protocol.AProtocol#getRequestTopic()
   */
  @Override protected String getRequestTopic() {
    return "3032";
  }

  /*
   * (non-Javadoc)
   * @see com.eldanex.core.protocol.AProtocol#getResponseTopic()
   */
  @Override protected String getResponseTopic() {
    return "3032.r";
  }

  /*
   * (non-Javadoc)
   * @see com.eldanex.core.protocol.AProtocol#handleRequest()
   */
  @Override protected void handleRequest() {
    try {
      // delete the user from the rule list
      String spaceId = getRequestData(ISpace.SPACEID);
      String status = getRequestData(ISpace.STATUS);
      String description = getRequestData(ISpace.DESCRIPTION);
      if (description == null) description = "";
      LocalScriptJobService lsjs = new LocalScriptJobService(service);
      lsjs.markSJCompleted(spaceId, userId, deviceId, status, description);
    } catch (Exception e) {
      LogService.log(new StringBuilder().append("!EXPN. REQT:").append(getRequestTopic()).append(", REST:").append(getResponseTopic()).append(", err:").append(e.getMessage()).toString(),
                     Level.SEVERE);
    }
  }

  /*
   * (non-Javadoc)
   * @see com.eldanex.core.protocol.AProtocol#handleResponse()
   */
  @Override protected void handleResponse() {
  }
}
