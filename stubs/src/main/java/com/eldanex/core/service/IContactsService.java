// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.core.service;

import java.util.List;
import java.util.Map;

/** Contacts of a device and their devices. */
public interface IContactsService {
    void addMyContact(String userId, String deviceId);

    void deleteContact(String userId);

    Map<String, String> getDevice(String userId, String deviceId);

    List<Map<String, String>> getDevices(boolean all);

    String getFullName(String userId);

    void pingAllContacts();

    void setOnlineStatus(String userId, String deviceId, boolean online);

    void updateContactInfo(String userId, String deviceId, Map<String, String> info, boolean notifyContacts);
}
