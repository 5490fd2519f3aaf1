package com.eldanex.service.ext.network;

import com.eldanex.base.service.LogService;
import com.eldanex.base.util.ProtocolException;
import com.eldanex.core.protocol.NetworkGetDetailProtocol;
import com.eldanex.core.service.IService;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * an implementation of INetworkService for a connected remote system
 */
public final class RemoteNetworkService implements INetworkService {

    private String userId;

    private String deviceId;

    private IService service;

    public RemoteNetworkService(String userId, String deviceId,
            IService service) {
        this.userId = userId;
        this.deviceId = deviceId;
        this.service = service;
    }

    /* (non-Javadoc)
     * @see com.eldanex.service.ext.network.INetworkService#getNetworkDetails()
     */
    @Override
    public Map<String, String> getNetworkDetails() {

        try {
            //send a request to get the network details from peer
            NetworkGetDetailProtocol protocol =
                    new NetworkGetDetailProtocol(userId, deviceId, service);
            protocol.sendRequest();

            return protocol.getResponseData();
        } catch (Exception e) {
            LogService.log("Unable to get network details for:" + userId + "#" + deviceId + ", error: " + e.getMessage(),
                    Level.WARNING);
            return new HashMap<>();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.eldanex.service.ext.network.INetworkService#ping()
     */
    @Override
    public boolean ping() throws ProtocolException {
        try {
            //send a request to get the network details from peer
            NetworkGetDetailProtocol protocol =
                    new NetworkGetDetailProtocol(userId, deviceId, service);
            protocol.sendRequest();

            if (protocol.getResponseData().isEmpty()) {
                //failure response (blank response on error)
                throw new Exception();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
