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
import com.eldanex.service.ext.license.LocalLicenseService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public final class LocalDiagnosticService implements IDiagnosticService {

    private String userId;
    private String deviceId;
    private IService service;

    public LocalDiagnosticService(String userId, String deviceId, IService service) {
        this.service = service;
        this.userId = userId;
        this.deviceId = deviceId;
    }

    @Override
    public final boolean isServerAvailable() {

        boolean serverAvailable = false;
        try {
            
            if (service.getPrivateCloudService().isClient()) {
                
                String remoteIp = service.getPreferencesService().getPref(INetwork.RELAYIP, "www.service.example");
                int port = Integer.parseInt(service.getPreferencesService().getPref(INetwork.RELAYPORT, "80"));
                serverAvailable = NetworkService.isHttpOpen(remoteIp, port, 3000, null);
                
            } else {
                
                serverAvailable = NetworkService.isInternetAvailable1();
            }
        } catch (Exception e) {
            LogService.log("expn. failed isServerAvailable,msg:" + e.getMessage(), Level.SEVERE);
        }
        
        return serverAvailable;
    }

    /**
     * returns false if any license other than the applications license fails validation
     */
    @Deprecated
    @Override
    public final boolean isLicensingValid() {

        LocalLicenseService l = new LocalLicenseService(service);
        if (l.hasCachedLicense()) {
            try {
                l.cacheLicense(l.getLicenseAsXML());
            } catch (Exception e) {
                
                LogService.log("Unable to authenticate license at this time", Level.SEVERE);
                return false;
            }
        }

        List<Map<String, String>> licenses = l.getDecryptedLicense();
        for (Map<String, String> licenseProps : licenses) {
            try {

                if (licenseProps.get(ILicense.PROPS.NAME.name()).contains(ILicense.APPS_LICENSE.Applications.name())) {
                    continue;
                }

                if (!LicenseService.isLicenseValid(licenseProps)) {
                    return false;
                }
            } catch (Exception e) {
            }
        }

        return true;
    }

    @Override
    public final boolean hasWritePermissions(boolean delete) {
        
        boolean writeAllowed = false;
        try {
            
            File filesDir = DownloadService.getDataDir();
            if (!filesDir.isDirectory()) {
                LogService.log("Data directory was not set to a directory", Level.SEVERE);
            } else {

                File diagnosticFile = new File(filesDir.getAbsolutePath(), userId + "_" + deviceId + "_diagnostics.txt");
                if (!diagnosticFile.exists()) {
                    diagnosticFile.createNewFile();
                }

                if (diagnosticFile.canWrite() && diagnosticFile.canRead()) {

                    String data = userId + "\t" + deviceId + "\n";
                    try (FileWriter writer = new FileWriter(diagnosticFile.getAbsolutePath())) {

                        while (diagnosticFile.length() <= 100000) {
                            writer.append(data);
                        }
                    }

                }

                if (delete) {
                    diagnosticFile.delete();
                }
                writeAllowed = true;
            }
        } catch (Exception e) {
        }
        return writeAllowed;
    }

    @Override
    public final File getDiagnosticsFile() {

        try {

            File diagnosticFile = File.createTempFile(userId + "_" + deviceId + "_diagnostics", ".txt");
            String data = userId + "\t" + deviceId + "\n";
            IOService.writeStringToFile(data + IOService.getRandomString(1024 * 100), diagnosticFile);

            return diagnosticFile;
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public final boolean checkSendFile() {

        boolean sendAllowed = false;

        if (hasWritePermissions(false)) {

            try {

                File diagnosticFile = getDiagnosticsFile();
                HttpURLConnection connection;
                OutputStream os;
                try (FileInputStream fis = new FileInputStream(diagnosticFile);) {

                    StringBuilder url = new StringBuilder();
                    url.append("https://www.service.example/b4/senddiagnostics?").append(IUser.USERID).append("=").append(userId).append("&").append(IUser.DEVICEID).append("=").append(deviceId);
                    connection = NetworkService.createHttpConnection(url.toString(), "POST", new HashMap<>());
                    connection.setChunkedStreamingMode(0);
                    os = connection.getOutputStream();
                    IOService.writeStreamToStream(fis, os);
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        sendAllowed = true;
                    }

                }
                FileService.deleteFile(diagnosticFile);
                os.flush();
                os.close();
                connection.disconnect();

            } catch (Exception e) {
                LogService.log("Expn. failed to check send file,msg:" + e.getMessage(), Level.SEVERE);
            }
        }

        return sendAllowed;

    }

    @Override
    public final boolean checkReceiveFile() {
        boolean receiveAllowed = false;
        try {
            StringBuilder url = new StringBuilder();
            url.append("https://www.service.example/b4/receivediagnostics?").append(IUser.USERID).append("=").append(userId).append("&").append(IUser.DEVICEID).append("=").append(deviceId);
            HttpURLConnection connection = NetworkService.createHttpConnection(url.toString(), "GET", new HashMap<>());
            InputStream is = connection.getInputStream();

            File temp = File.createTempFile(userId + "_" + deviceId + "_diagnostics", ".txt");
            FileOutputStream fos = new FileOutputStream(temp);
            IOService.writeStreamToStream(is, fos);
            if (temp.length() > 60000L) {
                receiveAllowed = true;
            }
            fos.close();

            is.close();
            FileService.deleteFile(temp);
        } catch (Exception e) {
            LogService.log("Expn. check file receive failed,msg:" + e.getMessage(), Level.SEVERE);
        }
        return receiveAllowed;
    }

    @Override
    public final boolean checkIsPortOpen() {
        
        boolean webPortOpen = false;
        try {
            
            StringBuilder sb = new StringBuilder();
            sb.append("https://www.service.example/b4/vrr?")
                    .append(IUser.USERID).append("=").append(userId).append("&").append(IUser.DEVICEID).append("=").append(deviceId)
                    .append("&").append(INetwork.EXTERNALIP).append("=").append(service.getNetworkService().getSelfExternalIP())
                    .append("&").append(INetwork.HTTPPORT).append("=").append(service.getNetworkService().getSelfHttpPort());

            HttpURLConnection connection = NetworkService.createHttpConnection(sb.toString(), "GET", new HashMap<>());
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                webPortOpen = true;
            }
            connection.disconnect();
            
        } catch (Exception e) {
            LogService.log("Expn. check is port open failed, msg: " + e.getMessage(), Level.SEVERE);
        }
        return webPortOpen;
    }

}
