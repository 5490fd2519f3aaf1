/*
 * Checks version reporting and update calls locally and on the peer, seeing the effect of an
 * update by counting warning lines in the local device's log file. The version must be dotted
 * digits and must match on both sides. The remote update is not awaited by the caller, so the test
 * polls the log for up to 10 seconds. A service aimed at a device that is not running throws for
 * both calls.
 */
package com.eldanex.service.ext;

import com.eldanex.base.util.ProtocolException;
import com.eldanex.core.host.Host;
import com.eldanex.service.ext.service.EldanexService;
import com.eldanex.service.ext.update.IUpdateService;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Job 17: version and update, LOCAL and REMOTE (3181.1); no update server can be reached. */
public class UpdateTest {

    /**
     * Counts log lines containing the text; counting before and after a call makes lines from
     * earlier runs harmless.
     */
    private static long count(Host.Device device, String text) throws Exception {
        return Files.readAllLines(device.core.getLogFile().toPath(), StandardCharsets.UTF_8).stream()
            .filter(line -> line.contains(text)).count();
    }

    @Test
    public void versionAndUpdateLocalAndRemote() throws Exception {
        Host.Device alice = Devices.local();
        IUpdateService local = alice.eldanexService.getUpdateService();
        IUpdateService remote = Devices.remote().getUpdateService();
        String version = local.getVersion();
        // At least two numeric parts are required, so "1.2" or "1.2.3" pass and "1" fails.
        assertTrue(version, version.matches("\\d+(\\.\\d+)+"));
        assertEquals(version, remote.getVersion());

        String onAlice = "no update server can be reached for alice#laptop";
        long before = count(alice, onAlice);
        local.update();
        // The local update writes its warning before returning, so the count is checked at once.
        assertEquals(before + 1, count(alice, onAlice));

        String onBob = "no update server can be reached for bob#server";
        // The peer's warning is looked for in the local device's log file.
        long bobBefore = count(alice, onBob);
        remote.update();
        long end = System.currentTimeMillis() + 10_000;
        while (count(alice, onBob) == bobBefore && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals(bobBefore + 1, count(alice, onBob));
    }

    @Test
    public void unknownDeviceFailsLoudly() throws Exception {
        // Unlike the system info service, version and update for an unknown pair throw
        // ProtocolException.
        IUpdateService unknown = new EldanexService(Devices.local().core, 2L, "carol", "phone").getUpdateService();
        try {
            unknown.getVersion();
            fail("version of an unknown device");
        } catch (ProtocolException expected) {
        }
        try {
            unknown.update();
            fail("update of an unknown device");
        } catch (ProtocolException expected) {
        }
    }
}
