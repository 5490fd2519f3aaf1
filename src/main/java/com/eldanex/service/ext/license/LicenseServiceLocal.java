/*
 * Serves the local node's license data and keeps an encrypted copy of it on disk. The license XML
 * and the parsed per-license property maps are both fetched live from the service's license
 * service. cacheLicense, hasCachedLicense and getCachedLicenseFile work only on one file in the
 * configuration directory, named after the node's own user ID. Every interface method catches its
 * own failures and logs them, returning null, false or an empty list instead of throwing.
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

/**
 * implmentation for locally running {@link ILicenseService} instance
 */
public final class LicenseServiceLocal implements ILicenseService {

    /**
     * Set only in the constructor, so the cache location does not follow later changes of the self
     * ID; for example, self ID abc gives the path conf-dir/abc.license.
     */
    private String licenseFilePath;

    private IService service;

    public LicenseServiceLocal(IService service) {
        this.service = service;
        //initialize paths
        licenseFilePath = DownloadService.getConfDir().getAbsolutePath() + File.separator + service.getUserService().getSelfID() + ".license";
    }

    /* (non-Javadoc)
     * @see com.eldanex.service.ext.license.ILicenseService#getLicenseAsXML()
     */
    @Override
    public String getLicenseAsXML() {
        try {
            // Reads the current license from the license service, never from the cached file.
            return service.getLicenseService().getLicensesAsXML();
        } catch (Exception e) {
            LogService.log("License could not be fetched at this time", Level.SEVERE);
            // Null is the only failure signal callers get.
            return null;
        }
    }

    /* (non-Javadoc)
     * @see com.eldanex.service.ext.license.ILicenseService#cacheLicense(java.lang.String)
     */
    @Override
    public void cacheLicense(String xmlLicense) {
        try {
            File f = new File(licenseFilePath);
            if (this.hasCachedLicense()) {
                // The result of delete is ignored; if it fails, the stream below still opens the
                // same path and truncates it.
                f.delete();
            }
            // try-with-resources closes the stream even when writeEnc throws.
            try (FileOutputStream fout = new FileOutputStream(f)) {
                EncryptionService.writeEnc(fout, xmlLicense, "LICENSE_CACHE_KEY_PLACEHOLDER");
            }
        } catch (Exception e) {
            LogService.log("LicenseServiceLocal.cacheLicense(): An error occurred", Level.SEVERE);
            e.printStackTrace();
        }
    }

    /* (non-Javadoc)
     * @see com.eldanex.service.ext.license.ILicenseService#hasCachedLicense()
     */
    @Override
    public boolean hasCachedLicense() {
        try {
            File f = new File(licenseFilePath);
            // A directory or an unreadable file at the path counts as no cache.
            return f.exists() && f.canRead() && f.isFile();
        } catch (Exception e) {
            LogService.log("LicenseServiceLocal.hasCachedLicense(): An error occurred", Level.SEVERE);
            e.printStackTrace();
            return false;
        }
    }

    /* (non-Javadoc)
     * @see com.eldanex.service.ext.license.ILicenseService#getCachedLicenseFile()
     */
    @Override
    public File getCachedLicenseFile() {
        try {
            // Callers get null rather than a File for a missing or unreadable path.
            if (!this.hasCachedLicense()) {
                return null;
            }
            return new File(licenseFilePath);
        } catch (Exception e) {
            LogService.log("LicenseServiceLocal.getCachedLicenseFile(): An error occurred", Level.SEVERE);
            e.printStackTrace();
            return null;
        }
    }

    /* (non-Javadoc)
     * @see com.eldanex.service.ext.license.ILicenseService#getDecryptedLicense()
     */
    @Override
    public List<Map<String, String>> getDecryptedLicense() {
        try {
            // Like getLicenseAsXML, this parses the live XML from the license service, not the
            // cache file.
            String xml = service.getLicenseService().getLicensesAsXML();
            XMLObject content = new XMLObject(xml);
            List<Node> licenses = content.getNodes("/licenses/license");
            List<Map<String, String>> ret = new LinkedList<>();
            for (Node licensenode : licenses) {
                Map<String, String> license = new HashMap<>();
                // Each node's properties are copied into a fresh map, so later edits to a returned
                // map do not change the node's map.
                license.putAll(licensenode.getProperties());
                ret.add(license);
            }
            return ret;
        } catch (Exception e) {
            LogService.log("LicenseServiceLocal.decryptLicense(): An error occurred", Level.SEVERE);
            e.printStackTrace();
            // An empty list on failure looks the same as having no licenses.
            return new LinkedList<>();
        }
    }
}
