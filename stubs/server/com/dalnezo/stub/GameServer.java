package com.dalnezo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.zenratra.stub.LoopbackHttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Stand-in for the game's server, on loopback: login, a role's function switches, the latest
 * version and the pay page with its order status. Not the real server; only what the game SDK
 * calls. Every request is kept as "path" plus its parameters.
 */
public class GameServer extends LoopbackHttpServer {

    private final Set<String> paidOrders = ConcurrentHashMap.newKeySet();
    private volatile String floatStatus = "0";
    private volatile String latestVersion = "1.0.0";
    public final List<JSONObject> requests = new CopyOnWriteArrayList<>();

    /** Listens on 127.0.0.1:port; 0 takes a free port. */
    public GameServer(int port) throws IOException {
        super(port);
    }

    /** The floating button switch the function check answers: "0" on, anything else off. */
    public void setFloatStatus(String floatStatus) {
        this.floatStatus = floatStatus;
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    /** Orders are unpaid until a test pays them. */
    public void setPaid(String coOrderId) {
        paidOrders.add(coOrderId);
    }

    /** The uid login hands out for an account. */
    public static String uidFor(String account) {
        return "u" + Integer.toHexString(account.hashCode());
    }

    /** The last request to path, or null. */
    public JSONObject last(String path) {
        JSONObject found = null;
        for (JSONObject request : requests) {
            if (path.equals(request.optString("path"))) {
                found = request;
            }
        }
        return found;
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = body(exchange);
        String contentType = "application/json";
        String answer;
        try {
            JSONObject request = body.isEmpty() ? new JSONObject(queryParams(exchange.getRequestURI().getRawQuery())) : new JSONObject(body);
            request.put("path", path);
            requests.add(request);
            JSONObject json = new JSONObject().put("code", 0);
            switch (path) {
                case "/login":
                    if (request.optString("account").isEmpty() || request.optString("password").isEmpty()) {
                        json.put("code", 1).put("msg", "account and password are needed");
                    } else {
                        json.put("uid", uidFor(request.getString("account"))).put("token", UUID.randomUUID().toString());
                    }
                    break;
                case "/function":
                    json.put("floatStatus", floatStatus).put("floatgiftStatus", "1");
                    break;
                case "/version":
                    json.put("version", latestVersion);
                    break;
                case "/paystatus":
                    json.put("paid", paidOrders.contains(request.optString("coOrderId")));
                    break;
                case "/pay":
                    contentType = "text/html";
                    json = null;
                    break;
                default:
                    json.put("code", 404).put("msg", "unknown path " + path);
            }
            answer = json != null ? json.toString()
                    : "<html><body>Order " + request.optString("coOrderId") + ": " + request.optString("sku") + "</body></html>";
        } catch (Exception e) {
            answer = "{\"code\":400,\"msg\":\"" + e.getMessage() + "\"}";
        }
        respond(exchange, 200, contentType, answer);
    }

    private static Map<String, String> queryParams(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
