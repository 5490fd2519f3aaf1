/*
 * Defines the peer-to-peer message that asks a device to run a space's script job. It is sent on
 * topic 3031 and answered on 3031.r. Both handlers are empty, so no request or response is
 * processed in this class.
 */
package com.eldanex.service.ext.scriptjob;

import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

public final class ExecuteScriptJobProtocol extends AProtocol {

    @Override
    protected void handleRequest() {

    }

    @Override
    protected void handleResponse() {

    }

    /**
     * Constructor
     * 
     * @param peerId
     * @param deviceId
     * @param service
     */
    public ExecuteScriptJobProtocol(String peerId, String deviceId, IService service) {
        super(peerId, deviceId, service);
    }

    //
    // AProtocol
    //

    /*
     * Request topic
     */
    @Override
    protected String getRequestTopic() {
        return "3031";
    }

    /*
     * Response topic
     */
    @Override
    protected String getResponseTopic() {
        return "3031.r";
    }
}
