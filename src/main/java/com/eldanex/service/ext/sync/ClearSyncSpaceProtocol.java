/*
 * Serves a request to clear the sync space of one rule, or of every matching rule. The space ID
 * comes from the request. A reply is always sent from the finally block, and it carries status 500
 * and the error message when clearing throws.
 */
package com.eldanex.service.ext.sync;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.base.util.Rule;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.logging.Level;

public final class ClearSyncSpaceProtocol extends AProtocol {

    public ClearSyncSpaceProtocol(IService service) {
        super(service);
    }

    public ClearSyncSpaceProtocol(String userId, String deviceId, IService service) {
        super(userId, deviceId, service);
    }


    @Override
    protected void handleRequest() {
        try {
            String spaceID = getRequestData(ISpace.SPACEID);
            LocalSyncService sync = new LocalSyncService(service);
            // The ID "*" selects all rules that getRules returns for a null owner and the
            // request's DESCRIPTION as the name, and clears each of them in turn.
            if (!spaceID.equals("*")) {
                sync.clearSyncSpace(spaceID);
            } else {
                for (Rule r : sync.getRules(null, getRequestData(ISpace.DESCRIPTION))) {
                    sync.clearSyncSpace(r.getSpaceID());
                }
            }
        } catch (final Exception e) {
            LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:" + e.getMessage(), Level.SEVERE);
            setStatus("500", e.getMessage());
        } finally {
            try {
                // Sent in finally so the caller gets a reply on success and failure alike; an
                // error while sending it is only logged.
                sendResponse();
            } catch (Exception e) {
                LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:" + e.getMessage(), Level.SEVERE);
            }
        }
    }


    @Override
    protected void handleResponse() {
    }

    @Override
    protected String getRequestTopic() {
        return "3010.1";
    }

    @Override
    protected String getResponseTopic() {
        return "3010.2";
    }
}
