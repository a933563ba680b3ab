package com.zenratra.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the data collection server, on loopback: hands out fids, answers the region and
 * each app's config as a test sets them, and decodes and keeps every batch posted to V5DATA and
 * V3DATA. Not the real server; only what the data SDK calls.
 */
public class DataServer extends LoopbackHttpServer {

    /** One decoded upload. */
    public static class Batch {
        public final int requestsum;
        public final String md5;
        public final JSONObject data;

        Batch(int requestsum, String md5, JSONObject data) {
            this.requestsum = requestsum;
            this.md5 = md5;
            this.data = data;
        }
    }

    private final Map<String, String> configs = new ConcurrentHashMap<>();
    private volatile String region = "US";
    private volatile int errorStatus = 0;
    private final AtomicInteger fidFailures = new AtomicInteger();
    private final AtomicInteger fidsLeftOut = new AtomicInteger();
    public final List<JSONObject> fidRequests = new CopyOnWriteArrayList<>();
    public final List<Batch> v5Batches = new CopyOnWriteArrayList<>();
    public final List<Batch> v3Batches = new CopyOnWriteArrayList<>();
    /** The paths of uploads answered with the error status. */
    public final List<String> rejected = new CopyOnWriteArrayList<>();

    /** Listens on 127.0.0.1:port; 0 takes a free port. */
    public DataServer(int port) throws IOException {
        super(port);
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setConfig(String appId, String json) {
        configs.put(appId, json);
    }

    /** The next count fid requests answer 500. */
    public void failFidRequests(int count) {
        fidFailures.set(count);
    }

    /** The next count fid requests that do not fail answer 200 with the appid but no fid. */
    public void leaveOutFids(int count) {
        fidsLeftOut.set(count);
    }

    /** Uploads answer this status while it is nonzero; 0 accepts them again. */
    public void setErrorStatus(int status) {
        errorStatus = status;
    }

    /** Every record of kind "e" (events) or "u" (user data) received in v5 batches, in order. */
    public List<JSONObject> records(String kind) {
        List<JSONObject> out = new ArrayList<>();
        for (Batch batch : v5Batches) {
            JSONArray arr = batch.data.optJSONArray(kind);
            for (int i = 0; arr != null && i < arr.length(); i++) {
                out.add(arr.optJSONObject(i));
            }
        }
        return out;
    }

    /** The received events named name. */
    public List<JSONObject> events(String name) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject event : records("e")) {
            if (name.equals(event.optString("__event_name"))) {
                out.add(event);
            }
        }
        return out;
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String appId = query != null && query.startsWith("appid=") ? query.substring(6) : "";
        String body = body(exchange);
        int status = 200;
        String answer = "{}";
        try {
            switch (path) {
                case "/fid": {
                    JSONObject request = new JSONObject(body);
                    fidRequests.add(request);
                    if (fidFailures.getAndDecrement() > 0) {
                        status = 500;
                        break;
                    }
                    if (fidsLeftOut.getAndDecrement() > 0) {
                        answer = new JSONObject().put("appid", appId).toString();
                        break;
                    }
                    answer = new JSONObject().put("fid", fidFor(request.optString("did"), appId)).put("appid", appId).toString();
                    break;
                }
                case "/reg":
                    answer = new JSONObject().put("reg", region).toString();
                    break;
                case "/config":
                    answer = configs.getOrDefault(appId, "{}");
                    break;
                case "/v5data":
                case "/v3data":
                    if (errorStatus != 0) {
                        status = errorStatus;
                        rejected.add(path);
                        answer = "error";
                        break;
                    }
                    (path.equals("/v5data") ? v5Batches : v3Batches).add(decode(body));
                    break;
                default:
                    status = 404;
            }
        } catch (Exception e) {
            status = 400;
            answer = String.valueOf(e);
        }
        respond(exchange, status, "application/json", answer);
    }

    /** The fid the server hands out for a device and app. */
    public static String fidFor(String did, String appId) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((did + "/" + appId).getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest)).substring(0, 32);
    }

    /**
     * v5: "[appid6#platform#]seconds#requestsum::lastMd5::md5#data"; v3: "seconds#md5#data". data
     * is gzip, then Base64.
     */
    private static Batch decode(String body) throws Exception {
        int requestsum = 0;
        String rest = body;
        if (body.contains("::")) {
            String[] parts = body.split("::", 3);
            String[] head = parts[0].split("#");
            requestsum = Integer.parseInt(head[head.length - 1]);
            rest = parts[2];
        } else {
            rest = body.substring(body.indexOf('#') + 1);
        }
        String md5 = rest.substring(0, rest.indexOf('#'));
        byte[] zipped = Base64.getDecoder().decode(rest.substring(rest.indexOf('#') + 1));
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped))) {
            return new Batch(requestsum, md5, new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
    }
}
