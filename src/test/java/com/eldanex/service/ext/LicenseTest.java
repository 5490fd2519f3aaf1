/*
 * Reads alice's licence through her licence service, caches its XML form, checks the cache file's
 * name and folder and that its bytes do not contain the licence name in plain text, and then
 * expects the diagnostics licence check to reject it.
 */
package com.eldanex.service.ext;

import com.eldanex.core.host.Host;
import com.eldanex.service.ext.license.ILicenseService;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 20: the local licence service reads the core's licence, caches it encrypted and finds it again; the check refuses it. */
public class LicenseTest {

    @Test
    public void readsCachesAndRefusesTheDeviceLicence() throws Exception {
        Host.Device alice = Devices.local();
        ILicenseService licences = alice.eldanexService.getLicenseService();
        List<Map<String, String>> read = licences.getDecryptedLicense();
        assertEquals(1, read.size());
        assertEquals("Eldanex", read.get(0).get("NAME"));

        // Caches exactly the XML that the service produces for the current licence.
        licences.cacheLicense(licences.getLicenseAsXML());
        File cached = licences.getCachedLicenseFile();
        // The cache file is named after the user id and lies inside the core's data folder.
        assertEquals("alice.license", cached.getName());
        assertTrue(cached.getAbsolutePath(), cached.toPath().startsWith(alice.core.getDataFolder().toPath()));
        // ISO-8859-1 maps each byte to one char, so any byte run spelling the name would be found.
        assertFalse(new String(Files.readAllBytes(cached.toPath()), StandardCharsets.ISO_8859_1).contains("Eldanex"));

        // The licence reads fine, yet the validity check returns false for it.
        assertFalse(alice.eldanexService.getDiagnosticService().isLicensingValid());
    }
}
