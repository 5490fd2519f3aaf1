/*
 * Handles a receive-file diagnostic request by running LocalDiagnosticService.checkReceiveFile on
 * this node and replying with the boolean under ISpace.STATUS. The check uses this node's own user
 * and device ids, not the requester's. RemoteDiagnosticService.checkReceiveFile sends this request
 * and reads that status.
 */
package com.eldanex.service.ext.diagnostics;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.logging.Level;

public final class ReceiveFileProtocol extends AProtocol {
    
    public ReceiveFileProtocol(IService service) { super(service); }
    public ReceiveFileProtocol(String userId, String deviceId, IService service) { super(userId, deviceId, service); }
    @Override
    protected final String getRequestTopic() { return "3045.1"; }
    @Override
    protected final String getResponseTopic() { return "3045.2"; }
    @Override
    protected final void handleRequest() {
        try {
            // If an exception occurs before STATUS is set, it is logged and the finally block
            // still sends a reply without a status, which the requester reads as false.
            boolean isSuccessful = new LocalDiagnosticService(service.getUserService().getSelfID(), service.getNetworkService().getSelfDeviceID(),
                                                service).checkReceiveFile();
            setResponseData( ISpace.STATUS, Boolean.toString(isSuccessful)); 
        }
        catch(Exception ex) {
            LogService.log("!EXPN. REQT:"+getRequestTopic()+", REST:"+getResponseTopic()+", err:"+ex.getMessage(), Level.SEVERE);
        }
        finally {
            try { sendResponse(); } catch(Exception ex) {}
        }
    }
    @Override
    protected final void handleResponse() { }
    
}
