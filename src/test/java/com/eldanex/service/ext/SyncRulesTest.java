/*
 * Drives one sync rule through its life on the peer by way of the remote sync service: add, read,
 * update, disable and enable, set an option, clear and delete. Each effect is checked through the
 * peer's local sync service or its core. The await and device helpers defined here are also used
 * by the other tests in the package. Changes that the remote call does not apply before returning
 * are polled with await rather than asserted at once. Unknown rule ids must fail remotely but read
 * as empty locally.
 */
package com.eldanex.service.ext;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.base.util.ProtocolException;
import com.eldanex.base.util.Rule;
import com.eldanex.core.host.Host;
import com.eldanex.service.ext.sync.ISyncService;
import org.junit.Test;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Job 1: sync rules managed on the peer through the sync protocols (REMOTE), checked on the peer (LOCAL). */
public class SyncRulesTest {

    /**
     * Works like a BooleanSupplier but may throw checked exceptions, so probes can call services
     * that throw ProtocolException or read files.
     */
    interface Check {
        boolean ok() throws Exception;
    }

    /**
     * Polls every 100 ms until the check is true; the check runs before the clock test, so a check
     * that turns true on the last pass still succeeds. After about 15 seconds it fails, and a
     * check that throws ends the wait at once.
     */
    static void await(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 15_000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(100);
        }
    }

    /**
     * Builds the user and device map used in member lists; it is a HashMap, so callers may still
     * change it.
     */
    static Map<String, String> device(String userId, String deviceId) {
        Map<String, String> device = new HashMap<>();
        device.put(IUser.USERID, userId);
        device.put(IUser.DEVICEID, deviceId);
        return device;
    }

    @Test
    public void ruleAddedUpdatedEnabledClearedAndDeletedOnThePeer() throws Exception {
        Host.Device peer = Devices.peer();
        ISyncService remote = Devices.remote().getSyncService();
        ISyncService peerLocal = peer.eldanexService.getSyncService();
        String name = "rule-" + UUID.randomUUID();
        String folder = Files.createTempDirectory("rule-src").toString();
        // A mutable list, because a second device is added later and the whole list is passed to
        // updateRule.
        List<Map<String, String>> devices = new ArrayList<>(List.of(device("alice", "laptop")));
        Map<String, String> options = new HashMap<>(Map.of("COLOR", "blue"));

        assertTrue(remote.addNewRule("alice", name, devices, folder, options));
        // The rule is looked up by its unique name; exactly one match gives the space id used in
        // every step below.
        List<Rule> rules = remote.getRules("", name);
        assertEquals(1, rules.size());
        String id = rules.get(0).getSpaceID();
        assertEquals(folder, rules.get(0).getFolder());
        assertEquals("blue", rules.get(0).getOptions().get("COLOR"));
        // the peer owns the rule, whatever owner the caller named
        assertEquals("bob", peer.core.getSpaceService().getSpaceById(id).get(ISpace.OWNER));
        Rule rule = remote.getRule(id);
        assertEquals(name, rule.getSubject());
        assertEquals(folder, rule.getFolder());

        devices.add(device("carol", "phone"));
        // updateRule is given the full device list and a new option, so both the added member and
        // the new COLOR value must show afterwards.
        remote.updateRule(id, "bob", name, devices, new HashMap<>(Map.of("COLOR", "red")));
        rule = remote.getRule(id);
        assertEquals(name, rule.getSubject());
        assertEquals("red", rule.getOptions().get("COLOR"));
        assertTrue(peer.core.getSpaceService().isMember(id, "carol", "phone"));

        assertTrue(remote.isRuleEnabled(id));
        remote.setRuleEnabled(id, false);
        // Once the remote view reads disabled, the peer's local view must agree.
        await("rule disabled", () -> !remote.isRuleEnabled(id));
        assertFalse(peerLocal.isRuleEnabled(id));
        remote.setRuleEnabled(id, true);
        await("rule enabled", () -> remote.isRuleEnabled(id));

        remote.setRuleOption(id, ISpace.SPACE_OPTION_SYNC_MANUAL, "true");
        await("option set", () -> "true".equals(peerLocal.getRule(id).getOptions().get(ISpace.SPACE_OPTION_SYNC_MANUAL)));

        // A file row is put straight into the peer's files service, so clearSyncSpace has
        // something to remove; the wait ends when that row is gone.
        peer.core.getFilesService().addFile(id, "file-" + name, "a.txt", 1L, folder + "/a.txt", 0L, 0L, "bob", "server", (byte) 1);
        remote.clearSyncSpace(id);
        await("space cleared", () -> peer.core.getFilesService().getFile(id, "file-" + name).isEmpty());

        remote.deleteRule(id);
        assertTrue(remote.getRules("", name).isEmpty());
        // After deletion the peer still returns a Rule for the id, but its space id is null, the
        // same form as for an unknown id.
        assertNull(peerLocal.getRule(id).getSpaceID());
    }

    @Test
    public void unknownRuleIdFailsRemotelyAndIsEmptyLocally() throws Exception {
        ISyncService remote = Devices.remote().getSyncService();
        String unknown = "no-rule-" + UUID.randomUUID();
        // Remote getRule and updateRule both throw for an unknown id, while the local getRule
        // below answers an empty Rule.
        try {
            remote.getRule(unknown);
            fail("remote getRule of an unknown id");
        } catch (ProtocolException expected) {
        }
        try {
            remote.updateRule(unknown, "bob", "x", new ArrayList<>(), new HashMap<>());
            fail("remote updateRule of an unknown id");
        } catch (ProtocolException expected) {
        }
        assertNull(Devices.peer().eldanexService.getSyncService().getRule(unknown).getSpaceID());
    }

    @Test
    public void failedRemoteUpdateIsAnsweredWithItsError() throws Exception {
        try {
            Devices.remote().getSyncService().updateRule("no-rule", "bob", "no-such-rule", new ArrayList<>(), new HashMap<>());
            fail("remote updateRule of an unknown rule");
        } catch (ProtocolException e) {
            // The peer's error text comes back in the exception message after status 500 and names
            // the subject and owner that were passed.
            assertTrue(e.getMessage(), e.getMessage().contains("status 500: no rule no-such-rule of bob"));
        }
    }
}
