/*
 * Holds the app's login, profile and friend state as static fields and bridges it to native code
 * through JNI methods. Requests that need a current token record their goal in AccessTokenTarget
 * and refresh accessToken from native. These are loading friends, sending a link or message,
 * posting a photo feed and loading the profile. onPostGetAccessToken then dispatches on that goal.
 * Photo sharing starts in FeedPhotoWithUrl or SendMessageImg, which set scene and clear photoData,
 * and continues through _uploadPhoto, which posts photoData and calls _sendPhoto or _sendPhotoFeed
 * according to scene. Friend loading pages through the Zalo SDK, pushing each friend to native and
 * requesting the next page until an empty one ends the chain.
 */
package vn.bravenor.khuvuontrenmay.Zalo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralravel.zalo.zalosdk.oauth.FeedData;
import com.ralravel.zalo.zalosdk.oauth.OpenAPIService;
import com.ralravel.zalo.zalosdk.oauth.ZaloOpenAPICallback;
import com.ralravel.zalo.zalosdk.oauth.ZaloPluginCallback;
import com.ralravel.zalo.zalosdk.oauth.ZaloSDK;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.bravenor.khuvuontrenmay.FacebookFunc;
import vn.bravenor.khuvuontrenmay.MainActivity;
import vn.bravenor.khuvuontrenmay.pixma.network.FbZaloHttpClient;

public class AppInfo {
    /**
     * Payment method codes, the kind of value launchZaloPay receives as payment_type.
     */
    public final static int PAYMENT_ZALO_ZING_CARD          = 0;
    public final static int PAYMENT_ZALO_TELCO              = 1;
    public final static int PAYMENT_ZALO_ATM                = 2;
    public final static int PAYMENT_ZALO_SMS                = 3;
    public final static int PAYMENT_ZALO_ZING_XU            = 4;
    public final static int PAYMENT_ZALO_GOOGLE_WALLET      = 5;
    public final static int PAYMENT_ZALO_REDEEM_CODE        = 6;
    public final static int PAYMENT_ZALO_TELCO_VIETTEL      = 7;
    public final static int PAYMENT_ZALO_TELCO_MOBI         = 8;
    public final static int PAYMENT_ZALO_TELCO_VINA         = 9;
    public final static int PAYMENT_ZALO_SMS_5         = 10;
    public final static int PAYMENT_ZALO_SMS_10         = 11;
    public final static int PAYMENT_ZALO_SMS_15         = 12;

    /**
     * Type codes for FacebookFunc.NativeResponseFromFB; every share result sent from this class
     * uses ZALO_LOGIN_RETURN_TYPE_SHARE.
     */
    private final static int ZALO_LOGIN_RETURN_TYPE_CONNECT = 0;
    private final static int ZALO_LOGIN_RETURN_TYPE_SHARE   = 1;

    /**
     * The status that the photo and feed senders hand to FacebookFunc.NativeResponseFromFB, with
     * ZALO_LOGIN_RETURN_TYPE_SHARE as the type.
     */
    private final static int ZALO_LOGIN_RETURN_STATUS_CANCEL    = -1;
    /**
     * ERROR and OK are the statuses the share paths report, and FeedPhotoResponse maps a boolean
     * onto them.
     */
    private final static int ZALO_LOGIN_RETURN_STATUS_ERROR     = -2;
    private final static int ZALO_LOGIN_RETURN_STATUS_OK        = 1;


    public static final int authenRequestCode = 1;
    public static final int exitRequestCode = 2;
    public static final String URL_APP_STORE_URL = "https://game-portal.example";

    public static final String URL_APP = "http://zaloapp.com";
    public static final String HOST_ZALO_API = "https://openapi.zaloapp.com";
    public static final String URL_ZALO_UPLOAD_TEMPLATE = HOST_ZALO_API + "/upload";
    /**
     * Each %s template is filled by String.format in argument order: app id, access token, sender
     * id and recipient id, then the message and the media or link fields. Callers URL-encode the
     * text parts before formatting.
     */
    public static final String URL_ZALO_SEND_INVITE_MESSAGE_TEMPLATE = HOST_ZALO_API + "/message?act=invite&appid=%s&accessTok=%s&fromuid=%s&touid=%s&message=%s&image=%s&version=2";
    public static final String URL_ZALO_SEND_PHOTO_FEED_TEMPLATE = HOST_ZALO_API + "/social?act=pushfeed&appid=%s&accessTok=%s&fromuid=%s&touid=%s&message=%s&image=%s&version=2";
    /**
     * Unlike the %s templates, this one takes the token by plain concatenation at its end.
     */
    public static final String URL_ZALO_SEND_GET_PROFILE_TEMPLATE = HOST_ZALO_API + "/sns/authorize/profiles?access_token=";
    public static final String URL_ZALO_SEND_PHOTO_TEMPLATE = HOST_ZALO_API + "/message?act=image&appid=%s&accessTok=%s&fromuid=%s&touid=%s&message=%s&image=%s";
    public static final String URL_ZALO_SEND_LINK_FEED_TEMPLATE = HOST_ZALO_API + "/social?act=link&appid=%s&accessTok=%s&fromuid=%s&touid=%s&message=%s&link=%s&linktitle=%s&linkdes=%s&linkthumb=%s";
    public static final String URL_ZALO_SEND_MESSAGE_TEMPLATE = HOST_ZALO_API + "/message?act=text&appid=%s&accessTok=%s&fromuid=%s&touid=%s&message=%s";
    public static final String URL_MOCHI_LOGO = "http://downloads.example/Icon-Mochi-Final.png";

    public static final String URL_ZALO_GET_FRIEND_LIST_TEMPLATE = HOST_ZALO_API + "/query?act=lstfri&appid=%s&accessTok=%s&pos=%s&count=%s";
    /**
     * Upper bound on one friend page: _loadFriendListInvitableV2 asks for the smaller of
     * m_numberGetFriend and this value.
     */
    public static final int ZALO_MAX_NUMBER_FRIEND_PER_GET = 50;

