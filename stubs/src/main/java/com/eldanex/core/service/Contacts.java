// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.core.service;

import com.eldanex.base.service.INetwork;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/** Contact devices in memory; a device is online when its record in the devices folder answers. */
public class Contacts implements IContactsService {
    private final Map<String, Map<String, String>> devices = new LinkedHashMap<>();

    private static String key(String userId, String deviceId) {
        return userId + "#" + deviceId;
    }

    @Override
    public synchronized void addMyContact(String userId, String deviceId) {
        Map<String, String> device = devices.computeIfAbsent(key(userId, deviceId), k -> new HashMap<>());
        device.put(IUser.USERID, userId);
        device.put(IUser.DEVICEID, deviceId);
        device.put(INetwork.ISONLINE, Boolean.toString(Core.isOnline(userId, deviceId)));
    }

    @Override
    public synchronized void deleteContact(String userId) {
        devices.values().removeIf(d -> userId.equals(d.get(IUser.USERID)));
    }

    /** A copy of the device, empty when it is not a contact. */
    @Override
    public synchronized Map<String, String> getDevice(String userId, String deviceId) {
        Map<String, String> device = devices.get(key(userId, deviceId));
        return device == null ? new HashMap<>() : new HashMap<>(device);
    }

    /** All contact devices, or only the online ones. */
    @Override
    public synchronized List<Map<String, String>> getDevices(boolean all) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> device : devices.values()) {
            if (all || Boolean.parseBoolean(device.get(INetwork.ISONLINE))) {
                list.add(new HashMap<>(device));
            }
        }
        return list;
    }

    /** The FULLNAME stored for the user (see updateContactInfo), or null. */
    @Override
    public synchronized String getFullName(String userId) {
        for (Map<String, String> device : devices.values()) {
            if (userId.equals(device.get(IUser.USERID)) && device.get("FULLNAME") != null) {
                return device.get("FULLNAME");
            }
        }
        return null;
    }

    @Override
    public synchronized void pingAllContacts() {
        for (Map<String, String> device : devices.values()) {
            boolean online = Core.isOnline(device.get(IUser.USERID), device.get(IUser.DEVICEID));
            device.put(INetwork.ISONLINE, Boolean.toString(online));
        }
    }

    @Override
    public synchronized void setOnlineStatus(String userId, String deviceId, boolean online) {
        Map<String, String> device = devices.get(key(userId, deviceId));
        if (device != null) {
            device.put(INetwork.ISONLINE, Boolean.toString(online));
        }
    }

    @Override
    public synchronized void updateContactInfo(String userId, String deviceId, Map<String, String> info,
        boolean notifyContacts) {
        Map<String, String> device = devices.computeIfAbsent(key(userId, deviceId), k -> new HashMap<>());
        device.putAll(info);
        device.put(IUser.USERID, userId);
        device.put(IUser.DEVICEID, deviceId);
        if (notifyContacts) {
            LogService.log("contact " + userId + "#" + deviceId + " updated; no server to notify contacts", Level.INFO);
        }
    }

    synchronized int count() {
        return devices.size();
    }
}
