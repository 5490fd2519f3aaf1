/*
 * Sends and serves a request that creates a sync rule. On the calling side, addNewRule packs the
 * owner, subject, source folder, recipient devices and options into XML tags, sends them and reads
 * a boolean status from the reply. On the serving side, handleRequest reads the same tags back
 * from the request and creates the rule through a new LocalSyncService. It then replies with a
 * status tag set to true, or with status 500 if anything throws.
 */
package com.eldanex.service.ext.sync;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.base.xml.XMLObject;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;
import com.eldanex.service.ext.util.TransferXmlUtil;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public final class AddRuleProtocol extends AProtocol {

    public AddRuleProtocol(IService service) {
        super(service);
    }

    public AddRuleProtocol(String userId, String deviceId, IService service) {
        super(userId, deviceId, service);
    }

    /**
     * The tag order here must match the paths handleRequest reads: owner, subject, source folder,
     * then the devices and options blocks. A failure while building or sending is only logged, so
     * the result still comes from parseStatus.
     */
    public final boolean addNewRule(String owner, String name, List<Map<String, String>> recipients, String folder, Map<String, String> options) throws Exception {
        try {
            StringBuilder data = new StringBuilder();
            data.append(TransferXmlUtil.xmlTag(ISpace.OWNER, owner));
            data.append(TransferXmlUtil.xmlTag(ISpace.SUBJECT, name));
            data.append(TransferXmlUtil.xmlTag(ISpace.SPACE_OPTION_SYNC_SOURCEFOLDER, folder));
            data.append(TransferXmlUtil.devicesToXml(recipients));
            data.append(TransferXmlUtil.optionsToXml(options));

            sendRequest(data.toString());
        } catch (Exception e) {
            LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:" + e.getMessage(), Level.SEVERE);
        }
        // Reads the inherited response; if it is absent or has no status node, parseStatus catches
        // the error and returns false.
        return parseStatus(this.response);
    }

    @Override
    protected void handleRequest() {
        try {
            StringBuilder data = new StringBuilder();
            String owner = request.getNodeText("/message/content/" + ISpace.OWNER);
            // The owner sent by the caller is replaced by this node's own user ID, so the rule is
            // always created for the local user.
            owner = service.getUserService().getSelfID();
            String name = request.getNodeText("/message/content/" + ISpace.SUBJECT);
            String folder = request.getNodeText("/message/content/" + ISpace.SPACE_OPTION_SYNC_SOURCEFOLDER);
            List<Map<String, String>> recipients = TransferXmlUtil.deviceNodesToMaps(request.getNodes("/message/content/devices/device"));
            Map<String, String> options = TransferXmlUtil.nodeToMap(request.getNode("/message/content/options"));

            LocalSyncService syncService = new LocalSyncService(service);
            syncService.addNewRule(owner, name, recipients, folder, options);

            // True is sent as soon as addNewRule returns without throwing.
            data.append(TransferXmlUtil.xmlTag("status", Boolean.TRUE.toString()));
            sendResponse(data.toString());
        } catch (final Exception e) {
            LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:" + e.getMessage(), Level.SEVERE);
            setStatus("500", e.getMessage());
            sendResponse();
        }
    }


    @Override
    protected void handleResponse() {
    }

    @Override
    protected String getRequestTopic() {
        return "3004.1";
    }

    @Override
    protected String getResponseTopic() {
        return "3004.2";
    }

    private boolean parseStatus(XMLObject response) {
        boolean status = false;
        try {
            status = Boolean.parseBoolean(response.getNodeText("/content/status"));
        } catch (final Exception e) {
            LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:" + e.getMessage(), Level.SEVERE);
        }
        return status;
    }

}
