/*
 * Serves a request for the sync poll interval, reading it from LocalSyncService and returning it
 * under the SYNCSCHEDULEMINS key.
 */
package com.eldanex.service.ext.sync;

import com.eldanex.base.service.IPreferences;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.logging.Level;

public final class GetPollTimeProtocol extends AProtocol {

    public GetPollTimeProtocol(IService service) {
        super(service);
    }

    public GetPollTimeProtocol(String userId, String deviceId, IService service) {
        super(userId, deviceId, service);
    }


    @Override
    protected void handleRequest() {
        try {
            LocalSyncService sync = new LocalSyncService(service);
            // The minutes value is sent as a decimal string, so 15 becomes "15";
            // SetPollTimeProtocol reads the same key when changing it.
            setResponseData(IPreferences.SYNCSCHEDULEMINS, Integer.toString(sync.getPollTime()));
        } catch (final Exception e) {
            LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:" + e.getMessage(), Level.SEVERE);
        } finally {
            try {
                // Sent in finally, so if reading the poll time throws, the caller still gets a
                // reply, just without the SYNCSCHEDULEMINS field.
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
        return "3070.1";
    }

    @Override
    protected String getResponseTopic() {
        return "3070.2";
    }

}