    /**
     * Values of scene that decide, after an upload, whether a message photo (0) or a feed post (1
     * and 2) follows. _sendPhotoFeed also reports scene 2 straight to native rather than through
     * FeedPhotoResponse.
     */
    public static final int SEND_PHOTO_TYPE_MESSAGE    = 0;
    public static final int SEND_PHOTO_TYPE_FEED       = 1;
    public static final int SEND_PHOTO_TYPE_UPLOAD     = 2;

    /**
     * Goals stored in AccessTokenTarget before a token refresh; onPostGetAccessToken switches on
     * them.
     */
    public final static int ACCESS_TOKEN_TARGET_LOAD_FRIEND_LIST_MSG     = 1;
    public final static int ACCESS_TOKEN_TARGET_LOAD_FRIEND_LIST_PHOTO   = 2;
    public final static int ACCESS_TOKEN_TARGET_SEND_LINK         = 3;
    public final static int ACCESS_TOKEN_TARGET_SEND_MSG         = 4;
    public final static int ACCESS_TOKEN_TARGET_SEND_PHOTO_FEED         = 5;
    public final static int ACCESS_TOKEN_TARGET_LOAD_PROFILE         = 6;



    public final static int securityMode = 1;
    public final static Long appID = Long.parseLong("0000000000000000000");
    /**
     * Login state shared by every request: authCode decides isLoginZalo, accessToken is refreshed
     * from native and put into each request, and userId is the sender of messages and feeds.
     */
    public static String authCode = "";
    public static String userId = "";
    public static String accessToken = "";
    /**
     * Set to the moment of the latest getAccessToken call.
     */
    public static Time accessTokenExpire = null;

    public static String userName = "";
    public static String displayName = "";
    public static String avatar = "";
    public static String hrefLink = "";
    /**
     * Semicolon-separated ids of the last invite; the sendInviteMessageOldAPI callback reads the
     * first id back from it.
     */
    public static String friendIdList = "";
    public static int AccessTokenTarget; //1 = ACCESS_TOKEN_TARGET_LOAD_FRIEND_LIST_MSG, 2 = ACCESS_TOKEN_TARGET_LOAD_FRIEND_LIST_PHOTO

    /**
     * Text of the pending share or message, read later by the link, feed, photo and single-message
     * senders.
     */
    public static String message = "";
    public static FbZaloHttpClient FBHTTPCLIENT = new FbZaloHttpClient();
    /**
     * Image bytes that _uploadPhoto posts. They are reset to null before each new image request
     * and again in the upload's success callback.
     */
    public static byte[] photoData = null;
    public static int photoDataLen = -1;

    public static final int TOKEN_TIMEOUT  = 600;
    /**
     * Id that the upload endpoint returns under result, used as the image of the following message
     * or feed post.
     */
    public static String photoId;
    /**
     * Recipient of the pending single message, set by sendMessage.
     */
    public static String sendTo;
    public static int scene = 0; //0: Message,  1: Feed News
    public static String[] productIds = null;
    public static int[] productPrices = null;
    public static String[] productNames = null;

    /**
     * Holds only the current page: loadFriend empties it before each page request.
     */
    public static List<UserProfile> friendList = new ArrayList<UserProfile>();
    /**
     * Recipients for _sendPhoto, split from the ';'-separated list given to SendMessageImg.
     */
    public static String[] m_ListFriendSendMess = null;


    public static int PriceShowCount = 0;
    /**
     * Paging state: m_page is the page index, m_numberGetFriend the page size, and
     * m_LastIdxLoadFriend the offset m_page * m_numberGetFriend passed to the SDK.
     */
    public static int m_LastIdxLoadFriend = 0;
    public static int m_numberGetFriend = 0;
    public static int ZALO_HTTP_REQUEST_TYPE_PHOTO = 0;
    public static int ZALO_HTTP_REQUEST_TYPE_FEED = 1;
    public static int wait = 0;

    public static int m_page = 0;

    public static void Init() {
        Log.i("AppInfo","Init AppInfo");
        AppInfo.nativeInit();
    }
    /**
     * Reads the current token from native and stamps accessTokenExpire with the current time. It
     * does not run the pending AccessTokenTarget action; onPostGetAccessToken does that.
     */
    public static void getAccessToken( String oauthCode) {
        Log.i("Zalo","AppInfo::getAccessToken()");
        accessToken = nativeGetAccessToken();
        Log.i("Zalo","AppInfo::getAccessToken() has accessToken:" + (accessToken != null && !accessToken.isEmpty()));

        accessTokenExpire = new Time();
        accessTokenExpire.setToNow();
    }

    /**
     * Linear search over the first five product slots, so productIds and productPrices must hold
     * at least five entries. A miss returns -1, and a null productId throws at equals.
     */
    public static int getPrice(String productId) {
        for (int i = 0; i < 5; i ++) {
            if (productId.equals(productIds[i]))
                return productPrices[i];
        }

        return -1;
    }

    /**
     * Same search as getPrice over the parallel productNames array, returning an empty string on a
     * miss.
     */
    public static String getProductName(String productId) {
        for (int i = 0; i < 5; i ++) {
            if (productId.equals(productIds[i]))
                return productNames[i];
        }

        return "";
    }

    public static String getAvatar() {
        return avatar;
    }
    public static String getUserName() {
        return userName;
    }
    public static String getDisplayName() {
        return displayName;
    }
    public static String getUserId() {
        return userId;
    }

