// Stand-in for the Eldanex host, which loads the ext layer; the Eldanex platform is not part of this repository.
package com.eldanex.core.host;

import com.eldanex.base.service.H2DatabaseService;
import com.eldanex.base.service.LogService;
import com.eldanex.core.service.Core;
import com.eldanex.service.ext.service.EldanexService;
import com.eldanex.service.ext.service.ProtocolService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;

/** Starts one device: core, database, ProtocolService and EldanexService. */
public class Host {

    /** A running device. */
    public static class Device {
        public final Core core;
        public final H2DatabaseService db;
        public final ProtocolService protocolService;
        public final EldanexService eldanexService;

        Device(Core core, H2DatabaseService db, ProtocolService protocolService, EldanexService eldanexService) {
            this.core = core;
            this.db = db;
            this.protocolService = protocolService;
            this.eldanexService = eldanexService;
        }

        public void close() {
            protocolService.close();
            db.close();
            core.close();
        }
    }

    public static Device boot(String userId, String deviceId, File dataFolder) throws Exception {
        return boot(userId, deviceId, dataFolder, new HashMap<>());
    }

    /** As boot, with preferences set before the ext layer starts (e.g. PRIVATE_CLOUD_MODE=server, REALTIME_SYNC=true). */
    public static Device boot(String userId, String deviceId, File dataFolder, Map<String, String> preferences)
        throws Exception {
        Core core = new Core(userId, deviceId, dataFolder);
        for (Map.Entry<String, String> e : preferences.entrySet()) {
            core.getPreferencesService().setPref(e.getKey(), e.getValue());
        }
        H2DatabaseService db;
        try {
            db = new H2DatabaseService(core.getDataFolder());
        } catch (Exception e) {
            core.close();
            throw e;
        }
        ProtocolService protocolService;
        try {
            protocolService = new ProtocolService(core);
        } catch (Exception e) {
            db.close();
            core.close();
            throw e;
        }
        // the device's own start: its scheduled work runs as this core
        Core.runAs(core, () -> protocolService.init(userId, db));
        EldanexService eldanexService = new EldanexService(core, 0L);
        return new Device(core, db, protocolService, eldanexService);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: Host <userId> <deviceId> <dataFolder> [PREFERENCE=value ...]");
            System.exit(2);
        }
        Map<String, String> preferences = new HashMap<>();
        for (int i = 3; i < args.length; i++) {
            String[] pref = args[i].split("=", 2);
            preferences.put(pref[0], pref.length > 1 ? pref[1] : "");
        }
        Device device = boot(args[0], args[1], new File(args[2]), preferences);
        CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            device.close();
            stopped.countDown();
        }));
        LogService.log("serving " + args[0] + "#" + args[1] + " from " + device.core.getDataFolder(), Level.INFO);
        stopped.await();
    }
}
