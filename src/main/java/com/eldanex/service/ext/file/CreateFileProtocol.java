/*
 * Handles a file-creation exchange over request topic "3202.1" and response topic "3202.2". A
 * caller uses createFile, which builds a second protocol instance carrying this one's user id,
 * device id and service. It fills that instance's request data with the uri, file name and file
 * content, sends it, and returns that instance's response data. On the receiving side
 * handleRequest reads the same three keys and passes them to FileServiceImpl.createFile. It then
 * replies with a status flag and the entries of the map the service returned.
 */
package com.eldanex.service.ext.file;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.base.util.ProtocolException;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.Map;
import java.util.logging.Level;

public final class CreateFileProtocol extends AProtocol {

    public CreateFileProtocol(IService service) {
        super(service);
    }

    public CreateFileProtocol(String userId, String deviceId, IService service) {
        super(userId, deviceId, service);
    }

    /**
     * @see AProtocol#getRequestTopic()
     */
    @Override
    protected String getRequestTopic() {
        return "3202.1";
    }

    /**
     * @see AProtocol#getResponseTopic()
     */
    @Override
    protected String getResponseTopic() {
        return "3202.2";
    }

    /**
     * @see AProtocol#handleRequest()
     */
    @Override
    protected void handleRequest() {
        // The status is set to true only after createFile returns. Any Throwable, including errors
        // as well as exceptions, leads to a false status and no service entries in the reply.
        try {
            String uri = getRequestData(IFile.URI);
            String fileName = getRequestData(IFile.FILENAME);
            String file = getRequestData(IFile.FILE);
            FileServiceImpl impl = new FileServiceImpl(this.service);
            Map<String, String> map = impl.createFile(uri, fileName, file);
            setResponseData(ISpace.STATUS, Boolean.TRUE.toString());
            this.responseData.putAll(map);
        } catch (Throwable th) {
            LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:"
                    + th.getMessage(), Level.SEVERE);
            setResponseData(ISpace.STATUS, Boolean.FALSE.toString());
        } finally {
            // The reply is sent on success and on failure alike. A failure to send is swallowed,
            // so handleRequest never throws.
            try {
                sendResponse();
            } catch (Exception e) {
                // nothing more to do if the response cannot be sent
            }
        }
    }

    /**
     * @see AProtocol#handleResponse()
     */
    @Override
    protected void handleResponse() {
        // No-op
    }

    public final Map<String, String> createFile(String uri, String fileName, String file) throws ProtocolException {
        // Using a fresh instance leaves this object's own request and response data untouched by
        // the call.
        CreateFileProtocol protocol = new CreateFileProtocol(this.userId, this.deviceId, this.service);
        protocol.setRequestData(IFile.URI, uri);
        protocol.setRequestData(IFile.FILENAME, fileName);
        protocol.setRequestData(IFile.FILE, file);
        protocol.sendRequest();
        // Returns the new instance's response data map itself, as it stands after sendRequest, not
        // a copy.
        return protocol.responseData;
    }

}
