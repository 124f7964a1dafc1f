/*
 * Sends an HTTP request and returns the outcome in a LocationResult instead of throwing. request
 * appends the URL-encoded parameters to the URL and sends a GET; requestByPost sends the same
 * encoded string as a form body. execute uses App.requestTimeout seconds for both connecting and
 * reading. It reads the body as UTF-8, from the input stream on 200 and from the error stream
 * otherwise, and maps network exceptions to status codes.
 */
package com.solravik.activity.model;

import com.solravik.App;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Map;

/**
 * 接口请求：GET 或 POST 表单，结果放进 LocationResult。
 */
public class ApiConfig {

    /** 接口根地址，后面接 "hotels.asmx/..." 之类的路径 */
    public static String baseUrl = App.apiBaseUrl;

    /**
     * 拼接带参数的地址（参数值按 UTF-8 编码）
     */
    public String buildUrl(String url, Map<String, String> params) {
        // With no parameters the URL comes back unchanged.
        String query = buildQuery(params);
        if (query.equals("")) {
            return url;
        }
        // For example, url "a?x=1" with {y: "b c"} gives "a?x=1&y=b+c", because URLEncoder turns a
        // space into '+'.
        return url + (url.indexOf("?") >= 0 ? "&" : "?") + query;
    }

    /**
     * GET 请求
     */
    public LocationResult request(String url, Map<String, String> params) {
        return execute(buildUrl(url, params), null);
    }

    /**
     * POST 表单请求
     */
    public LocationResult requestByPost(String url, Map<String, String> params) {
        return execute(url, buildQuery(params));
    }

    /**
     * Joins key=value pairs with '&' in the map's iteration order; a null or empty map gives "".
     */
    private String buildQuery(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
            }
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            // A null value becomes empty, so the key is still sent as "key=".
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If encoding throws, the raw string is used as it is.
            return s;
        }
    }

    /**
     * A null postBody selects GET; any non-null body, even an empty one, selects POST.
     */
    private LocationResult execute(String url, String postBody) {
        LocationResult result = new LocationResult();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // App.requestTimeout is in seconds, and both timeouts take milliseconds.
            conn.setConnectTimeout(App.requestTimeout * 1000);
            conn.setReadTimeout(App.requestTimeout * 1000);
            if (postBody != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(postBody.getBytes("UTF-8"));
                out.close();
            }
            // Any status other than 200 is handled as a failure, including other 2xx codes.
            result.statusCode = conn.getResponseCode();
            if (result.statusCode == HttpURLConnection.HTTP_OK) {
                result.body = read(conn.getInputStream());
            } else {
                InputStream err = conn.getErrorStream();
                if (err != null) {
                    result.body = read(err);
                }
                // The error body is kept for the caller, and an exception is also set, so callers
                // that check exception see every non-200 response as failed.
                result.exception = new IOException("HTTP " + result.statusCode + " " + url);
            }
        } catch (SocketTimeoutException e) {
            result.statusCode = 0;
            result.exception = e;
        } catch (UnknownHostException e) {
            result.statusCode = 500;
            result.exception = e;
        } catch (ConnectException e) {
            result.statusCode = 500;
            result.exception = e;
        } catch (IOException e) {
            result.statusCode = -1;
            result.exception = e;
        } finally {
            // Disconnects on every path, whether the request succeeded or failed.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        in.close();
        // Decodes the whole buffered body as UTF-8, whatever charset the response declares.
        return bos.toString("UTF-8");
    }
}
