/*
 * Sends form-encoded GET and POST requests with HttpURLConnection and reads the whole body as text
 * in the given charset. get puts the encoded parameters in the query string and post writes them
 * as the body. Both go through request, which logs any failure, an HTTP error status included, and
 * returns "" instead.
 */
package com.quamevo.khbd.g;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP calls to the game server; each returns the response body, or "" when the request
 * fails.
 */
public class HttpUtils {
    private static final String TAG = "HttpUtils";

    public static String get(String url, Map<String, String> params, String charset) {
        // An empty map still adds the question mark, giving url followed by ?.
        return request("GET", url + "?" + encode(params, charset), null, charset);
    }

    public static String post(String url, Map<String, String> params, String charset) {
        return request("POST", url, encode(params, charset), charset);
    }

    /**
     * Joins key=value pairs with &, URL-encoding each; for {a: "x y", b: null} in UTF-8 the result
     * is a=x+y&b=. If encoding throws, for example on an unknown charset, the pairs built so far
     * are returned.
     */
    private static String encode(Map<String, String> params, String charset) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), charset)).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), charset));
            }
        } catch (Exception e) {
            Log.e(TAG, "encode", e);
        }
        return sb.toString();
    }

    private static String request(String method, String url, String body, String charset) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(charset));
                }
            }
            // getInputStream throws for an error status such as 404, so that case also ends in the
            // catch and returns "".
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    bytes.write(buf, 0, n);
                }
                return bytes.toString(charset);
            }
        } catch (Exception e) {
            Log.e(TAG, method + " " + url, e);
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
