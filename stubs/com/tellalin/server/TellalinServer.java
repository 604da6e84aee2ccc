// Stand-in for the Tellalin ad server (an ad service, not rebuilt), on loopback for the example and tests:
// it knows one app (id and security key), registers its users (an access key each), lists its networks in
// caching order (each naming its adapter by class, "" for the SDK's own campaigns, with the custom data its
// adapter reads; setNetworks replaces them), serves an HTML
// interstitial campaign for the screens it has campaigns for (the app's setup: Unity Ads first, its
// rewarded video zone for the screen level_end, then the SDK's own campaigns), keeps offerwall offers and the transactions
// of completed ones, and takes sessions, installs, purchase details and trackers (kept in received).
package com.tellalin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * For the same screens as its campaigns it also serves a banner creative and in-game ad assets (generated PNGs),
 * and it takes in-game ad data and clicks and exported logs (kept in received).
 */
public class TellalinServer implements HttpHandler {

    private static final String CREATIVE = "<html><body style='background:#1b5e20;color:#fff;text-align:center'>"
            + "<h1>%s</h1><button onclick='Android.gratifyInterstitial()'>Claim %s coins</button>"
            + "<button onclick='Android.closeInterstitial()'>Close</button></body></html>";

    private final String appId;
    private final String securityKey;
    private final List<String> campaignScreens;
    private volatile JSONArray networks;
    private final List<String> offers = Arrays.asList("Install Farm Saga:50", "Watch a trailer:10");
    private final List<String> users = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, LinkedList<String[]>> transactions = new HashMap<String, LinkedList<String[]>>();
    /** What the app sent to the session, install, iap and tracker endpoints: "path body". */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;

    /** campaignScreens: the screens the server has a campaign of its own for. */
    public TellalinServer(String appId, String securityKey, String... campaignScreens) throws Exception {
        this.appId = appId;
        this.securityKey = securityKey;
        this.campaignScreens = Arrays.asList(campaignScreens);
        JSONObject unityData = new JSONObject().put("gameId", "1003").put("rewardAmount", "5")
                .put("screens_mapping_data", new JSONObject().put("level_end", new JSONObject().put("network_screen", "rewardedVideoZone")));
        networks = new JSONArray()
                .put(new JSONObject().put("name", "UnityAds").put("className", "com.tellalin.thirdparty.Unity3DAdNetwork").put("networkId", "3")
                        .put("integrationType", "sdk").put("cachingTimeOut", 30).put("jsonData", unityData.toString()))
                .put(new JSONObject().put("name", "Tellalin").put("className", "").put("networkId", "1").put("integrationType", "own"));
    }

    /** Replaces the app's networks, in caching order. */
    public void setNetworks(JSONObject... list) {
        networks = new JSONArray(Arrays.asList(list));
    }

    /** A network served by the named adapter class, with the custom data its adapter reads. */
    public static JSONObject network(String name, String className, JSONObject customData) throws Exception {
        return new JSONObject().put("name", name).put("className", className).put("networkId", name).put("integrationType", "sdk")
                .put("cachingTimeOut", 30).put("jsonData", customData.toString());
    }

