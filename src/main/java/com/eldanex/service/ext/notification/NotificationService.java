package com.eldanex.service.ext.notification;

import com.eldanex.base.service.EventService;
import com.eldanex.base.service.ICallback;
import com.eldanex.base.service.IErrors;
import com.eldanex.base.service.IEvent;
import com.eldanex.base.service.LogService;
import com.eldanex.core.service.IPreferencesService;
import com.eldanex.core.service.IService;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * a service to get notifications for the server instance
 */
public final class NotificationService implements INotificationService {

    private IService service;

    private IPreferencesService preferences;

    /**
     * create a new instance for NotificationService
     * @param service an instance of {@link IService}
     */
    public NotificationService(IService service) {
        this.service = service;
        this.preferences = service.getPreferencesService();

        // Each constructed instance subscribes its own callback. If subscribing fails, only
        // license expiry handling is lost and the rest of the service still works.
        try {
            //register a callback for license refresh
            EventService
                    .subscribe(IEvent.EVENT.LICENSEREFRESHED,
                            licenseExpiryCallback);
        } catch (Exception e) {
            LogService.log(
                    "expn. failed to register license refresh event, License expiry "
                            + "mail will not be sent out.", Level.SEVERE);
        }
    }

    /* (non-Javadoc)
     * @see com.eldanex.service.ext.notification.INotificationService#setEmailSubscriber(java.lang.String)
     */
    @Override
    public void setEmailSubscriber(String emailaddress) {
        preferences.setPref("NOTIFICATION_EMAIL_SUBSCRIBER",
                emailaddress);
    }

    /* (non-Javadoc)
     * @see com.eldanex.service.ext.notification.INotificationService#getEmailSubscriber()
     */
    @Override
    public String getEmailSubscriber() {
        // Defaults to an empty string when unset. sendNotificationEmail treats an empty value as
        // having no recipient.
        return preferences.getPref(
                "NOTIFICATION_EMAIL_SUBSCRIBER", "");
    }

    /* (non-Javadoc)
     * @see com.eldanex.service.ext.notification.INotificationService#setNotificationStatus(java.lang.String, java.lang.String)
     */
    @Override
    public void setNotificationStatus(String status, String value) {
        // The status name is used directly as the preference key, so any string can be stored
        // here, not only NOTIFICATION_* names.
        preferences.setPref(status, value);
    }

    /* (non-Javadoc)
     * @see com.eldanex.service.ext.notification.INotificationService#getNotificationStatus(java.lang.String)
     */
    @Override
    public boolean getNotificationStatus(String status) {

        //client offline and last-sent entries default to disabled, all others to enabled
        if (status.equalsIgnoreCase("NOTIFICATION_PC_CLIENT_OFFLINE")
                || status.equalsIgnoreCase("NOTIFICATION_LICENSE_EXPIRY_EMAIL_LAST_SENT")) {
            return preferences.getBooleanPref(status, false);
        }

        // Any other name, including one never set, reads as enabled, so a new notification type is
        // on until it is switched off.
        return preferences.getBooleanPref(status, true);
    }

    /* (non-Javadoc)
     * @see com.eldanex.service.ext.notification.INotificationService#getFileErrorCallback()
     */
    @Override
    public ICallback getFileErrorCallback() {
        return fileErrorCallback;
    }

    /**
     * callback for file transfer errors, mails the subscriber when a received
     * file has been abandoned
     */
    private ICallback fileErrorCallback = new ICallback() {

        @Override
        public void handleEvent(Object key, Object value) {

            // key.toString() and value.toString() are called, so a null key or a matching event
            // with a null value throws here. The key is matched by enum name, ignoring case.
            if (IErrors.CODE.FILE_RECEIVE_ABANDONED.name().equalsIgnoreCase(
                            key.toString())
                    && NotificationService.this
                            .getNotificationStatus("NOTIFICATION_FILE_ABANDONED")) {
                StringBuilder message = new StringBuilder();
                message.append("<html><body>");
                message.append("</br><p>A file transfer has been abandoned. "
                        + "Issue:<b>" + value.toString()
                        + "</b>.<br/>You are receiving this email as you have "
                        + "enabled notification for file abandoned on Acme "
                        + "enterprise sync server/client. This is a auto generated email.");
                message.append("</body></html>");
                // .. send mail for failed transfer
                NotificationService.this.sendNotificationEmail(
                        "File receive abandoned", message.toString());
            }
        }
    };

    /**
     * callback to get called when the license is refreshed
     */
    private ICallback licenseExpiryCallback = new ICallback() {

        @Override
        public void handleEvent(Object key, Object value) {

            // if license expiry mail notification is enabled
            if (NotificationService.this
                    .getNotificationStatus("NOTIFICATION_LICENSE_EXPIRY")) {
                handleLicenseExpiry();
            }
        }
    };

    /**
     * invoked on license refresh when expiry notification is enabled; does nothing
     */
    static void handleLicenseExpiry() {
    }

    /**
     * sends an email with notification message to the registered subscriber
     * @param subject the subject for email
     * @param message the message body for email
     */
    private void sendNotificationEmail(String subject, String message) {
        // With no subscriber the list stays empty, and sendEmail is still called with that empty
        // list.
        List<String> recepients = new ArrayList<>();
        //get the subscriber email address
        String email = getEmailSubscriber();
        if (!email.isEmpty()) {
            recepients.add(email);
        }
        //send e-mail to recepients
        service.getMessageService()
                .sendEmail(recepients, subject, message);
    }

    /* (non-Javadoc)
     * @see com.eldanex.service.ext.notification.INotificationService#sendDeviceOfflineMail(java.lang.String, java.lang.String)
     */
    @Override
    public void sendDeviceOfflineMail(String deviceName, String deviceId) {

        // Off by default: this name reads as false unless it was set to true.
        if (getNotificationStatus("NOTIFICATION_PC_CLIENT_OFFLINE")) {
            StringBuilder message = new StringBuilder();
            message.append("<html><body>");
            message.append("</br><p><b>" + deviceName + "#" + deviceId
                    + "</b> is offline. Your are receiving this email as you "
                    + "have enabled device offline notification on "
                    + "Acme enterprise sync server.");
            message.append("</body></html>");
            // .. send mail
            sendNotificationEmail("Device is offline." + deviceName + "#"
                    + deviceId, message.toString());
        }
    }

    /* (non-Javadoc)
     * @see com.eldanex.service.ext.notification.INotificationService#sendDeviceLowOnMemory(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void sendDeviceLowOnMemory(String deviceName, String deviceId,
            String drive, String remainingDiskSpace) {

        // On by default, unlike the offline mail, because this name is not one of the
        // default-false names.
        if (getNotificationStatus("NOTIFICATION_OUT_OF_SPACE")) {
            StringBuilder message = new StringBuilder();
            message.append("<html><body>");
            message.append("</br><p><b>" + deviceName + "#" + deviceId + "</b>"
                    + ", Drive:" + drive + " is running low on free space("
                    + remainingDiskSpace + "). Your are "
                    + "receiving this email as you have enabled device runs "
                    + "of of storage notification on your Acme enterprise "
                    + "sync server.");
            message.append("</body></html>");
            // .. send mail
            sendNotificationEmail("Device is running on low storage. "
                    + deviceName + "#" + deviceId, message.toString());
        }
    }
}
