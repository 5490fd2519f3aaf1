/*
 * Runs an add, list, update and remove cycle against alice's contact service and against bob's
 * through protocols, checking each step in the core that holds the contact. A service aimed at
 * carol#phone, which is never booted, is expected to refuse an add, list nothing and throw on an
 * update.
 */
package com.eldanex.service.ext;

import com.eldanex.base.service.IUser;
import com.eldanex.base.util.ProtocolException;
import com.eldanex.core.service.IContactsService;
import com.eldanex.service.ext.contact.IContactService;
import com.eldanex.service.ext.service.EldanexService;
import org.junit.Test;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Job 5: contacts added, listed, updated and removed, on the device itself and on the peer. */
public class ContactsTest {

    /**
     * True when any contact map matches both ids; calling equals on the given ids keeps a missing
     * field from matching.
     */
    private static boolean listed(List<Map<String, String>> contacts, String userId, String deviceId) {
        return contacts.stream().anyMatch(c -> userId.equals(c.get(IUser.USERID)) && deviceId.equals(c.get(IUser.DEVICEID)));
    }

    /** Adds, lists, updates and removes a contact through the service; the contact lives in the given core. */
    private static void addListUpdateRemove(IContactService contacts, IContactsService core) throws Exception {
        // A random id keeps this contact unique on the shared devices.
        String user = "c5-" + UUID.randomUUID();
        assertTrue(contacts.addContact(user, "phone"));
        assertTrue(listed(contacts.getContacts(), user, "phone"));
        // The contact is stored in the core as a device entry under that user and device.
        assertEquals(user, core.getDevice(user, "phone").get(IUser.USERID));

        // Only FULLNAME is changed, and the core's full name for the user must reflect it.
        contacts.updateContactInfo(user, "phone", Map.of("FULLNAME", "Carol " + user), false);
        assertEquals("Carol " + user, core.getFullName(user));

        contacts.removeContact(user);
        long end = System.currentTimeMillis() + 10_000; // the remote removal is sent without waiting
        // Polls for up to ten seconds until the device entry is gone.
        while (!core.getDevice(user, "phone").isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue(core.getDevice(user, "phone").isEmpty());
        // The service's own listing must drop the contact once the core has removed it.
        assertFalse(listed(contacts.getContacts(), user, "phone"));
    }

    @Test
    public void addListUpdateRemoveLocalAndRemote() throws Exception {
        addListUpdateRemove(Devices.local().eldanexService.getContactService(), Devices.local().core.getContactsService());
        // The remote service acts on bob's contacts, so bob's core is the one checked.
        addListUpdateRemove(Devices.remote().getContactService(), Devices.peer().core.getContactsService());
    }

    @Test
    public void unknownDeviceGetsNothingAndAddsNothing() throws Exception {
        // A service on alice's core addressed to carol#phone, a device that is never booted.
        IContactService nowhere = new EldanexService(Devices.local().core, 2L, "carol", "phone").getContactService();
        // The add reports false and the listing comes back empty instead of throwing.
        assertFalse(nowhere.addContact("c5-" + UUID.randomUUID(), "phone"));
        assertTrue(nowhere.getContacts().isEmpty());
    }

    @Test
    public void updateSentToAnUnknownDeviceFails() throws Exception {
        IContactService nowhere = new EldanexService(Devices.local().core, 2L, "carol", "phone").getContactService();
        try {
            // The update, unlike the add and the listing, raises a ProtocolException for the
            // unreachable device.
            nowhere.updateContactInfo("c5-" + UUID.randomUUID(), "phone", Map.of("FULLNAME", "Carol"), false);
            fail("update sent to an unknown device");
        } catch (ProtocolException expected) {
        }
    }
}
