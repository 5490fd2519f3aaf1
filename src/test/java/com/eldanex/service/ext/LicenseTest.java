package com.eldanex.service.ext;

import com.eldanex.core.host.Host;
import com.eldanex.core.service.Core;
import com.eldanex.core.service.Licenses;
import com.eldanex.service.ext.license.ILicenseService;
import com.eldanex.service.ext.service.EldanexService;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 20: the local licence service reads the core's licences, caches them encrypted; the check refuses. */
public class LicenseTest {

    @Test
    public void readsCoreLicencesAndCachesThemEncrypted() throws Exception {
        Host.Device alice = Devices.local();
        ILicenseService licences = alice.eldanexService.getLicenseService();
        String xml = licences.getLicenseAsXML();
        assertEquals(alice.core.getLicenseService().getLicensesAsXML(), xml);
        assertTrue(licences.getDecryptedLicense().isEmpty());

        licences.cacheLicense(xml);
        assertTrue(licences.hasCachedLicense());
        File cached = licences.getCachedLicenseFile();
        assertEquals("alice.license", cached.getName());
        assertTrue(cached.getAbsolutePath(), cached.toPath().startsWith(alice.core.getDataFolder().toPath()));
        String stored = new String(Files.readAllBytes(cached.toPath()), StandardCharsets.ISO_8859_1);
        assertFalse(stored.contains("licenses"));
        assertTrue(stored.length() > xml.length());
    }

    /** The check stays with the platform: a device holding a (non-application) licence it refuses is not valid. */
    @Test
    public void heldLicenceIsCheckedAndRefused() throws Exception {
        Licenses held = new Licenses() {
            @Override
            public String getLicensesAsXML() {
                return "<licenses><license><NAME>Applications</NAME></license>"
                    + "<license><NAME>Server</NAME></license></licenses>";
            }
        };
        Core core = new Core("licensed-" + UUID.randomUUID(), "box", Files.createTempDirectory("licensed").toFile()) {
            @Override
            public Licenses getLicenseService() {
                return held;
            }
        };
        try {
            EldanexService device = new EldanexService(core, 0L);
            assertEquals(2, device.getLicenseService().getDecryptedLicense().size());
            assertFalse(device.getDiagnosticService().isLicensingValid());
        } finally {
            core.close();
        }
    }
}
