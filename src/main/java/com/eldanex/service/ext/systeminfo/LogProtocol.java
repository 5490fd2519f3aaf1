/*
 * Carries a request for the tail of a log between devices. On the calling side, fetchLog puts
 * "filter" and "lines" into the request, sends it, and reads LOG and URI back. On the serving
 * side, handleRequest reads the same two keys, reads its own log through LocalSystemInfoService
 * and sends LOG and URI. Both sides must use the same key names.
 */
package com.eldanex.service.ext.systeminfo;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * Get the last lines of a service's log file.
 */
@SuppressWarnings("restriction")
public final class LogProtocol extends AProtocol {
    public LogProtocol(IService service) {
        super(service);
    }

    public LogProtocol(final String userId, final String deviceId, IService service) {
        super(userId, deviceId, service);
    }

    /**
     * Client side get log
     * 
     * @param filter a filter string applied to the log lines
     * @param lines Since this log could be large, we cap its size to "lines"
     *            max.
     * @return a map with the log file's location and the log text
     */
    public final Map<String, String> fetchLog(String filter, int lines) {
        try {
            // A null filter is sent as an empty string.
            if (filter == null) {
                filter = "";
            }
            setRequestData("filter", filter);
            setRequestData("lines", Integer.toString(lines));
            // The response keys are read as soon as sendRequest returns.
            sendRequest();

            final Map<String, String> results = new HashMap<String, String>();
            if (getResponseData("LOG") != null) {
                results.put("LOG", getResponseData("LOG"));
            } else {
                // A missing LOG becomes an empty string, but URI may still be null.
                results.put("LOG", "");
            }
            results.put(IFile.URI, getResponseData(IFile.URI));
            return results;
        } catch (Exception ex) {
            LogService.log("Unable to get log file, error: " + ex.getMessage(), Level.WARNING);
            ex.printStackTrace();
        }
        // Failure yields an empty map with no LOG key.
        return new HashMap<String, String>();
    }

    //----------------------------------------------------
    @Override
    protected final void handleRequest() {
        try {
            try {
                final ISystemInfoService client = new LocalSystemInfoService(service);
                
                String filter = "";
                try {
                    // The filter stays as it was read from the request and is passed on unchanged.
                    filter = requestData.get("filter");
                } catch (Exception ex) {
                }
                
                // A missing or non-numeric "lines" value falls back to 10.
                int lines = 10;
                try {
                    lines = Integer.parseInt(requestData.get("lines"));
                } catch (Exception ex) {
                } 
                
                Map<String, String> data = client.getLog(filter, lines);
                setResponseData("LOG", data.get("LOG"));
                setResponseData(IFile.URI, data.get(IFile.URI));
            } catch (Exception ex) {
                LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:" + ex.getMessage(), Level.SEVERE);
            }
        } finally {
            // A response is sent even if reading the log failed; it then has no LOG, and fetchLog
            // turns that into "". Errors from sending are ignored.
            try {
                sendResponse();
            } catch (Exception ex) {
            }
        }
    }

    //----------------------------------------------------------------------------
    @Override
    protected final void handleResponse() {

    }

    //----------------------------------------------------------------------------
    @Override
    protected final String getRequestTopic() {
        // This topic pair identifies log requests; SystemInfoProtocol uses the 3026 pair.
        return "3028.1";
    }

    //----------------------------------------------------------------------------
    @Override
    protected final String getResponseTopic() {
        return "3028.2";
    }

}
