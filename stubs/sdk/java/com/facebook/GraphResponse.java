/* Stand-in for the Facebook Android SDK (no registry here serves it with its dependencies): only the members the game calls. The Graph host's reply to a GraphRequest. See README. */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final String raw;
    private final JSONObject json;
    private final FacebookRequestError error;

    public GraphResponse(String raw, JSONObject json, FacebookRequestError error) {
        this.raw = raw;
        this.json = json;
        this.error = error;
    }

    public String getRawResponse() { return raw; }
    public JSONObject getJSONObject() { return json; }
    public FacebookRequestError getError() { return error; }
    @Override public String toString() { return "{Response: " + raw + ", error: " + error + "}"; }
}
