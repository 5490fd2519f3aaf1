/*
 * Implements the errors service by handing each operation to a request protocol object built from
 * the stored user id, device id and service. A new protocol is created on every call, so no
 * request state carries over between calls. Every exception is caught and logged, and callers get
 * an empty list or map, or simply a return from delete.
 */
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

    /**
     * Caller identity, set once in the constructor and passed unchanged into every protocol this
     * service creates.
     */
    private String userId;
    private String deviceId;
    private IService service;

    public RemoteErrorsService(String userId, String deviceId, IService service) {

        this.userId = userId;
        this.deviceId = deviceId;
        this.service = service;
    }

    @Override
    public final List<Map<String, String>> get(String spaceId, int offset) {

        try {
            GetErrorsProtocol protocol = new GetErrorsProtocol(userId, deviceId, service);
            return protocol.fetchErrors(spaceId, offset);
        } catch (Exception e) {
            LogService.log("Unable to get full error log for space, exception: " + e.getMessage(), Level.SEVERE);
        }

        // Reached only when the fetch threw, so callers can iterate the result without a null
        // check.
        return new LinkedList<>();
    }

    @Override
    public final void delete(String fromDeviceId, String toDeviceId, String spaceId, String fileId, String code) {
        try {
            DeleteErrorProtocol protocol = new DeleteErrorProtocol(userId, deviceId, service);
            // The fromDeviceId and toDeviceId parameters are separate from this service's own
            // deviceId, which goes into the protocol constructor.
            protocol.setRequestData(IUser.FROMDEVICEID, fromDeviceId);
            protocol.setRequestData(IUser.TODEVICEID, toDeviceId);
            protocol.setRequestData(ISpace.SPACEID, spaceId);
            protocol.setRequestData(IFile.FILEID, fileId);
            protocol.setRequestData("CODE", code);
            protocol.sendRequest();

        } catch (Exception e) {
            // The caller is not told whether the delete succeeded.
            LogService.log("Unable to delete error, exception: " + e.getMessage(), Level.WARNING);
        }
    }

    @Override
    public final Map<String, String> getStats() {

        try {
            GetErrorStatsProtocol protocol = new GetErrorStatsProtocol(userId, deviceId, service);
            return protocol.fetchStats();

        } catch (Exception e) {
            LogService.log("Unable to get stats, exception: " + e.getMessage(), Level.WARNING);
        }

        return new HashMap<>();
    }

}
