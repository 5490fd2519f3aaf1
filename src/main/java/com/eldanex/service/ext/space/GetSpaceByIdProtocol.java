/*
 * Deprecated lookup of one space by id. The handler gets the space map from
 * DirectSpaceService.getSpaceByID, wraps it in a one-element list and serializes it with
 * membersToXml, so the space travels as a single member element. getSpace reverses this by parsing
 * member nodes under /message/content/members/member and returning the first. Failures reply with
 * status 500.
 */
package com.eldanex.service.ext.space;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;
import com.eldanex.service.ext.util.TransferXmlUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * @Concerns: SPACE INFORMATION LOGIC
 */
@Deprecated
public final class GetSpaceByIdProtocol extends AProtocol
{
    /** @param service */
    public GetSpaceByIdProtocol(final IService service)
    {
        super(service);
    }
    
    /**
     * @Concerns: CONSTRUCTOR - To be used to initiate space information request
     * @param userId
     * @param deviceId
     * @param service
     */
    public GetSpaceByIdProtocol(final String userId,
            final String deviceId, final IService service)
    {
        super(userId, deviceId, service);
    }
    
    /**
     * @Request: String space id
     * @Calls getSpaceByID(spaceId)
     * @Responds: XML String with space information
     */
    protected final void handleRequest()
    {
        try
        {
            // Read straight from the request data map; a missing key passes null to getSpaceByID.
            final String spaceId = requestData.get(ISpace.SPACEID);
            final DirectSpaceService directSpaceService = new DirectSpaceService(service);
            final Map<String, String> space = directSpaceService.getSpaceByID(spaceId);
            final List<Map<String, String>> spaces = new LinkedList<Map<String, String>>();
            spaces.add(space);
            // The space is written with the member serializer, and getSpace reads it back with the
            // matching member parser; changing one side alone breaks the pair.
            sendResponse(TransferXmlUtil.membersToXml(spaces));
        }
        catch (final Exception exception)
        {
            LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:"
                + getResponseTopic() + ", err:" + exception.getMessage(), Level.SEVERE);
            setStatus("500", exception.getMessage());
            sendResponse();
        }
    }
    
    protected final void handleResponse()
    {
    }
    
    public final Map<String, String> getSpace()
    {
        final List<Map<String, String>> members = TransferXmlUtil.memberNodesToMaps(response.getNodes("/message/content/members/member"));
        // If the reply has no member node, such as after an error reply, get(0) throws
        // IndexOutOfBoundsException.
        return members.get(0);
    }
    
    /**
     * Topic pair for space-by-id messages.
     */
    protected final String getRequestTopic()
    {
        return "3152.1";
    }
    
    protected final String getResponseTopic()
    {
        return "3152.2";
    }
}
