package com.eldanex.service.ext.network;

import com.eldanex.core.service.IService;

import java.util.Map;

/**
 * implementation for locally runner INetworkService instance
 */
public final class NetworkServiceLocal implements INetworkService {

    private IService service;

    /**
     * Both methods answer from this node only. Details come from the user service's self info, and
     * ping never contacts a peer or throws.
     */
    public NetworkServiceLocal(IService service) {
        this.service = service;
    }

    /* (non-Javadoc)
     * @see com.eldanex.service.ext.network.INetworkService#getNetworkDetails()
     */
    @Override
    public Map<String, String> getNetworkDetails() {

        //request for user service to return the local system details
        return service.getUserService().getSelfInfo();
    }

    /* (non-Javadoc)
     * @see com.eldanex.service.ext.network.INetworkService#ping()
     */
    @Override
    public boolean ping() {
        //local service is always online
        return true;
    }
}
