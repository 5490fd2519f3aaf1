/*
 * Serves a request for the XML form of one space, built by the space service, and sends that XML
 * as the reply body.
 */
package com.eldanex.service.ext.sync;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.logging.Level;

public final class GetSpaceXmlProtocol extends AProtocol {

    public GetSpaceXmlProtocol(IService service) {
        super(service);
    }


    @Override
    protected void handleRequest() {
        StringBuilder data = new StringBuilder();
        String spaceID = getRequestData(ISpace.SPACEID);
        try {
            // Nothing partial is sent on failure: the response goes out only after the XML is
            // fully built, and otherwise the handler replies with status 500 and the exception
            // message.
            data.append(this.service.getSpaceService().getSpaceAsXML(spaceID, false));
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
        return "3020.1";
    }

    @Override
    protected String getResponseTopic() {
        return "3020.2";
    }
}
