// Stand-in for the game's push server (its back end cannot be had here): a loopback HTTP server that answers
// and records the acknowledgements that opened notifications send.
package pushserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushServer {

    private final HttpServer server;
    /** The query of each acknowledgement, in the order they came. */
    public final List<String> acknowledgements = new CopyOnWriteArrayList<>();

    public PushServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/enterNotifyPushAndroid1.0.php", exchange -> {
            acknowledgements.add(exchange.getRequestURI().getRawQuery());
            byte[] body = "OK".getBytes();
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
