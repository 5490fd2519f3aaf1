// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.base.service;

import java.util.Map;

/** Licence check: no licence key exists in this stand-in, so every licence is refused. */
public class LicenseService {

    public static boolean isLicenseValid(Map<String, String> license) {
        LogService.log("licence refused: no licence key is available", java.util.logging.Level.INFO);
        return false;
    }
}
