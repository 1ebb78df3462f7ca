/* Stand-in for the Facebook Android SDK (no registry here serves it with its dependencies): only the members the game calls. See README. */
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;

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
                response -> callback.onCompleted(response.getJSONArray(), response));
    }

    public static GraphRequestAsyncTask executeBatchAsync(GraphRequest... requests) {
        return new GraphRequestAsyncTask(requests).execute();
    }

    public void setGraphPath(String graphPath) { this.graphPath = graphPath; }
    public void setAccessToken(AccessToken accessToken) { this.accessToken = accessToken; }
    public void setCallback(Callback callback) { this.callback = callback; }
    public Bundle getParameters() { return parameters; }
    public void setParameters(Bundle parameters) { this.parameters = parameters; }

    public GraphRequestAsyncTask executeAsync() {
        return null;
    }
}
