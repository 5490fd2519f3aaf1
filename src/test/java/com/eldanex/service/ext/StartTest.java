/*
 * Starts a second device in a separate JVM running Host's main for "bob" on "desktop" with a
 * temporary data folder, then reaches it through an EldanexService built on the local core.
 * Readiness is found by polling the child's combined output file for its serving line. A real-time
 * sync rule is then created remotely, and a file is written until it shows in the remote file
 * list. The finally block kills and reaps the process, so the last check sees the device
 * unreachable.
 */
package com.eldanex.service.ext;

import com.eldanex.base.service.IFile;
import com.eldanex.core.host.Host;
import com.eldanex.service.ext.service.EldanexService;
import com.eldanex.service.ext.service.ProtocolService;
import com.eldanex.service.ext.sync.ISyncService;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class StartTest {

    /** bob started with the README's start command in a process of its own, reached from the test's device. */
    @Test
    public void deviceInItsOwnProcessIsReachedUntilStopped() throws Exception {
        File data = Files.createTempDirectory("bob-process").toFile();
        // Output goes to a file beside the data folder, not inside the folder the child uses.
        File out = new File(data.getParentFile(), data.getName() + ".out");
        // The child gets the same Java binary, class path and eldanex.devices property as the test
        // JVM, so it sees the same device configuration.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Deldanex.devices=" + System.getProperty("eldanex.devices"), "-cp", System.getProperty("java.class.path"),
            Host.class.getName(), "bob", "desktop", data.getPath()).redirectErrorStream(true).redirectOutput(out).start();
        EldanexService remote = new EldanexService(Devices.local().core, 3L, "bob", "desktop");
        // Every step after the start sits in try, so the child is destroyed even when an assertion
        // fails.
        try {
            SyncRulesTest.await("bob serving", () -> Files.readString(out.toPath()).contains("serving bob#desktop"));
            assertTrue(remote.isRemoteConnected());

            ISyncService sync = remote.getSyncService();
            sync.setRealTimeSyncStatus(true);
            File folder = new File(data, "rt");
            assertTrue(folder.mkdir());
            String subject = "rt-" + UUID.randomUUID();
            assertTrue(sync.addNewRule("bob", subject, List.of(SyncRulesTest.device("alice", "laptop")), folder.getPath(),
                new HashMap<>(Map.of("ISREALTIME", "true"))));
            String spaceId = sync.getRules(null, subject).get(0).getSpaceID();
            File a = new File(folder, "a.txt");
            // RealTimeSyncTest.redoUntil repeats the write until the file's absolute path shows up
            // in the remote file list of the new space.
            RealTimeSyncTest.redoUntil("file added", () -> remote.getFileService().getFilesBySpaceId(spaceId, 0).stream()
                .anyMatch(f -> a.getAbsolutePath().equals(f.get(IFile.URI))), () -> Files.writeString(a.toPath(), "a"));
            // The file is known only to the child device; the local core's files service has no
            // entry for it.
            assertTrue(Devices.local().core.getFilesService().getFile(spaceId, IFile.URI, a.getAbsolutePath()).isEmpty());
        } finally {
            process.destroy();
            process.waitFor();
        }
        // Only after destroy and waitFor does the connection report false.
        assertFalse(remote.isRemoteConnected());
    }

    @Test
    public void protocolServiceWithoutACoreFailsToStart() {
        assertThrows(Exception.class, () -> new ProtocolService(null));
    }
}
