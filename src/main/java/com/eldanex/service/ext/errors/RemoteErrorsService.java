package com.eldanex.service.ext.errors;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.core.service.IService;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public final class RemoteErrorsService implements IErrorsService {

    private String userId;
    private String deviceId;
    private IService service;

    public RemoteErrorsService(String userId, String deviceId, IService service) {

        this.userId = userId;
        this.deviceId = deviceId;
        this.service = service;
    }

    @Override
    public final List<Map<String, String>> get(String lastKey, int max) {

        try {
            GetErrorsProtocol elr = new GetErrorsProtocol(userId, deviceId, service);
            return elr.fetchErrors(lastKey, max);
        } catch (Exception e) {
            LogService.log("Unable to get full error log for space, exception: " + e.getMessage(), Level.SEVERE);
        }

        return new LinkedList<>();
    }

    @Override
    public final void delete(String fromDeviceId, String toDeviceId, String spaceId, String file, String errCode) {
        try {
            DeleteErrorProtocol der = new DeleteErrorProtocol(userId, deviceId, service);
            der.setRequestData(IUser.FROMDEVICEID, fromDeviceId);
            der.setRequestData(IUser.TODEVICEID, toDeviceId);
            der.setRequestData(ISpace.SPACEID, spaceId);
            der.setRequestData(IFile.FILEID, file);
            der.setRequestData("CODE", errCode);
            der.sendRequest();

        } catch (Exception e) {
            LogService.log("Unable to delete error, exception: " + e.getMessage(), Level.WARNING);
        }
    }

    @Override
    public final Map<String, String> getStats() {

        try {
            GetErrorStatsProtocol ecp = new GetErrorStatsProtocol(userId, deviceId, service);
            return ecp.fetchStats();

        } catch (Exception e) {
            LogService.log("Unable to get stats, exception: " + e.getMessage(), Level.WARNING);
        }

        return new HashMap<>();
    }

}
