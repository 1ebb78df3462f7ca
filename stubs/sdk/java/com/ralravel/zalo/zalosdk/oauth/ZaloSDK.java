/*
 * Stand-in for the Zalo SDK (not served by any registry here): only the members the game calls.
 * Sign-in: authenticate starts the Zalo login screen (ACTION_LOGIN) for a result; that result
 * (extras "uid" and "code", or "error") reaches the listener, and the code is kept (see ZaloOAuth).
 * Open API: each call is an HTTP GET of its parameters and the kept code to the host that the
 * system property zalo.openapi.host sets (default https://openapi.zaloapp.com), off the main
 * thread; the JSON reply, or the failure as {"error":-1,"message":...}, reaches the callback on
 * the main thread. The payment form is a billing stand-in: it answers unpaid. See README.
 */
package com.ralravel.zalo.zalosdk.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class ZaloSDK {
    public static final ZaloSDK Instance = new ZaloSDK();

    static final String ACTION_LOGIN = "com.ralravel.zalo.zalosdk.oauth.LOGIN";
    static final int REQUEST_LOGIN = 0x5a10;

    private OAuthCompleteListener listener;

    public void authenticate(Activity activity, OAuthCompleteListener listener) {
        this.listener = listener;
        activity.startActivityForResult(new Intent(ACTION_LOGIN), REQUEST_LOGIN);
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_LOGIN) return false;
        String code = data == null ? null : data.getStringExtra("code");
        if (resultCode == Activity.RESULT_OK && code != null) {
            ZaloOAuth.prefs().edit().putString("code", code).commit();
            listener.onGetOAuthComplete(data.getLongExtra("uid", 0), code, data.getStringExtra("channel"));
        } else {
            listener.onAuthenError(data == null ? resultCode : data.getIntExtra("error", resultCode));
        }
        return true;
    }

    public void unauthenticate() {
        ZaloOAuth.prefs().edit().remove("code").commit();
    }

    public void getProfile(Context context, ZaloOpenAPICallback callback) {
        call("/me", callback);
    }

    public void getFriendListInvitable(Context context, int offset, int count, ZaloOpenAPICallback callback, String[] fields) {
        call("/me/invitable_friends", callback, "offset", "" + offset, "count", "" + count, "fields", TextUtils.join(",", fields));
    }

    public void inviteFriendUseApp(Context context, String[] friendIds, String message, ZaloOpenAPICallback callback) {
        call("/apprequests", callback, "to", TextUtils.join(",", friendIds), "message", message);
    }

    public void submitAppUserData(String appUser, String loginChannel, String distributionSource, String appUTMSource, ZaloOpenAPICallback callback) {
        call("/app/user_data", callback, "app_user", appUser, "login_channel", loginChannel,
                "distribution_source", distributionSource, "utm_source", appUTMSource);
    }

    public void payment(Activity activity, final ZaloPluginCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(false, -1, "not paid", null));
    }

    static void call(final String path, final ZaloOpenAPICallback callback, final String... params) {
        new Thread(() -> {
            JSONObject reply;
            try {
                StringBuilder url = new StringBuilder(System.getProperty("zalo.openapi.host", "https://openapi.zaloapp.com")).append(path).append('?');
                for (int i = 0; i < params.length; i += 2)
                    url.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8")).append('&');
                url.append("code=").append(URLEncoder.encode(ZaloOAuth.Instance.getOAuthCode(), "UTF-8"));
                HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
                InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
                reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                reply = new JSONObject();
                try {
                    reply.put("error", -1).put("message", String.valueOf(e));
                } catch (Exception ignored) {
                }
            }
            final JSONObject result = reply;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (callback != null) callback.onResult(result);
            });
        }).start();
    }
}
