/*
 * Compares the system info served locally and remotely with values the test computes in its own
 * JVM: root drives with nonzero size and total physical memory. Both services must match the same
 * expected values. Tagged lines are written with LogService and read back with getLog, whose
 * second argument limits how many matching lines come back. A service aimed at a device that is
 * not running answers empty results rather than throwing.
 */
package com.eldanex.service.ext;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.LogService;
import com.eldanex.service.ext.service.EldanexService;
import com.eldanex.service.ext.systeminfo.ISystemInfoService;
import org.junit.Test;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 18: drives, CPU/memory and the last log lines, LOCAL and REMOTE (3026.1, 3028.1). */
public class SystemInfoTest {

    /**
     * Drive entries reduced to their FILENAME values in a set, so order and duplicates do not
     * matter.
     */
    private static Set<String> names(List<Map<String, String>> drives) {
        return drives.stream().map(drive -> drive.get(IFile.FILENAME)).collect(Collectors.toSet());
    }

    @Test
    public void drivesCpuAndLogLocalAndRemote() throws Exception {
        ISystemInfoService local = Devices.local().eldanexService.getSystemInfoService();
        ISystemInfoService remote = Devices.remote().getSystemInfoService();
        // Roots with zero total space are left out of the expected set.
        Set<String> roots = Stream.of(File.listRoots()).filter(root -> root.getTotalSpace() > 0)
            .map(File::getAbsolutePath).collect(Collectors.toSet());
        assertEquals(roots, names(local.getDrives()));
        assertEquals(roots, names(remote.getDrives()));

        // The cast to the com.sun.management interface is what exposes total physical memory size.
        String ram = Long.toString(((com.sun.management.OperatingSystemMXBean) ManagementFactory
            .getOperatingSystemMXBean()).getTotalPhysicalMemorySize());
        assertEquals(ram, local.getCpuStats().get(ISystemInfoService.PROPS.TOTALRAM.name()));
        assertEquals(ram, remote.getCpuStats().get(ISystemInfoService.PROPS.TOTALRAM.name()));

        String tag = "sysinfo-" + UUID.randomUUID();
        LogService.log(tag + " first", Level.INFO);
        LogService.log(tag + " second", Level.INFO);
        // With a limit of 1 only the last matching line comes back, so "second" ends the text and
        // "first" is absent.
        Map<String, String> log = local.getLog(tag, 1);
        assertEquals(Devices.local().core.getLogFile().getAbsolutePath(), log.get(IFile.URI));
        assertTrue(log.get("LOG"), log.get("LOG").endsWith(tag + " second") && !log.get("LOG").contains("first"));
        // The remote answer names the peer's log file, and with a limit of 2 the first tagged line
        // is present and ends with a newline.
        Map<String, String> remoteLog = remote.getLog(tag, 2);
        assertEquals(Devices.peer().core.getLogFile().getAbsolutePath(), remoteLog.get(IFile.URI));
        assertTrue(remoteLog.get("LOG"), remoteLog.get("LOG").contains(tag + " first\n"));
    }

    @Test
    public void unmatchedFilterAndUnknownDeviceGiveNothing() throws Exception {
        Map<String, String> log = Devices.remote().getSystemInfoService().getLog("none-" + UUID.randomUUID(), 5);
        // A filter matching nothing gives an empty LOG string, not a missing key.
        assertEquals("", log.get("LOG"));
        // A service for a user and device pair that is never started answers empty drives, an
        // empty log map and stats without TOTALRAM, without throwing.
        ISystemInfoService unknown = new EldanexService(Devices.local().core, 2L, "carol", "phone").getSystemInfoService();
        assertTrue(unknown.getDrives().isEmpty());
        assertTrue(unknown.getLog("", 5).isEmpty());
        assertFalse(unknown.getCpuStats().containsKey(ISystemInfoService.PROPS.TOTALRAM.name()));
    }
}
