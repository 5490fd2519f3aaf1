/*
 * Serves a request to delete the rule of a given space through the service's sync service, then
 * always replies.
 */
package com.eldanex.service.ext.sync;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.logging.Level;

public final class DeleteRuleProtocol extends AProtocol {

    public DeleteRuleProtocol(IService service) {
        super(service);
    }

    public DeleteRuleProtocol(String userId, String deviceId, IService service) {
        super(userId, deviceId, service);
    }


    @Override
    protected void handleRequest() {
        try {
            String spaceID = getRequestData(ISpace.SPACEID);
            // Goes through service.getSyncService() rather than a new LocalSyncService, as the
            // sibling handlers do.
            service.getSyncService().deleteRule(spaceID);
        } catch (final Exception e) {
            // No error status is set here, unlike the clear and add handlers, so a failed delete
            // is logged but not reported through setStatus.
            LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:" + e.getMessage(), Level.SEVERE);
        } finally {
            try {
                sendResponse();
            } catch (Exception ignored) {
            }
        }
    }


    @Override
    protected void handleResponse() {
    }

    @Override
    protected String getRequestTopic() {
        return "3006.1";
    }

    @Override
    protected String getResponseTopic() {
        return "3006.2";
    }
}
