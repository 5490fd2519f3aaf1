// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.base.service;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Map;

/** Network helpers that really connect. */
public class NetworkService {

    public static HttpURLConnection createHttpConnection(String url, String method, Map<String, String> headers)
        throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(15000);
        connection.setDoInput(true);
        if ("POST".equalsIgnoreCase(method) || "PUT".equalsIgnoreCase(method)) {
            connection.setDoOutput(true);
        }
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                connection.setRequestProperty(e.getKey(), e.getValue());
            }
        }
        return connection;
    }

    /** True when a TCP connection to host:port opens within the timeout. */
    public static boolean isHttpOpen(String host, int port, int timeoutMillis, Object extra) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), timeoutMillis);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Tries host:port of system property eldanex.internet.check (default localhost:9, which normally fails fast). */
    public static boolean isInternetAvailable1() {
        String target = System.getProperty("eldanex.internet.check", "localhost:9");
        int colon = target.lastIndexOf(':');
        String host = colon > 0 ? target.substring(0, colon) : target;
        int port = colon > 0 ? Integer.parseInt(target.substring(colon + 1)) : 80;
        return isHttpOpen(host, port, 2000, null);
    }
}
