package com.eldanex.service.ext;

import com.eldanex.core.host.Host;
import com.eldanex.service.ext.service.EldanexService;
import com.eldanex.service.ext.service.IService;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/** Two devices booted once for the whole test run, as the host boots them: "alice#laptop" and "bob#server". */
public final class Devices {
    /**
     * Both devices are booted together on the first call and shared by every test class in the
     * run.
     */
    private static Host.Device local;
    private static Host.Device peer;

    private Devices() {
    }

    /**
     * Synchronized with the null check so that concurrent first callers boot each device only
     * once.
     */
    private static synchronized void boot() throws Exception {
        if (local == null) {
            File root = Files.createTempDirectory("eldanex-test").toFile();
            local = Host.boot("alice", "laptop", new File(root, "alice"), Map.of("REALTIME_SYNC", "true"));
            peer = Host.boot("bob", "server", new File(root, "bob"), Map.of("PRIVATE_CLOUD_MODE", "server"));
            // The hook closes both devices at JVM exit, because they outlive every individual
            // test.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                local.close();
                peer.close();
            }));
        }
    }

    /** The device the tests run on. */
    public static Host.Device local() throws Exception {
        boot();
        return local;
    }

    /** The other device. */
    public static Host.Device peer() throws Exception {
        boot();
        return peer;
    }

    /** The other device's services, reached from the local one through its protocols. */
    public static IService remote() throws Exception {
        boot();
        // Each call builds a new service on alice's core that addresses bob#server.
        return new EldanexService(local.core, 1L, "bob", "server");
    }
}
