/*
 * Wraps a service object and forwards each space-related call to the space, download or contacts
 * sub-service that the service exposes. Most methods catch any exception, log it and return an
 * empty map, an empty list, false or null, so callers get a value rather than an exception.
 * addSpace, getSpaceByType, getSpace, updateSpaceOption and isEnabled have no catch, so their
 * exceptions reach the caller. getMembers also merges device data from the contacts service into
 * each member record.
 */
package com.eldanex.service.ext.space;

import com.eldanex.base.service.INetwork;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.base.util.Space;
import com.eldanex.core.service.IService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Adapter for the ISpaceService interface. This allows us to hide the other services and offer only
 * the space service to clients.
 */
public final class SpaceServiceAdapter implements ISpaceService
{
	/**
	 * The Service instance for this adapter.
	 */
	private IService service;

	/**
	 * @param service the service to delegate to
	 */
	public SpaceServiceAdapter(IService service)
	{
		// Sub-services are fetched from this object on every call rather than cached here.
		this.service = service;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String addSpace(String parentSpaceId, String spaceId, String owner, String title,
			String message, Collection<Map<String, String>> members, List<Map<String, String>> files,
			Map<String, String> options, byte type, long created, boolean emailnewmessage,
			boolean webPickupSkinny)
			throws Exception
	{
		return service.getSpaceService().addSpace(parentSpaceId, spaceId, owner, title, message,
				members, files, options, type, created, emailnewmessage, webPickupSkinny);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final List<Map<String, String>> getSpaceByType(String userId, byte spaceType)
	{
		return service.getSpaceService().getSpaces(userId, spaceType);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Map<String, String> getSpaceOptions(String spaceId)
	{
		try
		{
			return service.getSpaceService().getSpaceOptions(spaceId);
		}
		catch (Exception ce)
		{
			LogService.log("Could not get space options, error: " + ce.getMessage(), Level.SEVERE);
		}
		// On failure a new empty map is returned, so callers cannot tell a space with no options
		// from a failed lookup.
		return new HashMap<String, String>();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final File getDownloadSpaceFolder(String owner, String subject, String spaceId)
	{
		try
		{
			return service.getDownloadService().getDownloadSpaceFolder(owner, subject, spaceId);
		}
		catch (Exception e)
		{
			LogService.log("Unable to get download space folder, error: " + e.getMessage(),
					Level.SEVERE);
		}
		// Unlike the map-returning methods, failure yields null, so callers must null-check the
		// folder.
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
			return service.getSpaceService().getSpaceById(spaceId);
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
			return service.getSpaceService().isMember(spaceId, userId, deviceId);
		}
		catch (Exception e)
		{
			LogService.log("Could not determine membership, mesg: " + e.getMessage(), Level.SEVERE);
		}
		// A failed membership check is reported the same as a non-member.
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Space getSpace(String spaceId, boolean details)
	{
		return service.getSpaceService().getSpace(spaceId, details);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void deleteSpace(String spaceId)
	{
		try
		{
			service.getSpaceService().deleteSpace(spaceId);
		}
		catch (Exception e)
		{
			// Only the id is logged, not the exception message, and the caller gets no sign that
			// deletion failed.
			LogService.log("Could not delete space with id: " + spaceId, Level.SEVERE);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void updateSpaceOption(String spaceId, String name, String value)
	{
		service.getSpaceService().updateSpaceOption(spaceId, name, value);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final List<Map<String, String>> getMembers(String spaceId)
	{
		try
		{
			// The returned list is changed in place below and then handed back to the caller.
			List<Map<String, String>> members = service.getSpaceService().getMembers(spaceId);
			// get all the online info and merge with what we have
			for (Map<String, String> member : members)
			{
				try
				{
					// The device lookup runs once per member; if it fails for one member, that
					// member keeps its original fields and the loop goes on.
					Map<String, String> device =
							service.getContactsService().getDevice(member.get(IUser.USERID),
									member.get(IUser.DEVICEID));
					// Device entries overwrite any member entries with the same key.
					if (device != null)
						member.putAll(device);
				}
				catch (Exception e)
				{
					LogService.log("Could not get device of member " + member.get(IUser.USERID) + ", mesg: " + e.getMessage(), Level.WARNING);
				}
				// Every returned member ends up with an ISONLINE value: if the device map was
				// absent or left it null or empty, it becomes "false".
				if (member.get(INetwork.ISONLINE) == null
						|| member.get(INetwork.ISONLINE).isEmpty())
					member.put(INetwork.ISONLINE, Boolean.FALSE.toString());
			}
			return members;
		}
		catch (Exception e)
		{
			LogService.log("Could not get members, mesg: " + e.getMessage(), Level.SEVERE);
			// If the member query itself fails, an empty list is returned instead of partial data.
			return new ArrayList<Map<String, String>>(0);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean isEnabled(String spaceId)
	{
		return service.getSpaceService().isEnabled(spaceId);
	}
}
