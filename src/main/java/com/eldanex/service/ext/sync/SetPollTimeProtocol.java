/*
 * Serves a request to change the sync poll interval: parses the minutes from the SYNCSCHEDULEMINS
 * field, passes them to LocalSyncService.setPollTime and replies with its boolean result under
 * STATUS.
 */
package com.eldanex.service.ext.sync;

import com.eldanex.base.service.IPreferences;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.logging.Level;

public final class SetPollTimeProtocol extends AProtocol {

    public SetPollTimeProtocol(IService service) {
        super(service);
    }

    public SetPollTimeProtocol(String userId, String deviceId, IService service) {
        super(userId, deviceId, service);
    }


    @Override
    protected void handleRequest() {
        try {
            // A value such as "15" becomes 15; a missing or non-numeric value throws, is logged,
            // and the reply is sent without STATUS.
            final int pollTimeInMins = Integer.parseInt(getRequestData(IPreferences.SYNCSCHEDULEMINS));
            LocalSyncService sync = new LocalSyncService(service);

            boolean status = sync.setPollTime(pollTimeInMins);
            setResponseData(ISpace.STATUS, Boolean.toString(status));

        } catch (final Exception e) {
            LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:" + e.getMessage(), Level.SEVERE);
        } finally {
            try {
                // Sent in finally, so the caller always gets a reply; a failure while sending is
                // silently dropped.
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
        return "3068.1";
    }

    @Override
    protected String getResponseTopic() {
        return "3068.2";
    }

}
