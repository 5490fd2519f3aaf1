package com.eldanex.service.ext.persistence;

import com.eldanex.base.service.LogService;
import com.eldanex.core.service.IService;

import java.util.logging.Level;

public final class LocalPersistenceService implements IPersistenceService {
    
    private IService service;
    
    public LocalPersistenceService(IService service) {
        this.service  = service;
    }

    @Override
    public long getSize() {
        try {
            return service.getPersistenceService().getSize();
        } catch (Exception e) {
            LogService.log("Could not get size, error: " + e.getMessage(), Level.SEVERE);
            return 0;
        }
    }

    @Override
    public int getRecordsCount(String type) {
        try {
            return service.getPersistenceService().getRecordsCount(type);
        } catch (Exception e) {
            LogService.log("Could not get Records Count, error: " + e.getMessage(), Level.SEVERE);
            return 0;
        }
    }
}
