// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.base.service;

import com.eldanex.core.service.Core;

import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * Named repeating work on a ScheduledExecutorService (one per process). Work scheduled while a core is
 * current (Core.runAs) runs as that core, as it would in that device's own process.
 */
public class SchedulerService {
    private static SchedulerService instance;
    private ScheduledExecutorService executor;
    private final Map<String, ScheduledFuture<?>> works = new ConcurrentHashMap<>();

    public static synchronized SchedulerService getInstance() {
        if (instance == null) {
            instance = new SchedulerService();
        }
        return instance;
    }

    private synchronized ScheduledExecutorService executor() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newScheduledThreadPool(2, r -> {
                Thread thread = new Thread(r, "scheduler");
                thread.setDaemon(true);
                return thread;
            });
        }
        return executor;
    }

    /** Runs work from start (now when null or past) every period units; replaces work of the same name. */
    public void scheduleWork(String name, Runnable work, Calendar start, long period, TimeUnit unit) {
        cancelWork(name);
        Core owner = Core.current();
        long delay = start == null ? 0 : Math.max(0, start.getTimeInMillis() - System.currentTimeMillis());
        Runnable safe = () -> {
            try {
                if (owner == null) {
                    work.run();
                } else {
                    Core.runAs(owner, work);
                }
            } catch (RuntimeException e) {
                LogService.log("scheduled work " + name + " failed: " + e, Level.SEVERE);
            }
        };
        works.put(name, executor().scheduleAtFixedRate(safe, delay, unit.toMillis(period), TimeUnit.MILLISECONDS));
    }

    public void cancelWork(String name) {
        ScheduledFuture<?> future = works.remove(name);
        if (future != null) {
            future.cancel(false);
        }
    }

    /** Cancels all work and stops the threads (a later scheduleWork starts new ones). */
    public synchronized void close() {
        for (String name : works.keySet()) {
            cancelWork(name);
        }
        if (executor != null) {
            executor.shutdownNow();
        }
    }
}
