/*
 * Handles a request to add a space. It reads the scalar space fields, the member, file and option
 * lists, the type, two boolean options and the creation time from the request XML. It passes them
 * all to DirectSpaceService.addSpace and puts the returned id into the response data. A reply is
 * always sent from the finally block, so a failed parse or add produces a reply without the id
 * rather than no reply.
 */
package com.eldanex.service.ext.space;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;
import com.eldanex.service.ext.util.TransferXmlUtil;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * @Concerns: ADD SPACE LOGIC
 */
public final class AddSpaceProtocol extends AProtocol
{
    public AddSpaceProtocol(final IService service)
    {
        super(service);
    }
    
    /**
     * @Concerns: CONSTRUCTOR - To be used to initiate new space add request
     */
    public AddSpaceProtocol(final String userId, final String deviceId,
        final IService service)
    {
        super(userId, deviceId, service);
    }
    
    /**
     * @Receives: space fields, members, files and options
     * @Calls: addSpace
     * @Responds: the new space id, always sent even on failure
     */
    protected final void handleRequest()
    {
        try
        {
            // Each scalar field is read as node text under /message/content/ followed by the
            // ISpace key name.
            final String parentSpaceId = request.getNodeText("/message/content/"
                + ISpace.PARENTSPACEID);
            final String spaceId = request.getNodeText("/message/content/"
                + ISpace.SPACEID);
            final String owner = request.getNodeText("/message/content/"
                + ISpace.OWNER);
            final String subject = request.getNodeText("/message/content/"
                + ISpace.SUBJECT);
            final String description = request.getNodeText("/message/content/"
                + ISpace.DESCRIPTION);
            final List<Map<String, String>> members = TransferXmlUtil.memberNodesToMaps(request.getNodes("/content/members/member"));
            final List<Map<String, String>> files = TransferXmlUtil.fileNodesToMaps(request.getNodes("/content/files/file"));
            final Map<String, String> options = TransferXmlUtil.nodeToMap(request.getNode("/content/options"));
            // Byte.parseByte throws NumberFormatException for a missing or non-numeric type, or
            // for a value outside -128 to 127. That skips addSpace, so the reply has no space id.
            final byte type = Byte.parseByte(request.getNodeText("/message/content/"
                + ISpace.TYPE));
            // Boolean.parseBoolean yields true only for "true" in any case; a missing node or any
            // other text gives false rather than an error.
            final boolean emailNewMessage = Boolean.parseBoolean(request.getNodeText("/message/content/"
                + ISpace.SPACE_OPTION_EMAILNEWMESSAGE));
            final boolean webPickupSkinny = Boolean.parseBoolean(request.getNodeText("/message/content/"
                + ISpace.SPACE_OPTION_WEBPICKUP_SKINNY));
            // The creation time must parse as a long; as with the type, a bad value ends the try
            // before addSpace is called.
            final long created = Long.parseLong(request.getNodeText("/message/content/"
                + ISpace.CREATED));
            final DirectSpaceService directSpaceService = new DirectSpaceService(service);
            // The id put into the reply is the one addSpace returns, which need not equal the
            // spaceId read from the request.
            final String newSpaceId = directSpaceService.addSpace(parentSpaceId, spaceId, owner,
                subject, description, members, files, options, type, created,
                emailNewMessage, webPickupSkinny);
            // response contents
            responseData.put(ISpace.SPACEID, newSpaceId);
        }
        catch (final Exception exception)
        {
            // This handler sets no error status; on failure the SPACEID entry is simply never put
            // into the response data.
            LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:"
                + getResponseTopic() + ", err:" + exception + ", err:"
                + exception.getMessage(), Level.SEVERE);
        }
        finally
        {
            try
            {
                // Runs after both success and failure; if sending itself fails, that is only
                // logged.
                sendResponse();
            }
            catch(final Exception e)
            {
                LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:"
                    + getResponseTopic() + ", err:" + e.getMessage(), Level.SEVERE);
            }
        }
    }
    
    /**
     * Empty: this class takes no action when a reply arrives.
     */
    protected final void handleResponse()
    {
    }
    
    /**
     * Request topic for add-space messages; the response topic below differs only in its suffix.
     */
    protected final String getRequestTopic()
    {
        return "3154.1";
    }
    
    protected final String getResponseTopic()
    {
        return "3154.2";
    }
}
