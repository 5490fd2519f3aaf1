// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.core.service;

import java.io.File;

/** Sizes and record counts of what a core stores. */
public class Persistence {
    private final Core core;

    Persistence(Core core) {
        this.core = core;
    }

    public Files getFilesService() {
        return core.getFilesService();
    }

    /**
     * Records of a kind: SPACES, RULES, MEMBERS, OPTIONS, FILES, XFERLOGS, ERRORS, COMPRESSION, CONTACTS,
     * PREFERENCES (ignoring case).
     */
    public int getRecordsCount(String recordKey) {
        String kind = recordKey == null ? "" : recordKey.toUpperCase();
        switch (kind) {
            case "SPACES":
            case "RULES":
            case "MEMBERS":
            case "OPTIONS":
            case "FILES":
                return core.getSpaceService().count(kind);
            case "XFERLOGS":
                return core.getFilesService().xferLogCount();
            case "ERRORS":
                return core.getErrorsService().count();
            case "COMPRESSION":
                return core.getCompressionSavingsService().count();
            case "CONTACTS":
                return ((Contacts) core.getContactsService()).count();
            case "PREFERENCES":
                return ((Preferences) core.getPreferencesService()).count();
            default:
                throw new IllegalArgumentException("unknown record kind: " + recordKey);
        }
    }

    /** Bytes in the data folder (database, logs, mails, ...). */
    public long getSize() {
        return size(core.getDataFolder());
    }

    private static long size(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long total = 0;
        for (File child : children) {
            total += size(child);
        }
        return total;
    }
}
