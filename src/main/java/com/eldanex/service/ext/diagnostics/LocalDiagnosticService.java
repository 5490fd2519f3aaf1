/*
 * Runs diagnostic checks on this device and reports each one as a boolean. The checks cover relay
 * or internet reachability, license validity, data-directory writability, and HTTP round trips
 * against a diagnostics server whose base URL comes from preferences. Every check catches its own
 * exceptions and reports failure as false, or null for the diagnostics file. checkSendFile first
 * calls hasWritePermissions(false), then getDiagnosticsFile, and uploads that file. The userId and
 * deviceId given at construction name every file created here and go out as query parameters on
 * each request.
 */
package com.eldanex.service.ext.diagnostics;

import com.eldanex.base.service.DownloadService;
import com.eldanex.base.service.FileService;
import com.eldanex.base.service.ILicense;
import com.eldanex.base.service.INetwork;
import com.eldanex.base.service.IOService;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LicenseService;
import com.eldanex.base.service.LogService;
import com.eldanex.base.service.NetworkService;
import com.eldanex.core.service.IService;
import com.eldanex.service.ext.license.LicenseServiceLocal;
import com.eldanex.service.ext.service.IPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public final class LocalDiagnosticService implements IDiagnosticService {
    
    /**
     * Supplies the preferences, private cloud and network services that the checks read from.
     */
    private IService service;
    private String userId;
    private String deviceId;
    
    public LocalDiagnosticService(String userId, String deviceId, IService service) {
        this.service = service;
        this.userId = userId;
        this.deviceId = deviceId;
    }
    
    @Override
    public final boolean isServerAvailable() {
        boolean isAvailable = false;
        try {
            // Clients probe the configured relay host and port over HTTP with a 3000 timeout
            // value; any other role only tests general internet access.
            if(service.getPrivateCloudService().isClient()) {
                String host = service.getPreferencesService().getPref(INetwork.RELAYIP, "www.fileshare.example");
                // A non-numeric port preference throws NumberFormatException here, which the catch
                // turns into a false result.
                int port = Integer.parseInt(service.getPreferencesService().getPref(INetwork.RELAYPORT, "80"));
                isAvailable = NetworkService.isHttpOpen(host, port, 3000, null);
            }
            else
                isAvailable = NetworkService.isInternetAvailable1();
        }
        catch(Exception ex) {
            LogService.log("expn. failed isServerAvailable,msg:"+ex.getMessage(), Level.SEVERE);
        }
        return isAvailable;
    }
    @Override
    @Deprecated
    public final boolean isLicensingValid() {
        LicenseServiceLocal licensing = new LicenseServiceLocal(service);
        // When a cached license exists it is cached again from its XML form; if that throws, the
        // method returns false before any license is inspected.
        if(licensing.hasCachedLicense())
            try {licensing.cacheLicense(licensing.getLicenseAsXML());} catch(Exception e) {LogService.log("Unable to authenticate license at this time", Level.SEVERE);return false;};
        //check decrypted license
        boolean isLicenseValid = true;
        // The result starts true and becomes false at the first non-application license that
        // LicenseService rejects, so an empty list yields true; a license whose check throws is
        // skipped and does not affect the result.
        for(Map lic : licensing.getDecryptedLicense()) { //all licenses
            try {
                // A license whose name contains the Applications name is exempt from validation.
                if(((String) lic.get(ILicense.PROPS.NAME.name())).contains(ILicense.APPS_LICENSE.Applications.name())) {
                    //application licenses are not checked
                }
                else if(! LicenseService.isLicenseValid(lic) ) {
                    isLicenseValid = false;
                    break;
                }
            } catch(Exception ens) {
            }
        }
        return isLicenseValid;
    }
    @Override
    public final boolean hasWritePermissions( boolean autoDelete) {
        boolean havePerms = false;
        try {//create a tmp
            File dataDir = DownloadService.getDataDir();
            // If the data directory path is not a directory, the method returns false without
            // creating anything.
            if(! dataDir.isDirectory() ) {
                LogService.log("Data directory was not set to a directory", Level.SEVERE);
                return havePerms;
            }
            // The name is fixed per user and device, so repeated runs reuse the same file in the
            // data directory instead of piling up new ones.
            File tmp = new File(dataDir.getAbsolutePath(), userId+"_"+deviceId+"_diagnostics.txt");
            if(!tmp.exists()) tmp.createNewFile();
            //write to filesize
            if(tmp.canWrite() && tmp.canRead()) {
                String fileContent = userId+"\t"+deviceId+"\n";
                // FileWriter is opened without append mode, so any content left by an earlier run
                // is truncated first.
                try (FileWriter writer = new FileWriter(tmp.getAbsolutePath())) {
                    // The user/device line is appended until the file on disk is longer than
                    // 100,000 bytes. For example, a 10-character user id and an 8-character device
                    // id make 20-byte lines, which is about 5,000 lines.
                    while(tmp.length() <= 100e3) { //100k bytes
                        writer.append(fileContent);
                    }
                }
                // The result is only set after the write loop finishes. Any exception in this
                // block, including one from createNewFile, is swallowed by the empty catch and
                // leaves the result false; with autoDelete false the file stays on disk.
                havePerms = true;
            }
            //delete file
            if(autoDelete) tmp.delete();
        } catch(Exception ex) {}
        return havePerms;
    }
    @Override
    public final File getDiagnosticsFile() {
        try {
            // A fresh temp file in the default temp directory gets the user/device header plus a
            // random string of 100*1024 = 102,400 characters. The caller owns the returned file
            // and must delete it.
            File tmp = File.createTempFile(userId+"_"+deviceId+"_diagnostics", ".txt");
             String fileContent = userId+"\t"+deviceId+"\n";
             IOService.writeStringToFile(fileContent+IOService.getRandomString(100*1024), tmp); //100 kb file
            return tmp;
        } catch(Exception ex) { ex.printStackTrace(); }
        return null;
    }
    @Override
    public final boolean checkSendFile() {
        // A false result from the write-permission probe skips the upload entirely. Because
        // autoDelete is false, the probe's data-directory file stays in place.
        boolean isSuccessful = false;
        //create a file and check write permissions
        if(! hasWritePermissions(false)) {
            return isSuccessful; //false
        }
        //send files
        try {
            // If getDiagnosticsFile returns null, the FileInputStream constructor throws
            // NullPointerException, and the outer catch logs that as a failed check.
            File diagFile = getDiagnosticsFile();
            HttpURLConnection httpCon = null;
            OutputStream httpOut = null;
            // The finally block deletes the temp file, closes the stream and disconnects, whether
            // the upload succeeded or threw.
            try (FileInputStream dataIn = new FileInputStream(diagFile)) {
                StringBuilder strBld;
                (strBld = new StringBuilder())
                        .append(service.getPreferencesService().getPref(IPreferences.DIAGNOSTICS_URL, "https://www.fileshare.example")).append("/b4/senddiagnostics?")
                        .append(IUser.USERID).append("=").append(userId)
                        .append("&").append(IUser.DEVICEID).append("=").append(deviceId);
                // The URL is <base>/b4/senddiagnostics? followed by the USERID and DEVICEID
                // parameters built from the constructor values.
                httpCon = NetworkService.createHttpConnection(strBld.toString(), "POST", new HashMap<>());
                // A chunk length of 0 selects the default chunk size, so the body streams without
                // its length being known up front.
                httpCon.setChunkedStreamingMode(0);
                httpOut = httpCon.getOutputStream();
                IOService.writeStreamToStream(dataIn, httpOut);
                httpOut.flush();
                // Only a 200 response counts as success; any other status leaves the result false.
                if(httpCon.getResponseCode() == HttpURLConnection.HTTP_OK)
                    isSuccessful = true;
            }
            finally {
                //cleanup
                FileService.deleteFile(diagFile);
                if(httpOut != null) httpOut.close();
                if(httpCon != null) httpCon.disconnect();
            }
        }
        catch(Exception ex) {
            LogService.log("Expn. failed to check send file,msg:"+ex.getMessage(), Level.SEVERE);
            ex.printStackTrace();
        }
        return isSuccessful;
    }
    @Override
    public final boolean checkReceiveFile() {
        boolean isSuccessful = false;
        try {
            //download file
            StringBuilder strBld;
            (strBld = new StringBuilder())
                    .append(service.getPreferencesService().getPref(IPreferences.DIAGNOSTICS_URL, "https://www.fileshare.example")).append("/b4/receivediagnostics?")
                    .append(IUser.USERID).append("=").append(userId)
                    .append("&").append(IUser.DEVICEID).append("=").append(deviceId);
            // A GET to /b4/receivediagnostics carries the same id parameters. For an error status,
            // getInputStream throws, and the outer catch logs it and returns false.
            HttpURLConnection httpCon = NetworkService.createHttpConnection(strBld.toString(), "GET", new HashMap<>());
            //read file - check file size
            try (InputStream dataIn = httpCon.getInputStream()) {
                // The body goes to a temp file so its size can be measured, and the finally block
                // deletes the file afterwards.
                File dataOut = File.createTempFile(userId+"_"+deviceId+"_diagnostics", ".txt");
                try (FileOutputStream fos = new FileOutputStream(dataOut)) {
                    IOService.writeStreamToStream(dataIn, fos);
                    // Success needs more than 60,000 bytes. For example, a 60,001-byte body passes
                    // and a 60,000-byte body fails.
                    if(dataOut.length() > 60e3)
                        isSuccessful = true;
                }
                finally {
                    //cleanup
                    FileService.deleteFile(dataOut);
                }
            }
        }
        catch(Exception ex) {
            LogService.log("Expn. check file receive failed,msg:"+ex.getMessage(), Level.SEVERE);
            ex.printStackTrace();
        }
        return isSuccessful;
    }
    @Override
    public final boolean checkIsPortOpen() {
        boolean isOpen = false;
        try {
            // The request asks the diagnostics server to contact this device at the external IP
            // and HTTP port reported by the network service. A 200 reply is taken to mean the port
            // is open.
            StringBuilder builder;
            (builder = new StringBuilder())
                    .append(service.getPreferencesService().getPref(IPreferences.DIAGNOSTICS_URL, "https://www.fileshare.example")).append("/b4/vrr?")
                    .append(IUser.USERID).append("=").append(userId)
                    .append("&").append(IUser.DEVICEID).append("=").append(deviceId)
                    .append("&").append(INetwork.EXTERNALIP).append("=").append(service.getNetworkService().getSelfExternalIP())
                    .append("&").append(INetwork.HTTPPORT).append("=").append(service.getNetworkService().getSelfHttpPort());
            HttpURLConnection httpCon =NetworkService.createHttpConnection(builder.toString(), "GET", new HashMap<>());
            if(httpCon.getResponseCode() == HttpURLConnection.HTTP_OK)
                isOpen = true;
            httpCon.disconnect();
        }
        catch(Exception ex) {
            LogService.log("Expn. check is port open failed, msg: "+ex.getMessage(), Level.SEVERE);
            ex.printStackTrace();
        }
        return isOpen;
    }
    
}
