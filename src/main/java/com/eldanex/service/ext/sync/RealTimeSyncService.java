/*
 * Watches the source folders of real-time sync rules and turns file events in them into file
 * entries of the matching space. When the REALTIME_SYNC preference is true, loadRealTimeRules
 * rebuilds the watchers and the folder-to-rule map on a background thread, and space add or delete
 * events trigger that rebuild again. fileListener finds the rule owning a changed file and either
 * records the file as pending send or deletes its entry. The constructor loads the rules,
 * subscribes to space events and only then registers the file listener with the base class.
 */
package com.eldanex.service.ext.sync;

import com.eldanex.base.service.EventService;
import com.eldanex.base.service.FileService;
import com.eldanex.base.service.ICallback;
import com.eldanex.base.service.IEvent;
import com.eldanex.base.service.IFile;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.base.service.RealTimeService;
import com.eldanex.base.util.Rule;
import com.eldanex.core.service.IService;

import java.io.File;
import java.nio.file.StandardWatchEventKinds;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

final class RealTimeSyncService extends RealTimeService {

    /**
     * Keyed by the rule's source folder path; the loader thread writes it while file events read
     * it, hence a concurrent map.
     */
    Map<String, Rule> rulesByFolder = new ConcurrentHashMap<>();
    IService service;
    /**
     * True from the flag check until the loader thread finishes. A load requested meanwhile only
     * sets reloadAfterAdding, and the thread runs one more load at its end, so several requests
     * collapse into one.
     */
    private AtomicBoolean addingFolders = new AtomicBoolean(false);
    private AtomicBoolean reloadAfterAdding = new AtomicBoolean(false);

    public RealTimeSyncService(IService service) throws Exception {
        this.service = service;
        loadRealTimeRules();
        EventService.subscribe(IEvent.EVENT.SPACEADDED, spaceListener);
        EventService.subscribe(IEvent.EVENT.SPACEDELETED, spaceListener);
        this.init(fileListener);
    }

    @Override
    public void close() {
        super.close();
        EventService.unSubscribe(IEvent.EVENT.SPACEADDED, spaceListener);
        EventService.unSubscribe(IEvent.EVENT.SPACEDELETED, spaceListener);
    }


