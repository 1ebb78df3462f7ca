/* Part of the native engine stand-in (see Engine.java): AppInfo's natives (Zalo). */
package host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric swaps these AppInfo methods for ones that only append their call to Engine's record;
 * the token and user id getters return whatever Engine's fields hold.
 */
@Implements(className = "vn.bravenor.khuvuontrenmay.Zalo.AppInfo", isInAndroidSdk = false)
public class ShadowAppInfo {
    private static final String OWNER = "AppInfo";

    @Implementation protected static void nativeFinishGetFriends(boolean getRank, boolean getNothing) { Engine.record(OWNER, "nativeFinishGetFriends", getRank, getNothing); }
    @Implementation protected static void nativeZaloReceiveFriend(String id, String name, int[] displayName, int gender, String avatar, int usingApp) { Engine.record(OWNER, "nativeZaloReceiveFriend", id, name, displayName, gender, avatar, usingApp); }
    @Implementation protected static void nativeZaloUserInfo(String userOAuth, String userId, String userName, int[] displayName, String avatar) { Engine.record(OWNER, "nativeZaloUserInfo", userOAuth, userId, userName, displayName, avatar); }

    @Implementation
    protected static String nativeGetAccessToken() {
        Engine.record(OWNER, "nativeGetAccessToken");
        return Engine.accessToken;
    }

    @Implementation protected static void nativeLogoutZalo() { Engine.record(OWNER, "nativeLogoutZalo"); }
    @Implementation protected static void nativeRequestAccessToken() { Engine.record(OWNER, "nativeRequestAccessToken"); }

    @Implementation
    protected static String nativeGetUserId() {
        Engine.record(OWNER, "nativeGetUserId");
        return Engine.userId;
    }

    @Implementation protected static void nativeInit() { Engine.record(OWNER, "nativeInit"); }
    @Implementation protected static void nativeReponseInviteZalo(int code, String message) { Engine.record(OWNER, "nativeReponseInviteZalo", code, message); }
}
