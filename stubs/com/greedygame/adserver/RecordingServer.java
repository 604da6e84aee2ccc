/*
 * Stand-in for the ad server's crash and events endpoints: an HTTP server on loopback that
 * records every request it gets (method, path, headers, body) and answers 200 with "{}".
 */
package com.greedygame.adserver;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RecordingServer {

    public static class Received {
        public final String method;
        public final String path;
        public final com.sun.net.httpserver.Headers headers;
        public final String body;

        Received(String method, String path, com.sun.net.httpserver.Headers headers, String body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + body;
        }
    }

    public final List<Received> received = new CopyOnWriteArrayList<>();
    private final HttpServer mServer;

    public RecordingServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            received.add(new Received(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestHeaders(), body.toString("UTF-8")));
            byte[] answer = "{}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        mServer.start();
    }

    /**
     * The server's base URL followed by path, e.g. "http://127.0.0.1:40123/v1.5".
     */
    public String url(String path) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
    }

    /**
     * Waits up to ten seconds until count requests have come, running betweenChecks (such as
     * idling the main looper, where answers are delivered) every 50 ms; true when they came.
     */
    public boolean await(int count, Runnable betweenChecks) throws InterruptedException {
        for (int i = 0; i < 200 && received.size() < count; i++) {
            betweenChecks.run();
            Thread.sleep(50);
        }
        betweenChecks.run();
        return received.size() >= count;
    }

    public void stop() {
        mServer.stop(0);
    }
}
