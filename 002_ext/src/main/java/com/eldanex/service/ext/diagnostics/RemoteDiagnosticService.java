package com.eldanex.service.ext.diagnostics;

import com.eldanex.base.service.INetwork;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.core.service.IService;

import java.io.File;
import java.util.logging.Level;

public final class RemoteDiagnosticService implements IDiagnosticService{
    
    private String userId;
    private String deviceId;
    private IService service;
    
    public RemoteDiagnosticService(String userId, String deviceId, IService service){
        this.userId = userId;
        this.deviceId = deviceId;
        this.service = service;
        
    }

    @Override
    public final boolean isServerAvailable() {
        
        boolean isOnline = false;
        
        try {
            DiagnosticsDumpProtocol dfp = new DiagnosticsDumpProtocol(userId, deviceId, service);
            dfp.sendRequest();
            
            try {
                isOnline = Boolean.parseBoolean(dfp.getResponseData(INetwork.ISONLINE));
            }catch(Exception e){
            }
            
        } catch (Exception e) {
            LogService.log("DSR.error: " + e.getMessage(), Level.WARNING);
        }
                
        return isOnline;
        
    }

    @Override
    public final boolean isLicensingValid() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final boolean hasWritePermissions(boolean delete) {
        
        boolean isWritable = false;
        
        try{
            DiagnosticsReportProtocol drp = new DiagnosticsReportProtocol(userId, deviceId, service);
            drp.sendRequest();
            
            try{
                
                isWritable = Boolean.parseBoolean(drp.getResponseData(ISpace.STATUS));
                
            }catch(Exception e){
                
            }
        }catch(Exception e){
            LogService.log("Failed to check write perms, error: " + e.getMessage(), Level.WARNING);
        }
        
        return isWritable;
    }

    @Override
    public final File getDiagnosticsFile() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final boolean checkSendFile() {
        
        boolean isSendFileOk = false;
        
        try{
            
            DiagnosticsTraceProtocol dtp = new DiagnosticsTraceProtocol(userId, deviceId, service);
            dtp.sendRequest();
            
            try{
                
                isSendFileOk = Boolean.parseBoolean(dtp.getResponseData(ISpace.STATUS));
                
            }catch(Exception e){
                
            }
        }catch(Exception e){
            LogService.log("Failed to check write perms, error: " + e.getMessage(), Level.WARNING);
        }
        
        return isSendFileOk;
        
    }

    @Override
    public final boolean checkReceiveFile() {
        
        boolean receiveAllowed = false;
        
        try{
            
            DiagnosticsLogProtocol dlp = new DiagnosticsLogProtocol(userId, deviceId, service);
            dlp.sendRequest();
            
            try{
                
                receiveAllowed = Boolean.parseBoolean(dlp.getResponseData(ISpace.STATUS));
                
            }catch(Exception e){
                
            }
        }catch(Exception e){
            LogService.log("Failed to check write perms, error: " + e.getMessage(), Level.WARNING);
        }
        
        return receiveAllowed;
        
    }

    @Override
    public final boolean checkIsPortOpen() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
}
