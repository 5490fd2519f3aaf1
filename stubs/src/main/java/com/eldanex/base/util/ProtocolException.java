// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.base.util;

/** A message to a device could not be delivered or answered. */
public class ProtocolException extends Exception {
    public ProtocolException(String userId, String deviceId, String topic, String message, Throwable cause) {
        super("[" + userId + "#" + deviceId + " topic " + topic + "] " + message, cause);
    }
}
