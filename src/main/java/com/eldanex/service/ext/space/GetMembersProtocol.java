/*
 * Returns the members of a space. The handler asks the space service for the members of the
 * requested space id, serializes them with TransferXmlUtil.membersToXml and replies, or replies
 * with status 500 on failure. getResponseMembers reads member nodes back from a reply into maps
 * and keeps the last successful result in the members field.
 */
package com.eldanex.service.ext.space;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;
import com.eldanex.service.ext.util.TransferXmlUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public final class GetMembersProtocol extends AProtocol
{   
    /**
     * Starts empty and is replaced only when getResponseMembers parses a reply without error; it
     * is returned as-is otherwise.
     */
    private List<Map<String, String>> members = new LinkedList<Map<String,String>>();
    
    /** @param service */
    public GetMembersProtocol(final IService service)
    {
        super(service);
    }
    
    /**
     * @Concerns: CONSTRUCTOR - To be used to initiate space members request
     * @param userId
     * @param deviceId
     * @param service
     */
    public GetMembersProtocol(final String userId, final String deviceId,
        final IService service)
    {
        super(userId, deviceId, service);
    }
    
    /**
     * @Request: String space id
     * @Calls getMembers(spaceId)
     * @Responds: XML String with the space members
     */
    protected final void handleRequest()
    {
        try
        {
			// buildMembersResponse either returns the XML or rethrows, in which case the catch
			// below sends the 500 reply.
			sendResponse(buildMembersResponse());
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
    
    /**
     * Topic pair for space-member messages.
     */
    protected final String getRequestTopic()
    {
        return "3011.1";
    }
    
    protected final String getResponseTopic()
    {
        return "3011.2";
    }
    
    private String buildMembersResponse()
	{
		String spaceId = getRequestData(ISpace.SPACEID);
		StringBuilder sb = new StringBuilder();
		// This empty list is overwritten by the result of getMembers; it is never used if that
		// call throws.
		List<Map<String, String>> m = new ArrayList<Map<String, String>>();
		try
		{
			m = service.getSpaceService().getMembers(spaceId);
		}
		catch(Exception e)
		{
			// Logged here and rethrown, so handleRequest logs the same failure a second time
			// before replying with status 500.
			LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:"
					+ getResponseTopic() + ", err:" + e.getMessage(), Level.SEVERE);
			throw e;
		}
		sb.append(TransferXmlUtil.membersToXml(m));
		return sb.toString();
	}
    
    /**
     * Parses member nodes under /content/members/member. The return inside finally means parse
     * errors are logged and swallowed, and the caller then gets the list from the last successful
     * parse, or an empty list if none succeeded.
     */
    public final List<Map<String, String>> getResponseMembers()
    {
    	List<Map<String, String>> m;
    	try
    	{
    		m = TransferXmlUtil.memberNodesToMaps(response.getNodes("/content/members/member"));
    		members = m;
    	}
    	catch(Exception e)
    	{
    		LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:"
					+ getResponseTopic() + ", err:" + e.getMessage(), Level.SEVERE);
    	}
    	finally
    	{
    		return members;
    	}
    	
    }
}
