/*
 * Stand-in for the Facebook Android SDK (no registry here serves it with its dependencies): only
 * the members the game calls. A request goes over HTTP to the Graph host that the system property
 * facebook.graph.host names (default https://graph.facebook.com): the graph path, then the
 * parameters and the access token (the request's own, unless the parameters hold one), in the
 * query for GET or as a form body for POST. The reply becomes the GraphResponse; an "error" object
 * in it, or an HTTP error, becomes its FacebookRequestError. See README.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback { void onCompleted(GraphResponse response); }
    public interface GraphJSONArrayCallback { void onCompleted(JSONArray objects, GraphResponse response); }

    private AccessToken accessToken;
    private String graphPath;
    private Bundle parameters = new Bundle();
    private HttpMethod method = HttpMethod.GET;
    private Callback callback;

    public GraphRequest() {}

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        if (parameters != null) this.parameters = new Bundle(parameters);
        if (method != null) this.method = method;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, null, HttpMethod.GET, callback);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", null, HttpMethod.GET,
                response -> callback.onCompleted(response.getJSONObject() == null ? null : response.getJSONObject().optJSONArray("data"), response));
    }

    /**
     * Sends each request as its own HTTP call, one after another, where the Facebook SDK sends a
     * batch as one POST to the Graph host.
     */
    public static GraphRequestAsyncTask executeBatchAsync(GraphRequest... requests) {
        return new GraphRequestAsyncTask(requests).execute();
    }

    public void setGraphPath(String graphPath) { this.graphPath = graphPath; }
    public void setAccessToken(AccessToken accessToken) { this.accessToken = accessToken; }
    public void setCallback(Callback callback) { this.callback = callback; }
    public Bundle getParameters() { return parameters; }
    public void setParameters(Bundle parameters) { this.parameters = parameters; }

    public GraphRequestAsyncTask executeAsync() {
        return new GraphRequestAsyncTask(this).execute();
    }

    /** Sends the request on this thread, then posts its callback with the reply to main. */
    void executeAndPost(Handler main) {
        final GraphResponse response = execute();
        if (callback != null) main.post(() -> callback.onCompleted(response));
    }

    @SuppressWarnings("deprecation")
    private GraphResponse execute() {
        HttpURLConnection connection = null;
        try {
            Bundle params = new Bundle(parameters);
            if (accessToken != null && !params.containsKey("access_token")) params.putString("access_token", accessToken.getToken());
            StringBuilder query = new StringBuilder();
            for (String key : params.keySet()) {
                if (params.get(key) == null) continue;
                if (query.length() > 0) query.append('&');
                query.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
            }
            String url = System.getProperty("facebook.graph.host", "https://graph.facebook.com")
                    + (graphPath.startsWith("/") ? "" : "/") + graphPath;
            if (method == HttpMethod.GET) url += (!url.contains("?") ? "?" : url.endsWith("?") ? "" : "&") + query;
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method.name());
            if (method == HttpMethod.POST) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(query.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String raw = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            JSONObject json = null;
            try {
                json = new JSONObject(raw);
            } catch (JSONException e) {
                // not a JSON object: the raw reply alone goes back
            }
            JSONObject error = json == null ? null : json.optJSONObject("error");
            if (error != null) return new GraphResponse(raw, json, new FacebookRequestError(error.optInt("code"), error.optString("message")));
            return new GraphResponse(raw, json, status >= 400 ? new FacebookRequestError(status, raw) : null);
        } catch (IOException e) {
            return new GraphResponse(null, null, new FacebookRequestError(-1, e.toString()));
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
