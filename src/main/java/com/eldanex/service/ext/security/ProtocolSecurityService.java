/*
 * Performs the security operations remotely: each call builds the matching protocol object with
 * the stored user id, device id and service, fills its request data and sends it, leaving the file
 * work to the handler that receives it. Failures are handled differently per method: adding only
 * logs them, listing returns an empty list, while removing and both folder methods pass exceptions
 * to the caller.
 */
package com.eldanex.service.ext.security;

import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.common.util.Collections;
import com.eldanex.core.service.IService;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

public final class ProtocolSecurityService implements ISecurityService {
	/**
	 * Identity and service handed to every protocol object created below; set once in the
	 * constructor.
	 */
	private String userId, deviceId;
	private IService service;

	public ProtocolSecurityService(String userId, String deviceId, IService service) {
		this.userId = userId;
		this.deviceId = deviceId;
		this.service = service;
	}

	@Override
	public void addSecurityEntry(String entry, boolean isWhitelist) {
		try {
			AddEntryProtocol prot = new AddEntryProtocol(userId, deviceId, service);
			prot.setRequestData(ISecurityService.ENTRY, entry);
			prot.setRequestData(ISecurityService.ISWHITELIST, Boolean.toString(isWhitelist));
			prot.sendRequest();
		} catch (Exception e) {
			LogService.log("Unable to add security entry, mesg: " + e.getMessage(), Level.WARNING);
		}
	}

	@Override
	public List<String> getSecurityEntries(boolean isWhitelist) {
		try {
			GetEntriesProtocol prot = new GetEntriesProtocol(userId, deviceId, service);
			prot.setRequestData(ISecurityService.ISWHITELIST, Boolean.toString(isWhitelist));
			prot.sendRequest();
			// An empty list comes back both when the list is empty and when the request failed, so
			// callers cannot tell the two apart.
			return prot.collectEntries();
		} catch (Exception e) {
			LogService.log("Unable to get security entries, mesg: " + e.getMessage(), Level.WARNING);
		}
		return new LinkedList<String>();
	}

	@Override
	public void removeSecurityEntry(String entry, boolean isWhitelist) throws Exception {
		try {
			RemoveEntryProtocol prot = new RemoveEntryProtocol(userId, deviceId, service);
			prot.setRequestData(ISecurityService.ENTRY, entry);
			prot.setRequestData(ISecurityService.ISWHITELIST, Boolean.toString(isWhitelist));
			prot.sendRequest();
		} catch (Exception e) {
			LogService.log("Unable  to remove security entry, mesg: " + e.getMessage(), Level.WARNING);
			throw e;
		}
	}

	@Override
	public Collection<File> getPermittedFolders(String userUuid) throws Exception {
		GetPermittedFoldersProtocol prot = new GetPermittedFoldersProtocol(userId, deviceId, service);
		return prot.fetchPermittedFolders(userUuid);
	}

	@Override
	public void setPermittedFolders(String userUuid, Collection<File> dirs) throws Exception {
		SetPermittedFoldersProtocol prot = new SetPermittedFoldersProtocol(userId, deviceId, service);
		// Folders become a set of absolute paths, so two File objects naming the same path are
		// sent once; the receiving side replaces the user's whole folder list with this set.
		Collection<String> dirnames = new HashSet<String>();
		for (File dir : dirs)
			dirnames.add(dir.getAbsolutePath());
		prot.setRequestData(IUser.USERID, userUuid);
		prot.setRequestData(ISecurityService.PERMITTEDFOLDERS, Collections.collectionToCSV(dirnames));
		prot.sendRequest();
	}

}
