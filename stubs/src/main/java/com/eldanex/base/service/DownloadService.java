// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.base.service;

import com.eldanex.core.service.Core;

import java.io.File;

/**
 * Folders of the data folder. The data folder is the one of the core handling the current request,
 * otherwise the one of the first running core (see Core.currentDataFolder).
 */
public class DownloadService {

    public static File getDataDir() {
        File dir = Core.currentDataFolder();
        dir.mkdirs();
        return dir;
    }

    public static File getConfDir() {
        File dir = new File(getDataDir(), "conf");
        dir.mkdirs();
        return dir;
    }

    /** The zip of a space (not created here). */
    public static File getZipFile(String spaceId, String subject) {
        File dir = new File(getDataDir(), "zips");
        dir.mkdirs();
        return new File(dir, spaceId + ".zip");
    }
}
