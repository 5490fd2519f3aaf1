/*
 * Tests running sync rules from the remote side and keeping the poll time per device. The first
 * test adds a rule on the peer, triggers it remotely with executeRule and then sync, and waits on
 * the peer's core for the last-run time and for each file's status. The second sets poll times on
 * the local and remote services, checks that they stay apart, and checks that zero is refused.
 */
package com.eldanex.service.ext;

import com.eldanex.base.service.IFile;
import com.eldanex.core.host.Host;
import com.eldanex.core.service.Sync;
import com.eldanex.service.ext.sync.ISyncService;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 2: executeRule and sync run the peer's rules (REMOTE); poll time set and read LOCAL and REMOTE. */
public class RunSyncTest {

    @Test
    public void executeRuleAndSyncQueueTheFolderOnThePeer() throws Exception {
        Host.Device peer = Devices.peer();
        ISyncService remote = Devices.remote().getSyncService();
        Sync core = peer.core.getSyncService();
        String name = "run-" + UUID.randomUUID();
        File folder = Files.createTempDirectory("run-src").toFile();
        File first = new File(folder, "first.txt");
        Files.writeString(first.toPath(), "one");
        assertTrue(peer.eldanexService.getSyncService().addNewRule("bob", name, List.of(SyncRulesTest.device("alice", "laptop")),
            folder.getPath(), new HashMap<>()));
        String id = peer.eldanexService.getSyncService().getRules(null, name).get(0).getSpaceID();

        // The rule is read back through the remote service and passed as is, so the run happens on
        // the peer, where the rule lives.
        remote.executeRule(remote.getRule(id));
        // The test takes a positive last-run time as proof that the run has happened.
        SyncRulesTest.await("rule executed", () -> core.getLastRun(id) > 0);
        assertEquals(Byte.toString(IFile.FILE_STATUS_PENDING_SEND), status(peer, id, first));

        File second = new File(folder, "second.txt");
        Files.writeString(second.toPath(), "two");
        // second.txt is written after the run, so only this sync can have queued it; the wait ends
        // once its row has a status, which is then checked.
        remote.sync();
        SyncRulesTest.await("sync queued the new file", () -> status(peer, id, second) != null);
        assertEquals(Byte.toString(IFile.FILE_STATUS_PENDING_SEND), status(peer, id, second));
    }

    /**
     * Yields null while the file has no STATUS value, which the await above reads as not yet
     * queued.
     */
    private static String status(Host.Device device, String spaceId, File file) {
        return device.core.getFilesService().getFile(spaceId, IFile.URI, file.getAbsolutePath()).get(IFile.STATUS);
    }

    @Test
    public void pollTimeIsKeptPerDeviceAndANonPositiveOneIsRefused() throws Exception {
        ISyncService local = Devices.local().eldanexService.getSyncService();
        ISyncService remote = Devices.remote().getSyncService();
        assertTrue(local.setPollTime(37));
        assertEquals(37, local.getPollTime());
        assertTrue(remote.setPollTime(41));
        assertEquals(41, remote.getPollTime());
        // The peer's own service reads 41, so the remote set landed on the peer, while the local
        // value stays 37.
        assertEquals(41, Devices.peer().eldanexService.getSyncService().getPollTime());
        assertEquals(37, local.getPollTime());

        // A poll time of 0 returns false and leaves the stored 41 in place.
        assertFalse(remote.setPollTime(0));
        assertEquals(41, remote.getPollTime());
    }
}
