/*
 * Tests the server's scheduled cleanup of download zips. zippedSpace creates a space on the peer
 * with an optional expiry option and writes a small file at that space's zip path. runWork
 * restarts the scheduled work and waits until the log holds exactly one more end line, and each
 * test then checks which zips are gone. A past expiry loses its zip; a future, absent or
 * unreadable expiry or a sync-type space keeps it.
 */
package com.eldanex.service.ext;

import com.eldanex.base.service.DownloadService;
import com.eldanex.base.service.ISpace;
import com.eldanex.core.host.Host;
import com.eldanex.core.service.Core;
import com.eldanex.service.ext.util.EldanexServiceWork;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 22: on the server (bob) the scheduled work deletes the zips of spaces whose link has expired. */
public class ScheduledWorkTest {
    /**
     * One hour in milliseconds, placing expiry times clearly before or after now.
     */
    private static final long HOUR = 3_600_000L;

    /** A space on bob with its zip (where the platform keeps it); expiry null = no LINKEXPIRATION option. */
    private static File zippedSpace(byte type, String expiry) throws Exception {
        Host.Device bob = Devices.peer();
        Map<String, String> options = new HashMap<>();
        if (expiry != null) {
            options.put("LINKEXPIRATION", expiry);
        }
        String subject = "link-" + UUID.randomUUID();
        String id = bob.eldanexService.getSpaceService().addSpace(null, null, "bob", subject, "", new ArrayList<>(),
            new ArrayList<>(), options, type, System.currentTimeMillis(), false, false);
        // A one-element array lets the lambda passed to runAs hand back the path, since a lambda
        // cannot assign a local variable.
        File[] zip = new File[1];
        // getZipFile runs as bob's core, so the path is the one that core gives.
        Core.runAs(bob.core, () -> zip[0] = DownloadService.getZipFile(id, subject));
        // A two-byte file is enough, as only whether it exists is checked.
        Files.write(zip[0].toPath(), new byte[] {'P', 'K'});
        return zip[0];
    }

    private static long finishedRuns(Host.Device device) throws Exception {
        // Counts finished runs by the end-marker lines in the log, so a run counts only once it
        // has ended.
        return Files.readAllLines(device.core.getLogFile().toPath(), StandardCharsets.UTF_8).stream()
            .filter(line -> line.contains("BSW.runExpiredCacheJob.END")).count();
    }

    /** Starts bob's work again as the host's init does (same name: replaced, runs now) and waits for its run. */
    private static void runWork() throws Exception {
        Host.Device bob = Devices.peer();
        // Counting before the start keeps runs from earlier tests out of the wait.
        long before = finishedRuns(bob);
        Core.runAs(bob.core, () -> EldanexServiceWork.initScheduledWork(bob.core));
        long end = System.currentTimeMillis() + 10_000;
        // Waits at most 10 seconds; the assert after the loop then needs exactly one new run, so
        // it fails on timeout and on a second run alike.
        while (finishedRuns(bob) == before && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals(before + 1, finishedRuns(bob));
    }

    @Test
    public void expiredLinkZipIsDeletedOthersKept() throws Exception {
        long now = System.currentTimeMillis();
        // Upload and sent types are both used, so the expiry check is shown for each.
        File expired = zippedSpace(ISpace.SPACE_TYPE_FILEUPLOAD, Long.toString(now - HOUR));
        File later = zippedSpace(ISpace.SPACE_TYPE_SENT, Long.toString(now + HOUR));
        File none = zippedSpace(ISpace.SPACE_TYPE_FILEUPLOAD, null);
        runWork();
        assertFalse(expired.exists());
        assertTrue(later.exists());
        assertTrue(none.exists());
    }

    @Test
    public void unreadableExpiryOrSyncSpaceIsLeftAndOthersStillCleaned() throws Exception {
        long past = System.currentTimeMillis() - HOUR;
        // The unreadable expiry and the sync space both keep their zips while the expired sent
        // space still loses its zip, so one skipped space does not stop the rest.
        File unreadable = zippedSpace(ISpace.SPACE_TYPE_FILEUPLOAD, "tomorrow");
        File sync = zippedSpace(ISpace.SPACE_TYPE_SYNC, Long.toString(past));
        File expired = zippedSpace(ISpace.SPACE_TYPE_SENT, Long.toString(past));
        runWork();
        assertTrue(unreadable.exists());
        assertTrue(sync.exists());
        assertFalse(expired.exists());
    }
}
