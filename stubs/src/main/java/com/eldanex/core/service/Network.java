// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.core.service;

import com.eldanex.base.service.INetwork;

import java.net.InetAddress;
import java.net.UnknownHostException;

/** The network side of a core. */
public class Network {
    private final Core core;

    Network(Core core) {
        this.core = core;
    }

    public String getSelfDeviceID() {
        return core.deviceId();
    }

    /** The address of this host (no outside lookup is made). */
    public String getSelfExternalIP() throws UnknownHostException {
        return InetAddress.getLocalHost().getHostAddress();
    }

    /** The preference INetwork.HTTPPORT, 0 when not set. */
    public int getSelfHttpPort() {
        return Integer.parseInt(core.getPreferencesService().getPref(INetwork.HTTPPORT, "0"));
    }
}
