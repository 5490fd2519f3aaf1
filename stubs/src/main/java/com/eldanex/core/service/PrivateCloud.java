// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.core.service;

/** Private cloud role of a core: the preference PRIVATE_CLOUD_MODE, "client", "server" or unset. */
public class PrivateCloud {
    public static final String MODE = "PRIVATE_CLOUD_MODE";
    private final Core core;

    PrivateCloud(Core core) {
        this.core = core;
    }

    public boolean isClient() {
        return "client".equalsIgnoreCase(core.getPreferencesService().getPref(MODE, ""));
    }

    public boolean isServer() {
        return "server".equalsIgnoreCase(core.getPreferencesService().getPref(MODE, ""));
    }
}
