// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.core.service;

import com.eldanex.base.service.IErrors;
import com.eldanex.base.service.IFile;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.base.util.IPagedResult;
import com.eldanex.base.util.PagedResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Transfer errors of a core in memory: maps with SPACEID, FILEID, FROMUSERID, FROMDEVICEID, TODEVICEID,
 * CREATED (millis) and any other keys (see addError). The ERRORS_* preferences follow what is stored.
 */
public class Errors {
    private static final long PAGE_SIZE = 10;
    private final Core core;
    private final List<Map<String, String>> errors = new ArrayList<>();

    Errors(Core core) {
        this.core = core;
    }

    /** Stores an error (CREATED defaults to now). The transfer engine calls this; tests may too. */
    public synchronized void addError(Map<String, String> error) {
        Map<String, String> copy = new HashMap<>(error);
        copy.putIfAbsent(IUser.CREATED, Long.toString(System.currentTimeMillis()));
        errors.add(copy);
        refreshStats();
    }

    public synchronized IPagedResult getAll(String orderByKey, boolean descending) {
        return new PagedResult(Files.sort(copies(null, null), orderByKey, descending), PAGE_SIZE);
    }

    public synchronized IPagedResult get(String key, String value) {
        return new PagedResult(copies(key, value), PAGE_SIZE);
    }

    /** Removes the errors whose space, file, from device and to device equal the arguments. */
    public synchronized void delete(String spaceId, String fileId, String fromDeviceId, String toDeviceId) {
        errors.removeIf(e -> Objects.equals(spaceId, e.get(ISpace.SPACEID)) && Objects.equals(fileId, e.get(IFile.FILEID))
            && Objects.equals(fromDeviceId, e.get(IUser.FROMDEVICEID)) && Objects.equals(toDeviceId, e.get(IUser.TODEVICEID)));
        refreshStats();
    }

    synchronized int count() {
        return errors.size();
    }

    private List<Map<String, String>> copies(String key, String value) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> error : errors) {
            if (key == null || Objects.equals(value, error.get(key))) {
                list.add(new HashMap<>(error));
            }
        }
        return list;
    }

    private void refreshStats() {
        long now = System.currentTimeMillis();
        int day = 0;
        int week = 0;
        for (Map<String, String> error : errors) {
            long age = now - Long.parseLong(error.get(IUser.CREATED));
            day += age <= 24L * 3600 * 1000 ? 1 : 0;
            week += age <= 7L * 24 * 3600 * 1000 ? 1 : 0;
        }
        IPreferencesService prefs = core.getPreferencesService();
        prefs.setPref(IErrors.PROPS.ERRORS_LAST24HOURS.name(), Integer.toString(day));
        prefs.setPref(IErrors.PROPS.ERRORS_LAST7DAYS.name(), Integer.toString(week));
        prefs.setPref(IErrors.PROPS.ERRORS_TOTAL.name(), Integer.toString(errors.size()));
    }
}
