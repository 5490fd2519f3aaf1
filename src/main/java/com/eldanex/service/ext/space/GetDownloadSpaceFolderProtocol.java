/*
 * Handles a request for the folder a space downloads into. It passes owner, subject and space id,
 * in that order, to DirectSpaceService.getDownloadSpaceFolder, then returns the folder's absolute
 * path under the IFile.URI key. A reply is sent from the finally block in every case.
 */
package com.eldanex.service.ext.space;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.io.File;
import java.util.logging.Level;

/**
 * @Concerns: getDownloadSpaceFolder() LOGIC
 */
public final class GetDownloadSpaceFolderProtocol extends AProtocol
{
    public GetDownloadSpaceFolderProtocol(final IService service)
    {
        super(service);
    }
    
    /**
     * @Concerns: CONSTRUCTOR - To be used to initiate download folder request
     */
    public GetDownloadSpaceFolderProtocol(final String userId,
        final String deviceId, final IService service)
    {
        super(userId, deviceId, service);
    }
    
    /**
     * @Request: owner, subject and space id
     * @Calls getDownloadSpaceFolder(owner, subject, spaceId)
     * @Response: absolute path of the folder, always sent even on failure
     */
    protected final void handleRequest()
    {
        try
        {
            final DirectSpaceService directSpaceService = new DirectSpaceService(service);
            // The three values come from getRequestData and go in the parameter order owner,
            // subject, spaceId; swapping them would look up a different folder.
            final File folder = directSpaceService.getDownloadSpaceFolder(
                getRequestData(ISpace.OWNER),
                getRequestData(ISpace.SUBJECT),
                getRequestData(ISpace.SPACEID));
            // Any exception from the lookup or from building the path skips this line, so the
            // reply then carries no URI entry.
            setResponseData(IFile.URI, folder.getAbsolutePath());
        }
        catch (final Exception exception)
        {
            // No error status is set, so the reply differs from success only by lacking the URI
            // value.
            LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:"
                + getResponseTopic() + ", err:" + exception.getMessage(), Level.SEVERE);
        }
        finally
        {
            try
            {
                sendResponse();
            }
            catch(final Exception e)
            {
                LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:"
                    + getResponseTopic() + ", err:" + e.getMessage(), Level.SEVERE);
            }
        }
    }
    
    protected final void handleResponse()
    {
    }
    
    /**
     * Topic pair for download-folder messages.
     */
    protected final String getRequestTopic()
    {
        return "3076.1";
    }
    
    protected final String getResponseTopic()
    {
        return "3076.2";
    }
}
