/*
 * Stand-in for the ad SDK's ad server (an ad service, which is not rebuilt): a plain HTTP server on
 * loopback for the example and the tests. It answers the init request with a campaign for the asked
 * unit ids, serves each unit's creative as a small generated PNG or GIF and each float unit's web
 * frame as a small page, and takes signals, trackers and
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

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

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
            send(exchange, 200, path.endsWith(".gif") ? "image/gif" : "image/png", image(path));
        } else if (path.startsWith("/frames/")) {
            send(exchange, 200, "text/html", frame(path).getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * A campaign with one asset for each asked unit: a float unit when its id starts with "float", else a native one.
     * The units stand one below the other. A float unit has a web frame, its engagement window, served here; or,
     * when its id contains "store", a store link. Its creative is a GIF when its id contains "gif", else a PNG.
     */
    private synchronized String campaign(String query) throws IOException {
        String id = "cmp-" + (++mCampaignCount);
        StringBuilder assets = new StringBuilder();
        int count = 0;
        for (String param : query == null ? new String[0] : query.split("&")) {
            if (!param.startsWith("unit_id=")) continue;
            String unit = URLDecoder.decode(param.substring("unit_id=".length()), "UTF-8");
            if (assets.length() > 0) assets.append(',');
            boolean isFloat = unit.startsWith("float");
            assets.append("{\"type\":\"").append(isFloat ? "float" : "native")
                    .append("\",\"data\":{\"id\":\"").append(unit).append("\",\"url\":\"")
                    .append(getBase()).append("/assets/").append(id).append('-').append(unit)
                    .append(unit.contains("gif") ? ".gif" : ".png").append("\",\"x\":80,\"y\":").append(20 + 25 * count++)
                    .append(",\"width\":64,\"height\":64");
            if (isFloat) {
                assets.append(",\"entry_frame\":\"page\",\"frames\":[{\"id\":\"page\",\"type\":\"web\",\"url\":\"")
                        .append(unit.contains("store") ? "market://details?id=com.veldatro.game" : getBase() + "/frames/" + id + "-" + unit + ".html")
                        .append("\",\"style\":{\"width\":90,\"height\":80,\"opacity\":0.6}}]");
            }
            assets.append("}}");
        }
        return "{\"campaign_id\":\"" + id + "\",\"random\":\"" + UUID.randomUUID() + "\","
                + "\"impressions\":[\"" + getBase() + "/tracker/impression/" + id + "\"],"
                + "\"beacons\":[{\"tick\":1000,\"check_tick\":500,\"repeat_count\":1,\"url\":[\""
                + getBase() + "/beacon/" + id + "\"]}],"
                + "\"assets\":[" + assets + "]}";
    }

    /**
     * A 64 x 64 PNG of one colour, chosen from the file's name; for a ".gif" name, a GIF of two frames of 0.3 s,
     * that colour and white.
     */
    private static byte[] image(String path) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        BufferedImage image = square(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.7f, 0.9f));
        if (!path.endsWith(".gif")) {
            ImageIO.write(image, "png", bytes);
            return bytes.toByteArray();
        }
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (BufferedImage frame : new BufferedImage[] {image, square(0xffffff)}) {
                IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(frame), null);
                String format = metadata.getNativeMetadataFormatName();
                IIOMetadataNode control = new IIOMetadataNode("GraphicControlExtension");
                control.setAttribute("disposalMethod", "none");
                control.setAttribute("userInputFlag", "FALSE");
                control.setAttribute("transparentColorFlag", "FALSE");
                control.setAttribute("delayTime", "30");
                control.setAttribute("transparentColorIndex", "0");
                IIOMetadataNode root = new IIOMetadataNode(format);
                root.appendChild(control);
                metadata.mergeTree(format, root);
                writer.writeToSequence(new IIOImage(frame, null, metadata), null);
            }
            writer.endWriteSequence();
        }
        return bytes.toByteArray();
    }

    private static BufferedImage square(int rgb) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        return image;
    }

    /** A unit's engagement window: a page that names the unit and reports its impression through the SDK's script object. */
    private static String frame(String path) {
        String unit = path.substring(path.lastIndexOf('/') + 1, path.length() - ".html".length());
        return "<html><body style=\"background:#1565C0;color:#FFFFFF\"><h1>Engagement window " + unit + "</h1>"
                + "<script>GGUii.impressionViaHtml();</script></body></html>";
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
