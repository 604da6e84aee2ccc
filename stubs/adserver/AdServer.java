/*
 * Stand-in for the ad SDK's ad server (an ad service, which is not rebuilt): a plain HTTP server on
 * loopback for the example and the tests. It answers the init request with a campaign for the asked
 * unit ids, serves each unit's creative as a small generated PNG or GIF and each float unit's web
 * frame as a small page, and takes signals, trackers and
 * beacons, crash reports and the older generation's events (any other path is answered 200 with "{}"),
 * recording each request it received with its headers. The SDK is pointed at it through its
 * "api_path" preference (see getApiBase). A campaign can name a mediation partner (setPartner): it
 * then carries the partner's config with its trackers, and a template for each unit; the partners'
 * ad services answer under /partner/ (see getPartnerUrl) with a native ad's texts and image URLs.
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
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

public class AdServer {

    public static final String API = "/v1.6";

    /** A request as the server received it. */
    public static class Received {
        public final String method;
        public final String path;
        public final String query;
        public final com.sun.net.httpserver.Headers headers;
        public final String body;

        Received(String method, String path, String query, com.sun.net.httpserver.Headers headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        /** Method, path and query, then the body if there is one. */
        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body);
        }
    }

    /** Each request received so far, in order. */
    public final List<Received> received = new CopyOnWriteArrayList<>();
    private final HttpServer mServer;
    private volatile boolean isFailing;
    private int mCampaignCount;
    private String mPartner;
    private String mFillType;
    private String mPlacementId;
    private volatile boolean isPartnerFilling = true;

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

    /** The server's address followed by path, e.g. "http://127.0.0.1:40123/v1.5" for the older requests' API base. */
    public String url(String path) {
        return getBase() + path;
    }

    /** The address of the partners' ad services, which their SDKs' stand-ins ask (adserver.PartnerAdService). */
    public String getPartnerUrl() {
        return getBase() + "/partner";
    }

    /**
     * Campaigns from now on name this partner ("gg", "admob", "fan", "mopub") with this fill type
     * ("s2s" or "sdk") and placement id; an AdMob placement id with "install" in it gets an
     * app-install ad, any other a content ad. A null name gives plain campaigns again.
     */
    public synchronized void setPartner(String name, String fillType, String placementId) {
        mPartner = name;
        mFillType = fillType;
        mPlacementId = placementId;
    }

    /** While cleared, the partners' ad services answer every ad request with no ad. */
    public void setPartnerFilling(boolean filling) {
        isPartnerFilling = filling;
    }

    /** While set, the init request is answered with an HTTP 500. */
    public void setFailing(boolean failing) {
        isFailing = failing;
    }

    /** Each request received so far: method, path and query, then the body if there is one. */
    public List<String> getReceived() {
        List<String> lines = new ArrayList<>();
        for (Received request : received) lines.add(request.toString());
        return lines;
    }

    /** The number of requests received whose line contains the text. */
    public int count(String text) {
        int count = 0;
        for (String line : getReceived()) {
            if (line.contains(text)) count++;
        }
        return count;
    }

    /**
     * Waits up to ten seconds until count requests have come, running betweenChecks (such as idling the
     * main looper, where answers are delivered) every 50 ms; true when they came.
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

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = readAll(exchange.getRequestBody());
        received.add(new Received(exchange.getRequestMethod(), path, query, exchange.getRequestHeaders(), body));
        if (path.equals(API + "/init")) {
            if (isFailing) {
                send(exchange, HttpURLConnection.HTTP_INTERNAL_ERROR, "text/plain", "server error".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, HttpURLConnection.HTTP_OK, "application/json", campaign(query).getBytes(StandardCharsets.UTF_8));
            }
        } else if (path.startsWith("/templates/")) {
            send(exchange, HttpURLConnection.HTTP_OK, "application/json", TEMPLATE.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/partner/")) {
            if (isPartnerFilling) {
                send(exchange, HttpURLConnection.HTTP_OK, "application/json", partnerAd(path.split("/")[2], path.split("/")[3]).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, HttpURLConnection.HTTP_NOT_FOUND, "application/json", "{\"error\":\"no fill\"}".getBytes(StandardCharsets.UTF_8));
            }
        } else if (path.startsWith("/assets/")) {
            send(exchange, HttpURLConnection.HTTP_OK, path.endsWith(".gif") ? "image/gif" : "image/png", image(path));
        } else if (path.startsWith("/frames/")) {
            send(exchange, HttpURLConnection.HTTP_OK, "text/html", frame(path).getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, HttpURLConnection.HTTP_OK, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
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
                    .append(mPartner == null ? ",\"width\":64,\"height\":64"
                            : ",\"width\":320,\"height\":180,\"template_id\":\"t1\",\"template_url\":\"" + getBase() + "/templates/t1.json\"");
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
                + (mPartner == null ? "" : "\"partner\":" + partner() + ",")
                + "\"assets\":[" + assets + "]}";
    }

    /** The partner with its config: the ad's parts for S2S (an SDK partner's ad brings its own), and trackers for each ad event. */
    private String partner() {
        StringBuilder tracking = new StringBuilder();
        for (String event : new String[]{"impression", "load", "click", "close", "open", "adleftapp", "failed", "prepared"}) {
            tracking.append(tracking.length() == 0 ? "" : ",").append('"').append(event).append("\":[\"")
                    .append(getBase()).append("/tracker/").append(mPartner).append('/').append(event).append("\"]");
        }
        String parts = !"s2s".equals(mFillType) ? "" : "\"title\":\"Tower Siege\",\"desc\":\"Build, defend, conquer.\","
                + "\"cta\":\"Play now\",\"icon\":\"" + getBase() + "/assets/s2s-icon.png\",\"image\":\""
                + getBase() + "/assets/s2s-image.png\",\"redirect\":\"" + getBase() + "/landing/s2s\",";
        return "{\"name\":\"" + mPartner + "\",\"type\":\"" + mFillType + "\",\"config\":{\"app_id\":\"app-" + mPartner
                + "\",\"placement_id\":\"" + mPlacementId + "\"," + parts + "\"tracking\":{" + tracking + "}}}";
    }

    /** A partner's native ad: its texts, its image and icon URLs, and where a click leads. */
    private String partnerAd(String network, String placementId) {
        return "{\"format\":\"" + (placementId.contains("install") ? "app_install" : "content") + "\","
                + "\"headline\":\"" + network + ": Puzzle Quest\",\"body\":\"Match three and win.\","
                + "\"cta\":\"Install\",\"advertiser\":\"Quest Studio\",\"store\":\"Play Store\","
                + "\"price\":\"Free\",\"rating\":4.5,\"icon\":\"" + getBase() + "/assets/" + network + "-icon.png\","
                + "\"image\":\"" + getBase() + "/assets/" + network + "-image.png\",\"click\":\"" + getBase() + "/landing/" + network + "\"}";
    }

    /** The units' template: the ad's image, a dark band with the icon, the title and the call to action with its icon. */
    private static final String TEMPLATE = "{\"background\":\"#FFFFFF\",\"layers\":["
            + "{\"type\":\"image\",\"value\":\"image\",\"placement\":{\"position\":{\"x\":0,\"y\":0,\"width\":320,\"height\":180}}},"
            + "{\"type\":\"color\",\"color\":\"#000000\",\"operations\":[{\"name\":\"opacity\",\"opacity\":0.6}],"
            + "\"placement\":{\"position\":{\"x\":0,\"y\":128,\"width\":320,\"height\":52}}},"
            + "{\"type\":\"image\",\"value\":\"icon\",\"operations\":[{\"name\":\"stroke\",\"width\":2,\"color\":\"#FFFFFF\"}],"
            + "\"placement\":{\"position\":{\"x\":6,\"y\":132,\"width\":44,\"height\":44}},"
            + "\"fallback\":{\"id\":1,\"type\":\"color\",\"color\":\"#9E9E9E\",\"placement\":{\"position\":{\"x\":6,\"y\":132,\"width\":44,\"height\":44}}}},"
            + "{\"type\":\"text\",\"value\":\"title\",\"color\":\"#FFFFFF\",\"text_size\":15,"
            + "\"placement\":{\"position\":{\"x\":58,\"y\":132,\"width\":160,\"height\":44},\"alignment\":{\"x\":\"left\",\"y\":\"center\"}}},"
            + "{\"type\":\"color\",\"color\":\"#1565C0\",\"placement\":{\"position\":{\"x\":224,\"y\":138,\"width\":90,\"height\":32}}},"
            + "{\"type\":\"text\",\"value\":\"cta\",\"color\":\"#FFFFFF\",\"text_size\":14,"
            + "\"placement\":{\"position\":{\"x\":224,\"y\":138,\"width\":90,\"height\":32},\"padding\":{\"left\":26,\"right\":4}}},"
            + "{\"type\":\"cta_icon\",\"placement\":{\"position\":{\"x\":228,\"y\":144,\"width\":20,\"height\":20}}}]}";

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
