// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.core.service;

/** Preferences of a device. */
public interface IPreferencesService {
    String getPref(String key, String defaultValue);

    boolean getBooleanPref(String key, boolean defaultValue);

    void setPref(String key, String value);
}
