/*
 * Gives local network details by passing on the user service's self info, and always reports
 * itself as reachable.
 */
package com.eldanex.service.ext.network;

import com.eldanex.core.service.IService;

import java.util.Map;

public final class LocalNetworkService implements INetworkService {

    private IService service;

    public LocalNetworkService(IService service) {
        this.service = service;
    }

    @Override
    public Map<String, String> getNetworkDetails() {
        return service.getUserService().getSelfInfo();
    }

    @Override
    public boolean ping() {
        return true;
    }

}
