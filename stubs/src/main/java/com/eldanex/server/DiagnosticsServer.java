/*
 * Stand-in for the maker's diagnostics server (/b4/senddiagnostics, /b4/receivediagnostics, /b4/vrr),
 * which is not part of this repository and cannot be reached from here. A small HTTP server on loopback;
 * point the back end at it with the DIAGNOSTICS_URL preference (e.g. http://127.0.0.1:PORT).
 */
package com.eldanex.server;

import com.eldanex.base.service.INetwork;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DiagnosticsServer {

    private final HttpServer server;
    private final List<byte[]> received = new ArrayList<>();

    public DiagnosticsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/b4/senddiagnostics", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (received) {
                received.add(body);
            }
            reply(ex, 200, new byte[0]);
        });
        server.createContext("/b4/receivediagnostics", ex -> reply(ex, 200, new byte[64 * 1024]));
        server.createContext("/b4/vrr", ex -> {
            Map<String, String> query = query(ex);
            boolean open;
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(query.get(INetwork.EXTERNALIP), Integer.parseInt(query.get(INetwork.HTTPPORT))), 3000);
                open = true;
            } catch (Exception e) {
                open = false;
            }
            reply(ex, open ? 200 : 503, new byte[0]);
        });
        server.start();
    }

    /** Runs the stand-in on the given port (0: any free port) until stopped. */
    public static void main(String[] args) throws IOException {
        DiagnosticsServer server = new DiagnosticsServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("diagnostics stand-in serving at " + server.getUrl());
    }

    /** The base address to set as the DIAGNOSTICS_URL preference. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public List<byte[]> getReceived() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> map = new HashMap<>();
        String q = ex.getRequestURI().getQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    map.put(pair.substring(0, i), pair.substring(i + 1));
                }
            }
        }
        return map;
    }

    private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
