package com.eldanex.service.ext.space;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.base.util.ProtocolException;
import com.eldanex.base.util.Space;
import com.eldanex.core.service.IService;
import com.eldanex.service.ext.util.XmlConverter;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Implementation of the {@link ISpaceService} interface for getting space information from the
 * service.
 */
public final class RemoteSpaceService implements ISpaceService
{
	/**
	 * The userid to use for the service.
	 */
	private String userId;
	/**
	 * The deviceid to use for the service.
	 */
	private String deviceId;
	/**
	 * The service to use.
	 */
	private IService service;

	/**
	 * @param userId the userid to use for the service
	 * @param deviceId the deviceid to use for the service
	 * @param service the service to use
	 */
	public RemoteSpaceService(String userId, String deviceId, IService service)
	{
		this.userId = userId;
		this.deviceId = deviceId;
		this.service = service;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final List<Map<String, String>> getSpaceByType(String userId, byte spaceType)
			throws ProtocolException
	{
		return new SpaceByTypeProtocol(this.userId, this.deviceId, service).requestSpacesByType(userId,
				spaceType);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Space getSpace(String spaceId, boolean details) throws ProtocolException
	{
		return new SpaceByProtocol(userId, deviceId, service).requestSpace(spaceId, details);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Map<String, String> getSpaceOptions(String spaceId)
	{
		return new SpaceOptionsProtocol(userId, deviceId, service).requestSpaceOptions(spaceId);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final List<Map<String, String>> getMembers(String spaceId)
	{
		try
		{
			SpaceMembersProtocol request = new SpaceMembersProtocol(userId, deviceId, service);
			// set the space id to get the members for
			request.setRequestData(ISpace.SPACEID, spaceId);
			// send the request
			request.sendRequest();
			// get the members
			return request.getResponseMembers();
		}
		catch (Exception ce)
		{
			LogService.log("Unable to get members, error: " + ce.getMessage(), Level.SEVERE);
		}
		return new LinkedList<Map<String, String>>();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final File getDownloadSpaceFolder(String owner, String subject, String spaceId)
	{
		try
		{
			SpaceDownloadFolderProtocol request =
					new SpaceDownloadFolderProtocol(userId, deviceId, service);
			// set the owner
			request.setRequestData(ISpace.OWNER, owner);
			// set the subject
			request.setRequestData(ISpace.SUBJECT, subject);
			// set the space id
			request.setRequestData(ISpace.SPACEID, spaceId);
			// send the request
			request.sendRequest();
			// get the path
			return new File(request.getResponseData(IFile.URI));
		}
		catch (Exception e)
		{
			LogService.log("Unable to get download folder, error: " + e.getMessage(), Level.SEVERE);
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Deprecated
	public final Map<String, String> getSpaceByID(String spaceId)
	{
		try
		{
			SpaceByIdProtocol request = new SpaceByIdProtocol(userId, deviceId, service);
			// set the space id
			request.setRequestData(ISpace.SPACEID, spaceId);
			// send the request
			request.sendRequest();
			// get the space
			return request.getResponseSpace();
		}
		catch (Exception e)
		{
			LogService.log("Unable to get space, mesg: " + e.getMessage(), Level.SEVERE);
		}
		return new HashMap<String, String>();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean isMember(String spaceId, String userId, String deviceId)
	{
		try
		{
			SpaceMembershipProtocol request =
					new SpaceMembershipProtocol(userId, deviceId, service);
			// set the space id
			request.setRequestData(ISpace.SPACEID, spaceId);
			// set the user id
			request.setRequestData(IUser.USERID, userId);
			// set the device id
			request.setRequestData(IUser.DEVICEID, deviceId);
			// send the request
			request.sendRequest();
			// check if we are a member or not
			return Boolean.parseBoolean(request.getResponseData(ISpace.STATUS));
		}
		catch (Exception e)
		{
			LogService.log("Could not determine membership, mesg: " + e.getMessage(), Level.SEVERE);
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void deleteSpace(String spaceId)
	{
		try
		{
			SpaceDeleteProtocol request = new SpaceDeleteProtocol(userId, deviceId, service);
			// set the space id
			request.setRequestData(ISpace.SPACEID, spaceId);
			// send the request
			request.sendRequest();
		}
		catch (Exception e)
		{
			LogService.log("Could not delete space, mesg: " + e.getMessage(), Level.SEVERE);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void updateSpaceOption(String spaceId, String name, String value)
	{
		try
		{
			SpaceOptionUpdateProtocol request =
					new SpaceOptionUpdateProtocol(userId, deviceId, service);
			// set the space id
			request.setRequestData(ISpace.SPACEID, spaceId);
			// set the preference
			request.setRequestData("PREF", name);
			// set the value
			request.setRequestData("VAL", value);
			// send the request
			request.sendRequestNonBlocking();
		}
		catch (Exception e)
		{
			LogService.log("Could not update space, mesg: " + e.getMessage(), Level.SEVERE);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String addSpace(String parentSpaceId, String spaceId, String owner, String subject,
			String message, Collection<Map<String, String>> members, List<Map<String, String>> files,
			Map<String, String> options, byte type, long created, boolean emailnewmessage,
			boolean fpsenabled)
			throws Exception
	{
		SpaceAddProtocol request = new SpaceAddProtocol(userId, deviceId, service);
		StringBuilder requestString = new StringBuilder();

		if (parentSpaceId != null)
		{
			requestString.append(XmlConverter.xmlTag(ISpace.PARENTSPACEID, parentSpaceId));
		}
		// add space id
		requestString.append(XmlConverter.xmlTag(ISpace.SPACEID, spaceId));
		// add owner
		requestString.append(XmlConverter.xmlTag(ISpace.OWNER, owner));
		// add the subject
		requestString.append(XmlConverter.xmlTag(ISpace.SUBJECT, subject));
		// add the message
		requestString.append(XmlConverter.xmlTag(ISpace.DESCRIPTION, message));
		// add the members
		requestString.append(XmlConverter.membersToXml(members));
		// add the files
		requestString.append(XmlConverter.filesToXml(files));
		// add the options
		requestString.append(XmlConverter.optionsToXml(options));
		// the type
		requestString.append(XmlConverter.xmlTag(ISpace.TYPE, Byte.toString(type)));
		// add the created
		requestString.append(XmlConverter.xmlTag(ISpace.CREATED, Long.toString(created)));
		// add the email new message option
		requestString.append(XmlConverter.xmlTag(ISpace.SPACE_OPTION_EMAILNEWMESSAGE,
				Boolean.toString(emailnewmessage)));
		// add the fps enabled
		requestString.append(XmlConverter.xmlTag(ISpace.SPACE_OPTION_WEBPICKUP_SKINNY, Boolean.toString(fpsenabled)));

		// send the request
		request.sendRequest(requestString.toString());
		return request.getResponseData(ISpace.SPACEID);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean isEnabled(String spaceId)
	{
		boolean enabled = true;
		try
		{
			// get the options
			Map<String, String> options = getSpaceOptions(spaceId);
			if (options.containsKey(ISpace.SPACE_OPTION_ENABLED))
				enabled = Boolean.parseBoolean(options.get(ISpace.SPACE_OPTION_ENABLED));
		}
		catch (Exception e)
		{
		}
		return enabled;
	}
}
