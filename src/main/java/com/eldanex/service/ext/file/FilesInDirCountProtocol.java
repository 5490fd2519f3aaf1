/*
 * Answers a request to count the regular files directly inside a directory, over topics "3203.1"
 * and "3203.2". handleRequest reads the path from the FILE request value and counts the entries
 * with Files.list. It replies with a true status and FILESCOUNT when the path is an existing
 * directory. It replies with a false status when the path is anything else or when something
 * throws.
 */
package com.eldanex.service.ext.file;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;
import java.util.stream.Stream;

public class FilesInDirCountProtocol extends AProtocol {

    public FilesInDirCountProtocol(IService service) {
        super(service);
    }

    public FilesInDirCountProtocol(String userId, String deviceId, IService service) {
        super(userId, deviceId, service);
    }

    /**
     * @see AProtocol#getRequestTopic()
     */
    protected String getRequestTopic() {
        return "3203.1";
    }

    /**
     * @see AProtocol#getResponseTopic()
     */
    protected String getResponseTopic() {
        return "3203.2";
    }

    /**
     * @see AProtocol#handleRequest
     */
    protected void handleRequest() {
        try {
            String path = getRequestData(IFile.FILE);
            File folder = new File(path);
            if (folder.exists() && folder.isDirectory()) {
                long filesCount;
                // Files.list is not recursive, and the filter drops subdirectories and other
                // non-regular entries. Example: a folder holding 3 files and 2 subfolders reports
                // "3". The try-with-resources closes the directory stream.
                try (Stream<Path> entries = Files.list(folder.toPath())) {
                    filesCount = entries.filter(Files::isRegularFile).count();
                }
                setResponseData(ISpace.STATUS, Boolean.TRUE.toString());
                setResponseData(IFile.FILESCOUNT, Long.toString(filesCount));
            } else {
                setResponseData(ISpace.STATUS, Boolean.FALSE.toString());
            }
        } catch (Exception e) {
            LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:"
                    + e.getMessage(), Level.SEVERE);
            // Clearing drops any true status or count already set before the failure, so the reply
            // holds only the false status.
            responseData.clear();
            setResponseData(ISpace.STATUS, Boolean.FALSE.toString());
        } finally {
            // The reply is always sent, and a failure to send is swallowed.
            try {
                sendResponse();
            } catch (Exception e) {
                // not much to do.
            }
        }
    }

    /**
     * @see AProtocol#handleResponse()
     */
    protected void handleResponse() {
    }
}
