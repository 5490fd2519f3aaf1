/*
 * Declares the operations on white and black list entries and per-user permitted folders, with the
 * keys used in protocol request and response data; FileSecurityService keeps them in local files
 * and ProtocolSecurityService forwards them as requests.
 */
package com.eldanex.service.ext.security;

import java.io.File;
import java.util.Collection;
import java.util.List;

public interface ISecurityService {
	static final String PERMITTEDFOLDERS = "PERMITTEDFOLDERS";
	static final String ISWHITELIST = "ISWHITELIST";
	static final String ENTRY = "ENTRY";

	public void addSecurityEntry(String entry, boolean isWhitelist);

	public List<String> getSecurityEntries(boolean isWhitelist);

	public void removeSecurityEntry(String entry, boolean isWhitelist) throws Exception;

	public void setPermittedFolders(String userUuid, Collection<File> dirs) throws Exception;

	public Collection<File> getPermittedFolders(String userUuid) throws Exception;
}
