/*
 * Serves file listings, file records and file creation from the local machine and from the files
 * service reached through the injected IService. getFiles reads the file system directly. It lists
 * a given directory, or else the user's permitted folders, or, if there are none, the file system
 * roots, and turns each found File into an info map. The paged lookups ask getFilesService for
 * pages of ten and call setOffset before next(). Most failures are logged and become an empty
 * list, an empty map or null, while getFilesByStatus and deleteFiles throw ProtocolException.
 */
package com.eldanex.service.ext.file;

import com.eldanex.base.service.FileService;
import com.eldanex.base.service.IFile;
import com.eldanex.base.service.IOService;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.base.util.IPagedResult;
import com.eldanex.base.util.NoNextPageException;
import com.eldanex.base.util.ProtocolException;
import com.eldanex.base.util.TimeUtil;
import com.eldanex.core.service.IService;
import com.eldanex.service.ext.security.FileSecurityService;
import com.eldanex.service.ext.sync.RuleSyncService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public final class LocalFileService implements IFileService
{
	private IService service;
	
	public LocalFileService(IService service)
	{
		this.service = service;
	}

	/**
	 * Returns an empty list when the directory is missing, unreadable or empty, and also when the
	 * outer catch logs a failure.
	 */
	@Override
	public List<Map<String, String>> getFiles(String userId, String parentDirectory, boolean directoriesOnly)
	{
		List<Map<String, String>> files = new LinkedList<Map<String,String>>();
		
		try
		{
			Collection<File> foundFiles = new LinkedList<File>();
			
			// A null or empty parentDirectory selects the top-level mode, which lists permitted
			// folders or roots instead of directory contents.
			if(parentDirectory != null && !parentDirectory.isEmpty())
			{
				final File folder = new File(parentDirectory);
				if(!folder.isDirectory())
					return files;
				
				final File[] listOfFiles = folder.listFiles();
				// listFiles returns null on an I/O error even for a real directory, so this check
				// is needed as well as the isDirectory check.
				if(listOfFiles == null)
					return files;
				
				//make sure there is enough space to store file infos
				StringBuilder buffer = new StringBuilder();
				
				// Hidden entries are skipped in both modes, and in directoriesOnly mode plain
				// files are skipped too.
				for (File file : listOfFiles)
				{
					if(file.isHidden())
						continue;
					
					//monitor only folders if required
					boolean valid = false;
					
					if(directoriesOnly)
					{
						if(file.isDirectory())
						{
							foundFiles.add(file);
							valid = true;
						}
					}
					else
					{
						foundFiles.add(file);
						valid = true;
					}
					
					if(valid)
					{
						// The buffer only measures the total length of the accepted paths.
						// Doubling the char count estimates UTF-16 bytes. At 1,048,577 chars the
						// doubled value is 2,097,154, which is over 2,097,152, so the loop stops.
						// The entry that crossed the limit has already been added to foundFiles
						// and stays in the result.
						buffer.append(file.getAbsolutePath());
						// limit of 2 MB
						if((buffer.length() << 1) > 2097152)
						{
							LogService.log("!EXPN. max amount of files info that can be sent has been reached ("+files.size()+") for "+parentDirectory+", buffer:"+buffer.length(), Level.SEVERE);
							break;
						}
					}
				}
			}
			else
			{
				//get permitted folders
				try
				{
					// Any exception from the security service is printed and swallowed, so the
					// lookup falls through to the roots fallback below.
					FileSecurityService securityService = new FileSecurityService();
					foundFiles.addAll(securityService.getPermittedFolders(userId));
				}
				catch(Exception ex){ex.printStackTrace();}
				
				if(foundFiles.isEmpty())
				{
					File[] rootTemp = File.listRoots();
					foundFiles.addAll(Arrays.asList(rootTemp)); 
				}
			}

			//create list of file info
			for (File file : foundFiles)
			{
				try
				{
					// Each info map is built with this device's own user id. A file whose info
					// fails is logged and left out, and the rest of the list is still returned.
					files.add(FileService.getFileInfo(this.service.getUserService().getSelfID(), file));
				}
				catch(Exception ex)
				{
					LogService.log("!EXPN. failed to get file info for "+file+" because "+ex.getMessage(), Level.WARNING);
				}
			}
		}
		catch(Exception ex)
		{
			LogService.log("!EXPN. failed to get files for "+parentDirectory+" because "+ex.getMessage(), Level.WARNING);
		}
		
		return files;
	}
	
	/**
	 * Sorts ascending by modification key, ten per page. An offset past the last page raises
	 * NoNextPageException, which yields an empty list rather than an error.
	 */
	@Override
	public List<Map<String, String>> getFilesBySpaceId(String spaceId, int offset)
	{
		try
		{
			String primaryKey = IFile.MODIFIED;
			boolean descending = false;
			long pageSize = 10L;
			
			IPagedResult result = this.service.getFilesService().getFiles(spaceId, pageSize, primaryKey, descending);
			result.setOffset(offset);
			return result.next();
		}
		catch (NoNextPageException ex) 
		{
			//empty page
		}
		catch (Exception ex)
		{
			LogService.log("!EXPN. unable to get files, err: "+ex.getMessage(), Level.SEVERE);
		}
		
		return new ArrayList<Map<String, String>>(0);
	}

	/**
	 * Creates any missing parent directories before writing. The returned info uses an empty user
	 * id, and null is returned when any step fails.
	 */
	@Override
	public Map<String, String> createFile(String parentFolder, String fileName, String content)
	{
		try
		{
			File f = new File(parentFolder, fileName);
			f.getParentFile().mkdirs();
			
			IOService.writeStringToFile(content, f);
			
			return FileService.getFileInfo("", f);
			
		}
		catch (Exception ex) 
		{
			LogService.log("!EXPN. failed to create file in folder:"+parentFolder+", filename:"+fileName, Level.SEVERE);
		}
		
		return null;
	}

	/**
	 * A null userId selects the overload without a user filter. Each entry on the page of ten is
	 * then enriched and formatted in place.
	 */
	@Override
	public List<Map<String, String>> getFilesByStatus(String userId, byte status, int offset) throws ProtocolException
	{
		try
		{
			IPagedResult result = null;

			if(userId == null)
				result = this.service.getFilesService().getFilesByStatus(null, true, status, 10L);
			else
				result = this.service.getFilesService().getFilesByStatus(null, true, userId, status, 10L);
			
			result.setOffset(offset);
			List<Map<String, String>> files;
			files = result.next();
			
			if(files.isEmpty())
				return files;
			
			for (Iterator<Map<String, String>> iterator = files.iterator(); iterator.hasNext();)
			{
				Map<String, String> file = iterator.next();
				
				// Merges the full stored record over the page entry, so the record's values
				// replace the summary ones.
				file.putAll(this.service.getFilesService().getFile(file.get(ISpace.SPACEID), file.get(IFile.FILEID)));
				
				try
				{
					// A failed space lookup is only printed, and the file is still returned
					// without a subject.
					Map<String, String> space = this.service.getSpaceService().getSpaceById(file.get(ISpace.SPACEID));
					file.put(ISpace.SUBJECT, space.get(ISpace.SUBJECT));
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				
				// CREATED is read as epoch milliseconds and SIZE as a byte count. A missing or
				// non-numeric value throws, which the outer catch logs and rethrows as
				// ProtocolException.
				Date dt = new Date();
				dt.setTime(Long.parseLong(file.get(IFile.CREATED)));
				file.put(IFile.CREATED, TimeUtil.getSimpleTime(dt));
				file.put(IFile.SIZE, IOService.bytesToFriendlyString(Long.parseLong(file.get(IFile.SIZE))));
			}
			
			return files;
		}
		catch(NoNextPageException ex)
		{
			//empty page
		}
		catch(Exception ex)
		{
			LogService.log("!EXPN. unable to get files by status, err: "+ex.getMessage(), Level.SEVERE);
			throw new ProtocolException(null, null, null, "unable to get files by status, err: "+ex.getMessage(), ex);
		}
		// Reached only when NoNextPageException ends the page early.
		return new LinkedList<Map<String,String>>();
	}

	@Override
	public Map<String, String> getFile(String spaceId, String fileId)
	{
		try
		{
			Map<String, String> r = this.service.getFilesService().getFile(spaceId, fileId);
			r.put(ISpace.SPACEID, spaceId);
			RuleSyncService sync = new RuleSyncService(this.service);
			// The subject comes from the sync rule for the space. If this or any earlier step
			// fails, an empty map is returned instead of a partial one.
			r.put(ISpace.SUBJECT, sync.getRule(spaceId).getSubject());
			return r;
		}
		catch(Exception ex)
		{
			LogService.log("Unable to get file, error: " + ex.getMessage(), Level.WARNING);
		}
		return new HashMap<String, String>();
	}

	@Override
	public void deleteFiles(List<Map<String, String>> files) throws ProtocolException
	{
		Exception failure = null;
		// Every deletion is attempted even after one fails. Only the last failure is rethrown once
		// the loop ends, so earlier failures appear only in the log.
		for (Map<String, String> map : files)
		{
			try
			{
				this.service.getFilesService().deleteFile(map.get(ISpace.SPACEID), map.get(IFile.FILEID));
			}
			catch(Exception ex)
			{
				LogService.log("File could not be deleted, reason: " + ex.getMessage(), Level.WARNING);
				failure = ex;
			}
		}
		if (failure != null)
			throw new ProtocolException(null, null, null, "File could not be deleted, reason: " + failure.getMessage(), failure);
	}

	@Override
	public void deletePendingFiles(String spaceId, String userId, String deviceId)
	{
		
	}
}
