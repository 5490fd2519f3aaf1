/*
 * Handles a request to delete a space. It takes the space id from the request data map and calls
 * DirectSpaceService.deleteSpace with it. A reply is always sent from the finally block, whether
 * or not the delete succeeded.
 */
package com.eldanex.service.ext.space;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.logging.Level;

/**
 * @Concerns: REMOVE SPACE LOGIC
 */
public final class DeleteSpaceProtocol extends AProtocol
{
    public DeleteSpaceProtocol(final IService service)
    {
        super(service);
    }
    
    /**
     * @Concerns: CONSTRUCTOR - To be used to initiate space removal request
     */
    public DeleteSpaceProtocol(final String userId, final String deviceId,
        final IService service)
    {
        super(userId, deviceId, service);
    }
    
    /**
     * @Request: String space id
     * @Calls deleteSpace(spaceId)
     * @Response: empty, always sent even on failure
     */
    protected final void handleRequest()
    {
        try
        {
            // Map lookup: a request without the SPACEID key passes null on to deleteSpace.
            final String spaceId = requestData.get(ISpace.SPACEID);
            final DirectSpaceService directSpaceService = new DirectSpaceService(service);
            directSpaceService.deleteSpace(spaceId);
        }
        catch (final Exception exception)
        {
            // Only the message is logged and no error status is set, so a failed delete produces
            // the same empty reply as a successful one.
            LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:"
                + getResponseTopic() + ", err:" + exception.getMessage(), Level.SEVERE);
        }
        finally
        {
            try
            {
                sendResponse();
            }
            catch(final Exception e)
            {
                LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:"
                    + getResponseTopic() + ", err:" + e.getMessage(), Level.SEVERE);
            }
        }
    }
    
    protected final void handleResponse()
    {
    }
    
    /**
     * Topic pair for delete-space messages, differing only in the suffix.
     */
    protected final String getRequestTopic()
    {
        return "3157.1";
    }
    
    protected final String getResponseTopic()
    {
        return "3157.2";
    }
}
