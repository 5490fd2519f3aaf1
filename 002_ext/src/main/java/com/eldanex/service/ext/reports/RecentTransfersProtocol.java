package com.eldanex.service.ext.reports;

import com.eldanex.base.service.LogService;
import com.eldanex.base.util.TransferBean;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.Collection;
import java.util.LinkedList;
import java.util.logging.Level;

public final class RecentTransfersProtocol extends AProtocol {

    public RecentTransfersProtocol(IService service) {
        super(service);
    }

    public RecentTransfersProtocol(String peerName, String peerId, IService service) {
        super(peerName, peerId, service);
    }
    
    public Collection<TransferBean> fetchRecentTransfers() {
        try {
            this.sendRequest();

            return com.eldanex.service.ext.util.XmlConverter.xmlToTransfers(this.response.getNodes("/content/XFERS/XFER"));

        } catch (Exception ie) {
            LogService.log("Failed to get recent transfers, error: " + ie.getMessage(), Level.SEVERE);
            return new LinkedList<>();
        }
    }

    @Override
    protected void handleRequest() {
        try {
            String xml = com.eldanex.service.ext.util.XmlConverter.transfersToXml(new LocalReportService(service).getRecentTransfers());
            this.sendResponse(xml);
        } catch (Exception e) {
            LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic()
                    + ", err:" + e.getMessage(), Level.SEVERE);
        }
    }

    @Override
    protected void handleResponse() {        
    }

    @Override
    protected String getRequestTopic() {
        return "3053.1";
    }

    @Override
    protected String getResponseTopic() {
        return "3053.2";
    }
}
