/* Stand-in for the Zalo SDK (not served by any registry here): only the members the game calls. See README. */
package com.ralravel.zalo.zalosdk.oauth;

public interface ZaloPluginCallback {
    void onResult(boolean isSuccess, int errorCode, String message, String data);
}
