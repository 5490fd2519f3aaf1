// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.core.service;

import java.io.File;

/** Download folders under the data folder of a core. */
public class Downloads {
    private final Core core;

    Downloads(Core core) {
        this.core = core;
    }

    /** data folder/downloads/owner/subject (created). */
    public File getDownloadSpaceFolder(String ownerId, String subject, String spaceId) {
        File folder = new File(new File(new File(core.getDataFolder(), "downloads"), ownerId), subject == null ? spaceId : subject);
        folder.mkdirs();
        return folder;
    }
}
