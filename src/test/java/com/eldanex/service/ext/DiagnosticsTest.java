/*
 * Starts a DiagnosticsServer on a free port, points both devices at it through preferences and a
 * system property, and runs availability, send, receive and port checks first while it runs and
 * then after it is stopped. pref records each preference's prior value once per core before
 * changing it. restore puts every such value back after each test, resets the property and stops
 * the server, so later tests on the shared devices see the original settings. alice reaches the
 * server as a private-cloud client through its relay settings, while bob's check goes through the
 * system property.
 */
package com.eldanex.service.ext;

import com.eldanex.base.service.INetwork;
import com.eldanex.core.service.Core;
import com.eldanex.core.service.PrivateCloud;
import com.eldanex.server.DiagnosticsServer;
import com.eldanex.service.ext.diagnostics.IDiagnosticService;
import com.eldanex.service.ext.service.IPreferences;
import org.junit.After;
import org.junit.Test;

import java.net.ServerSocket;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 10: diagnostics against the stand-in diagnostics server, LOCAL (alice, bob) and REMOTE (bob via protocols). */
public class DiagnosticsTest {
    /**
     * System property holding the host:port used by the internet check.
     */
    private static final String CHECK = "eldanex.internet.check";
    private final Map<Core, Map<String, String>> saved = new HashMap<>();
    /**
     * JUnit creates a fresh instance for each test, so this holds the property's value from before
     * that test.
     */
    private final String savedCheck = System.getProperty(CHECK);
    private DiagnosticsServer server;

    private void pref(Core core, String key, Object value) {
        // putIfAbsent keeps the first value seen, so a key changed twice in one test, such as
        // RELAYPORT, is still restored to its value from before the test.
        saved.computeIfAbsent(core, c -> new HashMap<>()).putIfAbsent(key, core.getPreferencesService().getPref(key, null));
        // Values are stored as strings, so an int port is written in decimal.
        core.getPreferencesService().setPref(key, String.valueOf(value));
    }

    /** Starts a server, points both devices at it (alice as private-cloud client relaying to it), and returns its port. */
    private int pointAtServer() throws Exception {
        // Port 0 lets the server pick a free port, which is then read back from its URL.
        server = new DiagnosticsServer(0);
        int port = URI.create(server.getUrl()).getPort();
        for (Core core : new Core[] {Devices.local().core, Devices.peer().core}) {
            pref(core, IPreferences.DIAGNOSTICS_URL, server.getUrl());
        }
        pref(Devices.local().core, PrivateCloud.MODE, "client");
        pref(Devices.local().core, INetwork.RELAYIP, "127.0.0.1");
        pref(Devices.local().core, INetwork.RELAYPORT, port);
        // Aims the internet check at the same server.
        System.setProperty(CHECK, "127.0.0.1:" + port);
        return port;
    }

    @After
    public void restore() {
        // Writes back every saved value per core, including a null where the preference had no
        // value.
        saved.forEach((core, prefs) -> prefs.forEach((k, v) -> core.getPreferencesService().setPref(k, v)));
        if (savedCheck == null) System.clearProperty(CHECK); else System.setProperty(CHECK, savedCheck);
        // Also reached when the test stopped the server itself.
        if (server != null) server.stop();
    }

    @Test
    public void checksPassAgainstRunningServer() throws Exception {
        pointAtServer();
        IDiagnosticService local = Devices.local().eldanexService.getDiagnosticService();
        IDiagnosticService remote = Devices.remote().getDiagnosticService();

        assertTrue(local.isServerAvailable());                                                  // client: relay host:port
        assertTrue(Devices.peer().eldanexService.getDiagnosticService().isServerAvailable());   // server: internet check
        assertTrue(remote.isServerAvailable());
        assertTrue(remote.hasWritePermissions(true));

        assertTrue(local.checkSendFile());
        assertTrue(remote.checkSendFile());
        // Payloads in send order: alice's first, then bob's.
        List<byte[]> sent = server.getReceived();
        assertEquals(2, sent.size());
        assertTrue(new String(sent.get(0)).startsWith("alice\tlaptop\n"));
        assertTrue(new String(sent.get(1)).startsWith("bob\tserver\n"));
        // Bob's payload must exceed 100 KiB.
        assertTrue(sent.get(1).length > 100 * 1024);

        assertTrue(local.checkReceiveFile());
        assertTrue(remote.checkReceiveFile());

        int port;
        // ServerSocket(0) binds a free port; while it is open, HTTPPORT points at it and the check
        // must pass.
        try (ServerSocket open = new ServerSocket(0)) {
            port = open.getLocalPort();
            pref(Devices.local().core, INetwork.HTTPPORT, port);
            assertTrue(local.checkIsPortOpen());
        }
        // The try block has closed the socket, so the same port must now read as closed.
        assertFalse(local.checkIsPortOpen());   // same port, now closed
    }

    @Test
    public void checksFailWhenServerIsDownOrRelayPortIsBad() throws Exception {
        pointAtServer();
        // Stopped before any check, so every check that goes through the server fails.
        server.stop();
        IDiagnosticService local = Devices.local().eldanexService.getDiagnosticService();
        IDiagnosticService remote = Devices.remote().getDiagnosticService();

        assertFalse(local.isServerAvailable());
        assertFalse(Devices.peer().eldanexService.getDiagnosticService().isServerAvailable());
        assertFalse(local.checkSendFile());
        assertFalse(remote.checkSendFile());
        assertFalse(local.checkReceiveFile());
        assertFalse(remote.checkReceiveFile());
        // Even a port that is open reads as not open while the server is down.
        try (ServerSocket open = new ServerSocket(0)) {
            pref(Devices.local().core, INetwork.HTTPPORT, open.getLocalPort());
            assertFalse(local.checkIsPortOpen());
        }

        // A non-numeric relay port makes availability false instead of throwing.
        pref(Devices.local().core, INetwork.RELAYPORT, "not-a-port");
        assertFalse(local.isServerAvailable());
    }
}
