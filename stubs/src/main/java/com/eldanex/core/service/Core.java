// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.core.service;

import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.NetworkGetDetailProtocol;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * The core of one device: user id, device id, data folder and its services, all in memory.
 * Every core is in a registry of the process under user id and device id until close(). It listens for messages
 * on a loopback port and writes that port into the record <userId>#<deviceId> of the devices folder (system
 * property eldanex.devices, default eldanex-devices in the temp folder), where devices of any process find it.
 */
public class Core implements IService {
    private static final Map<String, Core> REGISTRY = new LinkedHashMap<>();
    private static final ThreadLocal<Core> HANDLING = new ThreadLocal<>();

    private final String userId;
    private final String deviceId;
    private final File dataFolder;
    private final File logFile;
    private final Users users;
    private final Network network;
    private final Spaces spaces;
    private final Files files;
    private final Preferences preferences;
    private final Sync sync;
    private final Messages messages;
    private final Contacts contacts;
    private final PrivateCloud privateCloud;
    private final Licenses licenses;
    private final Persistence persistence;
    private final Downloads downloads;
    private final Errors errors;
    private final CompressionSavings compressionSavings;
    private final int port;

    public Core(String userId, String deviceId, File dataFolder) throws IOException {
        this.userId = userId;
        this.deviceId = deviceId;
        this.dataFolder = dataFolder.getAbsoluteFile();
        this.dataFolder.mkdirs();
        this.logFile = new File(this.dataFolder, "logs/eldanex.log");
        this.users = new Users(this);
        this.network = new Network(this);
        this.spaces = new Spaces();
        this.files = new Files(this);
        this.preferences = new Preferences();
        this.sync = new Sync(this);
        this.messages = new Messages(this);
        this.contacts = new Contacts();
        this.privateCloud = new PrivateCloud(this);
        this.licenses = new Licenses();
        this.persistence = new Persistence(this);
        this.downloads = new Downloads(this);
        this.errors = new Errors(this);
        this.compressionSavings = new CompressionSavings();
        synchronized (REGISTRY) {
            if (REGISTRY.containsKey(key(userId, deviceId)) || isOnline(userId, deviceId)) {
                throw new IllegalStateException("device already running: " + userId + "#" + deviceId);
            }
            REGISTRY.put(key(userId, deviceId), this);
        }
        LogService.addLogFile(logFile);
        record(userId, deviceId).getParentFile().mkdirs();
        port = messages.listen();
        java.nio.file.Files.writeString(record(userId, deviceId).toPath(), Integer.toString(port));
        new NetworkGetDetailProtocol(this).registerProtocols();
        LogService.log("core started: " + userId + "#" + deviceId + " in " + this.dataFolder, Level.INFO);
    }

    private static String key(String userId, String deviceId) {
        return userId + "#" + deviceId;
    }

    private static File record(String userId, String deviceId) {
        File tmp = new File(System.getProperty("java.io.tmpdir"), "eldanex-devices");
        return new File(System.getProperty("eldanex.devices", tmp.getPath()), key(userId, deviceId));
    }

    /** The loopback port in the record of that user and device, or -1 when there is none. */
    public static int port(String userId, String deviceId) {
        try {
            return Integer.parseInt(java.nio.file.Files.readString(record(userId, deviceId).toPath(), StandardCharsets.UTF_8));
        } catch (IOException | NumberFormatException e) {
            return -1;
        }
    }

    /** Whether the record of that user and device answers on its port. */
    public static boolean isOnline(String userId, String deviceId) {
        int port = port(userId, deviceId);
        if (port < 0) {
            return false;
        }
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 1000);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The data folder of the core handling a request on this thread, else of the first running core. */
    public static File currentDataFolder() {
        Core core = HANDLING.get();
        if (core == null) {
            synchronized (REGISTRY) {
                List<Core> cores = new ArrayList<>(REGISTRY.values());
                core = cores.isEmpty() ? null : cores.get(0);
            }
        }
        return core == null ? new File(System.getProperty("java.io.tmpdir"), "eldanex") : core.dataFolder;
    }

    /** The core this thread runs as (see runAs), or null. */
    public static Core current() {
        return HANDLING.get();
    }

    /** Runs work as the given core (used while a request is handled). */
    public static void runAs(Core core, Runnable work) {
        Core previous = HANDLING.get();
        HANDLING.set(core);
        try {
            work.run();
        } finally {
            HANDLING.set(previous);
        }
    }

    /** Leaves the registry, stops listening, removes its record and stops writing the log file. */
    public void close() {
        sync.close();
        messages.stop();
        if (port(userId, deviceId) == port) {
            record(userId, deviceId).delete();
        }
        synchronized (REGISTRY) {
            REGISTRY.remove(key(userId, deviceId), this);
        }
        LogService.log("core stopped: " + userId + "#" + deviceId, Level.INFO);
        LogService.removeLogFile(logFile);
    }

    public File getDataFolder() {
        return dataFolder;
    }

    String userId() {
        return userId;
    }

    String deviceId() {
        return deviceId;
    }

    @Override
    public Users getUserService() {
        return users;
    }

    @Override
    public Network getNetworkService() {
        return network;
    }

    @Override
    public Spaces getSpaceService() {
        return spaces;
    }

    @Override
    public Files getFilesService() {
        return files;
    }

    @Override
    public IPreferencesService getPreferencesService() {
        return preferences;
    }

    @Override
    public Sync getSyncService() {
        return sync;
    }

    @Override
    public Messages getMessageService() {
        return messages;
    }

    @Override
    public IContactsService getContactsService() {
        return contacts;
    }

    @Override
    public PrivateCloud getPrivateCloudService() {
        return privateCloud;
    }

    @Override
    public Licenses getLicenseService() {
        return licenses;
    }

    @Override
    public Persistence getPersistenceService() {
        return persistence;
    }

    @Override
    public Downloads getDownloadService() {
        return downloads;
    }

    @Override
    public Errors getErrorsService() {
        return errors;
    }

    @Override
    public CompressionSavings getCompressionSavingsService() {
        return compressionSavings;
    }

    @Override
    public File getLogFile() {
        return logFile;
    }
}
