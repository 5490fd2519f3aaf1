// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.base.service;

import java.io.File;
import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** Watches folders (and their sub folders) with a WatchService; calls the listener with (kind name, file). */
public class RealTimeService {
    private WatchService watcher;
    private ICallback listener;
    private final Map<WatchKey, Path> keys = new ConcurrentHashMap<>();
    private final Map<WatchKey, String> roots = new ConcurrentHashMap<>();

    public void init(ICallback fileListener) throws IOException {
        this.listener = fileListener;
        this.watcher = FileSystems.getDefault().newWatchService();
        Thread thread = new Thread(this::loop, "realtime-watch");
        thread.setDaemon(true);
        thread.start();
    }

    public void addWatcher(String folder) throws IOException {
        List<Path> dirs;
        try (Stream<Path> walk = Files.walk(new File(folder).toPath())) {
            dirs = walk.filter(Files::isDirectory).collect(Collectors.toList());
        }
        for (Path dir : dirs) {
            register(dir, folder);
        }
    }

    private void register(Path dir, String root) throws IOException {
        WatchKey key = dir.register(watcher, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY,
            StandardWatchEventKinds.ENTRY_DELETE);
        keys.put(key, dir);
        roots.put(key, root);
    }

    public void removeWatcher(String folder) {
        for (Map.Entry<WatchKey, String> e : roots.entrySet()) {
            if (e.getValue().equals(folder)) {
                e.getKey().cancel();
                keys.remove(e.getKey());
                roots.remove(e.getKey());
            }
        }
    }

    public void clear() {
        for (WatchKey key : keys.keySet()) {
            key.cancel();
        }
        keys.clear();
        roots.clear();
    }

    public void close() {
        clear();
        try {
            if (watcher != null) {
                watcher.close();
            }
        } catch (IOException e) {
            LogService.log("watch service close failed: " + e.getMessage(), Level.WARNING);
        }
    }

    @SuppressWarnings("unchecked")
    private void loop() {
        while (true) {
            WatchKey key;
            try {
                key = watcher.take();
            } catch (InterruptedException | ClosedWatchServiceException e) {
                return;
            }
            Path dir = keys.get(key);
            for (WatchEvent<?> event : key.pollEvents()) {
                if (dir == null || event.kind() == StandardWatchEventKinds.OVERFLOW) {
                    continue;
                }
                File file = dir.resolve((Path) event.context()).toFile();
                try {
                    if (event.kind() == StandardWatchEventKinds.ENTRY_CREATE && file.isDirectory()) {
                        register(file.toPath(), roots.get(key));
                    }
                    listener.handleEvent(event.kind().name(), file);
                } catch (Exception e) {
                    LogService.log("real time listener failed for " + file + ": " + e, Level.SEVERE);
                }
            }
            if (!key.reset()) {
                keys.remove(key);
                roots.remove(key);
            }
        }
    }
}