    /**
     * The SDK call is posted to the UI thread with runOnUiThread, and its callback copies userId,
     * userName, displayName and avatar into the static fields. Native gets the profile through
     * nativeZaloUserInfo only when userId, authCode, avatar and displayName are all non-empty;
     * otherwise only the fields change. With ZaloSDK.Instance null nothing happens.
     */
    public static void getProfile() {
        Log.d("Zalo","ZaloSDK::getProfile:: START()");
        try {
            Runnable exe = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (ZaloSDK.Instance != null) {
                            ZaloSDK.Instance.getProfile(MainActivity.s_Activity,
                                    new ZaloOpenAPICallback() {
                                        @Override
                                        public void onResult(JSONObject jsonObj) {
                                            Log.d("Zalo", "ZaloSDK::getProfile::onResult()");
                                            Log.d("Zalo", "> response: " + jsonObj.toString());

                                            try {
                                                JSONObject profile = jsonObj.getJSONObject("result");


                                                userId = profile.getString("userId");
                                                Log.i("Zalo", "- zaloId: " + userId);

                                                userName = profile.getString("userName");
                                                // An empty name is replaced, so this path hands
                                                // native a non-empty userName.
                                                if (userName.equals("")) {
                                                    userName = "default_zaloname";
                                                }
                                                Log.i("Zalo", "- name: " + userName);

                                                displayName = profile.getString("displayName");
                                                Log.i("Zalo", "- displayName: " + displayName);


                                                // One entry per code point: "Ân" gives {194, 110}.
                                                int[] zaloDName = null;
                                                if (!displayName.equals("")) {
                                                    zaloDName = new int[displayName.codePointCount(0, displayName.length())];
                                                    for (int j = 0; j < zaloDName.length; j++) {
                                                        zaloDName[j] = displayName.codePointAt(displayName.offsetByCodePoints(0, j));
                                                    }
                                                    Log.i("Zalo", "- zaloDName: " + displayName.length());
                                                }

                                                avatar = profile.getString("avatar");
                                                Log.i("Zalo", "- avatar: " + avatar);
                                                // zaloDName stays null for an empty displayName, so
                                                // that case also skips the native call.
                                                if (!userId.equals("") && !authCode.equals("") && !avatar.equals("") && zaloDName != null)
                                                    AppInfo.nativeZaloUserInfo(authCode, userId, userName, zaloDName, avatar);
                                                else
                                                    Log.i("Zalo","getProfile No have outh code");
                                            } catch (JSONException e) {
                                                Log.i("Zalo", e.getMessage());
                                            }
                                            Log.d("Zalo", "~ZaloQueryService::getProfile::onResult()");
                                        }
                                    });
                        }
                    } catch (Exception e) {
                        Log.e("Zalo", "ERROR: " + e.getMessage());
                    }
                }
                };
            MainActivity.s_Activity.runOnUiThread(exe);
        } catch (Exception e) {
            Log.d("Zalo", "ERROR:" + e.toString());
        }
    }

    /**
     * Throttles SDK submissions to one per 600000 ms (ten minutes), measured against
     * lastSubmitAppUserData. Example: a call at 1,000,000 ms after one at 500,000 ms has a delta
     * of 500,000 and is skipped.
     */
    public static void submitAppUserData(final String channel, final String userId) {
        Date date = new Date();
        long newSubmitAppUserData = date.getTime();
        Log.i("KVTM","submitAppUserData => delta time: "+ (newSubmitAppUserData - lastSubmitAppUserData));
        if ((newSubmitAppUserData - lastSubmitAppUserData)>= 600000) {
            Log.i("KVTM","submitAppUserData => SUBMIT NEW");
            // The timestamp is stored before the submit, so a submit that throws still blocks the
            // next ten minutes.
            lastSubmitAppUserData = newSubmitAppUserData;
            ZaloSDK.Instance.submitAppUserData(userId, channel, "VNG","utmSource",null);
        }
    }

    /**
     * Checks only for the telephony hardware feature, not for a SIM or carrier.
     */
    public static boolean isDeviceCanSendSMS(){
        return MainActivity.s_Context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Returns the network operator name, or an empty string when it is null or the lookup throws.
     */
    public static String getCarrierName()
    {
        String strMobileCarrier  = "";
        try {
            TelephonyManager  telephonyManager=(TelephonyManager) MainActivity.s_Context.getSystemService(Context.TELEPHONY_SERVICE);
            strMobileCarrier = telephonyManager.getNetworkOperatorName();

            if(strMobileCarrier==null)
            {
                strMobileCarrier = "";
            }
        }
        catch (Exception er)
        {
            Log.e("VNG","GetCarrierName Exception !!" + er.getMessage());
            er.printStackTrace();
        }

        return  strMobileCarrier;
    }

    public static void launchZaloPay(String transacId,
                                     String description,
                                     String embedData,
                                     String mac,
                                     String appTime,
                                     long amount,
                                     int payment_type,
                                     String serect_key,
                                     int user_id
    ){
        // Logs user_id and starts the payment through MainActivity.CallPayment.
        Log.d("Zalo","GooglePayHelper::launchGooglePlay() user_id="+user_id);
        ((MainActivity) MainActivity.s_Activity).CallPayment();
        Log.d("Zalo","~GooglePayHelper::launchGooglePlay()");
    }

    /**
     * Reports the login state as the current userId, which is empty after clearUserInfo.
     */
    public static String checkStatus(){
        return userId;
    }

    /**
     * JNI entry points implemented natively; nativeFinishGetFriends marks the end of a friend
     * load, and the paging code calls it with (false, false).
     */
    static native void nativeFinishGetFriends(boolean getRank, boolean getNothing);
    /**
     * displayName is passed as code points, and usingApp as 1 or 0.
     */
    static native void nativeZaloReceiveFriend(String id, String name, int[] displayName, int gender, String avatar, int usingApp);
    /**
     * displayname arrives as code points, like the friend calls.
     */
    private native static void nativeZaloUserInfo(String userOAuth, String userId, String userName,int[] displayname,String avatar);
    public native static String nativeGetAccessToken();
    public native static void nativeLogoutZalo();

    /**
     * Starts one friend page: it refreshes the token, records page and size, computes the offset,
     * empties friendList and requests the page. The page callback calls loadFriend again with
     * m_page + 1 while pages are non-empty, so a whole load is a chain of these calls. Example:
     * loadFriend(2, 20) sets m_LastIdxLoadFriend to 40.
     */
    static public void loadFriend(int idx, int number){
        Log.i("Zalo","loadFriend()");
        getAccessToken(AppInfo.authCode);
        AccessTokenTarget = ACCESS_TOKEN_TARGET_LOAD_FRIEND_LIST_MSG;
        m_numberGetFriend = number;
        m_page = idx;
        m_LastIdxLoadFriend = m_page * m_numberGetFriend;

        for (int i = 0 ; i < friendList.size(); i++){
            friendList.set(i,null);
        }
        friendList.clear();

        _loadFriend();
    }

    /**
     * Used by loadFriend and onPostGetAccessToken; it always runs the invitable-friends query.
     */
    public static void _loadFriend(){
        _loadFriendListInvitableV2();
    }

    /**
     * Re-sends the cached page to native, capped at m_numberGetFriend. Example: 30 cached friends
     * with m_numberGetFriend 20 sends the first 20; 10 cached sends all 10.
     */
    public static void SendFriendListToNative(){
        int num_return_friend = AppInfo.friendList.size();
        if (AppInfo.m_numberGetFriend < AppInfo.friendList.size()){
            num_return_friend = AppInfo.m_numberGetFriend;
        }
        for (int i = 0; i < num_return_friend; i++){
            UserProfile friend = friendList.get(i);
            int usingApp = friend.isUsingApp() ? 1 : 0;
            nativeZaloReceiveFriend(
                    friend.getZaloId(),
                    friend.getUsername(),
                    friend.getDisplayName(),
                    friend.getGender(),
                    friend.getAvatar(), usingApp);
        }
    }

    private native static void nativeRequestAccessToken();
    public native static String nativeGetUserId();
    private static native void nativeInit();
    private  static native void nativeReponseInviteZalo(int code, String message);
    /**
     * Runs the action recorded in AccessTokenTarget. LOAD_FRIEND_LIST_PHOTO has no case and does
     * nothing. The SEND_MSG case takes its recipient and text from AppInfo.sendTo and
     * AppInfo.message, which sendMessage sets.
     */
    public static void onPostGetAccessToken() {
        Log.e("Zalo", "onPostGetAccessToken Start()");
        switch (AppInfo.AccessTokenTarget){
        case ACCESS_TOKEN_TARGET_LOAD_FRIEND_LIST_MSG:
            AppInfo._loadFriend();
            break;
        case ACCESS_TOKEN_TARGET_SEND_LINK:
            AppInfo._sendLink();
            break;
        case ACCESS_TOKEN_TARGET_SEND_MSG:
            AppInfo._sendMessageSingle(AppInfo.userId, AppInfo.sendTo, AppInfo.message);
            break;
        case ACCESS_TOKEN_TARGET_LOAD_PROFILE:
            Log.i("Zalo", "onPostGetAccessToken ACCESS_TOKEN_TARGET_LOAD_PROFILE()");
            AppInfo.getProfile();
            break;
        case ACCESS_TOKEN_TARGET_SEND_PHOTO_FEED:
            Log.i("Zalo", "onPostGetAccessToken ACCESS_TOKEN_TARGET_SEND_PHOTO_FEED()");
            AppInfo._uploadPhoto();
            break;
        default:
            break;
        }
    }

    /**
     * Fetches the profile over HTTP instead of the SDK. It POSTs to the profile endpoint with the
     * token appended and reads userId, userName, displayName and avatar from the top level of the
     * reply. Once all fields parse it calls nativeZaloUserInfo with no non-empty checks. The
     * parsed id goes only to native; the static userId stays unchanged.
     */
    public static void getProfileThroughWraper()
    {
        Log.i("Zalo","AppInfo::getProfileThroughWraper()");
        String sns_request = URL_ZALO_SEND_GET_PROFILE_TEMPLATE+AppInfo.accessToken;
        Log.i("Zalo", "> sns_request (cache): " + URL_ZALO_SEND_GET_PROFILE_TEMPLATE);

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(sns_request, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    Log.i("Zalo", "> getProfileThroughWraper::onSuccess : Server response: " + response);
                    JSONObject jsonObj = new JSONObject(response);
                    String zaloId = jsonObj.getString("userId");
                    Log.i("Zalo", "- zaloId: " + zaloId);

                    userName = jsonObj.getString("userName");
                    Log.i("Zalo", "- name: " + userName);
                    if (userName.equals("")) {
                        userName = "default_zaloname";
                    }

                    displayName = jsonObj.getString("displayName");
                    Log.i("Zalo", "- displayName: " + displayName);
                    int[] zaloDName = new int[displayName.codePointCount(0, displayName.length())];
                    for (int j = 0; j < zaloDName.length; j++) {
                        zaloDName[j] = displayName.codePointAt(displayName.offsetByCodePoints(0, j));
                    }

                    avatar = jsonObj.getString("avatar");
                    Log.d("Zalo", "- avatar: " + avatar);

                    AppInfo.nativeZaloUserInfo(authCode, zaloId, userName, zaloDName, avatar);
                } catch (JSONException e) {
                    Log.i("Zalo", e.getMessage());
                }
            }

            // A failed request is only logged, and native receives no profile.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.i("Zalo", "ERROR: Failed to get getProfileThroughWraper. statusCode: " + statusCode);
            }});
    }

    /**
     * Maps a send result onto the share status native expects: true becomes OK and false becomes
     * ERROR.
     */
    public static void FeedPhotoResponse(boolean succeeded)
    {
        Log.i("Zalo","FeedPhotoResponse success="+ succeeded);

        if (succeeded)
            FacebookFunc.NativeResponseFromFB(ZALO_LOGIN_RETURN_TYPE_SHARE, ZALO_LOGIN_RETURN_STATUS_OK);
        else
            FacebookFunc.NativeResponseFromFB(ZALO_LOGIN_RETURN_TYPE_SHARE, ZALO_LOGIN_RETURN_STATUS_ERROR);
    }

    /**
     * Prepares a feed post: it sets the link and text, clears photoData, selects scene 1 and asks
     * FBHTTPCLIENT to fetch the image at imgUrl. The token is refreshed first so the later upload
     * and feed requests carry a current accessToken.
     */
    public static void FeedPhotoWithUrl(String mess, String url,String imgUrl)
    {
        Log.i("Zalo","1111 FeedPhotoWithUrl() mess="+mess +" imgUrl="+imgUrl);
        getAccessToken(AppInfo.authCode);
        hrefLink = url;
        message = mess;
        photoData = null;
        photoDataLen = 0;
        scene  = 1;
        FBHTTPCLIENT.SendGetRequest(imgUrl);
    }

    /**
     * Same preparation as FeedPhotoWithUrl for a direct message: it selects scene 0 and keeps the
     * recipient list for _sendPhoto.
     */
    public static void SendMessageImg(String mess, String to,String imgUrl)
    {
        Log.i("Zalo","1111 FeedPhotoWithUrl() mess="+mess +" imgUrl="+imgUrl);
        getAccessToken(AppInfo.authCode);
        message = mess;
        photoData = null;
        photoDataLen = 0;
        scene  = 0;
        // Example: "11;22" gives two recipients, and _sendPhoto sends each its own request.
        m_ListFriendSendMess = to.split(";");
        FBHTTPCLIENT.SendGetRequest(imgUrl);
    }

    /**
     * Sets the goal to a photo upload and refreshes the token; onPostGetAccessToken then runs
     * _uploadPhoto.
     */
    public static void uploadPhoto() {
        Log.e("Zalo","uploadPhoto()");
        AccessTokenTarget = ACCESS_TOKEN_TARGET_SEND_PHOTO_FEED;
        getAccessToken(AppInfo.authCode);
    }

    /**
     * Same pattern for the profile: onPostGetAccessToken then calls getProfile.
     */
    public static void loadProfileInfo() {
        Log.i("Zalo","loadProfileInfo()");
        AccessTokenTarget = ACCESS_TOKEN_TARGET_LOAD_PROFILE;
        getAccessToken(AppInfo.authCode);
    }

    /**
     * Posts photoData as a multipart upload named photo.jpg, with the token, app id and act=image.
     * photoData must be non-null here because it is wrapped in a ByteArrayInputStream before the
     * request is built.
     */
    public static void _uploadPhoto() {
        getAccessToken(AppInfo.authCode);
        Log.i("Zalo","_uploadPhoto()");
        Log.i("Zalo","_uploadPhoto() has AppInfo.accessToken="+(accessToken != null && !accessToken.isEmpty()));

        String req = URL_ZALO_UPLOAD_TEMPLATE;

        RequestParams params = new RequestParams();
        params.put("accessTok", AppInfo.accessToken);
        params.put("appid", appID.toString());
        params.put("act", "image");

        params.put("upload",new ByteArrayInputStream(photoData),"photo.jpg");

        Log.i("Zalo","_uploadPhoto() req="+req);

        AsyncHttpClient client = new AsyncHttpClient();

        client.post(req,params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Log.i("Zalo", "> uploadPhoto Zalo Response: "+response);
                int error = 0;
                String msg = "";
                try {
                    JSONObject jsonObj = new JSONObject(response);

                    // Missing keys leave error at 0, so a reply with no error field counts as
                    // success.
                    if (jsonObj.has("error")) {
                        error = jsonObj.getInt("error");
                    }
                    if (jsonObj.has("message")){
                        msg = jsonObj.getString("message");
                    }
                    if (jsonObj.has("result")){
                        photoId = jsonObj.getString("result");
                    }
                } catch (JSONException e)
                {
                    Log.e("Zalo",e.getMessage());
                    // Unparseable replies become error -1 with a generic message and take the
                    // failure branch.
                    error = -1;
                    msg = "Unknow error";
                }

                // A failure shows the server message in a toast and reports ERROR to native; a
                // success hands photoId to the sender chosen by scene.
                if (error < 0)
                {
                    {
                        Toast toast = Toast.makeText(MainActivity.s_Activity, msg, 4);
                        toast.show();
                        FacebookFunc.NativeResponseFromFB(ZALO_LOGIN_RETURN_TYPE_SHARE, ZALO_LOGIN_RETURN_STATUS_ERROR);

                    }
                }
                else
                {
                    Log.i("Zalo", "> onSuccess photoId: "+AppInfo.photoId + " AppInfo.scene="+ scene );
                    // A scene outside 0 to 2 sends nothing and reports nothing.
                    if (AppInfo.scene == SEND_PHOTO_TYPE_MESSAGE){
                        _sendPhoto();
                    }
                    else if (AppInfo.scene == SEND_PHOTO_TYPE_FEED || AppInfo.scene == SEND_PHOTO_TYPE_UPLOAD){
                        _sendPhotoFeed();
                    }
                }
                // Cleared on both branches, so a later upload cannot reuse these bytes.
                photoData  = null;
                photoDataLen = 0;
            }
        });
        Log.i("Zalo","~uploadPhoto()");
    }

    /**
     * Records SEND_LINK and refreshes the token; onPostGetAccessToken then runs _sendLink.
     */
    public static void sendLink() {
        AccessTokenTarget = ACCESS_TOKEN_TARGET_SEND_LINK;
        getAccessToken(AppInfo.authCode);
    }
    /**
     * Posts a link feed to the user's own wall, since from and to are both userId. AppInfo.message,
     * URL-encoded, fills both the message slot and the description slot.
     */
    public static void _sendLink() {
        Log.i("Zalo","AppInfo::sendLink()");

        String link = "";
        String linktitle = "";
        String linkdes = "";
        String linkthumb = "";
        try {
            // The one-argument encode uses the platform default charset, unlike the UTF-8 calls
            // elsewhere in this class.
            link = URLEncoder.encode(URL_APP);
            linktitle = URLEncoder.encode("Mochi - Game dễ thương nhất Zalo");
            linkdes = URLEncoder.encode(AppInfo.message);
            linkthumb = URLEncoder.encode(URL_MOCHI_LOGO);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String req = String.format(URL_ZALO_SEND_LINK_FEED_TEMPLATE,
                String.valueOf(appID), AppInfo.accessToken, AppInfo.userId, AppInfo.userId, linkdes, link, linktitle, linkdes, linkthumb);
        Log.i("Zalo", URL_ZALO_SEND_LINK_FEED_TEMPLATE);

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(req, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // The reply is only logged. A missing errorCode throws into the catch, and
                    // nothing is reported to native.
                    Log.i("Zalo", "> Zalo Response: " + jsonObj.getString("errorCode"));
                } catch (Exception e) {
                    Log.i("Zalo", "> Zalo Exception: " + e);
                }
            }});
        Log.i("Zalo","~AppInfo::sendLink()");
    }
    /**
     * Sends the uploaded photo to each id in m_ListFriendSendMess, one GET per recipient on a
     * shared client. Each reply calls FeedPhotoResponse on its own, so native may get one result
     * per recipient. A null list sends nothing and reports nothing.
     */
    public static void _sendPhoto() {
        Log.i("Zalo","AppInfo::_sendPhoto()");
        Log.i("Zalo", "> sendPhoto photoId : "+photoId);

        if (m_ListFriendSendMess != null) {
            AsyncHttpClient client = new AsyncHttpClient();
            for(int i = 0; i< m_ListFriendSendMess.length;i++) {
                String req = String.format(URL_ZALO_SEND_PHOTO_TEMPLATE,
                        String.valueOf(appID), AppInfo.accessToken, AppInfo.userId, URLEncoder.encode(m_ListFriendSendMess[i]), URLEncoder.encode(AppInfo.message), photoId);

                Log.i("Zalo", URL_ZALO_SEND_PHOTO_TEMPLATE);
                client.get(req, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            // getInt throws when error is missing, so such a reply counts as a
                            // failure; only error 0 is a success.
                            int error = jsonObj.getInt("error");
                            FeedPhotoResponse(error == 0);
                        } catch (Exception e) {
                            Log.i("Zalo", "> Zalo Exception: " + e);
                            FeedPhotoResponse(false);
                        }
                    }
                });
            }
            Log.i("Zalo", "~AppInfo::_sendPhoto()");
        }
    }

    /**
     * Sends the invite through the HTTP message endpoint. The id list is inserted as given, while
     * message and url are UTF-8 encoded. An exception while building the request is caught below
     * and only logged, with no native response.
     */
    public static void sendInviteMessageOldAPI(String id_list_val, String message, String url)
    {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            AppInfo.friendIdList = id_list_val;
            Log.i("Zalo", "sendInviteMessage URL_ZALO_SEND_INVITE_MESSAGE_TEMPLATE:" + AppInfo.URL_ZALO_SEND_INVITE_MESSAGE_TEMPLATE);
            Log.i("Zalo", "sendInviteMessage AppInfo.appID:" + AppInfo.appID);
            Log.i("Zalo", "sendInviteMessage has AppInfo.accessToken:" + (AppInfo.accessToken != null && !AppInfo.accessToken.isEmpty()));
            Log.i("Zalo", "sendInviteMessage AppInfo.friendIdList:" + id_list_val);
            Log.i("Zalo", "sendInviteMessage AppInfo.userId:" + AppInfo.userId);
            String req = String.format(
                    AppInfo.URL_ZALO_SEND_INVITE_MESSAGE_TEMPLATE,
                    String.valueOf(AppInfo.appID),
                    AppInfo.accessToken,
                    AppInfo.userId,
                    AppInfo.friendIdList,
                    URLEncoder.encode(message, "UTF-8"),
                    URLEncoder.encode(url, "UTF-8")
            );
            Log.i("Zalo", "sendInviteMessage req:" + AppInfo.URL_ZALO_SEND_INVITE_MESSAGE_TEMPLATE);

            client.get(req, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        Log.i("Zalo", "> Dev Zalo Response: " + jsonObj.toString());
                        Log.i("Zalo", "> Dev Zalo friendIdList: " + AppInfo.friendIdList);
                        String[] friend_list_arr = AppInfo.friendIdList.split(";");
                        Log.i("Zalo", "> Dev Zalo friend_list_arr[0]: "+friend_list_arr[0]);
                        // isNull is true when the reply has no non-null entry keyed by the first
                        // invited id. In that case error and message are read from the reply and
                        // passed to native; otherwise native gets 0.
                        if (jsonObj.isNull(friend_list_arr[0])) {

                            int reponse = Integer.parseInt(jsonObj.getString("error"));
                            String message = jsonObj.getString("message");
                            Log.i("Zalo", "> Dev Zalo Response code: " + reponse);
                            Log.i("Zalo", "> Dev Zalo Response msg: " + message);
                            nativeReponseInviteZalo(reponse, message);
                        } else {
                            nativeReponseInviteZalo(0, " ");
                        }

                    } catch (Exception e) {
                        Log.e("Zalo", "> Dev Zalo Exception: " + e);
                        nativeReponseInviteZalo(-1, " ");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Log.e("Zalo", "> Dev Zalo Response: " + statusCode);
                    nativeReponseInviteZalo(statusCode, " ");
                }
            });
            Log.i("Zalo", "~AppInfo::sendInviteMessage()");
        } catch (Exception ex) {
            Log.i("Zalo", "sendInviteMessage Exception:" + ex);
        }
    }

    /**
     * Invites through the SDK. A null or empty id list returns at once without notifying native.
     * Result mapping: error above 0 goes to native with the server message, and 11004 also shows a
     * toast that permission to message friends was not granted. Error 0 or below, or no error key,
     * reports 0.
     */
    public static void sendInviteMessage(String id_list_val, String message, String url)
    {
        if (id_list_val == null || id_list_val.isEmpty()) {
            return;
        }
        Log.i("Zalo", "sendInviteMessage has AppInfo.accessToken:" + (AppInfo.accessToken != null && !AppInfo.accessToken.isEmpty()));
        Log.i("Zalo", "sendInviteMessage AppInfo.friendIdList:" + id_list_val);
        Log.i("Zalo", "sendInviteMessage AppInfo.userId:" + AppInfo.userId);
        Log.i("Zalo", "sendInviteMessage message:" + message);
        AppInfo.friendIdList = id_list_val;
        String[] friendId = id_list_val.split(";");

        ZaloSDK.Instance.inviteFriendUseApp(MainActivity.s_Activity,
                friendId,
                message,
                new ZaloOpenAPICallback() {
                    @Override
                    public void onResult(JSONObject jsonObj) {
                        try {
                            try {
                                Log.i("Zalo", "inviteFriendUseApp jsonObj:" + jsonObj.toString());
                                if (jsonObj != null) {
                                    if (jsonObj.has("error")) {
                                        int arr_err = jsonObj.getInt("error");
                                        if (arr_err > 0) {
                                            if (arr_err == 11004) {
                                                Toast toast = Toast.makeText(MainActivity.s_Activity, "Bạn chưa cấp quyền Gửi tin nhắn cho bạn bè", 4);
                                                toast.show();
                                            }
                                            nativeReponseInviteZalo(arr_err, jsonObj.getString("message"));
                                        } else {
                                            nativeReponseInviteZalo(0, " ");
                                        }
                                    } else {
                                        nativeReponseInviteZalo(0, " ");
                                    }
                                }
                            }catch (JSONException e) {
                                Log.i("Zalo sendInviteMessage", e.getMessage());

                                Toast toast = Toast.makeText(MainActivity.s_Activity, jsonObj.getString("message"), 4);
                                toast.show();
                            }
                        } catch (JSONException e) {
                            Log.i("Zalo sendInviteMessage", e.getMessage());
                        }
                    }
                });

        Log.i("Zalo","~AppInfo::sendInviteMessage()");
    }

    /**
     * Posts the uploaded photo to the user's own wall, with userId as both sender and recipient.
     * The text is an HTML link to hrefLink wrapped around message and then URL-encoded. Example:
     * hrefLink "h" and message "m" give <a href="h">m</a>.
     */
    public static void _sendPhotoFeed() {
        Log.i("Zalo","AppInfo::_sendPhotoFeed()");
        Log.i("Zalo", "> _sendPhotoFeed sendPhoto photoId : "+photoId);

        String msg = "";
        try {
            msg = URLEncoder.encode("<a href=\""+hrefLink+"\">"+message+"</a>","UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String req = String.format(URL_ZALO_SEND_PHOTO_FEED_TEMPLATE,
                String.valueOf(appID), AppInfo.accessToken, AppInfo.userId, AppInfo.userId, msg, photoId);

        Log.i("Zalo", "_sendPhotoFeed:"+URL_ZALO_SEND_PHOTO_FEED_TEMPLATE);

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(req, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    Log.i("Zalo", "jsonObj.toString()="+jsonObj.toString());
                    int error = 0;
                    String msg="";
                    if (jsonObj.has("error")) {
                        error = jsonObj.getInt("error");
                    }
                    if (jsonObj.has("message")){
                        msg = jsonObj.getString("message");
                    }

                    // Only a negative error is a failure, and a missing error key counts as
                    // success. Scene 2 reports straight to NativeResponseFromFB, and other scenes
                    // go through FeedPhotoResponse; the statuses are the same either way.
                    if (error < 0)
                    {
                        if (scene == 2)
                        {
                            FacebookFunc.NativeResponseFromFB(ZALO_LOGIN_RETURN_TYPE_SHARE, ZALO_LOGIN_RETURN_STATUS_ERROR);
                        }
                        else
                            FeedPhotoResponse(false);
                    }
                    else
                    {
                        if (scene == 2)
                        {
                            FacebookFunc.NativeResponseFromFB(ZALO_LOGIN_RETURN_TYPE_SHARE, ZALO_LOGIN_RETURN_STATUS_OK);
                        }
                        else
                            FeedPhotoResponse(true);
                    }
                } catch (Exception e) {
                    // Bad JSON reports failure with the same scene split.
                    Log.i("Zalo", "> Zalo Exception: " + e);
                    if (scene == 2)
                    {
                        FacebookFunc.NativeResponseFromFB(ZALO_LOGIN_RETURN_TYPE_SHARE, ZALO_LOGIN_RETURN_STATUS_ERROR);
                    }
                    else
                        FeedPhotoResponse(false);
                }
            }});
        Log.i("Zalo","~AppInfo::_sendPhotoFeed()");
    }


    /**
     * Sends one text message from from to to, with the text wrapped in a link to
     * URL_APP_STORE_URL, a trailing space added, then encoded. The reply is only logged and
     * nothing goes back to native.
     */
    public static void _sendMessageSingle(final String from, final String to, final String message)
    {
        String msg = "";
        try {
            msg = URLEncoder.encode("<a href=\""+URL_APP_STORE_URL+"\">"+message+"</a> ","UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        AsyncHttpClient client = new AsyncHttpClient();
        String req = String.format(URL_ZALO_SEND_MESSAGE_TEMPLATE,
                String.valueOf(appID), AppInfo.accessToken, from, to, msg);
        Log.i("Zalo", URL_ZALO_SEND_MESSAGE_TEMPLATE);


        client.get(req, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    Log.i("Zalo", "> Zalo Response: " + jsonObj.getString("errorCode"));
                } catch (Exception e) {
                    Log.i("Zalo", "> Zalo Exception: " + e);
                }
            }});
    }
    /**
     * Records the target, the recipient and the text, and refreshes the token. The send in
     * onPostGetAccessToken takes AppInfo.userId, AppInfo.sendTo and AppInfo.message.
     */
    public static void sendMessage(String from, String to, String message) {
        AccessTokenTarget = ACCESS_TOKEN_TARGET_SEND_MSG;
        AppInfo.sendTo = to;
        AppInfo.message = message;
        getAccessToken(AppInfo.authCode);
    }

    /**
     * Sends the same encoded message to every id in to, one GET each on a shared client. Unlike
     * sendMessage it does not refresh the token, so it uses whatever accessToken holds at the
     * time.
     */
    public static void sendMessageMulti(final String from, final List<String> to, final String message) {
        String msg = "";
        try {
            msg = URLEncoder.encode("<a href=\""+URL_APP_STORE_URL+"\">"+message+"</a> ","UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        AsyncHttpClient client = new AsyncHttpClient();
        for(int i =0; i< to.size();i++)
        {
            String req = String.format(URL_ZALO_SEND_MESSAGE_TEMPLATE,
                    String.valueOf(appID), AppInfo.accessToken, from, to.get(i), msg);
            Log.i("Zalo", URL_ZALO_SEND_MESSAGE_TEMPLATE);

            client.get(req, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        Log.i("Zalo", "> Zalo Response: " + jsonObj.getString("errorCode"));
                    } catch (Exception e) {
                        Log.i("Zalo", "> Zalo Exception: " + e);
                    }
            }});
        }
    }

    /**
     * Resets the credential and profile strings to empty, which makes isLoginZalo false.
     * friendList, accessTokenExpire and the paging state are kept.
     */
    public static void clearUserInfo()
    {
        accessToken = "";
        userId = "";
        authCode = "";
        userName="";
        displayName="";
        avatar="";
    }

    /**
     * Requests one page of invitable friends from the SDK, asking only for the id and name fields,
     * at offset m_LastIdxLoadFriend with a count of at most 50. Example: m_numberGetFriend 80 asks
     * for 50, and the next loadFriend call then uses 50 as its size.
     */
    static public void _loadFriendListInvitableV2(){

            Log.i("Zalo","> _loadFriendListInvitable Zalo m_LastIdxLoadFriend: " + m_LastIdxLoadFriend);
            Log.i("Zalo","> _loadFriendListInvitable Zalo m_numberGetFriend: " + m_numberGetFriend);

            int number_get = (m_numberGetFriend<ZALO_MAX_NUMBER_FRIEND_PER_GET) ? m_numberGetFriend : ZALO_MAX_NUMBER_FRIEND_PER_GET;
            ZaloSDK.Instance.getFriendListInvitable(MainActivity.s_Activity,
                    m_LastIdxLoadFriend,
                    number_get,
                    new ZaloOpenAPICallback() {
                        @Override
                        public void onResult(JSONObject jsonObj) {
                            try {
                                try {
                                    // A reply without a data array throws into the inner catch,
                                    // which reads the error code instead.
                                    JSONArray arrFriend = jsonObj.getJSONArray("data");
                                    for (int i = 0; i < arrFriend.length(); i++) {

                                        JSONObject arrayElementObject = arrFriend.getJSONObject(i);

                                        UserProfile friend = new UserProfile();
                                        // Only id and name are requested, so the name also becomes
                                        // the code-point display name, and gender, avatar and
                                        // usingApp get fixed values.
                                        String userId = arrayElementObject.getString("id");
                                        if (userId.equals("") || userId == null) {
                                            userId = "none";
                                        }
                                        friend.setZaloId(userId);

                                        String username = arrayElementObject.getString("name");
                                        if (username.equals("") || username == null) {
                                            username = "none";
                                        }
                                        friend.setUsername(username);
                                        int[] zaloDName = new int[username.codePointCount(0, username.length())];
                                        for (int j = 0; j < zaloDName.length; j++) {
                                            zaloDName[j] = username.codePointAt(username.offsetByCodePoints(0, j));
                                        }
                                        friend.setDisplayName(zaloDName);

                                        friend.setGender(0);
                                        String avatar = "none";
                                        friend.setAvatar(avatar);

                                        friend.setUsingApp(false);
                                        AppInfo.friendList.add(friend);
                                        int usingApp = friend.isUsingApp() ? 1 : 0;
                                        nativeZaloReceiveFriend(
                                                friend.getZaloId(),
                                                friend.getUsername(),
                                                friend.getDisplayName(),
                                                friend.getGender(),
                                                friend.getAvatar(), usingApp);

                                    }
                                    // An empty page ends the chain and tells native the load
                                    // finished. A non-empty page requests the next one through
                                    // loadFriend, which empties friendList first.
                                    if (arrFriend.length() == 0) {
                                        m_LastIdxLoadFriend = friendList.size();
                                        nativeFinishGetFriends(false, false);
                                        Log.i("Zalo", "public static void _loadFriendListInvitable() 0 ");
                                    } else {
                                        loadFriend(m_page + 1, number_get);
                                        Log.i("Zalo", "public static void _loadFriendListInvitable() 1 ");
                                    }
                                } catch (JSONException e) {
                                    Log.i("Zalo", e.getMessage());
                                    int arr_err = jsonObj.getInt("error");
                                    // -10109 sends the user back through OAuthorizeZalo, and other
                                    // codes toast the server message. If error or message is
                                    // absent, the outer catch only logs.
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
                    },new String[]{"id","name"});

        Log.i("Zalo","~_loadFriendListInvitable()");
    }

    /**
     * Shares a feed through OpenAPIService with a fixed caption, link and title, and imgLink as
     * the only thumbnail. A failure shows the SDK message in a toast; no result is sent to native.
     */
    static public void shareFeed(String imgLink)
    {
        Log.i("Zalo","> shareFeed 2 imgLink: "+imgLink);

        FeedData feed = new FeedData();
        feed.setMsg("Khu Vườn Trên Mây Mobile");
        feed.setLink("https://game-portal.example");
        feed.setLinkTitle("Khu Vườn Trên Mây");
        feed.setLinkSource("https://game-portal.example");
        feed.setLinkThumb(new String[]{imgLink});
        OpenAPIService.getInstance().shareFeed(MainActivity.s_Activity, feed, new ZaloPluginCallback() {
            @Override
            public void onResult(boolean isSuccess, int errorCode, String msg, String data) {
                Log.i("Zalo","> shareFeed isSuccess:"+ isSuccess + ". errorCode=" + errorCode +". msg="+msg+". data="+data);
                if (!isSuccess) {
                    Toast toast = Toast.makeText(MainActivity.s_Activity, msg, 4);
                    toast.show();
                }
            }
        }, true);

        Log.i("Zalo","> shareFeed END");
    }

    static public boolean isLoginZalo()
    {
        // Login is judged by authCode alone, not by accessToken or its age.
        if (authCode == null || authCode.isEmpty()) {
            return false;
        }
        return true;
    }


    /**
     * Epoch milliseconds of the last submission; the starting value 0 lets the first
     * submitAppUserData call through.
     */
    public static long lastSubmitAppUserData = 0;
}
