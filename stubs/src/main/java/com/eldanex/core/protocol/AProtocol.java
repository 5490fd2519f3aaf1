// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.core.protocol;

import com.eldanex.base.service.LogService;
import com.eldanex.base.util.ProtocolException;
import com.eldanex.base.xml.Node;
import com.eldanex.base.xml.XMLObject;
import com.eldanex.base.xml.XMLUtil;
import com.eldanex.core.service.Core;
import com.eldanex.core.service.IProtocol;
import com.eldanex.core.service.IService;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * A request/response exchange between two devices of this process.
 * Client: new X(targetUserId, targetDeviceId, service), setRequestData(..), sendRequest(); the reply fills
 * response/responseData and handleResponse() runs. Handler: new X(service).registerProtocols(); for each
 * request a fresh instance (made with its (IService) constructor) gets request/requestData and the sender
 * in userId/deviceId, runs handleRequest(), and answers with sendResponse().
 * A message is &lt;message&gt;&lt;header&gt;..&lt;/header&gt;&lt;content&gt;..&lt;/content&gt;&lt;/message&gt;;
 * the leaf elements of content are also the requestData/responseData maps.
 */
public abstract class AProtocol implements IProtocol {
    protected IService service;
    protected String userId;
    protected String deviceId;
    protected String topic;
    protected Map<String, String> requestData = new HashMap<>();
    protected Map<String, String> responseData = new HashMap<>();
    protected XMLObject request;
    protected XMLObject response;
    private AProtocol requester;

    protected AProtocol(IService service) {
        this.service = service;
    }

    protected AProtocol(String userId, String deviceId, IService service) {
        this.userId = userId;
        this.deviceId = deviceId;
        this.service = service;
    }

    protected abstract void handleRequest();

    protected abstract void handleResponse();

    protected abstract String getRequestTopic();

    protected abstract String getResponseTopic();

    public void registerProtocols() {
        service.getMessageService().setProtocolHandler(getRequestTopic(), this);
    }

    /** Sends requestData and waits for the reply. */
    public void sendRequest() throws ProtocolException {
        sendRequest(null);
    }

    /** Sends the XML as content (requestData when null) and waits for the reply. */
    public void sendRequest(String xmlContent) throws ProtocolException {
        Core target = target();
        AProtocol handler = handler(target);
        deliver(target, handler, xmlContent);
        if (response == null) {
            throw new ProtocolException(userId, deviceId, getRequestTopic(), "no response", null);
        }
    }

    /** Sends requestData; the peer handles it on another thread. */
    public void sendRequestNonBlocking() throws ProtocolException {
        Core target = target();
        AProtocol handler = handler(target);
        Thread thread = new Thread(() -> {
            try {
                deliver(target, handler, null);
            } catch (ProtocolException | RuntimeException e) {
                LogService.log("request " + getRequestTopic() + " to " + userId + "#" + deviceId + " failed: " + e.getMessage(),
                    Level.SEVERE);
            }
        }, "request-" + getRequestTopic());
        thread.setDaemon(true);
        thread.start();
    }

    public void setRequestData(String key, String value) {
        if (value == null) {
            requestData.remove(key);
        } else {
            requestData.put(key, value);
        }
    }

    protected String getRequestData(String key) {
        return requestData.get(key);
    }

    public Map<String, String> getRequestData() {
        return requestData;
    }

    public Map<String, String> getResponseData() {
        return responseData;
    }

    public String getResponseData(String key) {
        return responseData.get(key);
    }

    protected void setResponseData(String key, String value) {
        if (value == null) {
            responseData.remove(key);
        } else {
            responseData.put(key, value);
        }
    }

    /** Puts a status code and message into responseData (STATUS_CODE, STATUS_MESSAGE). */
    protected void setStatus(String code, String message) {
        setResponseData("STATUS_CODE", code);
        setResponseData("STATUS_MESSAGE", message);
    }

    /** Answers the request with responseData. */
    protected void sendResponse() {
        sendResponse(null);
    }

    /** Answers the request with the XML as content (responseData when null). */
    protected void sendResponse(String xmlContent) {
        if (requester == null) {
            LogService.log("response " + getResponseTopic() + " not sent: no request is being handled", Level.WARNING);
            return;
        }
        String xml = message(getResponseTopic(), service, userId, deviceId, xmlContent != null ? xmlContent : tags(responseData));
        requester.response = new XMLObject(xml);
        requester.responseData.clear();
        requester.responseData.putAll(contentOf(requester.response));
        requester.handleResponse();
    }

    private Core target() throws ProtocolException {
        Core target = Core.find(userId, deviceId);
        if (target == null) {
            throw new ProtocolException(userId, deviceId, getRequestTopic(), "unknown device", null);
        }
        return target;
    }

    /** A fresh handler for one request, made like the registered one with the target core. */
    private AProtocol handler(Core target) throws ProtocolException {
        IProtocol registered = target.getMessageService().getProtocolHandler(getRequestTopic());
        if (!(registered instanceof AProtocol)) {
            throw new ProtocolException(userId, deviceId, getRequestTopic(), "no handler for topic", null);
        }
        try {
            return ((AProtocol) registered).getClass().getConstructor(IService.class).newInstance(target);
        } catch (ReflectiveOperationException e) {
            throw new ProtocolException(userId, deviceId, getRequestTopic(), "cannot make handler " + registered.getClass(), e);
        }
    }

    private void deliver(Core target, AProtocol handler, String xmlContent) throws ProtocolException {
        String xml = message(getRequestTopic(), service, userId, deviceId, xmlContent != null ? xmlContent : tags(requestData));
        response = null;
        responseData.clear();
        try {
            handler.request = new XMLObject(xml);
        } catch (IllegalArgumentException e) {
            throw new ProtocolException(userId, deviceId, getRequestTopic(), "bad request content: " + e.getMessage(), e);
        }
        handler.requestData.putAll(contentOf(handler.request));
        handler.userId = service.getUserService().getSelfID();
        handler.deviceId = service.getNetworkService().getSelfDeviceID();
        handler.topic = getRequestTopic();
        handler.requester = this;
        try {
            Core.runAs(target, handler::handleRequest);
        } catch (RuntimeException e) {
            throw new ProtocolException(userId, deviceId, getRequestTopic(), "handler failed: " + e, e);
        }
    }

    private static String message(String topic, IService from, String toUser, String toDevice, String content) {
        return "<message><header>" + XMLUtil.xmlTag("topic", topic)
            + XMLUtil.xmlTag("fromUserId", from.getUserService().getSelfID())
            + XMLUtil.xmlTag("fromDeviceId", from.getNetworkService().getSelfDeviceID())
            + XMLUtil.xmlTag("toUserId", toUser) + XMLUtil.xmlTag("toDeviceId", toDevice)
            + "</header><content>" + content.replaceFirst("^\\s*<\\?xml[^>]*\\?>", "") + "</content></message>";
    }

    private static String tags(Map<String, String> data) {
        StringBuilder xml = new StringBuilder();
        for (Map.Entry<String, String> e : data.entrySet()) {
            if (e.getValue() != null) {
                xml.append(XMLUtil.xmlTag(e.getKey(), e.getValue()));
            }
        }
        return xml.toString();
    }

    private static Map<String, String> contentOf(XMLObject message) {
        Node content = message.getNode("/content");
        return content == null ? new HashMap<>() : content.getProperties();
    }
}
