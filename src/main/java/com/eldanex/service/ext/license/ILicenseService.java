package com.eldanex.service.ext.license;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * defines the license service which provides license for the service on local node
 */
@Deprecated
public interface ILicenseService {

    String getLicenseAsXML();

    void cacheLicense(String xmlLicense);

    boolean hasCachedLicense();

    /**
     * Returns null when no readable cached license file exists.
     */
    File getCachedLicenseFile();

    /**
     * Each map holds the properties of one license entry.
     */
    List<Map<String, String>> getDecryptedLicense();
}
