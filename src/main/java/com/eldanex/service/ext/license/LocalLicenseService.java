/*
 * Gets license data for the local user and keeps a copy of a license as an encrypted file in the
 * configuration directory. License XML comes from the service's own license service and is parsed
 * into one property map per license. The cache file path is fixed when the object is built, and
 * the caching, existence and lookup methods all share it. Failures are logged and become null,
 * false or an empty list instead of being thrown.
 */
package com.eldanex.service.ext.license;

import com.eldanex.base.service.DownloadService;
import com.eldanex.base.service.EncryptionService;
import com.eldanex.base.service.LogService;
import com.eldanex.base.xml.Node;
import com.eldanex.base.xml.XMLObject;
import com.eldanex.core.service.IService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public final class LocalLicenseService implements ILicenseService {

    private IService service;
    private String   licenseFilePath;

    public LocalLicenseService(IService service) {
        this.service = service;
        // The path is the configuration directory, then the self ID, then ".license". It is
        // computed once here, so a later change of self ID does not move the cache file.
        licenseFilePath = DownloadService.getConfDir().getAbsolutePath() + File.separator + service.getUserService().getSelfID() + ".license";
    }

    @Override
    public String getLicenseAsXML() {
        try {
            return service.getLicenseService().getLicensesAsXML();
        } catch (Exception e) {
            LogService.log("License could not be fetched at this time", Level.SEVERE);
            return null;
        }
    }

    @Override
    public void cacheLicense(String license) {
        try {
            File file = new File(licenseFilePath);
            // A readable file already at the path is removed before the new one is written. Errors
            // from deleting, opening or encrypting are only logged, so the caller cannot tell
            // whether caching worked.
            if (hasCachedLicense()) {
                file.delete();
            }
            try (FileOutputStream fos = new FileOutputStream(file)) {
                EncryptionService.writeEnc(fos, license, "LICENSE_ENCRYPTION_KEY_PLACEHOLDER");
            }
        } catch (Exception e) {
            LogService.log("LicenseServiceLocal.cacheLicense(): An error occurred", Level.SEVERE);
        }
    }

    @Override
    public boolean hasCachedLicense() {
        try {
            File file = new File(licenseFilePath);
            // This is true only for an existing, readable, regular file, so a directory at that
            // path counts as no cache.
            if (file.exists() && file.canRead() && file.isFile()) {
                return true;
            }
        } catch (Exception e) {
            LogService.log("LicenseServiceLocal.hasCachedLicense(): An error occurred", Level.SEVERE);
        }
        return false;
    }

    @Override
    public File getCachedLicenseFile() {
        try {
            if (hasCachedLicense()) {
                return new File(licenseFilePath);
            }
        } catch (Exception e) {
            LogService.log("LicenseServiceLocal.getCachedLicenseFile(): An error occurred", Level.SEVERE);
        }
        return null;
    }

    @Override
    public List<Map<String, String>> getDecryptedLicense() {
        try {
            List<Map<String, String>> licenses = new LinkedList<>();
            String licensesAsXML = service.getLicenseService().getLicensesAsXML();
            XMLObject xmlObject = new XMLObject(licensesAsXML);
            // Each license element found at /licenses/license becomes one map holding that node's
            // properties. Any failure to fetch or parse returns an empty list, never null.
            List<Node> licenseNodes = (List<Node>) (List) xmlObject.getNodes("/licenses/license");
            for (Node node : licenseNodes) {
                Map<String, String> m;
                (m = new HashMap<>()).putAll(node.getProperties());
                licenses.add(m);
            }
            return licenses;
        } catch (Exception e) {
            LogService.log("LicenseServiceLocal.decryptLicense(): An error occurred", Level.SEVERE);
            return new LinkedList<>();
        }
    }
}
