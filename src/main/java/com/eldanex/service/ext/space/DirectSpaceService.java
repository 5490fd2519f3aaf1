/*
 * Serves space operations by forwarding each call to the space, download or contacts service
 * obtained from the held IService. Several protocol handlers in this package create one per
 * request, so what they send back to remote callers is what these methods return. Some methods
 * turn failures into logged defaults: an empty map, an empty list, false or null. Others, namely
 * addSpace, getSpaceByType, isEnabled, getSpace and updateSpaceOption, let exceptions from the
 * underlying service reach the caller.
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

public final class DirectSpaceService implements ISpaceService {

	/**
	 * Source of the space, download and contacts services; every call looks them up through it
	 * again rather than keeping references.
	 */
	private IService service;

	public DirectSpaceService(IService service) {
		this.service = service;
	}

	@Override
	public final String addSpace(String parentSpaceId, String spaceId,
			String owner, String subject, String description,
			Collection<Map<String, String>> members, List<Map<String, String>> files,
			Map<String, String> options, byte type, long created,
			boolean emailNewMessage, boolean webPickupSkinny) throws Exception {
		// All arguments are passed through unchanged and the space service's result is returned as
		// is; any exception propagates to the caller.
		return service.getSpaceService().addSpace(parentSpaceId, spaceId, owner, subject, description,
				members, files, options, type, created, emailNewMessage, webPickupSkinny);
	}
	@Override
	public final List<Map<String, String>> getSpaceByType(String userId, byte type) {
		return service.getSpaceService().getSpaces(userId, type);
	}

	@Override
	public final Map<String, String> getSpaceOptions(String spaceId) {
		try {
			return service.getSpaceService().getSpaceOptions(spaceId);
		} catch (Exception e) {
			LogService.log("Could not get space options, error: " + e.getMessage(), Level.SEVERE);
			e.printStackTrace();
		}
		// Reached only after a failure, so an empty map can mean either a space with no options or
		// a failed lookup.
		return new HashMap<String, String>();
	}
	@Override
	public final boolean isEnabled(String spaceId) {
		return service.getSpaceService().isEnabled(spaceId);
	}

	@Override
	public final File getDownloadSpaceFolder(String ownerId, String subjectId, String spaceId) {
		try {
			return service.getDownloadService().getDownloadSpaceFolder(ownerId, subjectId, spaceId);
		} catch (Exception e) {
			LogService.log("Unable to get download space folder, error: " + e.getMessage(), Level.SEVERE);
			e.printStackTrace();
		}
		// Null signals failure here, so callers must check it before using the folder.
		return null;
	}

	@Override
	@Deprecated
	public final Map<String, String> getSpaceByID(String spaceId) {
		try {
			return service.getSpaceService().getSpaceById(spaceId);
		} catch (Exception ex) {
			LogService.log("Unable to get space, mesg: " + ex.getMessage(), Level.SEVERE);
			ex.printStackTrace();
		}
		return new HashMap<String, String>();
	}

	@Override
	public final boolean isMember(String spaceid, String userId, String deviceId) {
		try {
			return service.getSpaceService().isMember(spaceid, userId, deviceId);
		} catch (Exception ex) {
			LogService.log("Could not determine membership, mesg: " + ex.getMessage(), Level.SEVERE);
			ex.printStackTrace();
		}
		// A failed lookup is reported as not a member.
		return false;
	}

	@Override
	public final Space getSpace(String spaceId, boolean includeFiles) {
		return service.getSpaceService().getSpace(spaceId, includeFiles);
	}

	@Override
	public final void deleteSpace(String spaceId) {
		try {
			service.getSpaceService().deleteSpace(spaceId);
		} catch (Exception ex) {
			// A failure is only logged; the caller gets no indication that the delete did not
			// happen.
			LogService.log("Could not delete space with id: " + spaceId, Level.SEVERE);
			ex.printStackTrace();
		}
	}
	@Override
	public final void updateSpaceOption(String spaceId, String pref, String val) {
		service.getSpaceService().updateSpaceOption(spaceId, pref, val);
	}

	@Override
	public final List<Map<String, String>> getMembers(String spaceId) {
		try {
			List<Map<String, String>> members = service.getSpaceService().getMembers(spaceId);
			// Members are enriched in place, so the list returned is the one the space service
			// produced, with device fields merged into each map.
			for (Map<String, String> member : members) {
				try {
					Map<String, String> device = service.getContactsService().getDevice(member.get(IUser.USERID), member.get(IUser.DEVICEID));
					// putAll lets device values overwrite member entries that have the same key.
					if (device != null)
						member.putAll(device);
				} catch (Exception e) {
					// A device lookup failure only skips enrichment for that member; the loop
					// carries on with the rest.
					LogService.log("Could not get device of member " + member.get(IUser.USERID) + ", mesg: " + e.getMessage(), Level.WARNING);
				}
				String isOnline = member.get(INetwork.ISONLINE);
				// Guarantees that ISONLINE is present. A missing or empty value becomes "false",
				// while a value supplied by the device map is kept.
				if (isOnline==null || isOnline.isEmpty())
					member.put(INetwork.ISONLINE, Boolean.FALSE.toString());
			}
			return members;
		} catch (Exception e) {
			LogService.log("Could not get members, mesg: " + e.getMessage(), Level.SEVERE);
			// Any failure outside the per-member device lookup discards the partial work and
			// yields an empty list.
			return new ArrayList<Map<String,String>>(0);
		}
	}
}
