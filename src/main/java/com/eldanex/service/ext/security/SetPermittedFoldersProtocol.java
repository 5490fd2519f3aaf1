/*
 * Handles a request that replaces a user's permitted folders: it splits the CSV of paths from the
 * request, drops empty or newline-only names, and has FileSecurityService rewrite that user's
 * folder file, replying on the paired topic with status 500 on failure.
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

public final class SetPermittedFoldersProtocol extends AProtocol {

	public SetPermittedFoldersProtocol(IService service) {
		super(service);
	}

	public SetPermittedFoldersProtocol(String userId, String deviceId, IService service) {
		super(userId, deviceId, service);
	}

	@Override
	protected void handleRequest() {
		try {
			String userUuid = requestData.get(IUser.USERID);
			Collection<String> dirnames = Collections.CSVToCollection(requestData.get(ISecurityService.PERMITTEDFOLDERS));
			Collection<File> dirs = new HashSet<File>();
			// The HashSet drops duplicate paths, so the rewritten file holds each folder once, in
			// no set order.
			for (String dirname : dirnames) {
				if (!dirname.isEmpty() && !dirname.equalsIgnoreCase("\n"))
					dirs.add(new File(dirname));
			}
			// Folders are only recorded here; they are created later, when getPermittedFolders
			// reads the file.
			new FileSecurityService().setPermittedFolders(userUuid, dirs);
		} catch (Exception ex) {
			LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:"
					+ ex.getMessage(), Level.SEVERE);
			setStatus("500", ex.getMessage());
		} finally {
			try {
				sendResponse();
			} catch (Exception iex) {
				LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:"
						+ iex.getMessage(), Level.SEVERE);
			}
		}
	}

	@Override
	protected void handleResponse() {
	}

	@Override
	protected String getRequestTopic() {
		return "3167.1";
	}

	@Override
	protected String getResponseTopic() {
		return "3167.2";
	}

}
