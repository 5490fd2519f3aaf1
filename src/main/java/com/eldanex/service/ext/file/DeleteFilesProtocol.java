/*
 * Asks the receiver to delete a batch of files, each named by a space id and a file id, over
 * topics "3059.1" and "3059.2". The sending methods flatten the list into request keys: a count
 * plus one SPACEID and one FILEID entry per index. They then send without blocking, so nothing is
 * returned to the caller. handleRequest rebuilds the list of maps from the same indexed keys and
 * hands it to FileServiceImpl.deleteFiles. It replies in every case, reporting failures through
 * setStatus with code "500".
 */
package com.eldanex.service.ext.file;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public final class DeleteFilesProtocol extends AProtocol {

    public DeleteFilesProtocol(IService service) {
        super(service);
    }

    public DeleteFilesProtocol(String userId, String deviceId, IService service) {
        super(userId, deviceId, service);
    }

    /**
     * Builds the same request as deleteFiles; the only difference is that the outer handler also
     * prints the stack trace. Example: two files give COUNT "2" and the keys SPACEID+"0",
     * FILEID+"0", SPACEID+"1" and FILEID+"1", with the index appended to the key constant as text.
     */
    public final void deleteFiles2(List<Map<String, String>> files) {
        try {
            try {
                // A null list throws NullPointerException here, which the inner handler logs, so
                // no request is sent.
                setRequestData(IFile.COUNT, Integer.toString(files.size()));
                for (int index = 0; index < files.size(); index++) {
                    Map<String, String> map = files.get(index);
                    // These indexed key names must match exactly what handleRequest rebuilds on
                    // the receiving side.
                    setRequestData((ISpace.SPACEID + index), map.get(ISpace.SPACEID));
                    setRequestData((IFile.FILEID + index), map.get(IFile.FILEID));
                }
                // Returns without waiting for a response; send errors are logged by the handler
                // below, not thrown.
                sendRequestNonBlocking();
            } catch (Exception e) {
                LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic()
                        + ", err:" + e.getMessage(), Level.SEVERE);
            }
        } catch (Exception e) {
            LogService.log("Unable to delete files, error: " + e.getMessage(), Level.SEVERE);
            e.printStackTrace();
        }
    }

    public final void deleteFiles(List<Map<String, String>> files)
    {
        try
        {
            try
            {
                setRequestData(IFile.COUNT, Integer.toString(files.size()));
                
                // An empty list sends COUNT "0" and no indexed keys, which the receiver turns into
                // an empty list.
                for (int i = 0; i < files.size(); i++)
                {
                    Map<String, String> info = files.get(i);
                    setRequestData(ISpace.SPACEID+i, info.get(ISpace.SPACEID));
                    setRequestData(IFile.FILEID+i, info.get(IFile.FILEID));
                }
                
                sendRequestNonBlocking();
            }
            catch(Exception ex)
            {
                LogService.log("!EXPN. REQT:"+getRequestTopic()+", REST:"+getResponseTopic()+", err:"+ex.getMessage(), Level.SEVERE);
            }
        }
        catch (Exception ex)
        {
            LogService.log("Unable to delete files, error: " + ex.getMessage(), Level.SEVERE);
        }
    }

    /**
     * @see AProtocol#getRequestTopic()
     */
    @Override
    protected String getRequestTopic() {
        return "3059.1";
    }

    /**
     * @see AProtocol#getResponseTopic()
     */
    @Override
    protected String getResponseTopic() {
        return "3059.2";
    }

    /**
     * @see AProtocol#handleRequest()
     */
    @Override
    protected void handleRequest() {
        try {
            List<Map<String, String>> files = new LinkedList<>();
            // A COUNT that is not a valid number throws NumberFormatException, which the catch
            // turns into a 500 status with no deletion attempted.
            int limit = Integer.parseInt(getRequestData(IFile.COUNT));
            for (int index = 0; index < limit; index++) {
                Map<String, String> file = new HashMap<>();
                // Indexed values are not checked; whatever getRequestData returns is put into the
                // map as is.
                String spaceId = getRequestData(ISpace.SPACEID + index);
                String fileId = getRequestData(IFile.FILEID + index);
                file.put(ISpace.SPACEID, spaceId);
                file.put(IFile.FILEID, fileId);
                files.add(file);
            }
            FileServiceImpl impl = new FileServiceImpl(this.service);
            impl.deleteFiles(files);
        } catch (Exception e) {
            LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:"
                    + e.getMessage(), Level.SEVERE);
            // On success this method sets no status of its own; only the failure path sets one.
            setStatus("500", e.getMessage());
        } finally {
            // The reply is always sent, and a failure to send is swallowed.
            try {
                sendResponse();
            } catch (Exception e) {
                // nothing more to do if the response cannot be sent
            }
        }
    }

    /**
     * @see AProtocol#handleResponse()
     */
    @Override
    protected void handleResponse() {
        // No-op
    }

}
