/*
 * Sends each file call to one target user and device by building a new protocol object per call
 * from the target ids set at construction and the shared service. Most methods return whatever
 * their protocol returns. deletePendingFiles instead fills request data, sends it without waiting,
 * and logs any failure.
 */
package com.eldanex.service.ext.file;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.base.util.ProtocolException;
import com.eldanex.core.service.IService;
import com.eldanex.service.ext.space.GetFilesBySpaceProtocol;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public final class RemoteFileService implements IFileService
{
	private IService service;
	/**
	 * The target ids stay fixed for the life of the instance and address every protocol it
	 * creates.
	 */
	private String targetDeviceId;
	private String targetUserId;
	
	/**
	 * Note the argument order: the user id comes first, then the device id, then the service.
	 */
	public RemoteFileService(String targetUserId, String targetDeviceId, IService service)
	{
		this.service = service;
		this.targetUserId = targetUserId;
		this.targetDeviceId = targetDeviceId;
	}

	@Override
	public List<Map<String, String>> getFiles(String userId, String parentDirectory, boolean directoriesOnly) throws ProtocolException
	{
		GetFilesProtocol protocol = new GetFilesProtocol(this.targetUserId, this.targetDeviceId, this.service);
		return protocol.getFiles(userId, parentDirectory, directoriesOnly);
	}

	@Override
	public List<Map<String, String>> getFilesBySpaceId(String spaceId, int offset) throws ProtocolException
	{
		GetFilesBySpaceProtocol protocol = new GetFilesBySpaceProtocol(this.targetUserId, this.targetDeviceId, this.service);
		return protocol.getFiles(spaceId, offset);
	}

	@Override
	public Map<String, String> createFile(String uri, String fileName, String content) throws ProtocolException
	{
		CreateFileProtocol protocol = new CreateFileProtocol(this.targetUserId, this.targetDeviceId, this.service);
		return protocol.createFile(uri, fileName, content);
	}

	@Override
	public List<Map<String, String>> getFilesByStatus(String userId, byte status, int offset) throws ProtocolException
	{
		GetFilesByStatusProtocol protocol = new GetFilesByStatusProtocol(this.targetUserId, this.targetDeviceId, this.service);
		return protocol.getFilesByStatus(userId, status, offset);
	}
	
	@Override
	public Map<String, String> getFile(String spaceId, String fileId) throws ProtocolException
	{
		GetFileProtocol p = new GetFileProtocol(this.targetUserId, this.targetDeviceId, this.service);
		return p.getFile(spaceId, fileId);
	}

	@Override
	public void deleteFiles(List<Map<String, String>> files)
	{
		DeleteFilesProtocol p = new DeleteFilesProtocol(this.targetUserId, this.targetDeviceId, this.service);
		p.deleteFiles(files);
	}

	@Override
	public void deletePendingFiles(String spaceId, String userId, String deviceId)
	{
		// The spaceId, userId and deviceId here are request parameters carried to the target. They
		// are separate from the target ids that address the request.
		DeletePendingFilesProtocol protocol = new DeletePendingFilesProtocol(this.targetUserId, this.targetDeviceId, this.service);
		try
		{
			protocol.setRequestData(ISpace.SPACEID, spaceId);
			protocol.setRequestData(IUser.USERID, userId);
			protocol.setRequestData(IUser.DEVICEID, deviceId);
			// Non-blocking, so the method returns before the target has acted and gives no result.
			// Exceptions while setting data or sending are logged, not thrown.
			protocol.sendRequestNonBlocking();
		}
		catch (Exception ex)
		{
			LogService.log("Unable to delete pending files, error: " + ex.getMessage(), Level.WARNING);
		}
	}
}
