/*
 * Tests that real-time sync rules pick up changes on disk. Each test adds rules on the local
 * device, finds each rule's space id by name, then writes or deletes files in the watched folders
 * and polls the local files service until the expected row appears or goes. redoUntil repeats the
 * file step about once a second, because watchers may be reloaded and miss an event. uri looks up
 * a file row by absolute path, and the tests read an empty row as absent.
 */
package com.eldanex.service.ext;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.ISpace;
import com.eldanex.core.host.Host;
import com.eldanex.service.ext.service.EldanexService;
import com.eldanex.service.ext.sync.ISyncService;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 3: real-time sync. The real-time syncer belongs to the first device booted (alice, REALTIME_SYNC=true), so the
 * rules are alice's (LOCAL) and real-time sync is switched on from bob through the protocol (REMOTE to alice).
 */
public class RealTimeSyncTest {

    @Test
    public void fileCreatedInARealTimeRuleFolderIsAddedButNotInAManualOne() throws Exception {
        Host.Device local = Devices.local();
        ISyncService sync = local.eldanexService.getSyncService();
        // A random suffix makes the rule names unique, since each space id is taken from the first
        // rule that getRules returns for the name.
        String name = "rts-" + UUID.randomUUID();
        File root = Files.createTempDirectory("rts").toFile();
        File live = new File(root, "live");
        File manual = new File(root, "manual");
        assertTrue(live.mkdir() && manual.mkdir());
        Map<String, String> realTime = new HashMap<>(Map.of("ISREALTIME", "true"));
        // Both rules ask for real-time, but the second also carries the manual-sync option, which
        // the test expects to keep its folder out of real-time handling.
        Map<String, String> realTimeManual = new HashMap<>(Map.of("ISREALTIME", "true", ISpace.SPACE_OPTION_SYNC_MANUAL, "true"));
        List<Map<String, String>> to = List.of(SyncRulesTest.device("bob", "server"));
        assertTrue(sync.addNewRule("alice", name + "-live", to, live.getPath(), realTime));
        assertTrue(sync.addNewRule("alice", name + "-manual", to, manual.getPath(), realTimeManual));
        String liveId = sync.getRules(null, name + "-live").get(0).getSpaceID();
        String manualId = sync.getRules(null, name + "-manual").get(0).getSpaceID();

        // Built on the peer's core but aimed at alice#laptop, so the status changes reach alice
        // through the protocol.
        ISyncService fromPeer = new EldanexService(Devices.peer().core, 1L, "alice", "laptop").getSyncService();
        // Switching off and waiting for the pref to read false before switching on ensures the
        // true seen next comes from this call, not from an earlier state.
        fromPeer.setRealTimeSyncStatus(false);
        SyncRulesTest.await("real-time sync off", () -> "false".equals(local.core.getPreferencesService().getPref("REALTIME_SYNC", "")));
        fromPeer.setRealTimeSyncStatus(true);
        SyncRulesTest.await("real-time sync on", () -> "true".equals(local.core.getPreferencesService().getPref("REALTIME_SYNC", "")));

        File a = new File(live, "a.txt");
        File b = new File(manual, "b.txt");
        // Success waits only on a; b is checked afterwards, once a is listed.
        redoUntil("file added", () -> !uri(local, liveId, a).isEmpty(), () -> {
            Files.writeString(b.toPath(), "b"); // first, so its event (if any) is handled before a's
            Files.writeString(a.toPath(), "a");
        });
        // A file found by the watcher is queued to send, so its status is the pending-send code
        // written as a decimal string.
        assertEquals(Byte.toString(IFile.FILE_STATUS_PENDING_SEND), uri(local, liveId, a).get(IFile.STATUS));
        assertEquals("a.txt", uri(local, liveId, a).get(IFile.FILENAME));
        assertTrue(uri(local, manualId, b).isEmpty());
    }

    @Test
    public void foldersSharingANamePrefixKeepTheirOwnFilesAndADeletedFileLeavesTheSpace() throws Exception {
        Host.Device local = Devices.local();
        ISyncService sync = local.eldanexService.getSyncService();
        String name = "rtp-" + UUID.randomUUID();
        File root = Files.createTempDirectory("rtp").toFile();
        File rt = new File(root, "rt");
        // rt-b begins with the same characters as rt; the assertions after the files are added
        // require y0.txt to be listed only in rt-b's space.
        File rtB = new File(root, "rt-b");
        assertTrue(rt.mkdir() && rtB.mkdir());
        List<Map<String, String>> to = List.of(SyncRulesTest.device("bob", "server"));
        assertTrue(sync.addNewRule("alice", name + "-one", to, rt.getPath(), new HashMap<>(Map.of("ISREALTIME", "true"))));
        assertTrue(sync.addNewRule("alice", name + "-two", to, rtB.getPath(), new HashMap<>(Map.of("ISREALTIME", "true"))));
        String rtId = sync.getRules(null, name + "-one").get(0).getSpaceID();
        String rtBId = sync.getRules(null, name + "-two").get(0).getSpaceID();

        File x = new File(rt, "x0.txt");
        File y = new File(rtB, "y0.txt");
        redoUntil("files added", () -> !uri(local, rtId, x).isEmpty() && !uri(local, rtBId, y).isEmpty(), () -> {
            Files.writeString(x.toPath(), "x");
            Files.writeString(y.toPath(), "y");
        });
        assertEquals("y0.txt", uri(local, rtBId, y).get(IFile.FILENAME));
        assertTrue(uri(local, rtId, y).isEmpty());

        // Success now means x has left rt's space; y must still be listed in rt-b afterwards, so a
        // delete in one folder leaves the other folder's files alone.
        redoUntil("file deleted", () -> uri(local, rtId, x).isEmpty(), () -> {
            Files.writeString(x.toPath(), "x");   // again, in case a reload missed the last delete
            Files.delete(x.toPath());
        });
        assertEquals("y0.txt", uri(local, rtBId, y).get(IFile.FILENAME));
    }

    /**
     * Unlike Runnable, run may throw checked exceptions, so file writes can be passed as lambdas.
     */
    interface Step {
        void run() throws Exception;
    }

    /** Every space added anywhere makes the syncer reload its watchers, so the step is redone each second until done. */
    static void redoUntil(String what, SyncRulesTest.Check done, Step step) throws Exception {
        // The deadline is 20 seconds from the call; with 100 ms sleeps the step runs on rounds 0,
        // 10, 20 and so on, and done is checked before every round, so a step that succeeds at
        // once runs only once.
        long end = System.currentTimeMillis() + 20_000;
        for (int round = 0; !done.ok(); round++) {
            // Failing inside the loop reports the what label as soon as the deadline passes.
            assertTrue(what + " not in time", System.currentTimeMillis() < end);
            if (round % 10 == 0) {
                step.run();
            }
            Thread.sleep(100);
        }
    }

    private static Map<String, String> uri(Host.Device device, String spaceId, File file) {
        // The row is found by the file's absolute path in the URI column.
        return device.core.getFilesService().getFile(spaceId, IFile.URI, file.getAbsolutePath());
    }
}
