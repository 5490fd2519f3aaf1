// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.core.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Preferences in memory. */
public class Preferences implements IPreferencesService {
    private final Map<String, String> values = new ConcurrentHashMap<>();

    @Override
    public String getPref(String key, String defaultValue) {
        return values.getOrDefault(key, defaultValue);
    }

    @Override
    public boolean getBooleanPref(String key, boolean defaultValue) {
        String value = values.get(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    @Override
    public void setPref(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    int count() {
        return values.size();
    }
}
