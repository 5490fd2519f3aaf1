/*
 * Serves a request to run one rule at once: it looks up the rule for the requested space ID, hands
 * it to LocalSyncService.executeRule, then always replies.
 */
package com.eldanex.service.ext.sync;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.logging.Level;

public final class ExecuteRuleProtocol extends AProtocol {

    public ExecuteRuleProtocol(IService service) {
        super(service);
    }

    public ExecuteRuleProtocol(String userId, String deviceId, IService service) {
        super(userId, deviceId, service);
    }


    @Override
    protected void handleRequest() {
        final String spaceID = getRequestData(ISpace.SPACEID);
        try {
            LocalSyncService sync = new LocalSyncService(service);
            // The rule is looked up and executed on the same LocalSyncService instance; an
            // exception from either step is logged and no error status is set.
            sync.executeRule(sync.getRule(spaceID));
        } catch (final Exception e) {
            LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:" + e.getMessage(), Level.SEVERE);
        } finally {
            try {
                // The reply carries no data; it only tells the caller that the handler has
                // finished.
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
        return "3007.1";
    }

    @Override
    protected String getResponseTopic() {
        return "3007.2";
    }
}
