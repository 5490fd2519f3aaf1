/*
 * Drives bob's notification handlers from alice by sending bare requests on their topics. The
 * results are then read on bob through a NotificationService built on his core and through the
 * mail files in his outbox. One test sets a subscriber address, reads it back by request and on
 * bob, enables offline notifications and expects the offline mail to go to that address. The other
 * test checks status defaults and expects no mail while the notification is disabled. Both tests
 * change the same status on the shared peer, so each sets it before relying on it.
 */
package com.eldanex.service.ext;

import com.eldanex.base.service.ISpace;
import com.eldanex.core.host.Host;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;
import com.eldanex.service.ext.notification.NotificationService;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 16: e-mail subscriber and notification status set and read on bob by alice's requests, and mails. */
public class NotificationsTest {
    /**
     * Status name that the offline-device mail depends on.
     */
    private static final String OFFLINE = "NOTIFICATION_PC_CLIENT_OFFLINE";

    /**
     * Alice's request on a topic. The notification protocols (final, only an (IService) constructor) have
     * no requester side, so another device reaches their handlers by sending on their topics.
     */
    private static final class Request extends AProtocol {
        /**
         * Topic for this request, chosen per instance.
         */
        private final String requestTopic;

        Request(String requestTopic, IService from) {
            // Every request is addressed to bob#server from the given core.
            super("bob", "server", from);
            this.requestTopic = requestTopic;
        }

        /**
         * No handling on this side; the caller reads the response data after sendRequest returns.
         */
        @Override
        protected void handleRequest() {
        }

        @Override
        protected void handleResponse() {
        }

        @Override
        protected String getRequestTopic() {
            return requestTopic;
        }

        @Override
        protected String getResponseTopic() {
            return null;
        }
    }

    /**
     * Sends one request carrying at most one field and returns the response map; a null key, as
     * used for the read-back, still sends the request.
     */
    private static Map<String, String> ask(String topic, String key, String value) throws Exception {
        Request request = new Request(topic, Devices.local().core);
        request.setRequestData(key, value);
        request.sendRequest();
        return request.getResponseData();
    }

    private static String status(String name) throws Exception {
        // Sends the name under NOTIFICATION on topic 3051.1 and returns that key from the reply.
        return ask("3051.1", "NOTIFICATION", name).get("NOTIFICATION");
    }

    /** The mail in the device's outbox that mentions the text, or null. */
    private static String mailAbout(Host.Device device, String text) throws Exception {
        // listFiles returns null when the outbox is missing, which is treated as no mail.
        File[] mails = new File(device.core.getDataFolder(), "outbox").listFiles();
        for (File mail : mails == null ? new File[0] : mails) {
            // Each mail is read whole as UTF-8, and the first that contains the text is returned.
            String content = new String(Files.readAllBytes(mail.toPath()), StandardCharsets.UTF_8);
            if (content.contains(text)) {
                return content;
            }
        }
        return null;
    }

    @Test
    public void subscriberAndStatusReachBobAndOfflineMailGoesToSubscriber() throws Exception {
        Host.Device bob = Devices.peer();
        // A random address keeps a subscriber left by an earlier run from matching.
        String email = "ops-" + UUID.randomUUID() + "@example.org";
        ask("3049.1", ISpace.OWNER, email);
        assertEquals(email, ask("3047.1", null, null).get(ISpace.OWNER));
        NotificationService onBob = new NotificationService(bob.core);
        assertEquals(email, onBob.getEmailSubscriber());
        // alice's own subscriber stays different, so the request changed only bob.
        assertNotEquals(email, new NotificationService(Devices.local().core).getEmailSubscriber());

        onBob.setNotificationStatus(OFFLINE, "true");
        assertEquals("true", status(OFFLINE));
        String device = "pc-" + UUID.randomUUID();
        onBob.sendDeviceOfflineMail("carol", device);
        String mail = mailAbout(bob, device);
        // The mail starts with To and Subject header lines, and the subject joins "Device is
        // offline." with user#device.
        assertTrue(mail, mail.startsWith("To: " + email + "\nSubject: Device is offline.carol#" + device + "\n"));
    }

    @Test
    public void statusDefaultsAndDisabledOfflineMail() throws Exception {
        // An unknown status name reads as "true", while this named status reads as "false".
        assertEquals("true", status("NOTIFICATION_" + UUID.randomUUID()));
        assertEquals("false", status("NOTIFICATION_LICENSE_EXPIRY_EMAIL_LAST_SENT"));
        // A request without a name gets no NOTIFICATION value back.
        assertNull(ask("3051.1", "NOTIFICATION", null).get("NOTIFICATION"));

        Host.Device bob = Devices.peer();
        NotificationService onBob = new NotificationService(bob.core);
        // Disabled before sending, so no outbox mail may mention this device.
        onBob.setNotificationStatus(OFFLINE, "false");
        String device = "pc-" + UUID.randomUUID();
        onBob.sendDeviceOfflineMail("carol", device);
        assertNull(mailAbout(bob, device));
    }
}
