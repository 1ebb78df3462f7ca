/*
 * Stand-in for the Zalo SDK (not served by any registry here): only the members the game calls.
 * shareFeed is an Open API call like ZaloSDK's; its reply's "error" (0 is success), "message" and
 * "data" reach the plugin callback. See README.
 */
package com.ralravel.zalo.zalosdk.oauth;

import android.content.Context;
import android.text.TextUtils;

public class OpenAPIService {
    private static final OpenAPIService INSTANCE = new OpenAPIService();

    public static OpenAPIService getInstance() { return INSTANCE; }

    public void shareFeed(Context context, FeedData feed, final ZaloPluginCallback callback, boolean showLoading) {
        ZaloSDK.call("/me/feed", reply -> callback.onResult(reply.optInt("error") == 0, reply.optInt("error"), reply.optString("message"), reply.optString("data")),
                "message", feed.msg, "link", feed.link, "link_title", feed.linkTitle,
                "link_source", feed.linkSource, "link_thumb", TextUtils.join(",", feed.linkThumb));
    }
}
