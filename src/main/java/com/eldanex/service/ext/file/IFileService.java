/*
 * Declares file operations keyed by user, uri, space id, file id or status, returning string maps
 * or lists of them. Six of the seven methods declare ProtocolException; deletePendingFiles
 * declares none.
 */
package com.eldanex.service.ext.file;

import com.eldanex.base.util.ProtocolException;

import java.util.List;
import java.util.Map;

public interface IFileService {

    public List<Map<String, String>> getFiles(String userId, String uri, boolean onlyFolders)
            throws ProtocolException;

    public List<Map<String, String>> getFilesBySpaceId(String spaceId, int offset) throws ProtocolException;

    public Map<String, String> createFile(String uri, String fileName, String content) throws ProtocolException;

    public Map<String, String> getFile(String spaceId, String fileId) throws ProtocolException;

    public List<Map<String, String>> getFilesByStatus(String userId, byte status, int offset)
            throws ProtocolException;

    public void deleteFiles(List<Map<String, String>> files) throws ProtocolException;

    public void deletePendingFiles(String spaceId, String userId, String deviceId);

}
