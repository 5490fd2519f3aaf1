package com.eldanex.service.ext.network;

import com.eldanex.base.service.LogService;
import com.eldanex.base.util.ProtocolException;
import com.eldanex.core.service.IService;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public final class RemoteNetworkService implements INetworkService {

    private String peerName;
    private String peerId;
    private IService service;

    public RemoteNetworkService(String peerName, String peerId, IService service) {
        this.peerId = peerId;
        this.peerName = peerName;
        this.service = service;
    }

    @Override
    public Map<String, String> getNetworkDetails() {
        try {
            NetworkInfoProtocol protocol = new NetworkInfoProtocol(peerName, peerId, service);
            protocol.sendRequest();
            return protocol.getResponseData();
        } catch (Exception e) {
            LogService.log("Unable to get network details for:" + peerName + "#" + peerId
                    + ", error: " + e.getMessage(), Level.WARNING);
            return new HashMap<>();
        }
    }
    
    @Override
    public boolean ping() throws ProtocolException {
        boolean pingSuccessful = true;
        try {
            NetworkInfoProtocol protocol = new NetworkInfoProtocol(peerName, peerId, service);
            protocol.sendRequest();
            if (protocol.getResponseData().isEmpty()) {
                throw new Exception();
            }
        } catch (Exception e) {
            pingSuccessful = false;
        }
        return pingSuccessful;
    }
}
