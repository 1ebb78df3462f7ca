/* Part of the native engine stand-in (see Engine.java): FacebookFunc's natives. */
package host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric swaps each FacebookFunc method listed here for one that only appends its name and
 * arguments to Engine's record, so no game code runs on these calls.
 */
@Implements(className = "vn.bravenor.khuvuontrenmay.FacebookFunc", isInAndroidSdk = false)
public class ShadowFacebookFunc {
    private static final String OWNER = "FacebookFunc";

    @Implementation protected static void nativeInit() { Engine.record(OWNER, "nativeInit"); }
    @Implementation protected static void nativeResultStatusSession(boolean status) { Engine.record(OWNER, "nativeResultStatusSession", status); }
    @Implementation protected static void nativeGetFBAccInfo(String id, String name, String token) { Engine.record(OWNER, "nativeGetFBAccInfo", id, name, token); }
    @Implementation protected static void nativeGetFBFriend(String id, String name, String token, String listID, String birthday) { Engine.record(OWNER, "nativeGetFBFriend", id, name, token, listID, birthday); }
    @Implementation protected static void nativeResponseFromFB(int funcType, int retValue) { Engine.record(OWNER, "nativeResponseFromFB", funcType, retValue); }
    @Implementation protected static void nativeReponseInviteFacebook(int flag, String message) { Engine.record(OWNER, "nativeReponseInviteFacebook", flag, message); }
    @Implementation protected static void nativeLogoutFacebook() { Engine.record(OWNER, "nativeLogoutFacebook"); }
    @Implementation protected static void nativeSetLikeFanpage(boolean isLike) { Engine.record(OWNER, "nativeSetLikeFanpage", isLike); }
    @Implementation protected static void nativeShareFeedFinish(int typeFeed) { Engine.record(OWNER, "nativeShareFeedFinish", typeFeed); }
    @Implementation protected static void nativeNotifyTotalFriends(int total) { Engine.record(OWNER, "nativeNotifyTotalFriends", total); }
    @Implementation protected static void nativeNotifyListInviteSenderFB(String list) { Engine.record(OWNER, "nativeNotifyListInviteSenderFB", list); }
    @Implementation protected static void nativeSendInviteFriend(boolean isOK) { Engine.record(OWNER, "nativeSendInviteFriend", isOK); }
    @Implementation protected static void nativeReponseInviteFB(int flag, String message) { Engine.record(OWNER, "nativeReponseInviteFB", flag, message); }
    @Implementation protected static void nativeFBReceiveFriend(String id, int[] name, int userName, String avatarUrl, int status) { Engine.record(OWNER, "nativeFBReceiveFriend", id, name, userName, avatarUrl, status); }
    @Implementation protected static void nativeFBFinishGetFriends(boolean hasPrevious, boolean hasNext) { Engine.record(OWNER, "nativeFBFinishGetFriends", hasPrevious, hasNext); }
}
