/*
 * Lists the subdirectories of a path, or the filesystem roots when no path is given, over topics
 * "3015.1" and "3015.2". handleRequest builds an XML files element with createResponse and sends
 * it as the body. describeFile writes each entry with its name, uri, size, type, child count, and
 * total and free space. On the calling side getFiles reads the /content/files/file nodes of the
 * received response. It appends each node's properties to the public files list.
 */
package com.eldanex.service.ext.file;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.LogService;
import com.eldanex.base.xml.Node;
import com.eldanex.base.xml.XMLObject;
import com.eldanex.base.xml.XMLUtil;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;
import com.eldanex.service.ext.systeminfo.ISystemInfoService;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * {@link ListFoldersProtocol} provides way to get the list of directories using the request-response pair. If we need
 * to get only directories then this protocol can be used to achieve that goal.
 */
@Deprecated
public class ListFoldersProtocol extends AProtocol {

    /**
     * getFiles appends to this list and never clears it, so calling getFiles twice on one instance
     * repeats the entries.
     */
    public List<Map<String, String>> files = new LinkedList<>();

    public ListFoldersProtocol(IService service) {
        super(service);
    }

    public ListFoldersProtocol(String userId, String deviceId, IService service) {
        super(userId, deviceId, service);
    }

    /**
     * @see AProtocol#getRequestTopic()
     */
    protected String getRequestTopic() {
        return "3015.1";
    }

    /**
     * @see AProtocol#getResponseTopic()
     */
    protected String getResponseTopic() {
        return "3015.2";
    }

    /**
     * @see AProtocol#handleRequest()
     */
    protected void handleRequest() {
        try {
            // createResponse reads the uri through getRequestData rather than from the request it
            // is given.
            sendResponse(createResponse(this.request));
        } catch (Exception e) {
            // When building or sending fails, the exception is only logged and no reply is sent.
            LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:"
                    + e.getMessage(), Level.SEVERE);
        }
    }

    /**
     * @see AProtocol#handleResponse()
     */
    protected void handleResponse() {
        // no-op
    }

    /**
     * A node whose properties cannot be read is logged and skipped. The method returns the files
     * field itself.
     */
    public List<Map<String, String>> getFiles() {
        try {
            List<Node> list = response.getNodes("/content/files/file");
            for (Node node : list) {
                try {
                    files.add(node.getProperties());
                } catch (Exception e) {
                    LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:"
                            + e.getMessage(), Level.SEVERE);
                }
            }
        } catch (Exception e) {
            LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:"
                    + e.getMessage(), Level.SEVERE);
        }
        return files;
    }

    public String createResponse(XMLObject request) {
        String uri = null;
        try {
            // If the lookup throws, uri stays null, which selects the roots branch below.
            uri = getRequestData(IFile.URI);
        } catch (Exception e) {
            // we are not bothered
        }

        StringBuilder filesBuffer = new StringBuilder();

        filesBuffer.append(XMLUtil.xmlStartTag("files"));
        try {
            // A null or empty uri lists the filesystem roots; any other value lists only the
            // directory children of that path.
            if (uri != null && !uri.isEmpty()) {
                File folder = new File(uri);
                // A uri that is not a directory produces an empty files element.
                if (folder.isDirectory()) {
                    File[] files = folder.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            // Regular files are skipped, so only folders are reported.
                            if (file.isDirectory()) {
                                filesBuffer.append(XMLUtil.xmlStartTag("file"));
                                filesBuffer.append(describeFile(file));
                                filesBuffer.append(XMLUtil.xmlEndTag("file"));
                            }
                        }
                    }
                }
            } else {
                File[] roots = File.listRoots();
                if (roots != null) {
                    for (File root : roots) {
                        // skip roots that report no space
                        if (root.getTotalSpace() > 0) {
                            filesBuffer.append(XMLUtil.xmlStartTag("file"));
                            filesBuffer.append(describeFile(root));
                            filesBuffer.append(XMLUtil.xmlEndTag("file"));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Entries appended before the exception are kept, and the closing files tag below is
            // still written.
            e.printStackTrace();
        }
        filesBuffer.append(XMLUtil.xmlEndTag("files"));
        return filesBuffer.toString();
    }

    /**
     * For a root, getName is empty, so the absolute path is used as the name; for example, root
     * "/" gets the name "/". FILETYPE is FILE only when isFile is true, so every other entry,
     * roots included, is DIRECTORY. FILESCOUNT counts direct children of any kind and is 0 when
     * listing fails. TOTALFILESSIZE and TOTALFREESPACE hold the total and free bytes of the
     * partition, not sums over the files.
     */
    private static String describeFile(File file) {
        StringBuilder tagBuf = new StringBuilder();

        String name = file.getName();
        if (name != null && !name.isEmpty()) {
            tagBuf.append(XMLUtil.xmlTag(IFile.FILENAME, name));
        } else {
            tagBuf.append(XMLUtil.xmlTag(IFile.FILENAME, file.getAbsolutePath()));
        }
        tagBuf.append(XMLUtil.xmlTag(IFile.URI, file.getAbsolutePath()));
        tagBuf.append(XMLUtil.xmlTag(IFile.SIZE, String.valueOf(file.length())));
        if (file.isFile()) {
            tagBuf.append(XMLUtil.xmlTag(IFile.FILETYPE, IFile.FILE_TYPE.FILE.name()));
        } else {
            tagBuf.append(XMLUtil.xmlTag(IFile.FILETYPE, IFile.FILE_TYPE.DIRECTORY.name()));
        }
        int filesCount = 0;
        File[] files = file.listFiles();
        if (files != null) {
            filesCount = files.length;
        }
        tagBuf.append(XMLUtil.xmlTag(IFile.FILESCOUNT, String.valueOf(filesCount)));
        tagBuf.append(XMLUtil.xmlTag(IFile.TOTALFILESSIZE, String.valueOf(file.getTotalSpace())));
        tagBuf.append(XMLUtil.xmlTag(ISystemInfoService.PROPS.TOTALFREESPACE.name(),
                String.valueOf(file.getFreeSpace())));
        return tagBuf.toString();
    }

}
