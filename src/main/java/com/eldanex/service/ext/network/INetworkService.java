package com.eldanex.service.ext.network;

import com.eldanex.base.util.ProtocolException;

import java.util.Map;

/**
 * defines methods to get details of current system network
 */
public interface INetworkService {

    /**
     * returns the details of network on current system
     * @return map of network details
     */
    Map<String, String> getNetworkDetails();

    /**
     * pings this network service instance
     * @return true if service is reachable else false
     * @throws ProtocolException if network connection dropped during ping process
     */
    boolean ping() throws ProtocolException;
}
