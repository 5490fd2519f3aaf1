// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.core.service;

import com.eldanex.base.service.EventService;
import com.eldanex.base.service.IEvent;
import com.eldanex.base.service.IFile;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/** The user of a core. */
public class Users {
    private final Core core;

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

    /**
     * No transfer engine here, and no file content moves: each of this device's files pending send is marked sent
     * and logged as sent to each member of its space; a space it sent to with no file pending send left is completed
     * (SPACECOMPLETED) towards each member.
     */
    public void pushUpdates() {
        Set<String> sent = new LinkedHashSet<>();
        for (Map<String, String> file : core.getSpaceService().files(null)) {
            if (Byte.toString(IFile.FILE_STATUS_PENDING_SEND).equals(file.get(IFile.STATUS))
                && core.userId().equals(file.get(IUser.USERID)) && core.deviceId().equals(file.get(IUser.DEVICEID))) {
                String spaceId = file.get(ISpace.SPACEID);
                file.put(IFile.STATUS, Byte.toString(IFile.FILE_STATUS_SENT));
                core.getSpaceService().putFile(spaceId, file);
                for (Map<String, String> member : core.getSpaceService().getMembers(spaceId)) {
                    Map<String, String> log = new HashMap<>();
                    log.put(ISpace.SPACEID, spaceId);
                    log.put(IFile.FILEID, file.get(IFile.FILEID));
                    log.put(IFile.STATUS, Byte.toString(IFile.FILE_STATUS_SENT));
                    log.put(IUser.TOUSERID, member.get(IUser.USERID));
                    log.put(IUser.TODEVICEID, member.get(IUser.DEVICEID));
                    core.getFilesService().addXferLog(log);
                }
                sent.add(spaceId);
            }
        }
        core.getFilesService().refreshCounts();
        LogService.log("pushUpdates " + core.userId() + ": files sent in " + sent.size() + " spaces", Level.INFO);
        for (String spaceId : sent) {
            if (!core.getFilesService().hasNextPendingSend(spaceId, null, null)) {
                for (Map<String, String> member : core.getSpaceService().getMembers(spaceId)) {
                    Map<String, String> completed = new HashMap<>();
                    completed.put(ISpace.SPACEID, spaceId);
                    completed.put(IUser.USERID, member.get(IUser.USERID));
                    completed.put(IUser.DEVICEID, member.get(IUser.DEVICEID));
                    EventService.publish(IEvent.EVENT.SPACECOMPLETED, completed);
                }
            }
        }
    }
}
