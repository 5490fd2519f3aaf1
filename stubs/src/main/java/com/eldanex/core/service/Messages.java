// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.core.service;

import com.eldanex.base.service.LogService;
import com.eldanex.base.util.ProtocolException;
import com.eldanex.core.protocol.AProtocol;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

/**
 * Message handlers of a core by request topic, the loopback listener that receives messages from other devices
 * (a POST of the message XML, answered with the XML of the response), and e-mail written to the outbox folder.
 */
public class Messages {
    private static final AtomicInteger MAIL_COUNT = new AtomicInteger();
    private final Core core;
    private final Map<String, IProtocol> handlers = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    Messages(Core core) {
        this.core = core;
    }

    /** Starts listening on a free loopback port and answers it. */
    int listen() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::receive);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return server.getAddress().getPort();
    }

    void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void receive(HttpExchange exchange) throws IOException {
        int code = 200;
        String answer;
        try {
            answer = AProtocol.receive(core, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } catch (ProtocolException | RuntimeException e) {
            code = 500;
            answer = String.valueOf(e.getMessage());
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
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
