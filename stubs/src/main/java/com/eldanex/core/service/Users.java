// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.core.service;

import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

/** The user of a core. */
public class Users {
    private final Core core;
    private final AtomicInteger pushes = new AtomicInteger();

    Users(Core core) {
        this.core = core;
    }

    public String getSelfID() {
        return core.userId();
    }

    /** User id, device id and the system this core runs on. */
    public Map<String, String> getSelfInfo() {
        Map<String, String> info = new HashMap<>();
        info.put(IUser.USERID, core.userId());
        info.put(IUser.DEVICEID, core.deviceId());
        info.put("OSNAME", System.getProperty("os.name"));
        info.put("OSVERSION", System.getProperty("os.version"));
        info.put("JAVAVERSION", System.getProperty("java.version"));
        info.put("DATAFOLDER", core.getDataFolder().getAbsolutePath());
        return info;
    }

    /** No login server here: refreshes which contacts are online. */
    public void login() {
        LogService.log("login " + core.userId() + ": no login server, refreshing contacts", Level.INFO);
        core.getContactsService().pingAllContacts();
    }

    /** No update server here: only logged and counted. */
    public void pushUpdates() {
        pushes.incrementAndGet();
        LogService.log("pushUpdates " + core.userId() + ": no server to push to", Level.INFO);
    }

    /** How many times pushUpdates ran. */
    public int getPushUpdatesCount() {
        return pushes.get();
    }
}
