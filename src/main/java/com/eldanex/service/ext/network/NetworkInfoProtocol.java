/*
 * Answers a network-info request with the local node's details taken from a LocalNetworkService.
 * Replies are always sent on the response topic paired with the request topic.
 */
package com.eldanex.service.ext.network;

import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.logging.Level;

public final class NetworkInfoProtocol extends AProtocol {

    public NetworkInfoProtocol(IService service) {
        super(service);
    }

    public NetworkInfoProtocol(String userId, String deviceId, IService service) {
        super(userId, deviceId, service);
    }

    @Override
    protected void handleRequest() {
        try {
            INetworkService ns = new LocalNetworkService(service);
            // The local details are merged into the response data that sendResponse later sends.
            responseData.putAll(ns.getNetworkDetails());
            
        } catch (Exception e) {
            LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() 
                           + ", err:" + e.getMessage(), Level.SEVERE);
        } finally {
            // Sending happens in finally, so the requester gets a reply even when gathering
            // details failed, possibly with empty or partial data. A failed send is only logged.
            try {
                this.sendResponse();
            } catch (Exception ie) {
                LogService.log("!! network info failed to send response:" + getRequestTopic()
                        + ", user:" + userId
                        + ", err:" + ie.getMessage(), Level.WARNING);
            }
        }        
    }

    @Override
    protected void handleResponse() {
    }

    @Override
    protected String getRequestTopic() {
        return "3108.1";
    }

    @Override
    protected String getResponseTopic() {
        return "3108.2";
    }

}
