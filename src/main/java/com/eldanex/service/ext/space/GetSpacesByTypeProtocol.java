/*
 * Lists an owner's spaces of one type, on both sides of the exchange. On the caller side,
 * getSpaces writes the owner and the type as a decimal string, sends the request and parses the
 * space nodes of the reply. On the handling side, handleRequest parses the type back to a byte and
 * fetches the spaces through DirectSpaceService.getSpaceByType. It replies with them serialized by
 * spacesToXml, or with status 500 on failure.
 */
package com.eldanex.service.ext.space;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.base.util.ProtocolException;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;
import com.eldanex.service.ext.util.TransferXmlUtil;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * @Concerns: getSpaceByType() LOGIC
 */
public final class GetSpacesByTypeProtocol extends AProtocol
{
    public GetSpacesByTypeProtocol(final IService service)
    {
        super(service);
    }

    /**
     * @param userId
     * @param deviceId
     * @param service
     * @Concerns: CONSTRUCTOR - To be used to initiate getSpaces request
     */
    public GetSpacesByTypeProtocol(final String userId, final String deviceId, final IService service)
    {
        super(userId, deviceId, service);
    }

    /**
     * @param owner
     * @param type
     * @return List of spaces
     * @throws ProtocolException
     */
    public final List<Map<String, String>> getSpaces(final String owner, final byte type) throws ProtocolException
    {
        setRequestData(ISpace.OWNER, owner);
        // Byte.toString gives a signed decimal, for example 3 becomes "3" and -5 becomes "-5",
        // which Byte.parseByte in handleRequest turns back into the same value.
        setRequestData(ISpace.TYPE, Byte.toString(type));
        sendRequest();
        // Parses the space elements under /message/content/spaces/space, the layout written by
        // spacesToXml in handleRequest.
        return TransferXmlUtil.spaceNodesToMaps(response.getNodes("/message/content/spaces/space"));
    }

    /**
     * @Receives: owner and type
     * @Calls: spaceService.getSpaceByType(owner, type)
     * @Responds: XML String with the owner's spaces of that type
     */
    protected final void handleRequest()
    {
        try
        {
            final String userId = requestData.get(ISpace.OWNER);
            // A missing or non-numeric TYPE makes parseByte throw NumberFormatException, which
            // leads to the 500 reply below.
            final byte type = Byte.parseByte(requestData.get(ISpace.TYPE));
            final DirectSpaceService directSpaceService = new DirectSpaceService(service);
            final List<Map<String, String>> spaces = directSpaceService.getSpaceByType(userId, type);
            sendResponse(TransferXmlUtil.spacesToXml(spaces));
        }
        catch (final Exception exception)
        {
            LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:" + exception.getMessage(), Level.SEVERE);
            // The error reply carries status 500 and the exception message, and no spaces element,
            // so getSpaces parses no spaces from it.
            setStatus("500", exception.getMessage());
            sendResponse();
        }
    }

    protected final void handleResponse()
    {
    }

    /**
     * Topic pair for spaces-by-type messages.
     */
    protected final String getRequestTopic()
    {
        return "3151.1";
    }

    protected final String getResponseTopic()
    {
        return "3151.2";
    }
}
