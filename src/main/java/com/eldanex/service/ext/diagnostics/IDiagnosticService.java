/*
 * Declares the checks a device runs for diagnostics: server reachability, license validity,
 * data-directory writability, file send and receive round trips, and port reachability.
 */
package com.eldanex.service.ext.diagnostics;

import java.io.File;

public interface IDiagnosticService {
    
    public boolean isServerAvailable();
    
    @Deprecated
    public boolean isLicensingValid();
    
    public boolean hasWritePermissions( boolean autoDelete );
    
    public File getDiagnosticsFile();
    
    public boolean checkSendFile();
    
    public boolean checkReceiveFile();
    
    public boolean checkIsPortOpen();
    
}
