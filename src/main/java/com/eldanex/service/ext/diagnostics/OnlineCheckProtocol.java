/*
 * Answers an online-check request by always putting ISONLINE = "true" in the reply, so any reply
 * at all shows that the responding side is reachable. RemoteDiagnosticService.isServerAvailable
 * sends this request and parses that flag.
 */
package com.eldanex.service.ext.diagnostics;

import com.eldanex.base.service.INetwork;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.logging.Level;

public final class OnlineCheckProtocol extends AProtocol {
    
    public OnlineCheckProtocol(IService service) { super(service); }
    public OnlineCheckProtocol(String userId, String deviceId, IService service) { super(userId, deviceId, service); }
    @Override
    protected final String getRequestTopic() { return "3039.1"; }
    @Override
    protected final String getResponseTopic() { return "3039.2"; }
    @Override
    protected final void handleRequest() {
        try {
            setResponseData( INetwork.ISONLINE, "true");
        }
        catch(Exception ex) {
            LogService.log("!EXPN. REQT:"+getRequestTopic()+", REST:"+getResponseTopic()+", err:"+ex.getMessage(), Level.SEVERE);
        }
        finally {
            // sendResponse runs in finally, so the requester gets a reply even if setting the data
            // failed. Any exception from sendResponse itself is ignored.
            try { sendResponse(); } catch(Exception ex) {}
        }
    }
    @Override
    protected final void handleResponse() { }
    
}
