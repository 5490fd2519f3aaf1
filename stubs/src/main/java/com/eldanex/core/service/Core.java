// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.core.service;

import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.NetworkGetDetailProtocol;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * The core of one device: user id, device id, data folder and its services, all in memory.
 * Every core is in a registry of the process under user id and device id until close().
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

    public Core(String userId, String deviceId, File dataFolder) {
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
            if (REGISTRY.containsKey(key(userId, deviceId))) {
                throw new IllegalStateException("device already running: " + userId + "#" + deviceId);
            }
            REGISTRY.put(key(userId, deviceId), this);
        }
        LogService.addLogFile(logFile);
        new NetworkGetDetailProtocol(this).registerProtocols();
        LogService.log("core started: " + userId + "#" + deviceId + " in " + this.dataFolder, Level.INFO);
    }

    private static String key(String userId, String deviceId) {
        return userId + "#" + deviceId;
    }

    /** The running core of that user and device, or null. */
    public static Core find(String userId, String deviceId) {
        synchronized (REGISTRY) {
            return REGISTRY.get(key(userId, deviceId));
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

    /** Leaves the registry and stops writing the log file. */
    public void close() {
        sync.close();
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
