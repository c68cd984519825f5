/*
 * Sends one HTTP request on a fresh thread and posts the outcome to the main thread. request
 * builds either a query string or a form body from the params, accepts only 2xx answers and reads
 * the body as UTF-8. Every failure becomes null. execute may be called more than once, and each
 * call sends the request again.
 */
package com.xl.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * One HTTP request with form parameters, run on a background thread. The delegate gets the
 * response body on the main thread, or null when the request failed.
 */
public class ReqTask {
    private static final String TAG = "ReqTask";
    /**
     * Applies to connecting and to each read separately, so a slow request can take longer than 15
     * s in total.
     */
    private static final int TIMEOUT_MS = 15000;

    public interface Delegate {
        /** result is the response body, or null (or "") when the request failed. */
        void execute(String result);
    }

    private final Delegate delegate;
    private final Map<String, String> params;
    private final String url;
    private final String method;

    /**
     * @param method "POST" sends the params as a form body; anything else sends them in the query.
     */
    public ReqTask(Delegate delegate, Map<String, String> params, String url, String method) {
        this.delegate = delegate;
        this.params = params;
        this.url = url;
        this.method = method;
    }

    public void execute() {
        // A new thread per call, with no pool and no way to cancel it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = request();
                // The delegate is always called on the main thread, also when the result is null.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (delegate != null) {
                            delegate.execute(result);
                        }
                    }
                });
            }
        }, TAG).start();
    }

    private String request() {
        // No URL means no network access at all; the delegate still gets null.
        if (url == null || url.isEmpty()) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            String form = encode(params);
            boolean post = "POST".equalsIgnoreCase(method);
            String target = url;
            if (!post && !form.isEmpty()) {
                target += (url.contains("?") ? "&" : "?") + form;
            }
            conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // Any method other than POST, in any case, is sent as GET; "PUT" becomes GET.
            conn.setRequestMethod(post ? "POST" : "GET");
            if (post) {
                byte[] body = form.getBytes(StandardCharsets.UTF_8);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Fixed-length streaming needs the exact byte count, so this uses the UTF-8 byte
                // length and not the string length.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            // The body of a non-2xx answer is not read.
            if (code < 200 || code >= 300) {
                Log.w(TAG, url + " answered HTTP " + code);
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the server declares.
            return buf.toString("UTF-8");
        } catch (Exception e) {
            // Catches every Exception: a bad URL, a timeout or any IO error, all logged and turned
            // into null.
            Log.w(TAG, url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Joins the entries in the map's own iteration order. Null or empty params give "", and a null
     * value gives "key=". URLEncoder writes spaces as '+'.
     */
    private static String encode(Map<String, String> params) throws java.io.UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }
}
