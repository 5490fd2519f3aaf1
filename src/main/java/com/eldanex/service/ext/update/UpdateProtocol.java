/*
 * Carries two operations over one request topic: the sender puts the method name under
 * PROTOCOL_METHOD, and the receiver's handleRequest dispatches on it to the local UpdateService.
 * An update is fire-and-forget, while a version query waits for the response and reads VERSION
 * from it.
 */
package com.eldanex.service.ext.update;

import com.eldanex.base.service.LogService;
import com.eldanex.base.util.ProtocolException;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.logging.Level;

public class UpdateProtocol extends AProtocol
{
	enum PROPS
	{
		METHOD_UPDATE,
		METHOD_GET_VERSION,
		VERSION
	}
	
	public UpdateProtocol(IService service)
	{
		super(service);
	}
	
	public UpdateProtocol(String userId, String deviceId, IService service)
	{
		super(userId, deviceId, service);
	}
	
	public void update() throws ProtocolException
	{
		setRequestData("PROTOCOL_METHOD", PROPS.METHOD_UPDATE.name());
		
		this.sendRequestNonBlocking();
	}
	
	public String getVersion() throws ProtocolException
	{
		setRequestData("PROTOCOL_METHOD", PROPS.METHOD_GET_VERSION.name());
		
		this.sendRequest();
		
		String version = getResponseData(PROPS.VERSION.name());
		
		return version;
	}
	
	@Override
	protected void handleRequest()
	{
		// Set beforehand so the log line can still show a method value if reading the request data
		// throws.
		String method = "";
		
		try
		{
			method = this.getRequestData("PROTOCOL_METHOD");
			
			// Matching ignores case. A method name that matches neither branch runs nothing, and
			// an empty response is still sent.
			if(method.equalsIgnoreCase(PROPS.METHOD_UPDATE.name()))
			{
				new UpdateService(service).update();
			}
			else if(method.equalsIgnoreCase(PROPS.METHOD_GET_VERSION.name()))
			{
				String version = new UpdateService(service).getVersion();
				
				// The version has to be set before sendResponse runs in finally, or the caller
				// finds no VERSION entry.
				setResponseData(PROPS.VERSION.name(), version);
			}
		}
		catch (Exception e)
		{
			LogService.log("!EXPN. REQT:" + this.getRequestTopic() + ", REST:" + this.getResponseTopic() + ", METHOD:" + method + ", err:" + e.getMessage(), Level.SEVERE);
			e.printStackTrace();
		}
		finally
		{
			try
			{
				this.sendResponse();
			}
			catch (Exception e2)
			{
				
			}
		}
	}

	@Override
	protected void handleResponse()
	{
	}

	@Override
	protected String getRequestTopic()
	{
		return "3181.1";
	}

	@Override
	protected String getResponseTopic()
	{
		return "3181.2";
	}

}
