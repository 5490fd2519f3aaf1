/*
 * Lists the files of one space in pages, on both sides of the exchange. On the caller side,
 * getFiles puts the space id and an offset into the request, sends it, and parses the file nodes
 * of the reply into maps. On the handling side, handleRequest reads the same two keys and fetches
 * files by space id from offset through FileServiceImpl. It serializes them with
 * TransferXmlUtil.filesToXml and replies, or replies with status 500 on failure.
 */
package com.eldanex.service.ext.space;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.base.util.ProtocolException;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;
import com.eldanex.service.ext.file.FileServiceImpl;
import com.eldanex.service.ext.util.TransferXmlUtil;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public final class GetFilesBySpaceProtocol extends AProtocol
{
    // INITIALIZING METHODS ----------------------------------------------------
    /**
     * @param service
     */
    public GetFilesBySpaceProtocol(final IService service)
    {
        super(service);
    }

    /**
     * @param userId
     * @param deviceId
     * @param service
     */
    public GetFilesBySpaceProtocol(final String userId,
        final String deviceId, final IService service)
    {
        super(userId, deviceId, service);
    }

    // PUBLIC METHODS ----------------------------------------------------------
    /**
     * @param spaceId space id
     * @param offset
     * @return List of files
     * @throws ProtocolException
     */
    public final List<Map<String, String>> getFiles(final String spaceId, final int offset)
        throws ProtocolException
    {
        // Keys written here must match those read in handleRequest: ISpace.SPACEID and the literal
        // "OFFSET".
        setRequestData(ISpace.SPACEID, spaceId);
        setRequestData("OFFSET", Integer.toString(offset));
        // The reply is read from response right after this call, so it must be filled in by the
        // time sendRequest returns.
        sendRequest();
        
        // Parses the file elements under /message/content/files/file, the element layout produced
        // by filesToXml on the handling side.
        final List<Map<String, String>> files = TransferXmlUtil.fileNodesToMaps(response.getNodes("/message/content/files/file"));
        return files;
    }

    /*
     * (non-Javadoc)
     * @see com.eldanex.core.protocol.AProtocol#handleRequest()
     */
    @Override
    protected final void handleRequest()
    {
        try
        {
            final String spaceId = getRequestData(ISpace.SPACEID);
            // Default when OFFSET is missing or not a number: with no OFFSET, parseInt(null)
            // throws NumberFormatException, which is swallowed, so listing starts at 0. With "20",
            // the offset is 20.
            int offset = 0;
            try
            {
            	offset = Integer.parseInt(getRequestData("OFFSET"));
            }
            catch(final Exception e) {}
            final FileServiceImpl fs = new FileServiceImpl(service);
            // The offset is handed unchanged to getFilesBySpaceId; how it is applied there is
            // decided by FileServiceImpl.
            final String xml = TransferXmlUtil.filesToXml(fs.getFilesBySpaceId(spaceId, offset));
            sendResponse(xml);
        }
        catch (final Exception exception)
        {
            LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:"
                + getResponseTopic() + ", err:" + exception.getMessage(), Level.SEVERE);
            // The error reply carries status 500 and the exception message, and no file list.
            setStatus("500", exception.getMessage());
            sendResponse();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.eldanex.core.protocol.AProtocol#handleResponse()
     */
    @Override
    protected final void handleResponse()
    {
    }

    /*
     * (non-Javadoc)
     * @see com.eldanex.core.protocol.AProtocol#getRequestTopic()
     */
    @Override
    protected final String getRequestTopic()
    {
        // Topic pair for files-by-space messages.
        return "3206.1";
    }

    /*
     * (non-Javadoc)
     * @see com.eldanex.core.protocol.AProtocol#getResponseTopic()
     */
    @Override
    protected final String getResponseTopic()
    {
        return "3206.2";
    }
}
