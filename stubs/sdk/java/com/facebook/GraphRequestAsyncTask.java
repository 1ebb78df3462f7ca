/* Stand-in for the Facebook Android SDK (no registry here serves it with its dependencies): only the members the game calls. It sends its requests in turn on a thread of its own; each callback runs on the main thread. See README. */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class GraphRequestAsyncTask {
    private final GraphRequest[] requests;

    public GraphRequestAsyncTask(GraphRequest... requests) { this.requests = requests; }

    public GraphRequestAsyncTask execute() {
        final Handler main = new Handler(Looper.getMainLooper());
        // Runs on a plain new thread per task, where the Facebook SDK's GraphRequestAsyncTask is
        // an AsyncTask.
        new Thread(() -> {
            for (GraphRequest request : requests) request.executeAndPost(main);
        }).start();
        return this;
    }
}
