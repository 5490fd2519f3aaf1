package com.eldanex.service.ext.space;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * Gets the options of a space.
 */
public final class SpaceOptionsProtocol extends AProtocol
{
	public SpaceOptionsProtocol(IService service)
	{
		super(service);
	}

	public SpaceOptionsProtocol(String userId, String deviceId, IService service)
	{
		super(userId, deviceId, service);
	}

	/**
	 * <p>
	 * Gets all the options associated with spaceId
	 * </p>
	 * <p>
	 * This method is typically used by a client side to retrieve all the options associated with
	 * spaceId.
	 * </p>
	 * <p>
	 * This is a synchronous request -- blocks until timeout or until the response is returned.
	 * </p>
	 * 
	 * @param spaceId The spaceId.
	 * @return All the options associated with spaceId.
	 */
	public final Map<String, String> requestSpaceOptions(String spaceId)
	{
		// On any failure an empty map is returned. Callers cannot tell an error from a space with
		// no options.
		try
		{
			// set the spaceId
			setRequestData(ISpace.SPACEID, spaceId);

			// send request
			sendRequest();

			// get the response
			return getResponseData();
		}
		catch (Exception e)
		{
			LogService.log("Unable to get space options, error: " + e.getMessage(), Level.SEVERE);
		}
		return new HashMap<String, String>();
	}

	protected final void handleRequest()
	{
		// Runs on the receiving side. The adapter already returns an empty map when the space
		// service fails.
		try
		{
			/*
			 * Initialize the service adapter and call the SpaceService interface method
			 */
			SpaceServiceAdapter adapter = new SpaceServiceAdapter(service);

			// get the space options from the adapter
			responseData.putAll(adapter.getSpaceOptions(getRequestData(ISpace.SPACEID)));
		}
		catch (Exception e)
		{
			LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic()
					+ ", err:" + e.getMessage(), Level.SEVERE);
		}
		finally
		{
			// The response is always sent, carrying whatever options were gathered. That may be
			// none.
			try
			{
				// send the response
				sendResponse();
			}
			catch (Exception e)
			{
				LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic()
						+ ", err:" + e.getMessage(), Level.SEVERE);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	protected final void handleResponse()
	{
	}

	/**
	 * returns the request topic to be received from client
	 */
	protected final String getRequestTopic()
	{
		// Both sides must use the same topic pair: ".1" for the request, ".2" for the response.
		return "3074.1";
	}

	/**
	 * returns the response topic to be sent back to client
	 */
	protected final String getResponseTopic()
	{
		return "3074.2";
	}
}
