/*
 * Stand-in for the ad SDK's ad server (an ad service, which is not rebuilt): a plain HTTP server on
 * loopback for the example and the tests. It answers the init request with a campaign for the asked
 * unit ids, serves each unit's creative as a small generated PNG, and takes signals, trackers and
 * beacons, keeping a line for each request it received. The SDK is pointed at it through its
 * "api_path" preference (see getApiBase).
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

public class AdServer {

    public static final String API = "/v1.6";

    private final HttpServer mServer;
    private final List<String> mReceived = new ArrayList<>();
    private volatile boolean isFailing;
    private int mCampaignCount;

    public AdServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        mServer.start();
    }

    /** The value for the SDK's "api_path" preference. */
    public String getApiBase() {
        return getBase() + API;
    }

    private String getBase() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** While set, the init request is answered with an HTTP 500. */
    public void setFailing(boolean failing) {
        isFailing = failing;
    }

    /** Each request received so far: method, path and query, then the body if there is one. */
    public synchronized List<String> getReceived() {
        return new ArrayList<>(mReceived);
    }

    /** The number of requests received whose line contains the text. */
    public synchronized int count(String text) {
        int count = 0;
        for (String line : mReceived) {
            if (line.contains(text)) count++;
        }
        return count;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = readAll(exchange.getRequestBody());
        synchronized (this) {
            mReceived.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
                    + (body.isEmpty() ? "" : " " + body));
        }
        if (path.equals(API + "/init")) {
            if (isFailing) {
                send(exchange, 500, "text/plain", "server error".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json", campaign(query).getBytes(StandardCharsets.UTF_8));
            }
        } else if (path.startsWith("/assets/")) {
            send(exchange, 200, "image/png", image(path));
        } else {
            send(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A campaign with one asset for each asked unit: a float unit when its id starts with "float", else a native one. */
    private synchronized String campaign(String query) throws IOException {
        String id = "cmp-" + (++mCampaignCount);
        StringBuilder assets = new StringBuilder();
        for (String param : query == null ? new String[0] : query.split("&")) {
            if (!param.startsWith("unit_id=")) continue;
            String unit = URLDecoder.decode(param.substring("unit_id=".length()), "UTF-8");
            if (assets.length() > 0) assets.append(',');
            assets.append("{\"type\":\"").append(unit.startsWith("float") ? "float" : "native")
                    .append("\",\"data\":{\"id\":\"").append(unit).append("\",\"url\":\"")
                    .append(getBase()).append("/assets/").append(id).append('-').append(unit)
                    .append(".png\",\"x\":80,\"y\":20,\"width\":64,\"height\":64}}");
        }
        return "{\"campaign_id\":\"" + id + "\",\"random\":\"" + UUID.randomUUID() + "\","
                + "\"impressions\":[\"" + getBase() + "/tracker/impression/" + id + "\"],"
                + "\"beacons\":[{\"tick\":1000,\"check_tick\":500,\"repeat_count\":1,\"url\":[\""
                + getBase() + "/beacon/" + id + "\"]}],"
                + "\"assets\":[" + assets + "]}";
    }

    /** A 64 x 64 PNG of one colour, chosen from the file's name. */
    private static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.7f, 0.9f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
