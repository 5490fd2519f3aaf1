/*
 * Carries a permitted-folders query: fetchPermittedFolders puts the user id in the request and
 * sends it, and handleRequest on the receiving side loads that user's folders from the local files
 * and answers with their absolute paths joined as CSV under PERMITTEDFOLDERS.
 */
package com.eldanex.service.ext.security;

import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.common.util.Collections;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.logging.Level;

public final class GetPermittedFoldersProtocol extends AProtocol {

	public GetPermittedFoldersProtocol(IService service) {
		super(service);
	}

	public GetPermittedFoldersProtocol(String userId, String deviceId, IService service) {
		super(userId, deviceId, service);
	}

	Collection<File> fetchPermittedFolders(String userUuid) throws Exception {
		super.setRequestData(IUser.USERID, userUuid);
		sendRequest();
		// The reply is read right after sendRequest returns, so this depends on responseData being
		// filled by then; names parsed back from the CSV are stripped of empty and newline-only
		// values and deduplicated by the HashSet.
		Collection<String> dirnames = Collections.CSVToCollection(responseData.get(ISecurityService.PERMITTEDFOLDERS));
		Collection<File> dirs = new HashSet<File>();
		for (String dirname : dirnames) {
			if (!dirname.isEmpty() && !dirname.equalsIgnoreCase("\n"))
				dirs.add(new File(dirname));
		}
		return dirs;
	}

	@Override
	protected void handleRequest() {
		try {
			// getPermittedFolders also creates any listed folder that is missing before its path
			// is returned.
			Collection<File> permittedFolders = new FileSecurityService()
					.getPermittedFolders(requestData.get(IUser.USERID));
			Collection<String> dirs = new HashSet<String>();
			for (File permittedFolder : permittedFolders)
				dirs.add(permittedFolder.getAbsolutePath());
			responseData.put("PERMITTEDFOLDERS", Collections.collectionToCSV(dirs));
		} catch (Exception ex) {
			LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:"
					+ ex.getMessage(), Level.SEVERE);
		} finally {
			try {
				sendResponse();
			} catch (Exception iex) {
			}
		}
	}

	@Override
	protected void handleResponse() {
	}

	@Override
	protected String getRequestTopic() {
		return "3168.1";
	}

	@Override
	protected String getResponseTopic() {
		return "3168.2";
	}

}
