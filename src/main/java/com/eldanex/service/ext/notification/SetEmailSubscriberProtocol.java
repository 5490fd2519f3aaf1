package com.eldanex.service.ext.notification;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.logging.Level;

/**
 * a protocol to set the subscriber email address for remote device
 */
public final class SetEmailSubscriberProtocol extends AProtocol {

    /**
     * @param service the service instance that runs the protocol
     */
    public SetEmailSubscriberProtocol(IService service) {
        super(service);
    }

    /* (non-Javadoc)
     * @see com.eldanex.core.protocol.AProtocol#handleRequest()
     */
    @Override
    protected void handleRequest() {
        // The response is sent from finally whether or not the address was stored.
        try {
            //get notification service on peer
            NotificationService notification =
                    new NotificationService(service);

            // The address is read from the OWNER key, the same key GetEmailSubscriberProtocol
            // replies with, and stored as given.
            notification.setEmailSubscriber(this.getRequestData(ISpace.OWNER));

        } catch (Exception e) {
            LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:"
                    + getResponseTopic() + ", err:" + e.getMessage(), Level.SEVERE);
        } finally {
            //send response
            try {
                // The reply carries no data even on failure, so the requester cannot tell whether
                // the address was saved.
                sendResponse(); //response has no data
            } catch (Exception e) {
                //ignore
            }
        }
    }

    /* (non-Javadoc)
     * @see com.eldanex.core.protocol.AProtocol#handleResponse()
     */
    @Override
    protected void handleResponse() {
        //do nothing
    }

    /* (non-Javadoc)
     * @see com.eldanex.core.protocol.AProtocol#getRequestTopic()
     */
    @Override
    protected String getRequestTopic() {
        return "3049.1";
    }

    /* (non-Javadoc)
     * @see com.eldanex.core.protocol.AProtocol#getResponseTopic()
     */
    @Override
    protected String getResponseTopic() {
        return "3049.2";
    }

}
