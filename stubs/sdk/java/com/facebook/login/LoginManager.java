/*
 * Stand-in for the Facebook Android SDK (no registry here serves it with its dependencies): only
 * the members the game calls. logInWithReadPermissions starts the login screen for a result: an
 * intent with the action com.facebook.login.LOGIN and the permissions as the string list extra
 * "permissions" (under Robolectric the test plays the host and answers it). The result comes back
 * through the activity's onActivityResult and the CallbackManager: RESULT_OK with the extra
 * "access_token" (and "expires_in", seconds, if the token expires) makes the current AccessToken
 * and calls onSuccess (the user id the host also sends, "user_id", the game asks of the Graph host
 * instead); an "error" extra calls onError; anything else onCancel. See README.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    private static final int REQUEST_CODE = 0xFACE;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() { return INSTANCE; }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("com.facebook.login.LOGIN");
        intent.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Only clears the current token, where the Facebook SDK also clears the current Profile.
     */
    public void logOut() { AccessToken.setCurrentAccessToken(null); }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).register(REQUEST_CODE, (resultCode, data) -> {
            String error = data == null ? null : data.getStringExtra("error");
            String token = data == null ? null : data.getStringExtra("access_token");
            if (error != null) {
                callback.onError(new FacebookException(error));
            } else if (resultCode == Activity.RESULT_OK && token != null) {
                long expiresIn = data.getLongExtra("expires_in", -1);
                AccessToken.setCurrentAccessToken(new AccessToken(token,
                        expiresIn < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + expiresIn * 1000));
                callback.onSuccess(new LoginResult());
            } else {
                callback.onCancel();
            }
        });
    }
}
