/*
 * Runs the diagnostic checks on another device by sending request/response protocols and reading
 * the boolean that the remote handler puts in the reply. Each call creates a fresh protocol with
 * userId and deviceId, calls sendRequest, then reads one response field with Boolean.parseBoolean.
 * A missing or non-"true" value, or any exception, therefore yields false. isLicensingValid,
 * getDiagnosticsFile and checkIsPortOpen throw UnsupportedOperationException.
 */
package com.eldanex.service.ext.diagnostics;

import com.eldanex.base.service.INetwork;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.core.service.IService;

import java.io.File;
import java.util.logging.Level;

public final class RemoteDiagnosticService implements IDiagnosticService {
    
    /**
     * These ids and the service are handed to every protocol constructor and never change after
     * construction.
     */
    private String userId;
    private String deviceId;
    private IService service;
    
    public RemoteDiagnosticService(String userId, String deviceId, IService service) {
        this.userId = userId;
        this.deviceId = deviceId;
        this.service = service;
    }
    
    @Override
    public final boolean isServerAvailable() {
        boolean isAvailable = false;
        try {
            OnlineCheckProtocol protocol;
            (protocol= new OnlineCheckProtocol(userId, deviceId, service)).sendRequest();
            try {
                // The OnlineCheckProtocol handler always sets this field to "true", so true means
                // the remote side answered. Exceptions while reading the field are swallowed and
                // leave false.
                isAvailable = Boolean.parseBoolean( protocol.getResponseData(INetwork.ISONLINE));
            } catch(Exception ex) {}
        }
        catch(Exception ex) {
            LogService.log("DSR.error: "+ex.getMessage(), Level.WARNING);
            ex.printStackTrace();
        }
        return isAvailable;
    }
    @Override
    public final boolean isLicensingValid() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    @Override
    public final boolean hasWritePermissions( boolean ignored ) {
        boolean hasPermission = false;
        try {
            WritePermissionProtocol protocol;
            (protocol= new WritePermissionProtocol(userId, deviceId, service)).sendRequest();
            try {
                hasPermission = Boolean.parseBoolean( protocol.getResponseData(ISpace.STATUS) );
            } catch(Exception ex) {}
        }
        catch(Exception ex) {
            LogService.log("Failed to check write perms, error: "+ex.getMessage(), Level.WARNING);
            ex.printStackTrace();
        }
        return hasPermission;
    }
    @Override
    public final File getDiagnosticsFile() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    @Override
    public final boolean checkSendFile() {
        boolean isSuccessful = false;
        try {
            SendFileProtocol protocol;
            (protocol= new SendFileProtocol(userId, deviceId, service)).sendRequest();
            try {
                isSuccessful = Boolean.parseBoolean(protocol.getResponseData(ISpace.STATUS));
            } catch(Exception ex) {}
        }
        catch(Exception ex) {
            LogService.log("Failed to check write perms, error: "+ex.getMessage(), Level.WARNING);
            ex.printStackTrace();
        }
        return isSuccessful;
    }
    @Override
    public final boolean checkReceiveFile() {
        boolean isSuccessful = false;
        try {
            ReceiveFileProtocol protocol;
            (protocol= new ReceiveFileProtocol(userId, deviceId, service)).sendRequest();
            try {
                isSuccessful = Boolean.parseBoolean( protocol.getResponseData( ISpace.STATUS));
            } catch(Exception ex) {}
        }
        catch(Exception ex) {
            LogService.log("Failed to check write perms, error: "+ex.getMessage(), Level.WARNING);
            ex.printStackTrace();
        }
        return isSuccessful;
    }
    @Override
    public final boolean checkIsPortOpen() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
}
