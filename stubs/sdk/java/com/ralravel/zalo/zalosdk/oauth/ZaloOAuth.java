/* Stand-in for the Zalo SDK (not served by any registry here): only the members the game calls. See README. */
package com.ralravel.zalo.zalosdk.oauth;

public class ZaloOAuth {
    public static final ZaloOAuth Instance = new ZaloOAuth();

    public String getVersion() { return "stand-in"; }

    public String getOAuthCode() { return ""; }
}
