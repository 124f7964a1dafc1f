/*
 * Stand-in for the QQ open SDK's Tencent: QQ sign-in and the QQ open API.
 * login() answers not signed in (the listener's onCancel) on the main looper, unless a test has
 * set a signed-in answer with setLoginAnswer; a signed-in answer (openid, access_token,
 * expires_in in seconds) goes to onComplete and starts the session.
 * requestAsync sends the request to the open API over HTTP (base URL: system property
 * qq.openapi.url, default https://graph.qq.com/) on a worker thread and answers the listener there.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;

/**
 * Sign-in state (openId, accessToken and an expiry in wall-clock milliseconds) lives on each
 * instance; login or the two setters fill it, and request adds it with the app id to every open
 * API call, so a request made before sign-in sends access_token and openid as empty values.
 */
public class Tencent {

    private static final int TIMEOUT = 15000;

    private static volatile JSONObject loginAnswer;

    private final String appId;
    private String openId;
    private String accessToken;
    private long expiresAt;

    private Tencent(String appId) {
        this.appId = appId;
    }

    /** For tests only: the answer later sign-ins give; null (the start) answers not signed in. */
    public static void setLoginAnswer(JSONObject answer) {
        loginAnswer = answer;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }

    /** expiresIn: the seconds the token has left. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        try {
            expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
        } catch (NumberFormatException e) {
            expiresAt = 0;
        }
    }

    public boolean isSessionValid() {
        return accessToken != null && System.currentTimeMillis() < expiresAt;
    }

    /**
     * Unlike the real SDK, which hands sign-in to the QQ app or a web page, this stub ignores the
     * activity and scope, shows nothing and always returns 0.
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject answer = loginAnswer;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answer == null) {
                    listener.onCancel();
                    return;
                }
                setOpenId(answer.optString("openid", null));
                setAccessToken(answer.optString("access_token", null), answer.optString("expires_in", "0"));
                listener.onComplete(answer);
            }
        });
        return 0;
    }

    /** Sign-ins are answered directly, not through an activity result, so none is handled here. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void requestAsync(final String graphPath, final Bundle params, final String httpMethod,
                             final IRequestListener listener, final Object state) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                request(graphPath, params, httpMethod, listener, state);
            }
        }).start();
    }

    private void request(String graphPath, Bundle params, String httpMethod, IRequestListener listener, Object state) {
        try {
            StringBuilder query = new StringBuilder();
            Bundle all = new Bundle(params);
            all.putString("access_token", accessToken);
            all.putString("oauth_consumer_key", appId);
            all.putString("openid", openId);
            all.putString("format", "json");
            for (String key : all.keySet()) {
                Object value = all.get(key);
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
            }
            boolean post = "POST".equalsIgnoreCase(httpMethod);
            String url = System.getProperty("qq.openapi.url", "https://graph.qq.com/") + graphPath;
            HttpURLConnection connection = (HttpURLConnection) new URL(post ? url : url + "?" + query).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(post ? "POST" : "GET");
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }
            try {
                connection.connect();
            } catch (SocketTimeoutException e) {
                listener.onConnectTimeoutException(new ConnectTimeoutException(e.getMessage()), state);
                return;
            }
            if (post) {
                OutputStream out = connection.getOutputStream();
                out.write(query.toString().getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                listener.onHttpStatusException(new HttpStatusException("http status code error:" + status), state);
                return;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            listener.onComplete(new JSONObject(body.toString("UTF-8")), state);
        } catch (MalformedURLException e) {
            listener.onMalformedURLException(e, state);
        } catch (SocketTimeoutException e) {
            listener.onSocketTimeoutException(e, state);
        } catch (UnknownHostException | ConnectException e) {
            listener.onNetworkUnavailableException(new NetworkUnavailableException(e.getMessage()), state);
        } catch (IOException e) {
            listener.onIOException(e, state);
        } catch (JSONException e) {
            listener.onJSONException(e, state);
        } catch (Exception e) {
            listener.onUnknowException(e, state);
        }
    }
}
