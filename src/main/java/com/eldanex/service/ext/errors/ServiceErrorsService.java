/*
 * Implements the error operations directly against the local IService. get loads one page of
 * stored errors and adds readable details to each entry, delete removes an entry through the
 * errors service, and getStats reads three counters from preferences. The protocol handlers call
 * it on the receiving side, so its results are what goes back in the reply.
 */
package com.eldanex.service.ext.errors;

import com.eldanex.base.service.IErrors;
import com.eldanex.base.service.IFile;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.base.util.IPagedResult;
import com.eldanex.base.util.Space;
import com.eldanex.base.util.TimeUtil;
import com.eldanex.core.service.IService;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public final class ServiceErrorsService implements IErrorsService {

	private IService service;

	public ServiceErrorsService(final IService service) {
		this.service = service;
	}

	@Override
	public final List<Map<String, String>> get(final String spaceId, final int offset) {

		try {

			//fetch all errors, or only those of the given space
			IPagedResult pagedResult;
			if (spaceId == null) {
				pagedResult = service.getErrorsService().getAll(IUser.CREATED, true);
			} else {
				pagedResult = service.getErrorsService().get(ISpace.SPACEID, spaceId);
			}

			// The offset chosen by the caller selects which page next() returns as the list below.
			pagedResult.setOffset(offset);

			List<Map<String, String>> list = pagedResult.next();

			// Both caches live for this call only and save repeated lookups when several errors on
			// one page share a space or a file.
			Map<String, Map<String, Object>> fileInfoCache = new HashMap<>();
			Map<String, Space> spaceCache = new HashMap<>();

			//for to fulfil missing infos
			for (Map<String, String> error : list) {

				try {
					//get space details and file details and cache
					String fileId = error.get(IFile.FILEID);
					String sid = error.get(ISpace.SPACEID);
					String userId = error.get(IUser.FROMUSERID);

					// An error whose FROMUSERID matches getSelfID, ignoring case, is marked
					// Sending; any other is marked Receiving.
					if (userId.equalsIgnoreCase(service.getUserService().getSelfID())) {
						error.put(IFile.STATUS, "Sending");
					} else {
						error.put(IFile.STATUS, "Receiving");
					}

					String rawCreated = error.get(ISpace.CREATED);

					// The stored value is read as epoch milliseconds. A missing or non-numeric
					// value throws here and leaves the rest of this entry unfilled.
					long created = Long.parseLong(rawCreated);
					String readableCreated = TimeUtil.getSimpleTime(new Date(created));
					//replace the raw creation timestamp with a readable time
					error.put(IFile.CREATED, readableCreated);

					//look into the cache
					try {
						Space space = spaceCache.get(sid);
						if (space == null) {
							// A space that cannot be loaded only leaves SUBJECT unset; the file
							// lookup below still runs.
							space = service.getSpaceService().getSpace(sid, false);
							spaceCache.put(sid, space);
						}
						String subject = space.getSubject();

						//got space details, put in error map
						error.put(ISpace.SUBJECT, subject);

					} catch (Exception e) {
						LogService.log("space has been deleted for error:" + error + "\n>ERR:" + e.getMessage(), Level.WARNING);
					}

					//look into the cache
					Map<String, Object> fileMap = fileInfoCache.get(fileId);
					// The file cache is keyed by file id alone, while the lookup uses both the
					// space id and the file id.
					if (fileMap == null) {
						fileMap = service.getFilesService().getFile(sid, fileId);
						fileInfoCache.put(fileId, fileMap);
					}

					//all fine, got fileinfo
					String fileName = (String) fileMap.get(IFile.FILENAME);

					error.put(IFile.FILENAME, fileName);

				} catch (Exception e) {
					// A failing entry keeps whatever fields were already set and stays in the
					// returned list.
					LogService.log("EXPN.getting details for error:" + error + "\n>ERR:" + e.getMessage(), Level.WARNING);
				}

			}
			return list;

		} catch (Exception e) {

			// String.valueOf turns a null message into "null" instead of throwing. A message
			// containing "End of results reached" is not logged; it and any other failure return
			// an empty list.
			if (!String.valueOf(e.getMessage()).contains("End of results reached")) {
				LogService.log("Unable to fetch errors by space, error: " + e.getMessage(), Level.SEVERE);
			}

		}

		return new LinkedList<Map<String, String>>();

	}

	@Override
	public final void delete(final String fromDeviceId, final String toDeviceId, final String spaceId, final String fileId, final String code) {
		try {

			// The errors service takes space and file before the two device ids, so the arguments
			// are reordered here.
			service.getErrorsService().delete(spaceId, fileId, fromDeviceId, toDeviceId);

		} catch (Exception e) {
			LogService.log("Unable to delete error, reason: " + e.getMessage(), Level.WARNING);
			e.printStackTrace();
		}
	}

	@Override
	public final Map<String, String> getStats() {

		Map<String, String> map = new HashMap<String, String>();

		//get all preferences required
		map.put(IErrors.PROPS.ERRORS_LAST24HOURS.name(), service.getPreferencesService().getPref(IErrors.PROPS.ERRORS_LAST24HOURS.name(), "0"));
		map.put(IErrors.PROPS.ERRORS_LAST7DAYS.name(), service.getPreferencesService().getPref(IErrors.PROPS.ERRORS_LAST7DAYS.name(), "0"));
		map.put(IErrors.PROPS.ERRORS_TOTAL.name(), service.getPreferencesService().getPref(IErrors.PROPS.ERRORS_TOTAL.name(), "0"));

		return map;
	}

}
