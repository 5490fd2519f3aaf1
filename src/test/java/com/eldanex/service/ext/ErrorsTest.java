/*
 * Seeds transfer errors into a core and checks listing by space, counting through stats and
 * deletion by device pair, space and file. It does this once on alice directly and once on bob
 * through the protocols. check creates a space and registers one file so that listed errors carry
 * a subject and a file name. Counts are checked relative to the total before seeding, since other
 * tests add errors to the same devices. Further tests expect a remote delete to remove the
 * caller's matching error as well, and unknown spaces or files to list and delete nothing.
 */
package com.eldanex.service.ext;

import com.eldanex.base.service.IErrors;
import com.eldanex.base.service.IFile;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.core.service.Core;
import com.eldanex.core.service.Files;
import com.eldanex.service.ext.errors.IErrorsService;
import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 12: transfer errors listed, counted and deleted, LOCAL (alice) and REMOTE (bob through the protocols). */
public class ErrorsTest {

    /**
     * Device ids are derived from the file id, "from-f1" and "to-f1" for f1, so a delete can name
     * the pair.
     */
    private static void seed(Core core, String space, String file, String fromUser) {
        core.getErrorsService().addError(Map.of(ISpace.SPACEID, space, IFile.FILEID, file, IUser.FROMUSERID, fromUser,
            IUser.FROMDEVICEID, "from-" + file, IUser.TODEVICEID, "to-" + file));
    }

    private static int total(IErrorsService svc) throws Exception {
        // The stats map holds the total as a string under ERRORS_TOTAL.
        return Integer.parseInt(svc.getStats().get(IErrors.PROPS.ERRORS_TOTAL.name()));
    }

    @Test
    public void listStatsAndDeleteLocalAndRemote() throws Exception {
        IErrorsService own = Devices.local().eldanexService.getErrorsService();
        check(own, Devices.local().core, "alice", "bob");
        // alice's total after her own check, compared again after the remote run.
        int kept = total(own);
        check(Devices.remote().getErrorsService(), Devices.peer().core, "bob", "alice");
        // the REMOTE delete leaves the caller's own errors alone
        assertEquals(kept, total(own));
    }

    private static void check(IErrorsService svc, Core core, String self, String other) throws Exception {
        String space = "err-space-" + System.nanoTime();
        long now = System.currentTimeMillis();
        // The subject "Subject " + space is what each listed error must carry.
        core.getSpaceService().addSpace(null, space, self, "Subject " + space, "", List.of(), null, null, (byte) 0, now, false, false);
        // Only f1 is registered as a file, so only its error can carry a file name.
        core.getFilesService().addFile(space, "f1", "report.pdf", 10, "/tmp/report.pdf", now, now, self, "dev", Files.FILE_STATUS_RECEIVED);
        int before = total(svc);
        seed(core, space, "f1", self);
        seed(core, space, "f2", other);
        assertEquals(before + 2, total(svc));

        List<Map<String, String>> errors = svc.get(space, 0);
        assertEquals(2, errors.size());
        for (Map<String, String> error : errors) {
            assertEquals(space, error.get(ISpace.SPACEID));
            // An error from the device's own user is listed as "Sending", one from the other user
            // as "Receiving".
            assertEquals(self.equals(error.get(IUser.FROMUSERID)) ? "Sending" : "Receiving", error.get(IFile.STATUS));
            assertEquals("Subject " + space, error.get(ISpace.SUBJECT));
        }
        assertTrue(errors.stream().anyMatch(e -> "f1".equals(e.get(IFile.FILEID)) && "report.pdf".equals(e.get(IFile.FILENAME))));

        // Deletes f1's error by its device pair, space and file id; f2's error must stay.
        svc.delete("from-f1", "to-f1", space, "f1", "ANY");
        errors = svc.get(space, 0);
        assertEquals(1, errors.size());
        assertEquals("f2", errors.get(0).get(IFile.FILEID));
        assertEquals(before + 1, total(svc));
    }

    @Test
    public void remoteDeleteAlsoDeletesTheCallersCopyOfThatError() throws Exception {
        String space = "err-both-" + System.nanoTime();
        // bob holds one f1 error, and alice holds f1 and f2 errors in the same space.
        seed(Devices.peer().core, space, "f1", "alice");
        seed(Devices.local().core, space, "f1", "alice");
        seed(Devices.local().core, space, "f2", "alice");
        // Deleting f1 on bob clears bob's copy and alice's f1 copy but leaves alice's f2.
        Devices.remote().getErrorsService().delete("from-f1", "to-f1", space, "f1", "ANY");
        assertTrue(Devices.peer().eldanexService.getErrorsService().get(space, 0).isEmpty());
        List<Map<String, String>> own = Devices.local().eldanexService.getErrorsService().get(space, 0);
        assertEquals(1, own.size());
        assertEquals("f2", own.get(0).get(IFile.FILEID));
    }

    @Test
    public void unknownSpaceListsNothingAndUnknownFileDeletesNothing() throws Exception {
        for (Core core : new Core[] {Devices.local().core, Devices.peer().core}) {
            // Each core gets an f1 error with the same device pair under another space, which the
            // delete below must leave alone.
            seed(core, "err-keep-" + System.nanoTime(), "f1", "carol");
        }
        for (IErrorsService svc : new IErrorsService[] {Devices.local().eldanexService.getErrorsService(), Devices.remote().getErrorsService()}) {
            assertTrue(svc.get("no-such-space-" + System.nanoTime(), 0).isEmpty());
            int before = total(svc);
            svc.delete("from-f1", "to-f1", "no-such-space", "f1", "ANY");
            assertEquals(before, total(svc));
        }
    }
}
