// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.core.protocol;

import com.eldanex.core.service.IService;

/** Asks a device for its details; the device answers from getUserService().getSelfInfo(). */
public class NetworkGetDetailProtocol extends AProtocol {

    public NetworkGetDetailProtocol(IService service) {
        super(service);
    }

    public NetworkGetDetailProtocol(String userId, String deviceId, IService service) {
        super(userId, deviceId, service);
    }

    @Override
    protected void handleRequest() {
        responseData.putAll(service.getUserService().getSelfInfo());
        sendResponse();
    }

    @Override
    protected void handleResponse() {
    }

    @Override
    protected String getRequestTopic() {
        return "3300.1";
    }

    @Override
    protected String getResponseTopic() {
        return "3300.2";
    }
}
