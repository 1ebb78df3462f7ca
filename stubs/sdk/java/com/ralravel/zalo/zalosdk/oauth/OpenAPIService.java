/* Stand-in for the Zalo SDK (not served by any registry here): only the members the game calls. See README. */
package com.ralravel.zalo.zalosdk.oauth;

import android.content.Context;

public class OpenAPIService {
    private static final OpenAPIService INSTANCE = new OpenAPIService();

    public static OpenAPIService getInstance() { return INSTANCE; }

    public void shareFeed(Context context, FeedData feed, ZaloPluginCallback callback, boolean showLoading) {
    }
}
