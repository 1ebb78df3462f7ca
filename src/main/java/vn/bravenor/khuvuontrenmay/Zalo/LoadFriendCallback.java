/*
 * Parses one page of friends from a Zalo SDK reply. Each entry becomes a UserProfile that is
 * appended to AppInfo.friendList and handed to native through AppInfo.nativeZaloReceiveFriend. It
 * then either asks AppInfo.loadFriend for the next page or, on an empty page, tells native the
 * load is finished. It reads and writes AppInfo's shared paging state: m_page, m_LastIdxLoadFriend
 * and friendList.
 */
package vn.bravenor.khuvuontrenmay.Zalo;

import android.util.Log;
import android.widget.Toast;

import com.ralravel.zalo.zalosdk.oauth.ZaloOpenAPICallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.bravenor.khuvuontrenmay.MainActivity;

final class LoadFriendCallback implements ZaloOpenAPICallback {
    /**
     * Page size carried into the next AppInfo.loadFriend call.
     */
    final int numberGet;

    LoadFriendCallback(int numberGet) {
        this.numberGet = numberGet;
    }

    @Override
    public void onResult(JSONObject jsonObj) {
        try {
            try {
                // The friends sit under result; a reply without it throws into the inner catch.
                JSONArray arrFriend = jsonObj.getJSONArray("result");
                Log.i("Zalo", "> _loadFriend Zalo arrFriend Length:" + arrFriend.length());
                for (int i = 0; i < arrFriend.length(); i++) {
                    JSONObject arrayElementObject = arrFriend.getJSONObject(i);
                    // Any usingApp value other than the string "false" marks the friend as using
                    // the app.
                    String usingApp = arrayElementObject.getString("usingApp");
                    UserProfile friend = new UserProfile();
                    String userId = arrayElementObject.getString("userId");
                    if (userId.equals("") || userId == null) {
                        userId = "none";
                    }
                    friend.setZaloId(userId);
                    String username = arrayElementObject.getString("userName");
                    if (username.equals("") || username == null) {
                        username = "none";
                    }
                    friend.setUsername(username);
                    String displayname = arrayElementObject.getString("displayName");
                    Log.i("Zalo", "> Dev _loadFriend Zalo displayname:" + displayname);
                    // One entry per code point of the display name, the same form the other
                    // friend paths send to native.
                    int[] zaloDName = new int[displayname.codePointCount(0, displayname.length())];
                    for (int j = 0; j < zaloDName.length; j++) {
                        zaloDName[j] = displayname.codePointAt(displayname.offsetByCodePoints(0, j));
                    }
                    friend.setDisplayName(zaloDName);
                    // userGender arrives as a string and is parsed to an int.
                    friend.setGender(Integer.parseInt(arrayElementObject.getString("userGender")));
                    String avatar = arrayElementObject.getString("avatar");
                    if (avatar.equals("") || avatar == null) {
                        avatar = "none";
                    }
                    friend.setAvatar(avatar);
                    if (usingApp.equals("false")) {
                        friend.setUsingApp(false);
                    } else {
                        friend.setUsingApp(true);
                    }
                    AppInfo.friendList.add(friend);
                    int usingAppFlag = friend.isUsingApp() ? 1 : 0;
                    AppInfo.nativeZaloReceiveFriend(
                            friend.getZaloId(),
                            friend.getUsername(),
                            friend.getDisplayName(),
                            friend.getGender(),
                            friend.getAvatar(), usingAppFlag);

                }
                // Example: a page of 3 friends calls AppInfo.loadFriend(m_page + 1, numberGet),
                // which empties friendList and requests the next offset. A page of 0 ends the load
                // with nativeFinishGetFriends(false, false).
                if (arrFriend.length() == 0) {
                    AppInfo.m_LastIdxLoadFriend = AppInfo.friendList.size();
                    AppInfo.nativeFinishGetFriends(false, false);
                    Log.i("Zalo", "public static void _loadFriend() 0 ");
                } else {
                    AppInfo.loadFriend(AppInfo.m_page + 1, numberGet);
                    Log.i("Zalo", "public static void _loadFriend() 1 ");
                }
            } catch (JSONException e) {
                Log.i("Zalo", e.getMessage());
                // Error path: -10109 triggers re-authorization through OAuthorizeZalo, and any
                // other code toasts the server message. A missing error or message key falls to
                // the outer catch, which only logs.
                int arr_err = jsonObj.getInt("error");
                if (arr_err == -10109) {
                    Log.e("Zalo", "arr_err=" + arr_err);
                    MainActivity activity = (MainActivity) MainActivity.s_Activity;
                    activity.OAuthorizeZalo();
                } else {
                    Log.e("Zalo", "arr_err=" + arr_err);
                    Toast toast = Toast.makeText(MainActivity.s_Activity, jsonObj.getString("message"), 4);
                    toast.show();
                }
            }
        } catch (JSONException e) {
            Log.i("Zalo Inner", e.getMessage());
        }
    }
}
