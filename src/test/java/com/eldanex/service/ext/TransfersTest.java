package com.eldanex.service.ext;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.INetwork;
import com.eldanex.base.service.ISpace;
import com.eldanex.core.service.Core;
import com.eldanex.service.ext.transfer.ITransferService;
import org.junit.Test;

import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 9: executeTransfers sends the device's own pending files to the members of their spaces and pings its contacts,
 * here (LOCAL) and on the peer (REMOTE).
 */
public class TransfersTest {

    /**
     * Gives the final state instead of failing, so the caller's assertTrue reports a timeout.
     */
    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        return done.getAsBoolean();
    }

    /**
     * Marks the contact (a running device and the space's member) offline, runs the transfers, and checks (within a
     * bounded wait, as the work may run elsewhere) that the device's own pending file was sent and logged to the member,
     * another device's stays pending, and the contact was pinged online again.
     */
    private static void executeAndCheck(ITransferService transfers, boolean inBackground, Core core, String contact,
        String device) throws Exception {
        String self = core.getUserService().getSelfID();
        core.getContactsService().addMyContact(contact, device);
        // Offline first, so ISONLINE "true" afterwards shows the contact was pinged.
        core.getContactsService().setOnlineStatus(contact, device, false);
        long now = System.currentTimeMillis();
        // A new random space per call whose only member is the contact, so earlier runs add
        // nothing to its log count.
        String space = core.getSpaceService().addSpace(null, null, self, "xfer-" + UUID.randomUUID(), "",
            List.of(SyncRulesTest.device(contact, device)), null, null, ISpace.SPACE_TYPE_SYNC, now, false, false);
        // Pending on this device's own id, so it must be sent.
        core.getFilesService().addFile(space, "own", "a.txt", 1, "/a.txt", now, now, self,
            core.getNetworkService().getSelfDeviceID(), IFile.FILE_STATUS_PENDING_SEND);
        // Pending on another device's id, so it must stay pending.
        core.getFilesService().addFile(space, "other", "b.txt", 1, "/b.txt", now, now, self, "other-device",
            IFile.FILE_STATUS_PENDING_SEND);
        transfers.executeTransfers(inBackground);
        assertTrue(waitFor(() -> "true".equals(core.getContactsService().getDevice(contact, device).get(INetwork.ISONLINE))
            && core.getFilesService().getXfersLogsCount(space, contact, device, IFile.FILE_STATUS_SENT) == 1));
        assertEquals(Byte.toString(IFile.FILE_STATUS_SENT), core.getFilesService().getFile(space, "own").get(IFile.STATUS));
        assertEquals(Byte.toString(IFile.FILE_STATUS_PENDING_SEND), core.getFilesService().getFile(space, "other").get(IFile.STATUS));
    }

    @Test
    public void executeTransfersLocalAndRemote() throws Exception {
        Core local = Devices.local().core;
        executeAndCheck(Devices.local().eldanexService.getTransferService(), false, local, "bob", "server");
        // Same core and contact again, in a fresh space, with the transfers run in the background.
        executeAndCheck(Devices.local().eldanexService.getTransferService(), true, local, "bob", "server");
        // the remote request is sent without waiting; the peer runs the transfers in the foreground
        executeAndCheck(Devices.remote().getTransferService(), true, Devices.peer().core, "alice", "laptop");
    }
}
