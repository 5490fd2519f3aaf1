/*
 * Keeps security data as plain text files in the configuration directory: one white list, one
 * black list and one permitted-folders file per user id, each entry on its own newline-terminated
 * line. The file helpers create a missing file before returning it, so reads and appends work on
 * first use, and a creation failure is only logged. Each entry method reads the whole file into a
 * string and then parses, appends to or rewrites it.
 */
package com.eldanex.service.ext.security;

import com.eldanex.base.service.DownloadService;
import com.eldanex.base.service.FileService;
import com.eldanex.base.service.IOService;
import com.eldanex.base.service.LogService;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

public final class FileSecurityService implements ISecurityService {

	private static File whitelistFile() {
		File f;
		if (!(f = new File(DownloadService.getConfDir(), "whitelist.sec")).exists())
			try {
				f.createNewFile();
			} catch (Exception ex) {
				LogService.log("Failed to create white list file", Level.SEVERE);
				ex.printStackTrace();
			}
		return f;
	}

	private static File blacklistFile() {
		File f;
		if (!(f = new File(DownloadService.getConfDir(), "blacklist.sec")).exists())
			try {
				f.createNewFile();
			} catch (Exception ex) {
				LogService.log("Failed to create black list file", Level.SEVERE);
				ex.printStackTrace();
			}
		return f;
	}

	private static File permittedFoldersFile(String userUuid) {
		File f;
		if (!(f = new File(DownloadService.getConfDir(), "allowed-folders-" + userUuid + ".sec")).exists())
			try {
				f.createNewFile();
			} catch (Exception ex) {
				LogService.log("Failed to create permitted-folders file", Level.SEVERE);
				ex.printStackTrace();
			}
		return f;
	}

	@Override
	public void addSecurityEntry(String name, boolean isWhitelist) {
		try {
			// The duplicate test compares the trimmed name with the trimmed stored lines, so " x "
			// is skipped when x is already listed; a null name throws here and ends in the catch
			// below.
			if (getSecurityEntries(isWhitelist).contains(name.trim()))
				return;
			else if (name.trim().isEmpty())
				return;
			File f = isWhitelist ? whitelistFile() : blacklistFile();
			String line = name.trim() + "\n";
			// Each entry ends with a newline because getSecurityEntries returns only
			// newline-terminated lines.
			Files.write(Paths.get(f.toURI()), line.getBytes(), StandardOpenOption.APPEND);
		} catch (Exception ex) {
			LogService.log("Unable to write entry: " + name + ", mesg: " + ex.getMessage(), Level.WARNING);
			ex.printStackTrace();
		}
	}

	@Override
	public List<String> getSecurityEntries(boolean isWhitelist) {
		try {
			String entryText = IOService.readFileIntoString(isWhitelist ? whitelistFile() : blacklistFile());
			List<String> entries = new LinkedList<String>();
			// Each pass removes one line from the front; text after the last newline is not
			// returned, so a file holding a\nb yields only a.
			while (entryText.contains("\n")) {
				String entry = entryText.substring(0, entryText.indexOf("\n"));
				entryText = entryText.substring(entryText.indexOf("\n") + 1);
				entries.add(entry.trim());
			}
			return entries;
		} catch (Exception ex) {
			LogService.log("Unable to fetch security entries, mesg: " + ex.getMessage(), Level.WARNING);
			ex.printStackTrace();
			return new LinkedList<String>();
		}
	}

	@Override
	public void removeSecurityEntry(String name, boolean isWhitelist) throws Exception {
		try {
			File f = isWhitelist ? whitelistFile() : blacklistFile();
			String entryText = IOService.readFileIntoString(f);
			// The added leading newline lets the first line match the same newline-bounded
			// pattern: for text a\nb\n and name a the index is 0, so the kept text is the empty
			// prefix plus everything from index 2, leaving b\n. Only the first match is removed.
			int line = ("\n" + entryText).indexOf("\n" + name.trim() + "\n");
			if (line >= 0) {

				// Remove from text

				entryText = entryText.substring(0, line)
						+ entryText.substring(
								line + name.trim().length() + 1);

				// Save the file
				try (FileWriter fw = new FileWriter(f)) {
					fw.write(entryText);
				}
			}
		} catch (Exception ex) {
			LogService.log("Unable to remove entry " + name + ", mesg: " + ex.getMessage(), Level.SEVERE);
			ex.printStackTrace();
			throw ex;
		}
	}

	@Override
	public void setPermittedFolders(String userUuid, Collection<File> dirs) throws Exception {
		File f = permittedFoldersFile(userUuid);
		try {
			// The old file is deleted and written again with one absolute path per line, so the
			// new collection fully replaces the previous one; an empty collection leaves an empty
			// file.
			f.delete();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try (FileWriter fw = new FileWriter(f)) {
			for (File dir : dirs)
				fw.write(dir.getAbsolutePath() + "\n");
			fw.flush();
		}
	}

	@Override
	public Collection<File> getPermittedFolders(String userUuid) throws Exception {
		Collection<File> dirs = new LinkedList<File>();
		// A listed folder that is missing is created with mkdirs, and only folders that exist
		// afterwards are returned; a failure on one line is logged and the remaining lines still
		// load.
		for (String dirName : FileService.readLines(permittedFoldersFile(userUuid))) {

			try {
				if (dirName == null || dirName.isEmpty() || dirName.equalsIgnoreCase("\n"))
					continue;
				File f = new File(dirName);
				if (!f.exists())
					f.mkdirs();
				if (f.exists())
					dirs.add(f);
			} catch (Exception ioe) {
				LogService.log(">> problem getting permitted folder " + dirName + " because " + ioe.getMessage(),
						Level.SEVERE);
			}
		}
		return dirs;
	}

}
