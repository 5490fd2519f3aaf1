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

	@Override
	public final void addSecurityEntry(final String deviceID, final boolean whiteList) {
		try {
			if (this.getSecurityEntries(whiteList).contains(deviceID.trim()))
                return;
			else if (deviceID.trim().isEmpty())
				return;
			
			final File secFile = whiteList ? getWhitelistFile() : getBlacklistFile();
			final String entry = deviceID.trim() + "\n";
			
			Files.write(Paths.get(secFile.toURI()), entry.getBytes(), StandardOpenOption.APPEND);
			
		} catch (Exception e) {
			LogService.log(new StringBuilder().append(
					"Unable to write entry: ").append(deviceID)
					.append(", mesg: ").append(e.getMessage()).toString(), Level.WARNING);
		}
	}

	@Override
	public final void removeSecurityEntry(final String deviceID, final boolean whiteList) {
		try {
			final File secFile = whiteList ? getWhitelistFile() : getBlacklistFile();
			final String contents = IOService.readFileIntoString(secFile);
			if (contents.contains(deviceID.trim())) {
				final String before = contents.substring(0, contents.indexOf(deviceID.trim()));
				final String after = contents.substring(contents.indexOf(deviceID.trim()) + deviceID.trim().length() + 1);
				try (final FileWriter wfile = new FileWriter(secFile)) {
					wfile.write(before + after);
				}
			}

		} catch (Exception e) {
			LogService.log(new StringBuilder().append("Unable to remove entry ").append(deviceID).append(", mesg: ").append(e.getMessage()).toString(),
					Level.SEVERE);
		}
	}

	@Override
	public final List<String> getSecurityEntries(final boolean whiteList) {
		try {
			final String contents = IOService.readFileIntoString(whiteList ? getWhitelistFile() : getBlacklistFile());

			final List<String> deviceIDs = new LinkedList<String>();
			String sub = contents;
			while (sub.contains("\n")) {
				deviceIDs.add(sub.substring(0, sub.indexOf("\n")).trim());
				sub = sub.substring(sub.indexOf("\n") + 1);
			}
			
			return deviceIDs;

		} catch (Exception e) {
			LogService.log(new StringBuilder().append("Unable to fetch security entries, mesg: ")
					.append(e.getMessage())
					.toString(), Level.WARNING);
		}
		return new LinkedList<String>();
	}

	@Override
	public final void setPermittedFolders(final String exceptionFilePrefix, final Collection<File> files) throws Exception {
		final File file = getPermittedFoldersFile(exceptionFilePrefix);
		try {
		    file.delete();
		} catch (Exception e) {
		    e.printStackTrace();
		}
		
		try (final FileWriter writer = new FileWriter(file)) {
			for (File f : files)
				writer.write(f.getAbsolutePath() + "\n");
			writer.flush();
		}
    }

    @SuppressWarnings("unchecked")
    @Override
    public final Collection<File> getPermittedFolders(final String filePrefix) throws Exception {
    	final Collection<File> permittedFolders = new LinkedList<File>();
        final List<String> lines = (List<String>) (List) FileService.readLines(getPermittedFoldersFile(filePrefix));

        for (String strFolder : lines) {
            try {
                if (strFolder == null)
                    continue;
                else if (strFolder.isEmpty())
                    continue;
                else if (strFolder.equalsIgnoreCase("\n"))
                    continue;

                File folder = new File(strFolder);
                if (!folder.exists())
                    folder.mkdirs();
                
                if (folder.exists())
                    permittedFolders.add(folder);

            } catch (Exception e) {
                LogService.log(new StringBuilder().append(">> problem getting permitted folder ").append(strFolder)
                		.append(" because ").append(e.getMessage()).toString(), Level.SEVERE);
            }
        }
        return permittedFolders;
    }

	private static File getWhitelistFile() {
		File whitelistFile = new File(DownloadService.getConfDir(), "whitelist.sec");
		if (!whitelistFile.exists()) {
			try {
				whitelistFile.createNewFile();
			} catch (Exception e) {
				LogService.log("Failed to create white list file", Level.SEVERE);
			}
		}
		return whitelistFile;
	}

    private static File getBlacklistFile() {
    	File blacklistFile = new File(DownloadService.getConfDir(), "blacklist.sec");
		if (!blacklistFile.exists()) {
			try {
				blacklistFile.createNewFile();
			} catch (Exception e) {
				LogService.log("Failed to create black list file", Level.SEVERE);
			}
		}
		return blacklistFile;
	}

	private static File getPermittedFoldersFile(final String exceptionFilePrefix) {
		final File permittedFoldersFile = new File(DownloadService.getConfDir(), "allowed-folders-" + exceptionFilePrefix + ".sec");
        if (!permittedFoldersFile.exists()) {
            try {
            	permittedFoldersFile.createNewFile();
            } catch (Exception e) {
            	LogService.log("Failed to create permitted-folders file", Level.SEVERE);
            }
        }
		return permittedFoldersFile;
	}
}
