/*
 * Request/response pair on topics 3087.1 and 3087.2 that fetches the full script job report table
 * from a peer. On the receiving side, handleRequest parses the count, reads the table through a
 * local ScriptJobService, and replies with the rows encoded as device XML. On failure it replies
 * with status 500 instead. The sender calls getResults after the reply to turn its device nodes
 * back into maps.
 */
package com.eldanex.service.ext.scriptjob;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;
import com.eldanex.service.ext.util.TransferXmlUtil;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public final class ScriptJobTableProtocol extends AProtocol {

    public ScriptJobTableProtocol(IService service) {
        super(service);
    }

    public ScriptJobTableProtocol(String peerId, String deviceId, IService service) {
        super(peerId, deviceId, service);
    }

    @Override
    protected void handleRequest() {
        try {

            ScriptJobService sjService = new ScriptJobService(service);
            // A missing or non-numeric count throws here and is answered with status 500 below.
            List<Map<String, String>> results = sjService.getScriptJobTable(
                    Integer.parseInt(getRequestData(IFile.COUNT))
            );

            sendResponse(TransferXmlUtil.devicesToXml(results));     // encode map and send
        } catch (Exception ex) {
            LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:" + ex.getMessage(), Level.SEVERE);
            // The exception message goes back as the status text, and an empty response still lets
            // the requester finish.
            setStatus("500", ex.getMessage());
            sendResponse();
        }
    }

    @Override
    protected void handleResponse() {
    }

    @Override
    protected String getRequestTopic() {
        return "3087.1";
    }

    @Override
    protected String getResponseTopic() {
        return "3087.2";
    }

    public List<Map<String, String>> getResults() {
        // One map per /content/devices/device node in the reply. An error reply yields an empty
        // list.
        return TransferXmlUtil.deviceNodesToMaps(response.getNodes("/content/devices/device"));
    }
}
