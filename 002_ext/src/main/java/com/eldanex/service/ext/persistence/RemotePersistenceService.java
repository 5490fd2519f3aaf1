package com.eldanex.service.ext.persistence;

import com.eldanex.base.service.LogService;
import com.eldanex.core.service.IService;
import com.eldanex.service.ext.service.IMessage;

import java.util.logging.Level;

public final class RemotePersistenceService implements IPersistenceService {
    
    private IService service;
    private String peerName;
    private String peerId;
    
    public RemotePersistenceService(String peerName, String peerId, IService service) {
        this.peerName = peerName;
        this.peerId   = peerId;
        this.service  = service;
    }

    @Override
    public long getSize() {
        try {
            PersistenceLoadProtocol protocol = new PersistenceLoadProtocol(peerName, peerId, service);
            protocol.sendRequest();
            return Long.parseLong(protocol.getResponseData(IMessage.COUNT));
        } catch (Exception e) {
            LogService.log("Unable to get size, error: " + e.getMessage(), Level.SEVERE);
            return 0;
        }
    }

    @Override
    public int getRecordsCount(String type) {
        try {
            PersistenceSaveProtocol protocol = new PersistenceSaveProtocol(peerName, peerId, service);
            protocol.setRequestData(IMessage.CONTENT, type);
            protocol.sendRequest();
            return Integer.parseInt(protocol.getResponseData(IMessage.COUNT));
        } catch (Exception e) {
            LogService.log("Unable to get records count, error: " + e.getMessage(), Level.SEVERE);
            return 0;
        }
    }
}
