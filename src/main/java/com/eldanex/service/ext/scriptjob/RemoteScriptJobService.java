/*
 * Client-side script job service that fetches report rows from a remote peer instead of the local
 * table. Each of the two query methods builds a protocol message with the user id, device id and
 * service stored at construction. It sets the request data, sends the message, and decodes the XML
 * reply into maps. Every other operation throws UnsupportedOperationException.
 */
package com.eldanex.service.ext.scriptjob;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.base.util.ProtocolException;
import com.eldanex.core.service.IService;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public final class RemoteScriptJobService implements IScriptJobService {

    /**
     * Passed to each protocol in the position of its peer id.
     */
    private String userId;
    private String deviceId;
    private IService service;

    public RemoteScriptJobService(String userId,
            String deviceId,
            IService service) {
        this.userId = userId;
        this.deviceId = deviceId;
        this.service = service;
    }

    @Override
    public void addScriptJobResult(String spaceId, String peerId, long created, String resultCode, String summary) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void deleteScriptJobResult(String spaceId, String peerId) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<Map<String, String>> getScriptJobTable(int count) throws ProtocolException {
        try {
            // userId goes where the protocol constructor takes a peer id, together with the stored
            // device id.
            ScriptJobTableProtocol request = new ScriptJobTableProtocol(userId, deviceId, service);
            // Request data is string-valued, so count travels as decimal text, for example 20
            // becomes "20"; the receiving handleRequest turns it back into an int with
            // Integer.parseInt.
            request.setRequestData(IFile.COUNT, Integer.toString(count));
            request.sendRequest();
            // getResults parses the protocol's response field, so it is read only after
            // sendRequest has run.
            return request.getResults();
        } catch (ProtocolException ex) {
            // Protocol errors reach the caller unchanged. Any other exception is logged, and the
            // method falls through to the empty list.
            throw ex;
        } catch (Exception ex) {
            LogService.log("Unable to get script job results, error: " + ex.getMessage(), Level.WARNING);
            ex.printStackTrace();
        }
        // Reached only after a non-protocol failure. Callers then see the same empty list as a
        // query that found no rows.
        return new LinkedList<Map<String, String>>();
    }

    @Override
    public List<Map<String, String>> getScriptJobResultsForRule(String spaceId, int count) throws ProtocolException {
        try {
            RuleResultsProtocol request = new RuleResultsProtocol(userId, deviceId, service);
            // The space id selects which space's reports the peer looks up. It is read back there
            // under the same ISpace.SPACEID key.
            request.setRequestData(ISpace.SPACEID, spaceId);
            request.setRequestData(IFile.COUNT, Integer.toString(count));
            request.sendRequest();
            return request.getResults();
        } catch (ProtocolException ex) {
            throw ex;
        } catch (Exception ex) {
            LogService.log("Unable to get script job results, error: " + ex.getMessage(), Level.WARNING);
            ex.printStackTrace();
        }
        // Same fallback as getScriptJobTable: a logged failure becomes an empty list.
        return new LinkedList<Map<String, String>>();
    }

    @Override
    public boolean hasScriptJob(String spaceId) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void sendMessageToExecuteScriptJob(String spaceId, String peerId, String deviceId) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void sendMessageScriptJobCompleted(String spaceId, String peerId, String deviceId, boolean success, String errorMessage) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void markSJCompleted(String spaceId, String peerId, String deviceId, String success, String errorMessage) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
