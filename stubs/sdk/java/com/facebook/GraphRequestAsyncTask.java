/* Stand-in for the Facebook Android SDK (no registry here serves it with its dependencies): only the members the game calls. See README. */
package com.facebook;

public class GraphRequestAsyncTask {
    private final GraphRequest[] requests;

    public GraphRequestAsyncTask(GraphRequest... requests) { this.requests = requests; }

    public GraphRequestAsyncTask execute() {
        for (GraphRequest request : requests) request.executeAsync();
        return this;
    }
}
