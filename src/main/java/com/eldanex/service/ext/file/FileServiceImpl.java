/*
 * Performs file operations locally, against this process's own file system and files service:
 * listing a directory, paging files by space or by status, looking up one file, creating a file
 * and deleting files. Protocol handlers on the receiving device build one instance per request and
 * call a single method, while ProtocolFileService offers the same interface remotely. Most methods
 * catch their own errors, log them and return an empty list, an empty map or null.
 * getFilesByStatus and deleteFiles are the methods that throw ProtocolException instead.
 */
package com.eldanex.service.ext.file;

import com.eldanex.base.service.FileService;
import com.eldanex.base.service.IFile;
import com.eldanex.base.service.IOService;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.base.util.IPagedResult;
import com.eldanex.base.util.NoNextPageException;
import com.eldanex.base.util.ProtocolException;
import com.eldanex.base.util.TimeUtil;
import com.eldanex.core.service.IService;
import com.eldanex.service.ext.security.FileSecurityService;
import com.eldanex.service.ext.sync.LocalSyncService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public final class FileServiceImpl implements IFileService {

	private IService service;

	public FileServiceImpl(IService service) {
		this.service = service;
	}

	/**
	 * Returns one info map per file. A uri that is not a readable directory yields an empty list,
	 * and a file whose info cannot be read is logged and skipped.
	 */
	@Override
	public List<Map<String, String>> getFiles(String userId, String uri,
			boolean onlyFolders) {
		List<Map<String, String>> fileInfos = new LinkedList<Map<String, String>>();
		try {
			Collection<File> files = new LinkedList<File>();
			// Caps the gathered absolute paths. The check doubles the character count, counting
			// two bytes per Java char: at 1,048,577 characters, 2,097,154 exceeds 2,097,152 and
			// listing stops. The entry that crosses the limit has already been added, so it is
			// still returned.
			long totalBuffer = 2097152;
			if (uri == null || uri.isEmpty()) {
				// Without a uri, list the user's permitted folders, or the file system roots
				try {
					Collection<File> permittedFolders = new FileSecurityService().getPermittedFolders(userId);
					files.addAll(permittedFolders);
				} catch (Exception e3) {
					e3.printStackTrace();
				}
				// Falls back to the file system roots when no permitted folders are found or when
				// their lookup failed.
				if (files.isEmpty()) {
					files.addAll(Arrays.asList(File.listRoots()));
				}
			} else {
				File folder = new File(uri);
				if (folder.isDirectory()) {
					File[] children = folder.listFiles();
					if (children != null) {
						StringBuilder buff = new StringBuilder();
						for (File f : children) {
							boolean fileAdded = false;
							if (f.isHidden()) {
								continue;
							}
							if (onlyFolders) {
								if (f.isDirectory()) {
									files.add(f);
									buff.append(f.getAbsolutePath());
									fileAdded = true;
								}
							} else {
								files.add(f);
								buff.append(f.getAbsolutePath());
								fileAdded = true;
							}
							if (fileAdded
									&& buff.length() << 1 > totalBuffer) {
								LogService
										.log("!EXPN. max amount of files info that can be sent has been reached (0) for "
												+ uri
												+ ", buffer:" + buff.length(),
												Level.SEVERE);
								break;
							}
						}
					}
				}
			}
			for (File file : files) {
				try {
					// Every info map is built with the id from getSelfID, not with the userId
					// argument.
					Map<String, String> fileInfo = FileService.getFileInfo(
							service.getUserService().getSelfID(), file);
					fileInfos.add(fileInfo);
				} catch (Exception e) {
					LogService.log("!EXPN. failed to get file info for " + file
							+ " because " + e.getMessage(), Level.WARNING);
				}
			}
		} catch (Exception e2) {
			LogService.log("!EXPN. failed to get files for " + uri
					+ " because " + e2.getMessage(), Level.WARNING);
		}
		return fileInfos;
	}

	/**
	 * Fetches one page of ten files for the space, ordered by the modified field and starting at
	 * offset. Running past the last page gives an empty list; any other error gives an empty list
	 * and is logged.
	 */
	@Override
	public List<Map<String, String>> getFilesBySpaceId(String spaceId, int offset) {
		try {
			IPagedResult paged = service.getFilesService().getFiles(spaceId, 10L, IFile.MODIFIED, false);
			paged.setOffset(offset);
			List<Map<String, String>> files = paged.next();
			return files;
		} catch (NoNextPageException e1) {
		} catch (Exception e2) {
			LogService.log("!EXPN. unable to get files, err: " + e2.getMessage(), Level.SEVERE);
			e2.printStackTrace();
		}
		return new ArrayList<Map<String,String>>();
	}

	@Override
	public Map<String, String> createFile(String folder, String fileName, String content) {
		try {
			// Parent directories are created first so that writing into a missing folder works.
			// Any failure is logged and returns null.
			File newFile = new File(folder, fileName);
			newFile.getParentFile().mkdirs();
			IOService.writeStringToFile(content, newFile);
			return FileService.getFileInfo("", newFile);
		} catch (Exception e1) {
			LogService
					.log("!EXPN. failed to create file in folder:" + folder
							+ ", filename:" + fileName,
							Level.SEVERE);
		}
		return null;
	}

	/**
	 * Fetches one page of ten files with the given status, covering all users when userId is null.
	 * Each entry is then rewritten for display: the full file record is merged in, the space
	 * subject is added, and the CREATED milliseconds and numeric SIZE are replaced by formatted
	 * strings.
	 */
	@Override
	public List<Map<String, String>> getFilesByStatus(String userId, byte status, int offset) throws ProtocolException {
		try {
			IPagedResult paged;
			if(userId == null) {
				paged = service.getFilesService().getFilesByStatus(null, true, status, 10L);
			}
			else {
				paged = service.getFilesService().getFilesByStatus(null, true, userId, status, 10L);
			}
			paged.setOffset(offset);
			List<Map<String, String>> files = paged.next();
			if(files.isEmpty()) { return files; }
			for(Map<String, String> file : files) {
				Map<String, String> fileMap = service.getFilesService().getFile(file.get(ISpace.SPACEID), file.get(IFile.FILEID));
				file.putAll(fileMap);
				// A failed space lookup only leaves the subject unset; the file stays in the page.
				try {
					Map<String, String> spaceMap = this.service.getSpaceService().getSpaceById(file.get(ISpace.SPACEID));
					file.put(ISpace.SUBJECT, spaceMap.get(ISpace.SUBJECT));
				}
				catch(Exception e) { e.printStackTrace(); }
				Date date = new Date();
				// A CREATED or SIZE value that is not a number throws here. That aborts the whole
				// page and surfaces as a ProtocolException.
				date.setTime(Long.parseLong(file.get(IFile.CREATED)));
				file.put(IFile.CREATED, TimeUtil.getSimpleTime(date));
				file.put(IFile.SIZE, IOService.bytesToFriendlyString(Long.parseLong(file.get(IFile.SIZE))));
			}
			return files;
		} catch (NoNextPageException e1) {
		} catch (Exception e2) {
			LogService.log("!EXPN. unable to get files by status, err: " + e2.getMessage(), Level.SEVERE);
			throw new ProtocolException(null, null, null, "unable to get files by status, err: " + e2.getMessage(), e2);
		}
		return new LinkedList<Map<String,String>>();
	}

	@Override
	public Map<String, String> getFile(String spaceId, String fileId) {
		try {
			Map<String, String> map = this.service.getFilesService().getFile(spaceId, fileId);
			map.put(ISpace.SPACEID, spaceId);
			// Adds the subject taken from the local sync rule for the space. If either lookup
			// fails, an empty map is returned, never a partial one.
			ISpace space = new LocalSyncService(this.service).getRule(spaceId);
			map.put(ISpace.SUBJECT, space.getSubject());
			return map;
		}
		catch(Exception e) {
			LogService.log("Unable to get file, error: " + e.getMessage(), Level.WARNING);
			e.printStackTrace();
		}
		return new HashMap<String, String>();
	}

	@Override
	public void deleteFiles(List<Map<String, String>> files) throws ProtocolException {
		// Every file is attempted even after a failure; only the last failure is kept and
		// rethrown. Example: of three files, if the second fails, the first and third are still
		// deleted and the exception reports the second.
		Exception failure = null;
		for(Map<String, String> file : files) {
			try {
				this.service.getFilesService().deleteFile(file.get(ISpace.SPACEID), file.get(IFile.FILEID));
			} catch (Exception e) {
				LogService.log("File could not be deleted, reason: " + e.getMessage(), Level.WARNING);
				e.printStackTrace();
				failure = e;
			}
		}
		if (failure != null) {
			throw new ProtocolException(null, null, null, "File could not be deleted, reason: " + failure.getMessage(), failure);
		}
	}

	@Override
	public void deletePendingFiles(String spaceId, String userId, String deviceId) {
		try {
			List<String> fileIds = new LinkedList<String>();
			// Ids are gathered for both pending statuses across all pages before anything is
			// deleted, so no file is removed while pages are still being read.
			for(byte status : new byte[] { IFile.FILE_STATUS_PENDING_SEND, IFile.FILE_STATUS_PENDING_RECEIVE }) {
				IPagedResult paged = service.getFilesService().getFilesByStatus(spaceId, true, userId, status, 10L);
				try {
					// Paging ends at an empty page or at NoNextPageException, whichever comes
					// first.
					for(List<Map<String, String>> files = paged.next(); !files.isEmpty(); files = paged.next()) {
						for(Map<String, String> file : files) {
							// Only files recorded for the given device are kept. A null deviceId
							// throws here once any file is seen; the outer catch logs it and
							// nothing is deleted.
							if(deviceId.equals(file.get(IUser.DEVICEID))) { fileIds.add(file.get(IFile.FILEID)); }
						}
					}
				} catch (NoNextPageException e1) {
				}
			}
			for(String fileId : fileIds) {
				// A failing delete ends the loop, so the remaining ids stay pending; the error is
				// only logged.
				this.service.getFilesService().deleteFile(spaceId, fileId);
			}
		} catch (Exception e) {
			LogService.log("Pending files could not be deleted, reason: " + e.getMessage(), Level.WARNING);
			e.printStackTrace();
		}
	}

}
