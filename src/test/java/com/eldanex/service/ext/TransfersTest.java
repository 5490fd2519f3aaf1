package com.eldanex.service.ext;

import com.eldanex.base.service.INetwork;
import com.eldanex.core.service.Core;
import com.eldanex.service.ext.transfer.ITransferService;
import org.junit.Test;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 9: executeTransfers makes the core push its updates and ping its contacts, here (LOCAL) and on the peer (REMOTE). */
public class TransfersTest {

    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        return done.getAsBoolean();
    }

    /**
     * Marks the contact (a running device) offline, runs the transfers, and checks that the core pushed its updates and
     * pinged the contact online again: at once, or within a bounded wait when the work runs elsewhere.
     */
    private static void executeAndCheck(ITransferService transfers, boolean inBackground, boolean elsewhere, Core core,
        String contact, String device) throws Exception {
        core.getContactsService().addMyContact(contact, device);
        core.getContactsService().setOnlineStatus(contact, device, false);
        int pushes = core.getUserService().getPushUpdatesCount();
        transfers.executeTransfers(inBackground);
        BooleanSupplier online = () -> "true".equals(core.getContactsService().getDevice(contact, device).get(INetwork.ISONLINE));
        assertTrue(elsewhere ? waitFor(online) : online.getAsBoolean());
        assertEquals(pushes + 1, core.getUserService().getPushUpdatesCount());
    }

    @Test
    public void executeTransfersLocalAndRemote() throws Exception {
        Core local = Devices.local().core;
        executeAndCheck(Devices.local().eldanexService.getTransferService(), false, false, local, "bob", "server");
        executeAndCheck(Devices.local().eldanexService.getTransferService(), true, true, local, "bob", "server");
        // the remote request is sent without waiting; the peer runs the transfers in the foreground
        executeAndCheck(Devices.remote().getTransferService(), true, true, Devices.peer().core, "alice", "laptop");
    }
}
