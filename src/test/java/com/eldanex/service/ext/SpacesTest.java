/*
 * Runs a space through its whole life on the peer: the remote space service creates, reads,
 * disables and deletes it, and each step is checked against the peer's own local service. The
 * other two tests probe a space id that does not exist. The listed helper is reused before and
 * after deletion to see the space appear and vanish from the per-type listing. Each run builds its
 * subject from a fresh UUID, so spaces left by earlier runs cannot match.
 */
package com.eldanex.service.ext;

import com.eldanex.base.service.INetwork;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.base.util.ProtocolException;
import com.eldanex.core.host.Host;
import com.eldanex.service.ext.space.ISpaceService;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Job 4: spaces of the peer managed through the space protocols (REMOTE), checked against the peer (LOCAL). */
public class SpacesTest {

    /**
     * True only when a space of this type owned by "bob" has exactly this SPACEID; a space with
     * the same subject but another id does not count.
     */
    private static boolean listed(ISpaceService spaces, byte type, String id) throws ProtocolException {
        return spaces.getSpaceByType("bob", type).stream().anyMatch(s -> id.equals(s.get(ISpace.SPACEID)));
    }

    @Test
    public void spaceAddedReadUpdatedAndDeletedOnThePeer() throws Exception {
        Host.Device peer = Devices.peer();
        ISpaceService remote = Devices.remote().getSpaceService();
        ISpaceService peerLocal = peer.eldanexService.getSpaceService();
        String subject = "space-" + UUID.randomUUID();
        String member = "member-" + subject;
        // Only the first member is made a contact of the peer, so the member list later holds one
        // contact and one non-contact.
        peer.core.getContactsService().addMyContact(member, "phone");

        String stranger = "stranger-" + subject; // a member who is not a contact
        // The space is given a file-upload type, a creation time of 1234 and one custom option, so
        // later assertions can find each of these values back.
        String id = remote.addSpace(null, null, "bob", subject, "by SpacesTest",
            List.of(SyncRulesTest.device(member, "phone"), SyncRulesTest.device(stranger, "tablet")),
            new ArrayList<>(), new HashMap<>(Map.of("COLOR", "blue")), ISpace.SPACE_TYPE_FILEUPLOAD, 1234L, false, true);
        // Reading the subject through the peer's local service shows the remote call created the
        // space on the peer, not on the calling device.
        assertEquals(subject, peerLocal.getSpace(id, false).getSubject());
        assertTrue(listed(remote, ISpace.SPACE_TYPE_FILEUPLOAD, id));
        // Listing is per type, so the same id must not show up under the sync type.
        assertFalse(listed(remote, ISpace.SPACE_TYPE_SYNC, id));
        assertEquals(subject, remote.getSpace(id, false).getSubject());
        assertEquals(subject, remote.getSpaceByID(id).get(ISpace.SUBJECT));
        // getSpaceByID answers string fields, so the creation time 1234L comes back as the text
        // "1234".
        assertEquals("1234", remote.getSpaceByID(id).get(ISpace.CREATED));
        Map<String, String> options = remote.getSpaceOptions(id);
        assertEquals("blue", options.get("COLOR"));
        // The options hold more than the COLOR that was passed: the web-pickup skinny option is
        // expected as "true" as well.
        assertEquals("true", options.get(ISpace.SPACE_OPTION_WEBPICKUP_SKINNY));

        List<Map<String, String>> members = remote.getMembers(id);
        // Both devices given at creation are members, and the contact is expected first.
        assertEquals(2, members.size());
        assertEquals(member, members.get(0).get(IUser.USERID));
        // LOCAL members carry the contact's online state, false for one who is not a contact
        members = peerLocal.getMembers(id);
        // Comparing two lists checks both ids and their order in one assertion.
        assertEquals(List.of(member, stranger), List.of(members.get(0).get(IUser.USERID), members.get(1).get(IUser.USERID)));
        assertEquals("false", members.get(0).get(INetwork.ISONLINE));
        assertEquals("false", members.get(1).get(INetwork.ISONLINE));
        assertTrue(remote.isMember(id, member, "phone"));
        // Membership needs a matching user and device; a pair that was never added answers false.
        assertFalse(remote.isMember(id, "alice", "laptop"));

        assertTrue(remote.isEnabled(id));
        remote.updateSpaceOption(id, ISpace.SPACE_OPTION_ENABLED, "false");
        // The remote option update is not seen at once, so the test polls with await for up to 15
        // seconds instead of asserting straight away.
        SyncRulesTest.await("space disabled", () -> !remote.isEnabled(id));

        // The remote answer must equal the peer's local one and lie under the peer's data folder,
        // so the path is worked out on the peer.
        File folder = remote.getDownloadSpaceFolder("bob", subject, id);
        assertEquals(peerLocal.getDownloadSpaceFolder("bob", subject, id), folder);
        assertTrue(folder.isDirectory());
        assertTrue(folder.toPath().startsWith(peer.core.getDataFolder().toPath()));

        remote.deleteSpace(id);
        assertFalse(listed(remote, ISpace.SPACE_TYPE_FILEUPLOAD, id));
        // After deletion the peer's local getSpaceByID answers null, not an empty map.
        assertEquals(null, peerLocal.getSpaceByID(id));
    }

    @Test
    public void unknownSpaceIdGivesNothing() throws Exception {
        ISpaceService remote = Devices.remote().getSpaceService();
        String unknown = "no-space-" + UUID.randomUUID();
        try {
            // Of the remote getters tried here, only getSpace throws for an unknown id; the ones
            // below answer empty or false.
            remote.getSpace(unknown, false);
            fail("remote getSpace of an unknown id");
        } catch (ProtocolException expected) {
        }
        assertTrue(remote.getSpaceOptions(unknown).isEmpty());
        assertTrue(remote.getMembers(unknown).isEmpty());
        assertFalse(remote.isMember(unknown, "alice", "laptop"));
        // Over the protocol an unknown id yields an empty map, while the peer's local lookup after
        // deletion gave null.
        assertTrue(remote.getSpaceByID(unknown).isEmpty());
    }

    @Test
    public void unknownSpaceIdIsAnsweredWithAFailure() throws Exception {
        try {
            Devices.remote().getSpaceService().getSpace("no-space-" + UUID.randomUUID(), false);
            fail("remote getSpace of an unknown id");
        } catch (ProtocolException expected) {
            // The message is also the assertion text, so a failure shows what came back; the
            // peer's answer must carry status 500.
            assertTrue(expected.getMessage(), expected.getMessage().contains("status 500"));
        }
    }
}
