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

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * A request/response exchange between two devices, in this process or another, over loopback HTTP.
 * Client: new X(targetUserId, targetDeviceId, service), setRequestData(..), sendRequest(); the reply fills
 * response/responseData and handleResponse() runs. Handler: new X(service).registerProtocols(); for each
 * request a fresh instance (made with its (IService) constructor) gets request/requestData and the sender
 * in userId/deviceId, runs handleRequest(), and answers with sendResponse(); an answer whose setStatus(..) code is
 * not 2xx is a ProtocolException to the requester.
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
    private String answer;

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
        deliver(port(), xmlContent);
        if (response == null) {
            throw new ProtocolException(userId, deviceId, getRequestTopic(), "no response", null);
        }
    }

    /** Sends requestData; the peer handles it on another thread. */
    public void sendRequestNonBlocking() throws ProtocolException {
        int port = port();
        Thread thread = new Thread(() -> {
            try {
                deliver(port, null);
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
        if (request == null) {
            LogService.log("response " + getResponseTopic() + " not sent: no request is being handled", Level.WARNING);
            return;
        }
        answer = message(getResponseTopic(), service, userId, deviceId, xmlContent != null ? xmlContent : tags(responseData));
    }

    /**
     * Handles a message that came to the core: a fresh handler for its topic, made like the registered one with
     * that core, runs it as that core. Answers the XML of its response, "" when it gave none.
     */
    public static String receive(Core core, String xml) throws ProtocolException {
        XMLObject request;
        try {
            request = new XMLObject(xml);
        } catch (IllegalArgumentException e) {
            throw new ProtocolException(null, null, null, "bad request content: " + e.getMessage(), e);
        }
        String topic = request.getNodeText("/header/topic");
        String fromUser = request.getNodeText("/header/fromUserId");
        String fromDevice = request.getNodeText("/header/fromDeviceId");
        IProtocol registered = core.getMessageService().getProtocolHandler(topic);
        if (!(registered instanceof AProtocol)) {
            throw new ProtocolException(fromUser, fromDevice, topic, "no handler for topic", null);
        }
        AProtocol handler;
        try {
            handler = ((AProtocol) registered).getClass().getConstructor(IService.class).newInstance(core);
        } catch (ReflectiveOperationException e) {
            throw new ProtocolException(fromUser, fromDevice, topic, "cannot make handler " + registered.getClass(), e);
        }
        handler.request = request;
        handler.requestData.putAll(contentOf(request));
        handler.userId = fromUser;
        handler.deviceId = fromDevice;
        handler.topic = topic;
        try {
            Core.runAs(core, handler::handleRequest);
        } catch (RuntimeException e) {
            throw new ProtocolException(fromUser, fromDevice, topic, "handler failed: " + e, e);
        }
        return handler.answer == null ? "" : handler.answer;
    }

    /** The loopback port of the target device, from the devices folder. */
    private int port() throws ProtocolException {
        int port = Core.port(userId, deviceId);
        if (port < 0) {
            throw new ProtocolException(userId, deviceId, getRequestTopic(), "unknown device", null);
        }
        return port;
    }

    /**
     * Posts the message to the target's port; its answer fills response and responseData, then handleResponse runs
     * (a status code that is not 2xx is thrown instead).
     */
    private void deliver(int port, String xmlContent) throws ProtocolException {
        String xml = message(getRequestTopic(), service, userId, deviceId, xmlContent != null ? xmlContent : tags(requestData));
        response = null;
        responseData.clear();
        String reply;
        try {
            URL url = new URL("http", InetAddress.getLoopbackAddress().getHostAddress(), port, "/");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(xml.getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                InputStream error = connection.getErrorStream();
                String text = error == null ? "" : new String(error.readAllBytes(), StandardCharsets.UTF_8);
                throw new ProtocolException(userId, deviceId, getRequestTopic(), text, null);
            }
            try (InputStream in = connection.getInputStream()) {
                reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new ProtocolException(userId, deviceId, getRequestTopic(), "device not reached: " + e, e);
        }
        if (!reply.isEmpty()) {
            try {
                response = new XMLObject(reply);
            } catch (IllegalArgumentException e) {
                throw new ProtocolException(userId, deviceId, getRequestTopic(), "bad response content: " + e.getMessage(), e);
            }
            responseData.putAll(contentOf(response));
            String status = responseData.get("STATUS_CODE");
            if (status != null && !status.startsWith("2")) {
                throw new ProtocolException(userId, deviceId, getRequestTopic(), "status " + status + ": " + responseData.get("STATUS_MESSAGE"), null);
            }
            handleResponse();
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
