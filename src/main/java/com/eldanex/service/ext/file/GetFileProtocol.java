/*
 * Fetches the details of one file by space id and file id, over topics "3057.1" and "3057.2". A
 * caller uses getFile or getFile2 on an instance; both put the two ids into this instance's
 * request data, send, and return this instance's response data. handleRequest reads the ids back
 * and asks FileServiceImpl.getFile for a map. It copies that map into the reply.
 */
package com.eldanex.service.ext.file;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.base.util.ProtocolException;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public final class GetFileProtocol extends AProtocol {

    public GetFileProtocol(IService service) {
        super(service);
    }

    public GetFileProtocol(String userId, String deviceId, IService service) {
        super(userId, deviceId, service);
    }

    /**
     * @see AProtocol#getRequestTopic()
     */
    @Override
    protected String getRequestTopic() {
        return "3057.1";
    }

    /**
     * @see AProtocol#getResponseTopic()
     */
    @Override
    protected String getResponseTopic() {
        return "3057.2";
    }

    /**
     * @see AProtocol#handleRequest()
     */
    @Override
    protected void handleRequest() {
        // No status key is set here. On failure the error is only logged, and the reply goes out
        // without the service's entries.
        try {
            String spaceId = getRequestData(ISpace.SPACEID);
            String fileId = getRequestData(IFile.FILEID);
            FileServiceImpl fileService = new FileServiceImpl(this.service);
            Map<String, String> map = fileService.getFile(spaceId, fileId);
            this.responseData.putAll(map);
        } catch (Exception e) {
            LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:"
                    + e.getMessage(), Level.SEVERE);
        } finally {
            // The reply is always sent, and a failure to send is swallowed.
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

    /**
     * A ProtocolException is rethrown to the caller. Any other exception is logged with its stack
     * trace, and a new empty map is returned instead of responseData.
     */
    public final Map<String, String> getFile2(String spaceId, String fileId) throws ProtocolException {
        try {
            setRequestData(ISpace.SPACEID, spaceId);
            setRequestData(IFile.FILEID, fileId);
            sendRequest();
            // This is the live response map of this instance, not a copy.
            return responseData;
        } catch (ProtocolException e) {
            throw e;
        } catch (Exception e) {
            LogService.log("Failed to get file, error: " + e.getMessage(), Level.SEVERE);
            e.printStackTrace();
            return new HashMap<>();
        }
    }

    /**
     * Same request as getFile2, except that other exceptions are logged without a stack trace.
     * Control then falls through to the empty map after the catch blocks.
     */
    public final Map<String, String> getFile(String spaceId, String fileId) throws ProtocolException
    {
        try
        {
            this.setRequestData(ISpace.SPACEID, spaceId);
            this.setRequestData(IFile.FILEID, fileId);
            
            this.sendRequest();
            
            return this.responseData;
        }
        catch (ProtocolException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            LogService.log("Failed to get file, error: " + ex.getMessage(), Level.SEVERE);
        }
        
        return new HashMap<String, String>();
    }

}
