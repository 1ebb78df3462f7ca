/*
 * Stand-in for the Facebook Android SDK (no registry here serves it with its dependencies): only
 * the members the game calls. show starts the app-request screen for a result: an intent with the
 * action com.facebook.share.GAME_REQUEST and the content as extras ("title", "message", "to", and
 * the string list "suggestions"; under Robolectric the test plays the host and answers it). The
 * result comes back through the activity's onActivityResult and the CallbackManager: an "error"
 * extra calls onError; RESULT_OK with the extra "request" (the request id, the recipients as the
 * string list extra "to") calls onSuccess; anything else onCancel. See README.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

public class GameRequestDialog {
    private static final int REQUEST_CODE = 0xFACE + 4;
    private final Activity activity;

    public GameRequestDialog(Activity activity) { this.activity = activity; }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        ((CallbackManager.Impl) callbackManager).register(REQUEST_CODE, (resultCode, data) -> {
            String error = data == null ? null : data.getStringExtra("error");
            String request = data == null ? null : data.getStringExtra("request");
            if (error != null) {
                callback.onError(new FacebookException(error));
            } else if (resultCode == Activity.RESULT_OK && request != null) {
                callback.onSuccess(new Result(request, data.getStringArrayListExtra("to")));
            } else {
                callback.onCancel();
            }
        });
    }

    public void show(GameRequestContent content) {
        Intent intent = new Intent("com.facebook.share.GAME_REQUEST");
        intent.putExtra("title", content.getTitle()).putExtra("message", content.getMessage()).putExtra("to", content.getTo());
        intent.putStringArrayListExtra("suggestions", content.getSuggestions());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** What the host answered: the request's id and its recipients. */
    public static class Result {
        private final String requestId;
        private final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() { return requestId; }
        public List<String> getRequestRecipients() { return recipients; }
    }
}
