package com.eldanex.service.ext.file;

import com.eldanex.base.util.ProtocolException;

import java.util.List;
import java.util.Map;

public interface IFileService {

    public List<Map<String, String>> getFiles(String spaceId, String uri, boolean isDirectory)
            throws ProtocolException;

    public List<Map<String, String>> getFilesBySpaceId(String spaceId, int limit) throws ProtocolException;

    public Map<String, String> createFile(String uri, String fileName, String spaceId) throws ProtocolException;

    public Map<String, String> getFile(String spaceId, String fileId) throws ProtocolException;

    public List<Map<String, String>> getFilesByStatus(String deviceUserSpace, byte status, int allowedLimit)
            throws ProtocolException;

    public void deleteFiles(List<Map<String, String>> files) throws ProtocolException;

    public void deletePendingFiles(String spaceName, String deviceUserSpace, String deviceId);

}
