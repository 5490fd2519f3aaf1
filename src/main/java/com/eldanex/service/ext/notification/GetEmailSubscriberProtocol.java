package com.eldanex.service.ext.notification;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.logging.Level;

/**
 * protocol to get the subscriber email address of remote device
 */
public final class GetEmailSubscriberProtocol extends AProtocol {

    /**
     * @param service the service instance that runs the protocol
     */
    public GetEmailSubscriberProtocol(IService service) {
        super(service);
    }

    /* (non-Javadoc)
     * @see com.eldanex.core.protocol.AProtocol#handleRequest()
     */
    @Override
    protected void handleRequest() {
        // The response is sent from finally, so a failure still answers the requester, just
        // without the subscriber address.
        try {
            //get notification service on peer
            NotificationService notification =
                    new NotificationService(service);

            // Replies under the OWNER key, the same key SetEmailSubscriberProtocol reads. An unset
            // subscriber comes back as an empty string.
            setResponseData(ISpace.OWNER, notification.getEmailSubscriber());

        } catch (Exception e) {
            LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:"
                    + getResponseTopic() + ", err:" + e.getMessage(), Level.SEVERE);
        } finally {
            //send response
            try {
                // A failed send is dropped without logging and is not retried.
                sendResponse();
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
        return "3047.1";
    }

    /* (non-Javadoc)
     * @see com.eldanex.core.protocol.AProtocol#getResponseTopic()
     */
    @Override
    protected String getResponseTopic() {
        return "3047.2";
    }

}
