package com.zenratra.sdk.dataacqu.utils;

import android.util.Base64;

import com.zenratra.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

/**
 * HTTP to the data server. The base address is the server's scheme, host and port; a game points
 * it at its own server through EasConfig's URL.
 */
public class HttpUtil {

    private static final int TIME_OUT = 10000;
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static volatile String baseUrl = "https://eas.sdkvendor.example";

    public interface CallBack {
        /** Any HTTP answer, whatever its status. */
        void onSuccess(Response response);

        /** No answer: the connection or the exchange failed. */
        void onError(Response response);
    }

    public static class Response {
        public int responseCode;
        public String responseContent;
        public String errorMessage;
    }

    /**
     * The address of a server call: "FID", "V5DATA", "V3DATA", "REG" or "CONFIG".
     */
    public static String getUrlForappid(String kind, String appId) {
        return baseUrl + "/" + kind.toLowerCase() + "?appid=" + appId;
    }

    /**
     * Posts body as UTF-8 text. With sync false the call returns at once and the callback runs on
     * a worker thread; with sync true it runs before the call returns.
     */
    public static void post(final String url, final Map<String, String> headers, final String body, boolean sync, final CallBack callBack) {
        Runnable request = new Runnable() {
            @Override
            public void run() {
                Response response = new Response();
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIME_OUT);
                    conn.setReadTimeout(TIME_OUT);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            conn.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
                    }
                    response.responseCode = conn.getResponseCode();
                    InputStream in = response.responseCode < 400 ? conn.getInputStream() : conn.getErrorStream();
                    response.responseContent = in == null ? "" : readAll(in);
                } catch (Exception e) {
                    LogUtils.d("http post error:" + url + " " + e);
                    response.errorMessage = String.valueOf(e.getMessage());
                    if (callBack != null) {
                        callBack.onError(response);
                    }
                    return;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                if (callBack != null) {
                    callBack.onSuccess(response);
                }
            }
        };
        if (sync) {
            request.run();
        } else {
            executor.execute(request);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = input.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /**
     * The upload encoding: gzip, then Base64 without line breaks.
     */
    public static String encodeData(String data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(data.getBytes(StandardCharsets.UTF_8));
        }
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }
}
