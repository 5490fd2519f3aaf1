/*
 * Checks the record counts and stored size that a device reports, once on alice directly and once
 * on bob through the protocols. check reads the counts first and adds one error and two
 * compression records through the core, then expects the counts to grow by exactly that. It then
 * writes a 200,000-byte file into the data folder and expects getSize to grow by at least that
 * much but by less than 100,000 bytes more. Record kinds that do not exist count as zero.
 */
package com.eldanex.service.ext;

import com.eldanex.core.host.Host;
import com.eldanex.service.ext.persistence.IPersistenceService;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 14: size of what a device stores and its record counts, LOCAL (alice) and REMOTE (bob through the protocols). */
public class PersistenceTest {
    /**
     * Size of the zero-filled file added to the data folder.
     */
    private static final int BYTES = 200_000;

    @Test
    public void sizeAndRecordCountsLocalAndRemote() throws Exception {
        check(Devices.local().eldanexService.getPersistenceService(), Devices.local());
        check(Devices.remote().getPersistenceService(), Devices.peer());
    }

    private static void check(IPersistenceService svc, Host.Device device) throws Exception {
        // Read before seeding, since other tests add records to the same devices.
        int errors = svc.getRecordsCount("ERRORS");
        int compression = svc.getRecordsCount("COMPRESSION");
        device.core.getErrorsService().addError(Map.of("SPACEID", "persist-" + System.nanoTime()));
        device.core.getCompressionSavingsService().addRecord("persist", "d", System.currentTimeMillis(), 20, 10);
        device.core.getCompressionSavingsService().addRecord("persist", "d", System.currentTimeMillis(), 20, 10);
        assertEquals(errors + 1, svc.getRecordsCount("ERRORS"));
        assertEquals(compression + 2, svc.getRecordsCount("COMPRESSION"));

        File blob = new File(device.core.getDataFolder(), "persist-" + System.nanoTime() + ".bin");
        long before = svc.getSize();
        Files.write(blob.toPath(), new byte[BYTES]);
        try {
            long grown = svc.getSize() - before;
            // With BYTES at 200,000 the growth must lie between 200,000 and 299,999 bytes.
            assertTrue("grew by " + grown, grown >= BYTES && grown < BYTES + 100_000);   // logs may grow meanwhile
        } finally {
            // Deleted in finally, so later size checks on the shared device do not count this
            // file.
            Files.delete(blob.toPath());
        }
    }

    @Test
    public void unknownRecordKindCountsZero() throws Exception {
        // An unknown kind gives 0 rather than an error, both locally and remotely.
        assertEquals(0, Devices.local().eldanexService.getPersistenceService().getRecordsCount("NO_SUCH_KIND"));
        assertEquals(0, Devices.remote().getPersistenceService().getRecordsCount("NO_SUCH_KIND"));
    }
}
