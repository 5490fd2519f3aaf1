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
	private String channel;
	private String providerId;
	
	public RemoteFileService(String providerId, String channel, IService service)
	{
		this.service = service;
		this.providerId = providerId;
		this.channel = channel;
	}

	@Override
	public List<Map<String, String>> getFiles(String spaceId, String parentDirectory, boolean directoriesOnly) throws ProtocolException
	{
		GetFilesProtocol protocol = new GetFilesProtocol(this.providerId, this.channel, this.service);
		return protocol.getFiles(spaceId, parentDirectory, directoriesOnly);
	}

	@Override
	public List<Map<String, String>> getFilesBySpaceId(String spaceId, int offset) throws ProtocolException
	{
		GetFilesBySpaceProtocol protocol = new GetFilesBySpaceProtocol(this.providerId, this.channel, this.service);
		return protocol.getFiles(spaceId, offset);
	}

	@Override
	public Map<String, String> createFile(String absoluteFilename, String spaceId, String status) throws ProtocolException
	{
		CreateFileProtocol protocol = new CreateFileProtocol(this.providerId, this.channel, this.service);
		return protocol.createFile(absoluteFilename, spaceId, status);
	}

	@Override
	public List<Map<String, String>> getFilesByStatus(String spaceId, byte status, int offset) throws ProtocolException
	{
		GetFilesByStatusProtocol protocol = new GetFilesByStatusProtocol(this.providerId, this.channel, this.service);
		return protocol.getFilesByStatus(spaceId, status, offset);
	}
	
	@Override
	public Map<String, String> getFile(String spaceId, String fileId) throws ProtocolException
	{
		GetFileProtocol p = new GetFileProtocol(this.providerId, this.channel, this.service);
		return p.getFile(spaceId, fileId);
	}

	@Override
	public void deleteFiles(List<Map<String, String>> files)
	{
		DeleteFilesProtocol p = new DeleteFilesProtocol(this.providerId, this.channel, this.service);
		p.deleteFiles(files);
	}

	@Override
	public void deletePendingFiles(String someSpaceId, String otherUserId, String deviceId)
	{
		DeletePendingFilesProtocol newProtocol = new DeletePendingFilesProtocol(this.providerId, this.channel, this.service);
		DeletePendingFilesProtocol protocol = newProtocol;
		String spaceId = someSpaceId;
		String userId = otherUserId;
		String device = deviceId;
		try
		{
			protocol.setRequestData(ISpace.SPACEID, spaceId);
			protocol.setRequestData(IUser.USERID, userId);
			protocol.setRequestData(IUser.DEVICEID, device);
			protocol.sendRequestNonBlocking();
		}
		catch (Exception ex)
		{
			LogService.log("Unable to delete pending files, error: " + ex.getMessage(), Level.WARNING);
		}
	}
}
