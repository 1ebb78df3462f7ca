/* Stand-in for the Zalo SDK (not served by any registry here): only the members the game calls. See README. */
package com.ralravel.zalo.zalosdk.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ZaloSDK {
    public static final ZaloSDK Instance = new ZaloSDK();

    public void authenticate(Activity activity, OAuthCompleteListener listener) {}

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) { return false; }

    public void unauthenticate() {}

    public void getProfile(Context context, ZaloOpenAPICallback callback) {}

    public void getFriendListInvitable(Context context, int offset, int count, ZaloOpenAPICallback callback, String[] fields) {}

    public void inviteFriendUseApp(Context context, String[] friendIds, String message, ZaloOpenAPICallback callback) {}

    public void submitAppUserData(String appUser, String loginChannel, String distributionSource, String appUTMSource, ZaloOpenAPICallback callback) {}

    public void payment(Activity activity, ZaloPluginCallback callback) {}
}
