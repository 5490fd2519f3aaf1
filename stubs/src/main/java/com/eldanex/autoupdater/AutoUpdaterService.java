// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.autoupdater;

import com.eldanex.base.service.LogService;
import com.eldanex.core.service.IService;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Level;

/** The auto-updater: no update server can be reached from this stand-in, so update() changes nothing. */
public class AutoUpdaterService {
    private static final Map<IService, AutoUpdaterService> INSTANCES = new WeakHashMap<>();
    private final IService service;

    private AutoUpdaterService(IService service) {
        this.service = service;
    }

    public static synchronized AutoUpdaterService getInstance(IService service) {
        return INSTANCES.computeIfAbsent(service, AutoUpdaterService::new);
    }

    public void update() {
        LogService.log("update: no update server can be reached for " + service.getUserService().getSelfID() + "#"
            + service.getNetworkService().getSelfDeviceID() + ", nothing changed", Level.WARNING);
    }
}