    /** Starts on a free loopback port and returns the base URL. */
    public String start() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            if (exchange.getRequestMethod().equals("GET")) {
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                if (!users.contains(query.get("accessKey"))) {
                    answer(exchange, HttpURLConnection.HTTP_UNAUTHORIZED, "text/plain", "Unknown user");
                } else if (path.equals("offerwall")) {
                    answer(exchange, HttpURLConnection.HTTP_OK, "text/html", offerwallPage(query.get("accessKey")));
                } else {
                    // offerwall/complete: the advertiser's postback for a completed offer
                    String[] offer = offers.get(Integer.parseInt(query.get("offer"))).split(":");
                    synchronized (transactions) {
                        transactions.get(query.get("accessKey")).add(new String[] { offer[1], "T" + UUID.randomUUID().toString().substring(0, 8) });
                    }
                    answer(exchange, HttpURLConnection.HTTP_OK, "text/html", "<html><body>" + offer[0] + " completed</body></html>");
                }
                return;
            }
            JSONObject body = new JSONObject(read(exchange.getRequestBody()));
            if (!appId.equals(body.optString("appId"))) {
                refuse(exchange, HttpURLConnection.HTTP_UNAUTHORIZED, "Unknown app");
            } else if (path.equals("register")) {
                if (!securityKey.equals(body.optString("securityKey"))) {
                    refuse(exchange, HttpURLConnection.HTTP_UNAUTHORIZED, "Wrong security key");
                    return;
                }
                String accessKey = UUID.randomUUID().toString();
                users.add(accessKey);
                synchronized (transactions) {
                    transactions.put(accessKey, new LinkedList<String[]>());
                }
                json(exchange, new JSONObject().put("accessKey", accessKey));
            } else if (!users.contains(body.optString("accessKey"))) {
                refuse(exchange, HttpURLConnection.HTTP_UNAUTHORIZED, "Unknown user");
            } else if (path.equals("networks")) {
                json(exchange, new JSONObject().put("networks", networks));
            } else if (path.equals("campaign")) {
                String screen = body.getString("screenName");
                if (!campaignScreens.contains(screen)) {
                    refuse(exchange, HttpURLConnection.HTTP_NOT_FOUND, "No Ad Available");
                    return;
                }
                String vc = body.optBoolean("isRewarded") ? "10" : "0";
                json(exchange, new JSONObject().put("campaignId", "C-" + screen).put("offerId", "O-" + screen).put("vc", vc)
                        .put("backButtonDisableFlag", 0).put("interstitialCreative", String.format(CREATIVE, "Tellalin ad for " + screen, vc)));
            } else if (path.equals("banner") || path.equals("iga/assets")) {
                bannerOrAssets(exchange, path, body.getString("screenName"));
            } else if (path.equals("offerwall/campaigns")) {
                json(exchange, new JSONObject().put("campaigns", offers.size()));
            } else if (path.equals("offerwall/transactions")) {
                String[] transaction;
                synchronized (transactions) {
                    transaction = transactions.get(body.getString("accessKey")).poll();
                }
                if (transaction == null) refuse(exchange, HttpURLConnection.HTTP_NOT_FOUND, "No pending transaction");
                else json(exchange, new JSONObject().put("coins", Integer.parseInt(transaction[0])).put("transactionId", transaction[1]));
            } else {
                received.add(path + " " + body);
                json(exchange, new JSONObject());
            }
        } catch (Exception e) {
            try {
                refuse(exchange, HttpURLConnection.HTTP_BAD_REQUEST, String.valueOf(e));
            } catch (Exception ignored) {
            }
        }
    }

    /** The screen's banner creative (320 x 50), or its in-game ad assets (a billboard image). */
    private void bannerOrAssets(HttpExchange exchange, String path, String screen) throws Exception {
        if (!campaignScreens.contains(screen)) {
            refuse(exchange, HttpURLConnection.HTTP_NOT_FOUND, "No Ad Available");
        } else if (path.equals("banner")) {
            json(exchange, new JSONObject().put("campaignId", "B-" + screen).put("width", 320).put("height", 50)
                    .put("image", png(320, 50, 0xff1b5e20, 0xffffc107)));
        } else {
            JSONObject billboard = new JSONObject().put("assetType", "billboard").put("width", 256).put("height", 128)
                    .put("image", png(256, 128, 0xff0d47a1, 0xffffffff));
            json(exchange, new JSONObject().put("campaignId", "IGA-" + screen).put("assets", new JSONArray().put(billboard)));
        }
    }

    /** A Base64 PNG: a field of one colour with a bar of another across its middle. */
    private static String png(int width, int height, int field, int bar) throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                boolean inBar = x > width / 8 && x < width * 7 / 8 && y > height / 3 && y < height * 2 / 3;
                image.setRGB(x, y, inBar ? bar : field);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", bytes);
        return java.util.Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    private String offerwallPage(String accessKey) {
        StringBuilder page = new StringBuilder("<html><body><h1>Offers</h1>");
        for (int i = 0; i < offers.size(); i++) {
            String[] offer = offers.get(i).split(":");
            page.append("<p><a href='offerwall/complete?accessKey=").append(accessKey).append("&offer=").append(i).append("'>")
                    .append(offer[0]).append(" (").append(offer[1]).append(" coins)</a></p>");
        }
        return page.append("</body></html>").toString();
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> values = new HashMap<String, String>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            values.put(kv[0], kv.length > 1 ? java.net.URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return values;
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        return bytes.toString("UTF-8");
    }

    private static void refuse(HttpExchange exchange, int status, String message) throws Exception {
        answer(exchange, status, "application/json", new JSONObject().put("message", message).toString());
    }

    private static void json(HttpExchange exchange, JSONObject answer) throws Exception {
        answer(exchange, HttpURLConnection.HTTP_OK, "application/json", answer.toString());
    }

    private static void answer(HttpExchange exchange, int status, String type, String text) throws Exception {
        byte[] bytes = text.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
