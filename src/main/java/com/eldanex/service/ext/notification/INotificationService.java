/*
 * Declares notification operations: subscriber email and per-notification on/off flags, a
 * file-error callback, and device-offline and low-storage mails.
 */
package com.eldanex.service.ext.notification;

import com.eldanex.base.service.ICallback;

/**
 * defines the notification service
 */
public interface INotificationService {

    /**
     * NOTIFICATION's name keys notification-status requests and responses.
     */
    enum PROPS {
        NOTIFICATION
    }

    void setEmailSubscriber(String emailaddress);

    String getEmailSubscriber();

    void setNotificationStatus(String status, String value);

    boolean getNotificationStatus(String status);

    ICallback getFileErrorCallback();

    void sendDeviceOfflineMail(String deviceName, String deviceId);

    void sendDeviceLowOnMemory(String deviceName, String deviceId,
            String drive, String remainingDiskSpace);
}
