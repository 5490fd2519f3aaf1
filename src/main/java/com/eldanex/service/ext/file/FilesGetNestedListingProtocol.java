/*
 * Serves and reads a recursive listing of files under a directory, over topics "3204.1" and
 * "3204.2". handleRequest treats the FILE request value as a local directory path and walks it
 * depth first with collectFiles into one flat list. It then sends an XML body of canonical paths
 * followed by a true status. The requesting side calls getFilesRelativePath once a response is
 * held. That method takes the text of each /content/files/file node and cuts each path down to the
 * part below a named folder.
 */
package com.eldanex.service.ext.file;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.base.xml.Node;
import com.eldanex.base.xml.XMLUtil;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Defines the operation to fetch a list of files from a directory and all of it's sub-directories recursively, if
 * any.
 */
@Deprecated
public class FilesGetNestedListingProtocol extends AProtocol {

    public FilesGetNestedListingProtocol(IService service) {
        super(service);
    }

    public FilesGetNestedListingProtocol(String userId, String deviceId, IService service) {
        super(userId, deviceId, service);
    }

    /**
     * @see AProtocol#getRequestTopic()
     */
    protected String getRequestTopic() {
        return "3204.1";
    }

    /**
     * @see AProtocol#getResponseTopic()
     */
    protected String getResponseTopic() {
        return "3204.2";
    }

    /**
     * @see AProtocol#handleRequest
     */
    protected void handleRequest() {
        try {
            String path = getRequestData(IFile.FILE);
            File file = new File(path);
            // A path that is missing or is not a directory gets a false status and an early
            // return, with no files element in the reply.
            if (!file.exists() || !file.isDirectory()) {
                // got wrong path, resp with error
                setResponseData(ISpace.STATUS, Boolean.FALSE.toString());
                sendResponse();
                return;
            }
            List<File> files = new LinkedList<>();
            collectFiles(file, files);
            // The XML string is sent as the response body rather than as response data. A
            // getCanonicalPath failure in buildFilesXml lands in the catch below, which sends a
            // false status instead.
            sendResponse(buildFilesXml(files));
        } catch (Exception e) {
            LogService.log("NestedDirectoryGetListingProtocol.handleRequest failed, error: " + e.getMessage(),
                    Level.SEVERE);
            responseData.put(ISpace.STATUS, Boolean.FALSE.toString());
            try {
                sendResponse();
            } catch (Exception e1) {
                // well we don't have much we can do here, don't throw
            }
        }
    }

    /**
     * Adds each child before descending into it, so a directory always precedes its own contents.
     * listFiles returns null for an unreadable directory, which adds nothing.
     */
    private void collectFiles(File file, List<File> allFiles) throws Exception {
        File[] files = file.listFiles();
        if (files != null) {
            int counter = 0;
            for (File child : files) {
                allFiles.add(child);
                counter++;
                // stop after 1000 entries of this directory
                if (counter >= 1000) {
                    return;
                }
                if (child.isDirectory()) {
                    collectFiles(new File(child.getAbsolutePath()), allFiles);
                }
            }
        }
    }

    /**
     * Writes a files start tag, one file tag per entry holding its canonical path, and the files
     * end tag. The status tag is then appended after the files element, not inside it.
     */
    private static String buildFilesXml(List<File> files) throws Exception {
        StringBuilder builder = new StringBuilder();
        builder.append(XMLUtil.xmlStartTag("files"));
        for (File file : files) {
            builder.append(XMLUtil.xmlTag("file", file.getCanonicalPath()));
        }
        builder.append(XMLUtil.xmlEndTag("files"));
        builder.append(XMLUtil.xmlTag(ISpace.STATUS, Boolean.TRUE.toString()));
        return builder.toString();
    }

    /**
     * @see AProtocol#handleResponse()
     */
    protected void handleResponse() {
    }

    public List<String> getFilesRelativePath(String folderName) {
        // return a list of file paths relative to the given folder
        try {
            // Needs a response already present in the response field; reading nodes from it before
            // one arrives fails into the catch.
            List<String> fullPaths = getTextContents(response.getNodes("/content/files/file"));
            return convertFullPathToLocal(folderName, fullPaths);
        } catch (Exception e) {
            LogService.log("Unable to get files, error: " + e.getMessage(), Level.WARNING);
            e.printStackTrace();
            // Any failure yields an empty list, so callers cannot tell an error from an empty
            // directory by the result alone.
            return new LinkedList<>();
        }
    }

    /**
     * Example: folder "docs" with "/home/u/docs/a/b.txt" gives "a/b.txt". The folder name must
     * have a slash or backslash on both sides, and Pattern.quote makes it match literally. find
     * takes the first match, so "/x/docs/docs/f" gives "docs/f". Paths that lack the segment are
     * logged and left out, so the result can be shorter than the input.
     */
    public List<String> convertFullPathToLocal(String tobeRemovedString, List<String> fullPathList) {
        List<String> relativeList = new LinkedList<>();
        for (String fullPath : fullPathList) {
            try {
                // the folder is the first whole path segment of that name
                Matcher matcher = Pattern.compile("[/\\\\]" + Pattern.quote(tobeRemovedString) + "[/\\\\]").matcher(fullPath);
                if (!matcher.find()) {
                    throw new IllegalArgumentException(tobeRemovedString);
                }
                String path = fullPath.substring(matcher.end());
                relativeList.add(path);
            } catch (Exception e) {
                LogService.log("Could not find " + tobeRemovedString + " in " + fullPath, Level.SEVERE);
            }
        }
        return relativeList;
    }

    @SuppressWarnings("unchecked")
    private static List<String> getTextContents(List<Node> nodes) {
        List<String> list = new ArrayList<>();
        for (Node node : nodes) {
            try {
                list.add(node.getTextContent());
            } catch (Exception e) {
                LogService.log("expn. while adding space to map during processResponse(), msg:" + e.getMessage(),
                        Level.SEVERE);
                e.printStackTrace();
            }
        }
        return list;
    }
}
