/*
 * Tests script jobs attached to sync rules, with the peer as owner and the local device as member.
 * rule creates the same sync space on both cores with the script path option and each side's
 * source folder; send adds a pending file on the peer and runs its transfers, which is expected to
 * complete the rule toward the local device and start the script there. Results are polled through
 * the remote script job service. Other tests cover a path leaving the source folder, an unknown
 * rule, large output on both streams, and sending again after a failed lookup.
 */
package com.eldanex.service.ext;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.core.host.Host;
import com.eldanex.core.service.Core;
import com.eldanex.core.service.IProtocol;
import com.eldanex.service.ext.scriptjob.IScriptJobService;
import com.eldanex.service.ext.scriptjob.LocalScriptJobService;
import com.eldanex.service.ext.scriptjob.ScriptJobExecuteProtocol;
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
    /**
     * Key of the space option holding the script path, which the tests give relative to the source
     * folder.
     */
    private static final String SCRIPT = "SPACE_OPTION_SYNC_SCRIPT_JOB_PATH";

    /** The rule on both devices. Returns alice's source folder. */
    private static File rule(String id, String scriptPath) throws Exception {
        Host.Device alice = Devices.local();
        Host.Device bob = Devices.peer();
        // The folder is named after the random space id, so mkdirs returning false means the setup
        // went wrong.
        File folder = new File(alice.core.getDataFolder(), id);
        assertTrue(folder.mkdirs());
        // On the peer the member is alice#laptop and the source folder is its data folder; on the
        // local core the member is bob#server and the source folder is the fresh folder, where the
        // script sits.
        bob.core.getSpaceService().addSpace(null, id, "bob", id, "", List.of(Map.of(IUser.USERID, "alice", IUser.DEVICEID, "laptop")),
            null, Map.of(SCRIPT, scriptPath, ISpace.SPACE_OPTION_SYNC_SOURCEFOLDER, bob.core.getDataFolder().getPath()),
            ISpace.SPACE_TYPE_SYNC, System.currentTimeMillis(), false, false);
        alice.core.getSpaceService().addSpace(null, id, "bob", id, "", List.of(Map.of(IUser.USERID, "bob", IUser.DEVICEID, "server")),
            null, Map.of(SCRIPT, scriptPath, ISpace.SPACE_OPTION_SYNC_SOURCEFOLDER, folder.getPath()),
            ISpace.SPACE_TYPE_SYNC, System.currentTimeMillis(), false, false);
        return folder;
    }

    private static void script(File file, File marker) throws Exception {
        // The script writes ran into the marker and prints done- plus the marker name, so the test
        // sees both that it ran and that its output reached the result message.
        Files.writeString(file.toPath(), "#!/bin/sh\necho ran > '" + marker.getAbsolutePath() + "'\necho done-" + marker.getName() + "\n");
        assertTrue(file.setExecutable(true));
    }

    /** bob's transfers send alice a file of the rule, which completes it. */
    private static void send(String id) throws Exception {
        Host.Device bob = Devices.peer();
        long now = System.currentTimeMillis();
        // Only the pending-send status matters here; it is what the transfers pick up.
        assertTrue(bob.core.getFilesService().addFile(id, "f-" + id, "f.txt", 1, "/f-" + id, now, now, "bob", "server",
            IFile.FILE_STATUS_PENDING_SEND));
        bob.eldanexService.getTransferService().executeTransfers(false);
    }

    /** Sends (see send) and waits (bounded) for bob's result row, read REMOTE. */
    private static Map<String, String> sendAndAwaitResult(String id) throws Exception {
        send(id);
        IScriptJobService remote = Devices.remote().getScriptJobService();
        // Polls every 100 ms for up to 20 seconds; exactly one row is expected, as one send should
        // give one run.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            List<Map<String, String>> rows = remote.getScriptJobResultsForRule(id, 0);
            if (!rows.isEmpty()) {
                assertEquals(1, rows.size());
                return rows.get(0);
            }
        }
        // Reached only when the 20 seconds pass with no row.
        throw new AssertionError("no script job result for " + id);
    }

    @Test
    public void completedRuleRunsScriptOnPeerAndResultIsListed() throws Exception {
        String id = "sj-" + UUID.randomUUID();
        File folder = rule(id, "job.sh");
        File marker = new File(folder, "marker-" + id);
        script(new File(folder, "job.sh"), marker);

        Map<String, String> row = sendAndAwaitResult(id);
        // The marker shows the script ran on alice; the row then records alice as user, true as
        // result code and the script's output in MESSAGE.
        assertTrue(marker.exists());
        assertEquals("alice", row.get(IUser.USERID));
        assertEquals("true", row.get("RESULT_CODE"));
        assertTrue(row.get("MESSAGE"), row.get("MESSAGE").contains("done-" + marker.getName()));
        // Once the job is complete, alice is no longer a member of the space on bob, and her own
        // copy of the space carries the complete status.
        assertFalse(Devices.peer().core.getSpaceService().isMember(id, "alice", "laptop"));
        assertEquals("SPACE_OPTION_SYNC_SCRIPT_JOB_STATUS_COMPLETE",
            Devices.local().core.getSpaceService().getSpaceOption(id, "SPACE_OPTION_SYNC_SCRIPT_JOB_STATUS"));
        // getScriptJobTable lists results across rules; the row for this space must also show
        // success.
        assertTrue(Devices.remote().getScriptJobService().getScriptJobTable(0).stream()
            .anyMatch(r -> id.equals(r.get(ISpace.SPACEID)) && "true".equals(r.get("RESULT_CODE"))));
    }

    @Test
    public void scriptOutsideSourceFolderIsRefused() throws Exception {
        String id = "sj-" + UUID.randomUUID();
        // The path climbs out of the source folder, and the script and marker are made in its
        // parent, so the script exists but must not run.
        File folder = rule(id, "../out-" + id + ".sh");
        File marker = new File(folder.getParentFile(), "marker-" + id);
        script(new File(folder.getParentFile(), "out-" + id + ".sh"), marker);

        Map<String, String> row = sendAndAwaitResult(id);
        assertEquals("false", row.get("RESULT_CODE"));
        assertTrue(row.get("MESSAGE"), row.get("MESSAGE").contains("outside the source folder"));
        // No marker proves the script was refused before it ran, not merely reported as failed.
        assertFalse(marker.exists());
    }

    @Test
    public void unknownRuleAndNothingSentAskNoOne() throws Exception {
        IScriptJobService bob = Devices.peer().eldanexService.getScriptJobService();
        String unknown = "sj-none-" + UUID.randomUUID();
        // An unknown id has no script job, and the remote results for it are an empty list rather
        // than an error.
        assertFalse(bob.hasScriptJob(unknown));
        assertTrue(Devices.remote().getScriptJobService().getScriptJobResultsForRule(unknown, 0).isEmpty());

        String id = "sj-" + UUID.randomUUID();
        rule(id, "job.sh");
        assertTrue(bob.hasScriptJob(id));
        // With no transfer logged toward alice, no RETRY_COUNT-alice option appears, unlike the
        // case below where a sent transfer gives a count of 1.
        bob.sendMessageToExecuteScriptJob(id, "alice", "laptop");
        assertNull(Devices.peer().core.getSpaceService().getSpaceOption(id, "RETRY_COUNT-alice"));
    }

    /** A script that writes more than a pipe holds, to its output and to its error output, runs to its end. */
    private static void assertLargeOutputFinishes() throws Exception {
        String id = "sj-" + UUID.randomUUID();
        File folder = rule(id, "big.sh");
        File script = new File(folder, "big.sh");
        // The script writes 10000 lines to standard output, then 10000 to standard error, then one
        // more output line, so it can only end if both streams are read while it runs.
        Files.writeString(script.toPath(), "#!/bin/sh\nyes out-line | head -n 10000\nyes err-line | head -n 10000 >&2\necho last-line\n");
        assertTrue(script.setExecutable(true));

        send(id);
        // Completion is seen as alice leaving the membership on bob, bounded at 20 seconds.
        for (long end = System.currentTimeMillis() + 20_000; Devices.peer().core.getSpaceService().isMember(id, "alice", "laptop");
            Thread.sleep(100)) {
            assertTrue("script job of " + id + " not completed", System.currentTimeMillis() < end);
        }
        // The log in the source folder joins lines with spaces: a Result section ending in
        // last-line, then an Errors section ending in err-line and a trailing space.
        String log = Files.readString(new File(folder, "script-job.log").toPath());
        assertTrue(log.startsWith(" Result:\n"));
        assertTrue(log.contains("out-line last-line . Errors:\n"));
        assertTrue(log.endsWith("err-line "));
    }

    @Test
    public void scriptWithLargeOutputFinishes() throws Exception {
        assertLargeOutputFinishes();
    }

    /** The same through the 002 handler of 3031.1, registered on alice for this case. */
    @Test
    public void scriptWithLargeOutputFinishesOnExecuteProtocol() throws Exception {
        Core alice = Devices.local().core;
        // The current handler is saved and put back in finally, so later tests keep the handler
        // alice had before.
        IProtocol handler = alice.getMessageService().getProtocolHandler("3031.1");
        new ScriptJobExecuteProtocol(alice).registerProtocols();
        try {
            assertLargeOutputFinishes();
        } finally {
            alice.getMessageService().setProtocolHandler("3031.1", handler);
        }
    }

    /** A send whose space lookup fails leaves the service able to send the next execute request. */
    private static void assertExecuteSentAfterFailedLookup(IScriptJobService bob) throws Exception {
        try {
            // The unknown space makes the call throw NullPointerException, which is accepted here;
            // what matters is the next call.
            bob.sendMessageToExecuteScriptJob("sj-none-" + UUID.randomUUID(), "alice", "laptop");
        } catch (NullPointerException expected) {
            // no such space
        }
        String id = "sj-" + UUID.randomUUID();
        rule(id, "job.sh");
        // A sent transfer-log entry toward alice#laptop lets the send go ahead; the retry count of
        // 1 then shows the execute request was sent.
        Devices.peer().core.getFilesService().addXferLog(Map.of(ISpace.SPACEID, id, IFile.FILEID, "f-" + id,
            IFile.STATUS, Byte.toString(IFile.FILE_STATUS_SENT), IUser.TOUSERID, "alice", IUser.TODEVICEID, "laptop"));
        bob.sendMessageToExecuteScriptJob(id, "alice", "laptop");
        assertEquals("1", Devices.peer().core.getSpaceService().getSpaceOption(id, "RETRY_COUNT-alice"));
    }

    @Test
    public void executeSentAfterFailedSpaceLookup() throws Exception {
        assertExecuteSentAfterFailedLookup(Devices.peer().eldanexService.getScriptJobService());
    }

    @Test
    public void localServiceExecuteSentAfterFailedSpaceLookup() throws Exception {
        // The same check on a LocalScriptJobService built straight on the peer's core.
        assertExecuteSentAfterFailedLookup(new LocalScriptJobService(Devices.peer().core));
    }
}