    /**
     * Synchronized on this instance, the same monitor the loader thread takes before clearing the
     * flag, so checking and setting addingFolders cannot interleave with the thread's end.
     */
    private synchronized void loadRealTimeRules() {
        if (!addingFolders.get()) {
            addingFolders.set(true);
            LogService.log("realtime.sync", Level.INFO);
            this.clear();
            this.rulesByFolder.clear();
            boolean allow = false;
            try {
                allow = Boolean.parseBoolean(service.getPreferencesService().getPref("REALTIME_SYNC", "false"));
            } catch (Exception ignored) {
            }
            if (allow) {
                final List<Rule> rules;
                if ((rules = service.getSyncService().getAllRules(null)) != null && !rules.isEmpty()) {
                    new Thread() {
                        public void run() {
                            try {
                                for (final Rule rule : rules) {
                                    try {
                                        if (!rulesByFolder.containsValue(rule)) {
                                            addRealTimeRule(rule);
                                        }
                                    } catch (Exception e) {
                                        LogService.log("real time  problem adding rule because:" + e.getMessage(), Level.SEVERE);
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception ignored) {
                            } finally {
                                synchronized (RealTimeSyncService.this) {
                                    // The flag is cleared before the deferred reload runs;
                                    // otherwise that call would see a load in progress and only
                                    // queue itself again.
                                    addingFolders.set(false);
                                    if (reloadAfterAdding.getAndSet(false)) {
                                        loadRealTimeRules();
                                    }
                                }
                            }
                        }
                    }.start();
                } else {
                    addingFolders.set(false);
                }
            } else {
                addingFolders.set(false);
            }
        } else {
            LogService.log("realtime adding folders in process", Level.WARNING);
            reloadAfterAdding.set(true);
        }
    }

    /**
     * A rule is watched only if ISREALTIME is "true" (case ignored), manual sync is not "true",
     * and a source folder is set. For example, ISREALTIME=true with source folder /data/docs adds
     * a watcher there and maps it to the rule.
     */
    private void addRealTimeRule(Rule rule) throws Exception {
        if (rule.getOptions().get("ISREALTIME") == null || !Boolean.valueOf(rule.getOptions().get("ISREALTIME"))) {
            LogService.log("real time option not present or set to false, val: " + rule.getOptions().get("ISREALTIME"), Level.WARNING);
        } else if (!isRealTimeOption(rule.getOptions())) {
            LogService.log("RTS processRule returned false, val: " + rule.getOptions(), Level.WARNING);
        } else {
            String sourceFolder;
            if ((sourceFolder = rule.getOptions().get(ISpace.SPACE_OPTION_SYNC_SOURCEFOLDER)) != null) {
                if (!Boolean.valueOf(rule.getOptions().get(ISpace.SPACE_OPTION_SYNC_MANUAL))) {
                    this.addWatcher(sourceFolder);
                    rulesByFolder.put(sourceFolder, rule);
                }
            }
        }
    }


    /**
     * Adds or removes one rule without a full reload. Removal uses rule.getFolder() as both the
     * watcher path and the map key, and swallows errors from each step so the second still runs.
     */
    public final void setRealTimeRule(Rule rule, boolean add) throws Exception {
        if (add) {
            this.addRealTimeRule(rule);
        } else {
            try {
                this.removeWatcher(rule.getFolder());
            } catch (Exception ignored) {
            }
            try {
                rulesByFolder.remove(rule.getFolder());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Runs on each SPACEADDED or SPACEDELETED event and sleeps five seconds on the calling thread
     * before reloading all rules; if a load is still running, the reload is deferred through
     * reloadAfterAdding.
     */
    private ICallback spaceListener = (event, o) -> {
        LogService.log("realtime.space event:" + event + ", o:" + o, Level.INFO);
        //(1) wait to settle down.
        try {
            Thread.sleep(5000);
        } catch (Exception ignored) {
        }
        //(2) reload folders
        loadRealTimeRules();
    };

    private ICallback<String, File> fileListener = new ICallback<String, File>() {
        @Override
        public final void handleEvent(final String event, final File file) {
            LogService.log("realtime.space event:" + event + ", file:" + file + ", isFile:" + file.isFile(), Level.FINE);
            try {
                // Non-file paths are ignored except for deletes, because a deleted file no longer
                // exists and isFile is false for it too.
                if (!file.isFile() && !event.equalsIgnoreCase(StandardWatchEventKinds.ENTRY_DELETE.name())) {
                    LogService.log("ignoring directory.event:" + event + ", dir:" + file.getAbsolutePath(), Level.WARNING);
                    return;
                } else {
                    //(1) figure out which folder it belongs in
                    Rule rule = null;
                    for (Map.Entry<String, Rule> e : rulesByFolder.entrySet()) {
                        if (file.getAbsoluteFile().toPath().startsWith(new File(e.getKey()).getAbsolutePath())) {
                            rule = e.getValue();
                            LogService.log("RTS.space found match: " + e.getKey() + " for " + file, Level.INFO);
                            break;
                        }
                    }
                    if (rule == null) {
                        LogService.log("RTS.event:" + event + ", rule is null:" + file.getAbsolutePath(), Level.WARNING);
                        return;
                    }
                    String spaceID = rule.getSpaceID();
                    if (event.equalsIgnoreCase(StandardWatchEventKinds.ENTRY_CREATE.name()) || event.equalsIgnoreCase(StandardWatchEventKinds.ENTRY_MODIFY.name())) {
                        // Create and modify are handled alike: the file's path relative to the
                        // rule's source folder is digested with the local user ID and recorded in
                        // the space as pending send, with this device's ID.
                        String relativeFileName = FileService.relativePath(new File(rule.getOptions().get(ISpace.SPACE_OPTION_SYNC_SOURCEFOLDER)), file);
                        Map<String, String> digest = FileService.getFileInfoDigest(service.getUserService().getSelfID(), relativeFileName, file);
                        boolean r = service.getFilesService().addFile(spaceID, digest.get(IFile.FILEID), digest.get(IFile.FILENAME),
                                file.length(), digest.get(IFile.URI), FileService.getFileCreationTime(file), file.lastModified(), service.getUserService().getSelfID(), service.getNetworkService().getSelfDeviceID(), IFile.FILE_STATUS_PENDING_SEND);
                        LogService.log("RTS.event:" + event + ", spaceid:" + spaceID + ", file:" + file.getAbsolutePath() + ", file added?" + r, Level.WARNING);
                    } else if (event.equalsIgnoreCase(StandardWatchEventKinds.ENTRY_DELETE.name())) {
                        // The file is already gone, so the stored entry is found by its URI ID,
                        // the name-based UUID of the absolute path bytes; its FILEID then names
                        // what to delete.
                        Map<String, String> filedb = service.getPersistenceService().getFilesService().getFile(spaceID, IFile.URIID, UUID.nameUUIDFromBytes(file.getAbsolutePath().getBytes()).toString());
                        service.getFilesService().deleteFile(spaceID, filedb.get(IFile.FILEID));
                        LogService.log("RTS.event:" + event + ", spaceid:" + spaceID + ", file:" + file.getAbsolutePath() + ", filedb?" + filedb, Level.WARNING);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Boolean.valueOf gives false for null or anything but "true" (case ignored). For example,
     * ISREALTIME=TRUE with manual absent gives true, and manual=true always gives false.
     */
    private static boolean isRealTimeOption(Map<String, String> options) {
        boolean manual = false, isRealTime = false;
        try {
            manual = Boolean.valueOf(options.get(ISpace.SPACE_OPTION_SYNC_MANUAL));
        } catch (Exception ignored) {
        }
        try {
            isRealTime = Boolean.valueOf(options.get("ISREALTIME"));
        } catch (Exception ignored) {
        }
        return (isRealTime && !manual);
    }

    /**
     * The preference is written first because loadRealTimeRules reads it. Disabling calls clear(),
     * while rulesByFolder keeps its entries until the next load empties it.
     */
    public synchronized void setRealTimeSync(boolean enable) {
        service.getPreferencesService().setPref("REALTIME_SYNC", Boolean.toString(enable));
        if (enable) {
            this.loadRealTimeRules();
        } else {
            this.clear();
        }

    }
}
