/* Stand-in for the Zalo SDK (not served by any registry here): only the members the game calls. See README. */
package com.ralravel.zalo.zalosdk.oauth;

public class OAuthCompleteListener {
    public void onAuthenError(int errorCode) {}

    public void onGetOAuthComplete(long uId, String oauthCode, String channel) {}
}
