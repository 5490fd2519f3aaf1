package com.eldanex.service.ext.notification;

import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.logging.Level;

/**
 * a protocol to get the notification status for a notification type
 */
public final class GetNotificationStatusProtocol extends AProtocol {

    /**
     * @param service the service instance that runs the protocol
     */
    public GetNotificationStatusProtocol(IService service) {
        super(service);
    }

    /* (non-Javadoc)
     * @see com.eldanex.core.protocol.AProtocol#handleRequest()
     */
    @Override
    protected void handleRequest() {
        try {
            //get notification service on peer
            NotificationService notification =
                    new NotificationService(service);

            //get the name of the notification property that we need to fetch
            String propName = this.getRequestData(INotificationService.PROPS.NOTIFICATION.name());

            // Names that were never set fall back to the defaults in
            // NotificationService.getNotificationStatus, which are true for most names.
            boolean value = notification.getNotificationStatus(propName);
            // Sent as the text "true" or "false".
            this.setResponseData(INotificationService.PROPS.NOTIFICATION.name(),
                    Boolean.toString(value));

        } catch (Exception e) {
            LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:"
                    + getResponseTopic() + ", err:" + e.getMessage(), Level.SEVERE);
        } finally {
            //send response
            try {
                // Sent from finally so the requester always gets a reply. After an error the reply
                // has no NOTIFICATION value.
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
        return "3051.1";
    }

    /* (non-Javadoc)
     * @see com.eldanex.core.protocol.AProtocol#getResponseTopic()
     */
    @Override
    protected String getResponseTopic() {
        return "3051.2";
    }

}
