/*
 * Asks for, and answers, whether the rule of a space is enabled. The caller puts the space ID in
 * the request and reads SPACE_OPTION_ENABLED from the reply. The server side fills that field from
 * LocalSyncService.isRuleEnabled.
 */
package com.eldanex.service.ext.sync;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.logging.Level;

public final class IsRuleEnabledProtocol extends AProtocol {

    public IsRuleEnabledProtocol(IService service) {
        super(service);
    }

    public IsRuleEnabledProtocol(String userId, String deviceId, IService service) {
        super(userId, deviceId, service);
    }


    /**
     * Returns false both when the rule is disabled and when the exchange fails, since every
     * Throwable is caught, logged and printed.
     */
    public final boolean isRuleEnabled(String spaceID) {
        try {
            setRequestData(ISpace.SPACEID, spaceID);
            sendRequest();
            // Boolean.parseBoolean gives false for a null or non-"true" value, so a reply that
            // lacks the field also reads as disabled.
            return Boolean.parseBoolean(getResponseData(ISpace.SPACE_OPTION_ENABLED));
        } catch (Throwable e) {
            LogService.log("Unabled to fetch rule status, error: " + e.getMessage(), Level.WARNING);
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void handleRequest() {
        try {
            LogService.log("enabled.get.3:", Level.SEVERE);
            String spaceID = getRequestData(ISpace.SPACEID);
            LogService.log("rule enabled spaceid:" + spaceID, Level.SEVERE);
            LocalSyncService sync = new LocalSyncService(service);
            setResponseData(ISpace.SPACE_OPTION_ENABLED, Boolean.toString(sync.isRuleEnabled(spaceID)));
        } catch (final Exception e) {
            LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:" + e.getMessage(), Level.SEVERE);
        } finally {
            try {
                // Always replies; if the lookup threw, the reply lacks the ENABLED field.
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
        return "3018.1";
    }

    @Override
    protected String getResponseTopic() {
        return "3018.2";
    }
}
