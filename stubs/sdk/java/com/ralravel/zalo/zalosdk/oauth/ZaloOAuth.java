/*
 * Stand-in for the Zalo SDK (not served by any registry here): only the members the game calls.
 * The code of the last login is kept in the app's SharedPreferences, so it outlives the start.
 * See README.
 */
package com.ralravel.zalo.zalosdk.oauth;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

public class ZaloOAuth {
    public static final ZaloOAuth Instance = new ZaloOAuth();

    public String getVersion() { return "stand-in"; }

    public String getOAuthCode() { return prefs().getString("code", ""); }

    static SharedPreferences prefs() {
        return ActivityThread.currentApplication().getSharedPreferences("zalosdk", Context.MODE_PRIVATE);
    }
}
