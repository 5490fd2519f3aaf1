// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.base.service;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

/** A map of subscribers per event; publish calls each subscriber on its own daemon thread. */
public class EventService {
    private static final Map<IEvent.EVENT, List<ICallback>> SUBSCRIBERS = new ConcurrentHashMap<>();

    public static void subscribe(IEvent.EVENT event, ICallback callback) {
        SUBSCRIBERS.computeIfAbsent(event, e -> new CopyOnWriteArrayList<>()).add(callback);
    }

    public static void unSubscribe(IEvent.EVENT event, ICallback callback) {
        List<ICallback> list = SUBSCRIBERS.get(event);
        if (list != null) {
            list.remove(callback);
        }
    }

    /** Calls every subscriber of the event with (event name, payload). */
    @SuppressWarnings("unchecked")
    public static void publish(IEvent.EVENT event, Object payload) {
        List<ICallback> list = SUBSCRIBERS.get(event);
        if (list == null) {
            return;
        }
        for (ICallback callback : list) {
            Thread thread = new Thread(() -> {
                try {
                    callback.handleEvent(event.name(), payload);
                } catch (RuntimeException e) {
                    LogService.log("event " + event + " subscriber failed: " + e, Level.SEVERE);
                }
            }, "event-" + event);
            thread.setDaemon(true);
            thread.start();
        }
    }
}
