// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.core.service;

import com.eldanex.base.service.LogService;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

/** Message handlers of a core by request topic, and e-mail written to the outbox folder. */
public class Messages {
    private static final AtomicInteger MAIL_COUNT = new AtomicInteger();
    private final Core core;
    private final Map<String, IProtocol> handlers = new ConcurrentHashMap<>();

    Messages(Core core) {
        this.core = core;
    }

    /** Registers the handler of a request topic; null removes it. */
    public void setProtocolHandler(String requestTopic, IProtocol handler) {
        if (handler == null) {
            handlers.remove(requestTopic);
        } else {
            handlers.put(requestTopic, handler);
        }
    }

    /** The handler of a request topic, or null. */
    public IProtocol getProtocolHandler(String requestTopic) {
        return handlers.get(requestTopic);
    }

    /** No mail server here: each mail is written as a file to data folder/outbox. */
    public void sendEmail(List<String> recipients, String subject, String htmlBody) {
        File outbox = new File(core.getDataFolder(), "outbox");
        outbox.mkdirs();
        File mail = new File(outbox, System.currentTimeMillis() + "-" + MAIL_COUNT.incrementAndGet() + ".eml");
        String text = "To: " + String.join(", ", recipients) + "\nSubject: " + subject
            + "\nContent-Type: text/html; charset=UTF-8\n\n" + htmlBody + "\n";
        try {
            java.nio.file.Files.write(mail.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogService.log("cannot write mail " + mail + ": " + e.getMessage(), Level.SEVERE);
        }
    }
}
