/*
 * Tests white and black list entries and permitted folders through the security service, locally
 * and remotely. check adds entries to both lists, removes one and checks the lists, then sets
 * permitted folders for a name and reads them back; the first test also checks that one device's
 * entries are not seen on the other. The second test checks that repeated, blank and absent
 * entries leave the list size unchanged, that removing null throws, and that an unknown name has
 * no permitted folders.
 */
package com.eldanex.service.ext;

import com.eldanex.service.ext.security.ISecurityService;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** Job 21: white/black list entries and permitted folders, LOCAL (alice) and REMOTE (bob's conf through the protocols). */
public class SecurityTest {

    @Test
    public void entriesAndPermittedFoldersLocalAndRemote() throws Exception {
        ISecurityService local = Devices.local().eldanexService.getSecurityService();
        ISecurityService remote = Devices.remote().getSecurityService();
        // A nanosecond tag keeps this run's entries apart from those left by earlier runs.
        String tag = Long.toString(System.nanoTime());
        check(local, "local-" + tag);
        check(remote, "remote-" + tag);
        assertFalse(remote.getSecurityEntries(true).contains("local-" + tag + ".white"));   // each device keeps its own
        assertFalse(local.getSecurityEntries(true).contains("remote-" + tag + ".white"));
    }

    private static void check(ISecurityService svc, String name) throws Exception {
        svc.addSecurityEntry(name + ".white0", true);   // listed before the entry that is its prefix
        svc.addSecurityEntry(name + ".white", true);
        svc.addSecurityEntry(name + ".black", false);
        svc.addSecurityEntry(name + ".other", true);
        assertTrue(svc.getSecurityEntries(true).containsAll(List.of(name + ".white", name + ".other")));
        assertTrue(svc.getSecurityEntries(false).contains(name + ".black"));
        // The true flag picks the white list and false the black list; a white entry must not turn
        // up in the black one.
        assertFalse(svc.getSecurityEntries(false).contains(name + ".white"));

        // Removing name.white must leave name.white0, which starts with it, and must leave no
        // empty entry behind.
        svc.removeSecurityEntry(name + ".white", true);
        List<String> white = svc.getSecurityEntries(true);
        assertFalse(white.contains(name + ".white"));
        assertTrue(white.containsAll(List.of(name + ".other", name + ".white0")));
        assertFalse(white.contains(""));

        File root = Files.createTempDirectory("permitted").toFile();
        File existing = new File(root, "docs");
        // Two levels are missing here, new and inbox.
        File missing = new File(root, "new/inbox");
        assertTrue(existing.mkdir());
        svc.setPermittedFolders(name, List.of(existing, missing));
        // Compared as sets of absolute files, so the order of the returned list does not matter.
        assertEquals(Set.of(existing.getAbsoluteFile(), missing.getAbsoluteFile()), Set.copyOf(svc.getPermittedFolders(name)));
        assertTrue(missing.isDirectory());   // a listed folder that is missing is made
    }

    @Test
    public void blankDuplicateAndAbsentEntriesChangeNothing() throws Exception {
        for (ISecurityService svc : new ISecurityService[] {Devices.local().eldanexService.getSecurityService(), Devices.remote().getSecurityService()}) {
            String name = "dup-" + System.nanoTime();
            svc.addSecurityEntry(name, false);
            // Taken after the first add, so neither the duplicate, the blank entry nor the removal
            // of an absent one may change the size.
            List<String> before = svc.getSecurityEntries(false);
            svc.addSecurityEntry(name, false);
            svc.addSecurityEntry("   ", false);
            svc.removeSecurityEntry("absent-" + System.nanoTime(), false);
            assertThrows(Exception.class, () -> svc.removeSecurityEntry(null, false));   // no entry to remove is a failure
            assertEquals(before.size(), svc.getSecurityEntries(false).size());
            // The name must be listed exactly once.
            assertEquals(1, svc.getSecurityEntries(false).stream().filter(name::equals).count());
            assertTrue(svc.getPermittedFolders("nobody-" + System.nanoTime()).isEmpty());
        }
    }
}
