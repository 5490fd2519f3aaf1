package com.eldanex.service.ext.diagnostics;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.logging.Level;

public final class ReceiveFileProtocol extends AProtocol {
    
    public ReceiveFileProtocol(IService layer) { super(layer); }
    public ReceiveFileProtocol(String reqID, String respID, IService layer) { super(reqID, respID, layer); }
    @Override
    protected final String getRequestTopic() { return "3045.1"; }
    @Override
    protected final String getResponseTopic() { return "3045.2"; }
    @Override
    protected final void handleRequest() {
        try {
            boolean isServerAvailable = new LocalDiagnosticService(service.getUserService().getSelfID(), service.getNetworkService().getSelfDeviceID(),
                                                service).checkReceiveFile();
            setResponseData( ISpace.STATUS, Boolean.toString(isServerAvailable)); 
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
