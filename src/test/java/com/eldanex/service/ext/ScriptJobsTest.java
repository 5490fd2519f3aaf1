package com.eldanex.service.ext;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.core.host.Host;
import com.eldanex.service.ext.scriptjob.IScriptJobService;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 13: bob#server owns a sync rule with a script job and alice#laptop as member; when bob's transfers complete it
 * towards alice, alice runs the script inside her source folder (3031.1), bob marks it completed (3032.1) and
 * lists the result, read from alice through 3089.1 / 3087.1.
 */
public class ScriptJobsTest {
    private static final String SCRIPT = "SPACE_OPTION_SYNC_SCRIPT_JOB_PATH";

    /** The rule on both devices. Returns alice's source folder. */
    private static File rule(String id, String scriptPath) throws Exception {
        Host.Device alice = Devices.local();
        Host.Device bob = Devices.peer();
        File folder = new File(alice.core.getDataFolder(), id);
        assertTrue(folder.mkdirs());
        bob.core.getSpaceService().addSpace(null, id, "bob", id, "", List.of(Map.of(IUser.USERID, "alice", IUser.DEVICEID, "laptop")),
            null, Map.of(SCRIPT, scriptPath, ISpace.SPACE_OPTION_SYNC_SOURCEFOLDER, bob.core.getDataFolder().getPath()),
            ISpace.SPACE_TYPE_SYNC, System.currentTimeMillis(), false, false);
        alice.core.getSpaceService().addSpace(null, id, "bob", id, "", List.of(Map.of(IUser.USERID, "bob", IUser.DEVICEID, "server")),
            null, Map.of(SCRIPT, scriptPath, ISpace.SPACE_OPTION_SYNC_SOURCEFOLDER, folder.getPath()),
            ISpace.SPACE_TYPE_SYNC, System.currentTimeMillis(), false, false);
        return folder;
    }

    private static void script(File file, File marker) throws Exception {
        Files.writeString(file.toPath(), "#!/bin/sh\necho ran > '" + marker.getAbsolutePath() + "'\necho done-" + marker.getName() + "\n");
        assertTrue(file.setExecutable(true));
    }

    /** bob's transfers send alice a file of the rule, which completes it; waits (bounded) for bob's result row, read REMOTE. */
    private static Map<String, String> sendAndAwaitResult(String id) throws Exception {
        Host.Device bob = Devices.peer();
        long now = System.currentTimeMillis();
        assertTrue(bob.core.getFilesService().addFile(id, "f-" + id, "f.txt", 1, "/f-" + id, now, now, "bob", "server",
            IFile.FILE_STATUS_PENDING_SEND));
        bob.eldanexService.getTransferService().executeTransfers(false);
        IScriptJobService remote = Devices.remote().getScriptJobService();
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            List<Map<String, String>> rows = remote.getScriptJobResultsForRule(id, 0);
            if (!rows.isEmpty()) {
                assertEquals(1, rows.size());
                return rows.get(0);
            }
        }
        throw new AssertionError("no script job result for " + id);
    }

    @Test
    public void completedRuleRunsScriptOnPeerAndResultIsListed() throws Exception {
        String id = "sj-" + UUID.randomUUID();
        File folder = rule(id, "job.sh");
        File marker = new File(folder, "marker-" + id);
        script(new File(folder, "job.sh"), marker);

        Map<String, String> row = sendAndAwaitResult(id);
        assertTrue(marker.exists());
        assertEquals("alice", row.get(IUser.USERID));
        assertEquals("true", row.get("RESULT_CODE"));
        assertTrue(row.get("MESSAGE"), row.get("MESSAGE").contains("done-" + marker.getName()));
        assertFalse(Devices.peer().core.getSpaceService().isMember(id, "alice", "laptop"));
        assertEquals("SPACE_OPTION_SYNC_SCRIPT_JOB_STATUS_COMPLETE",
            Devices.local().core.getSpaceService().getSpaceOption(id, "SPACE_OPTION_SYNC_SCRIPT_JOB_STATUS"));
        assertTrue(Devices.remote().getScriptJobService().getScriptJobTable(0).stream()
            .anyMatch(r -> id.equals(r.get(ISpace.SPACEID)) && "true".equals(r.get("RESULT_CODE"))));
    }

    @Test
    public void scriptOutsideSourceFolderIsRefused() throws Exception {
        String id = "sj-" + UUID.randomUUID();
        File folder = rule(id, "../out-" + id + ".sh");
        File marker = new File(folder.getParentFile(), "marker-" + id);
        script(new File(folder.getParentFile(), "out-" + id + ".sh"), marker);

        Map<String, String> row = sendAndAwaitResult(id);
        assertEquals("false", row.get("RESULT_CODE"));
        assertTrue(row.get("MESSAGE"), row.get("MESSAGE").contains("outside the source folder"));
        assertFalse(marker.exists());
    }

    @Test
    public void unknownRuleAndNothingSentAskNoOne() throws Exception {
        IScriptJobService bob = Devices.peer().eldanexService.getScriptJobService();
        String unknown = "sj-none-" + UUID.randomUUID();
        assertFalse(bob.hasScriptJob(unknown));
        assertTrue(Devices.remote().getScriptJobService().getScriptJobResultsForRule(unknown, 0).isEmpty());

        String id = "sj-" + UUID.randomUUID();
        rule(id, "job.sh");
        assertTrue(bob.hasScriptJob(id));
        bob.sendMessageToExecuteScriptJob(id, "alice", "laptop");
        assertNull(Devices.peer().core.getSpaceService().getSpaceOption(id, "RETRY_COUNT-alice"));
    }
}
