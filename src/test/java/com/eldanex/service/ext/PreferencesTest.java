/*
 * Checks a preferences service by writing keys through it and reading them back, both through the
 * service and straight from the core that should hold them. check runs once with the local service
 * and alice's core as owner, then with the remote service and the peer's core as owner, and each
 * time the other core must lack the key. The second test expects a service aimed at a device
 * nobody has to throw ProtocolException on both read and write.
 */
package com.eldanex.service.ext;

import com.eldanex.base.util.ProtocolException;
import com.eldanex.core.service.Core;
import com.eldanex.service.ext.preferences.IPreferencesService;
import com.eldanex.service.ext.service.EldanexService;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/** Job 15: preferences set and read, one and several at a time, LOCAL (alice) and REMOTE (bob through the protocols). */
public class PreferencesTest {

    @Test
    public void setAndGetLocalAndRemote() throws Exception {
        check(Devices.local().eldanexService.getPreferencesService(), Devices.local().core, Devices.peer().core);
        check(Devices.remote().getPreferencesService(), Devices.peer().core, Devices.local().core);
    }

    private static void check(IPreferencesService svc, Core owner, Core other) throws Exception {
        // A nanosecond stamp keeps each call's keys apart, so a value left by an earlier run or by
        // the other call of check cannot satisfy the assertions.
        String k = "PREFTEST_" + System.nanoTime();
        svc.set(k + "_ONE", "1");
        assertEquals("1", svc.get(k + "_ONE", "dflt"));
        assertEquals("1", owner.getPreferencesService().getPref(k + "_ONE", null));
        // A null result here shows the write reached only the owning core.
        assertNull(other.getPreferencesService().getPref(k + "_ONE", null));

        svc.set(Map.of(k + "_A", "alpha", k + "_B", "beta"));
        // Each map value is the default for its key: the two keys just set come back as alpha and
        // beta instead of x, and the unset key comes back as its default, fallback.
        Map<String, String> asked = new HashMap<>(Map.of(k + "_A", "x", k + "_B", "x", k + "_UNSET", "fallback"));
        assertEquals(Map.of(k + "_A", "alpha", k + "_B", "beta", k + "_UNSET", "fallback"), svc.get(asked));
        assertEquals("beta", owner.getPreferencesService().getPref(k + "_B", null));
    }

    @Test
    public void unknownDeviceIsReportedToTheCaller() throws Exception {
        // The service targets carol#phone, so get and set must each throw ProtocolException;
        // reaching fail means the call returned instead.
        IPreferencesService unknown = new EldanexService(Devices.local().core, 2L, "carol", "phone").getPreferencesService();
        try {
            unknown.get("ANY", "dflt");
            fail("no device carol#phone");
        } catch (ProtocolException expected) {
        }
        try {
            unknown.set("ANY", "1");
            fail("no device carol#phone");
        } catch (ProtocolException expected) {
        }
    }
}
