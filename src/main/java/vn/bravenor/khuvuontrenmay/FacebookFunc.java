/*
 * Connects native game code to the Facebook Android SDK and the Graph API. It covers login,
 * profile and friend lookup, invite dialogs, paging through invitable friends, feed posts, story
 * and achievement posts, and photo and link uploads. The usual flow is ConnectFacebook (or a login
 * result) calling getUserData. That stores the user's id, name, birthday and token in static
 * fields, then chains to requestMyAppFacebookFriends and CreateFriendListInstalledApp, which
 * report back through the native callbacks. Later calls such as PostPhoto, ShareFBLink,
 * feedAchivement, checkIfLikes and GetTotalFriends read those static fields, so they depend on
 * getUserData having completed first. Results go back to native code through the private native
 * methods, mostly nativeResponseFromFB with a call type and a status code.
 */
package vn.bravenor.khuvuontrenmay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Facebook
public class FacebookFunc {
    /**
     * Activity passed to the SDK login call in ConnectFacebook; the constructor sets it. Every
     * other method here uses MainActivity.s_Activity instead.
     */
    public static Activity s_Activity = null;

    /**
     * Profile values filled in by getUserData's callback. They start as empty strings and keep
     * their previous values when a reply lacks the matching field.
     */
    private static String m_userId = "";
    private static String m_userName = "";
    /**
     * Token string copied from the current AccessToken in getUserData. PostPhoto, ShareFBLink,
     * GetTotalFriends, GetAllRequestId and GetFaceIdByAppId put it into their raw request URLs or
     * bodies.
     */
    private static String m_token = "";
    /**
     * Birthday text from the profile reply, passed on as the last argument of nativeGetFBFriend.
     */
    private static String m_birthday = "";
    
    /**
     * Parameters for the story post, written by feedStoriesGameDialog and read later by its
     * UI-thread runnable.
     */
    private static Bundle m_paramsFeedStory = null;
    /**
     * Shared by feedAchivement and the three-argument sendInvinteDialog: each one replaces the
     * bundle and reads it back on the UI thread. A call to one made before the other's runnable
     * has run changes what that runnable reads.
     */
    private static Bundle m_paramsFeedAchivement = null;
    
    private static final int FACEBOOK_LOGIN_TYPE_SSO_WITH_FALLBACK = 0;
    private static final int FACEBOOK_LOGIN_TYPE_SUPPRESS_SSO = 1;
    
    /**
     * Keys under which sendInvinteDialog stores the recipient list, redirect URL and message
     * before reading them back on the UI thread.
     */
    private static final String BUNDLE_TYPE_INVITE_FRIENDLIST = "invite_friendlist";
    private static final String BUNDLE_TYPE_INVITE_FRIEND_URL = "invite_url";
    private static final String BUNDLE_TYPE_INVITE_FRIEND_MESSAGE = "invite_message";
    
    private static final String BUNDLE_INT_TYPE_FRIEND_EXCLUDE_IDS = "friend_exclude_ids";
    private static final String BUNDLE_INT_TYPE_FRIEND_IDX = "friend_idx";
    private static final String BUNDLE_INT_TYPE_FRIEND_NUMBER = "friend_number";
    
    /**
     * First argument of nativeResponseFromFB: 0 for login and friend calls, 1 for share and post
     * results.
     */
    public static final int FACEBOOK_LOGIN_RETURN_TYPE_CONNECT = 0;
    public static final int FACEBOOK_LOGIN_RETURN_TYPE_SHARE = 1;
    
    /**
     * Second argument of nativeResponseFromFB: 1 success, -1 cancel, -2 error, -3 an
     * invitable-friend page with no entries.
     */
    public static final int FACEBOOK_LOGIN_RETURN_STATUS_OK = 1;
    public static final int FACEBOOK_LOGIN_RETURN_STATUS_CANCEL = -1;
    public static final int FACEBOOK_LOGIN_RETURN_STATUS_ERROR  = -2;
    public static final int FACEBOOK_LOGIN_RETURN_STATUS_NO_FRIEND  = -3;
    public static final int FACEBOOK_ACTION_CLOSE_FB = 5;
    
    //--feed stories
    public static int s_typeFeed = -1;
    /**
     * Feed text held as arrays of Unicode code points, as native code passes them;
     * publishShareDialog turns each back into a String.
     */
    public static int []s_nameFeed = null;
    public static int []s_captionFeed = null;
    public static int []s_descriptFeed = null;
    public static String s_linkFeed = null;
    public static String s_pictureFeed = null;
    
    private native static void nativeInit();
    
    /**
     * Receives the result of isLoginFacebook through CheckSessionStatus.
     */
    private native static void nativeResultStatusSession(boolean status);
    
    // callback ket qua login
    private native static void nativeGetFBAccInfo(String ID, String name, String token);
    /**
     * Receives the profile plus the friend id list built by CreateFriendListInstalledApp, in the
     * form "null:id1:id2".
     */
    private native static void nativeGetFBFriend(String ID, String name, String token, String listID, String birthday);
    
    private static Bundle facebookBundle = null;
    
    /**
     * The only instance state is the static s_Activity, so constructing a second object replaces
     * the Activity used for login.
     */
    public FacebookFunc(Activity activity) {
        s_Activity = activity;
    }
    
    /**
     * Lets native code run its own setup; nothing Java-side is initialised here.
     */
    public static void Init(){
        Log.i("FacebookFunc", "Init facebook");
        nativeInit();
    }
    
    private static final int REAUTH_ACTIVITY_CODE = 100;
    
    /**
     * After a successful login, fetches the profile for the SDK's current access token.
     */
    public void responseSuccess(LoginResult result){
        getUserData(AccessToken.getCurrentAccessToken());
    }
    
    /**
     * A cancelled login is reported as status ERROR with call type 0, the same as a failed one.
     */
    public void responseCancel(){
        nativeResponseFromFB(0, FACEBOOK_LOGIN_RETURN_STATUS_ERROR);
    }
    
    public void responseError(FacebookException exception){
        nativeResponseFromFB(0, FACEBOOK_LOGIN_RETURN_STATUS_ERROR);
    }
    
    /**
     * Main result channel to native code: funcType is one of the RETURN_TYPE constants and
     * retValue one of the RETURN_STATUS constants.
     */
    private native static void nativeResponseFromFB(int funcType, int retValue);
    
    private native static void nativeReponseInviteFacebook(int flag ,String message);
    
    /**
     * Logged in means the SDK holds a current token that has not expired; an expired token counts
     * as logged out.
     */
    public static boolean isLoginFacebook(){
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return (accessToken != null && !accessToken.isExpired());
    }
    
    /**
     * Clears the SDK login state only; native code is not told. Any exception is only logged.
     */
    public static void RequestLogoutFacebook()
    {
        try
        {
        	LoginManager.getInstance().logOut();
        }catch(Exception e)
        {
            Log.i("FacebookFunc", "RequestLogoutFacebook ERROR");
        }
    }
    
	/**
	 * Entry point for connecting. The mode argument does not change the flow below.
	 */
	public static void ConnectFacebook(int mode)
	{
		try{
		    // Without a valid token, the SDK login screen is started and nothing is reported yet.
		    // With one, the profile is fetched directly.
		    if(!isLoginFacebook())
		    {
                Log.i("FacebookFunc", "ConnectFacebook request login...");
		        
                List<String> permissions = new ArrayList<String>();
                permissions.add("user_birthday");
                permissions.add("user_friends");
                // Asks for birthday and friends read permissions, which the profile fields and
                // friend list requests below depend on.
                LoginManager.getInstance().logInWithReadPermissions(s_Activity, permissions);
		   
		    }
		    else
		    {
                Log.i("FacebookFunc", "ConnectFacebook 5");
		        // Already logged in, so login is skipped and the profile and friend chain starts
		        // at once.
		        getUserData(AccessToken.getCurrentAccessToken());
		    }
		}
		catch(Exception e){
            Log.i("FacebookFunc", "ConnectFacebook ERROR:" + e.toString());
		    // Any failure while starting login or the fetch is reported as a connect error with
		    // call type 0.
		    nativeResponseFromFB(0, FACEBOOK_LOGIN_RETURN_STATUS_ERROR);
		}
	}
    
	/**
	 * Requests id, name and birthday asynchronously with the current token. On success it stores
	 * them, informs native code and moves on to the friend list; on failure it reports an error
	 * and logs out both the SDK and native code.
	 */
	public static void getUserData(AccessToken accessToken) {
        GraphRequest request = new GraphRequest();
        // The version prefix and field list are part of the graph path itself rather than request
        // parameters.
        request.setGraphPath("v2.0/me?fields=id,name,birthday");
        request.setAccessToken(AccessToken.getCurrentAccessToken());
        request.setCallback(new GraphRequest.Callback() {
            // Per-callback flag, so each request's reply is postponed at most once.
            private boolean waited = false;
            @Override
            public void onCompleted(final GraphResponse response) {
                try{
                    // If the renderer is not yet initialised, the reply is handled 6 seconds later,
                    // once, without rechecking and without holding the thread that delivered it.
                    if(!MainRenderer.s_isInited && !waited)
                    {
                        waited = true;
                        // Keeps a reference to this callback so the delayed runnable can re-enter
                        // onCompleted with the same response and with waited already true.
                        final GraphRequest.Callback callback = this;
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            // Runs on the main looper after 6000 ms. On this second pass waited is
                            // true, so the code falls through to parsing whatever the renderer
                            // state is.
                            public void run() { callback.onCompleted(response); }
                        }, 6000);
                        return;
                    }
                    
                    // An error reply takes the error path below before any field is used.
                    if (response.getError() != null) {
                        // Sends an error reply into the outer catch, which reports ERROR and logs
                        // out.
                        throw new FacebookException("getUserData... Error:" + response.getError());
                    }
                    
                    /* handle the result */
                    JSONObject jsonResponse = new JSONObject(response.getRawResponse());
                    Log.i("FacebookFunc", "getUserData... jsonResponse 2:" + jsonResponse);
                    
                    // The JSONObject constructor throws rather than returning null, so a reply
                    // that is not JSON reaches the outer catch instead of skipping this block.
                    if (jsonResponse != null) {
                        try {
                            // Each field is taken only if present. For example, a reply without
                            // "birthday" keeps the birthday from an earlier login, or the initial
                            // empty string.
                            if(jsonResponse.has("id"))
                                m_userId = jsonResponse.getString("id");
                            
                            if(jsonResponse.has("name"))
                                m_userName = jsonResponse.getString("name");
                            
                            if(jsonResponse.has("birthday"))
                                m_birthday = jsonResponse.getString("birthday");
                            
                            // Refreshes m_token from the SDK on every successful profile fetch;
                            // PostPhoto and the raw HTTP calls rely on this value.
                            m_token = AccessToken.getCurrentAccessToken().getToken();
                            
                            if(m_birthday == null)
                                m_birthday = "null";
                            Log.i("FacebookFunc", "getUserData... m_userId 2:"+m_userId);
                            Log.i("FacebookFunc", "getUserData... birthday 2:"+m_birthday);
                            
                            // Account info goes to native code before the friend list, so native
                            // code sees the user before nativeGetFBFriend.
                            nativeGetFBAccInfo(m_userId, m_userName, m_token);
                        } catch (java.lang.NumberFormatException nfe) {
                            Log.e("FacebookFunc", "NumberFormatException: " + nfe.getMessage());
                        }
                        // Placed outside the inner try, so the friend request still runs if the
                        // inner block hits a NumberFormatException.
                        requestMyAppFacebookFriends();
                    }
                }
                catch(Exception e)
                {
                    // Reports the error first, then clears the SDK session and signals native code
                    // to log out, so a failed profile fetch always ends logged out.
                    nativeResponseFromFB(0, FACEBOOK_LOGIN_RETURN_STATUS_ERROR);
                    RequestLogoutFacebook();
                    nativeLogoutFacebook();
                    Log.e("FacebookFunc", "getUserData onCompleted ERROR :" + e.toString());
                }
            }
        });
        request.executeAsync();
    }
    
    private native static void nativeLogoutFacebook();//signal to native game

    /**
     * Starts loading one page of invitable friends: idx is the page index requested by native
     * code, number the page size, and exclude_ids the ids to leave out.
     */
    public static void RequestInviteFriend(int idx, int number, String exclude_ids){
        Log.i("FacebookFunc", "RequestInviteFriend");
        RequestGetInviteListFriend(idx, number, exclude_ids);
    }
    
    //lay danh sach ban be moi
    private static void RequestGetInviteListFriend(int idx, int number, String exclude_ids) {
        // Builds a paged request whose cursor depends on how idx compares to the last page index.
        // Results come back as one nativeFBReceiveFriend call per friend followed by
        // nativeFBFinishGetFriends, or as a NO_FRIEND or ERROR status.
        GraphRequest request;
        try{
            Log.i("FacebookFunc", "RequestGetInviteListFriend idx=" + idx +" number="+ number);
    
            StringBuilder request_str = new StringBuilder("v2.0/me/invitable_friends");
    
            Log.i("FacebookFunc", "RequestGetInviteListFriend exclude_ids=" + exclude_ids);
            Log.i("FacebookFunc", "RequestGetInviteListFriend request_str.toString()=" + request_str.toString());

            // Uses the current access token; paging state lives in the static s_*InviteFriend
            // fields declared at the end of the class.
            request =  GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), request_str.toString(), null);
            Bundle parameters = request.getParameters();
            parameters.putString("fields", "id,name,picture");
            // Both values are concatenated with "" so they go in as text; a null exclude_ids
            // becomes the text "null".
            parameters.putString("limit", "" + number); 
            parameters.putString("excluded_ids", "" + exclude_ids); 
    
            // Page 0 always starts fresh: all cursors are dropped, so the request below carries no
            // "after" or "before".
            if(idx==0){
                s_TokenNextPageInviteFriend = null;
                s_TokenPreviousPageInviteFriend = null;
                s_TokenCurrPageInviteFriend = null;
            }
            
            // Example: page 0 stores a next cursor "A". A call with idx 1 is greater than 0 with a
            // cursor, so it sends after=A and records A as current. If page 1 then stores previous
            // cursor "P" and next "B", a call with idx 0 resets everything first, while idx 2
            // sends after=B.
            if(idx > s_CurrIndexPageInviteFriend && s_TokenNextPageInviteFriend != null){
                Log.i("FacebookFunc", "createRequestAppFriend s_TokenNextPageInviteFriend");
                parameters.putString("after", "" + s_TokenNextPageInviteFriend);
                s_TokenCurrPageInviteFriend = s_TokenNextPageInviteFriend;
            }
            else if(idx < s_CurrIndexPageInviteFriend && s_TokenPreviousPageInviteFriend != null){
                Log.i("FacebookFunc", "createRequestAppFriend s_TokenPreviousPageInviteFriend");
                parameters.putString("before", "" + s_TokenPreviousPageInviteFriend);
                s_TokenCurrPageInviteFriend = s_TokenPreviousPageInviteFriend;
            }
            else if(s_CurrIndexPageInviteFriend == idx && s_TokenCurrPageInviteFriend != null){
                Log.i("FacebookFunc", "createRequestAppFriend s_TokenCurrPageInviteFriend");
                // Asking for the same page again sends the current cursor as both "after" and
                // "before".
                parameters.putString("after", "" + s_TokenCurrPageInviteFriend);
                parameters.putString("before", "" + s_TokenCurrPageInviteFriend);
            }
    
            // Recorded before the reply arrives, so the next call compares against the page just
            // requested even if this one fails.
            s_CurrIndexPageInviteFriend = idx;
    
            if (request == null) {
                return ;
            }
        }
        catch(Exception e){
            // Failure while building the request is reported as ERROR with call type 0, and no
            // request is sent.
            nativeResponseFromFB(0, FACEBOOK_LOGIN_RETURN_STATUS_ERROR);
            Log.i("FacebookFunc", "createRequestAppFriend onCompleted ERROR");
            return ;
        }
        
        request.setCallback(new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                try{
                    // The raw text is parsed again here to read "paging", while the friend entries
                    // themselves come from getResults.
                    JSONObject jsonResponse = new JSONObject(response.getRawResponse());
                    Log.i("FacebookFunc", "RequestGetInviteListFriend jsonResponse:"+jsonResponse.toString());
                    JSONObject jsonPaging   = null;
                    JSONObject jsonCursor   = null;
                    if(jsonResponse.has("data")){
                        JSONArray jsonNoFriend = jsonResponse.getJSONArray("data");
                        Log.i("FacebookFunc", "RequestGetInviteListFriend jsonNoFriend:"+jsonNoFriend.toString());
                        // An empty page sends NO_FRIEND and returns, so nativeFBFinishGetFriends
                        // is not called for that page.
                        if(jsonNoFriend.length()==0){
                            Log.i("FacebookFunc", "RequestGetInviteListFriend NO FRIEND");
                            
                            nativeResponseFromFB(0, FACEBOOK_LOGIN_RETURN_STATUS_NO_FRIEND);
                            
                            return;
                        }
                    }
                    
                    // Cursors are read only when the reply has "paging" with "cursors".
                    if(jsonResponse.has("paging")){
                        jsonPaging   = jsonResponse.getJSONObject("paging");
                    }
                    
                    if(jsonPaging != null && jsonPaging.has("cursors")){
                        jsonCursor   = jsonPaging.getJSONObject("cursors");
                    }
                    
                    boolean isNext = false;
                    boolean isPrev = false;
                    // A next cursor is stored only when the reply also has a "next" link;
                    // otherwise the old one stays, and isNext reports false to native code.
                    if(jsonPaging != null && jsonCursor != null && jsonPaging.has("next") && jsonCursor.has("after")){
                        isNext = true;
                        s_TokenNextPageInviteFriend  = jsonCursor.getString("after");
                    }
                    
                    if(jsonPaging != null && jsonCursor != null && jsonPaging.has("previous") && jsonCursor.has("before")){
                        isPrev = true;
                        s_TokenPreviousPageInviteFriend  = jsonCursor.getString("before");
                    }
                    
                    String picture;
                    // optJSONArray returns null when "data" is missing, and friends.length() then
                    // throws into the catch below, reported as ERROR.
                    JSONArray friends = getResults(response);
                    for (int i = 0; i < friends.length(); i++) {
                        JSONObject friend = friends.getJSONObject(i);
                        String userId = friend.getString("id");
                        Log.i("FacebookFunc", "RequestGetInviteListFriend userId:"+userId);
                        String userName = friend.getString("name");
                        Log.i("FacebookFunc", "RequestGetInviteListFriend userName:"+userName);

                        // The name reaches native code as an int array with one slot per code
                        // point, e.g. "Ann" becomes {65, 110, 110}; a character outside the basic
                        // plane (a surrogate pair) takes one slot.
                        int [] fbUName = new int[userName.codePointCount(0, userName.length())];
                        
                        for(int j=0; j< fbUName.length; j++)
                        {
                            // offsetByCodePoints turns code-point index j into a char index, so a
                            // surrogate pair advances two chars; if the first character is a pair,
                            // j=1 maps to char index 2.
                            fbUName[j] = userName.codePointAt(userName.offsetByCodePoints(0, j));
                        }
                        
                        // The "picture" value is read as text and parsed again as its own object.
                        // The avatar URL sits at picture.data.url.
                        picture = friend.getString("picture");
		                JSONObject jsonPicture = new JSONObject(picture);
		                JSONObject jsonPictureData = jsonPicture.getJSONObject("data");
		                String url = jsonPictureData.getString("url");
		                Log.i("FacebookFunc", "RequestGetInviteListFriend url:"+url);
		                // Every friend is sent with -1 and 0 as the two integer arguments; only
		                // the id, name code points and avatar URL vary.
		                nativeFBReceiveFriend(userId, fbUName, -1, url, 0);
		            } 
                    
                    // Tells native code the page is complete and whether previous and next cursors
                    // were present in this reply.
                    nativeFBFinishGetFriends(isPrev, isNext);
                }
                catch(Exception e){
                    Log.i("FacebookFunc", "RequestGetInviteListFriend onCompleted ERROR:"+e);
                    // Any parse failure, including a missing id, name or picture in one entry,
                    // drops the rest of the page and reports ERROR.
                    nativeResponseFromFB(0, FACEBOOK_LOGIN_RETURN_STATUS_ERROR);
                }
            }
        });
        
        request.executeAsync();
    }
    
    private static JSONArray getResults(GraphResponse response) {
        // Reads "data" from the SDK's parsed reply rather than the raw text.
        return response.getJSONObject().optJSONArray("data");
    }
    
    /**
     * Re-runs the friend lookup on the UI thread of MainActivity.s_Activity, using the profile
     * stored by the last getUserData.
     */
    public static void ReloadFriendFB() {
        try{
            // Only the posting is inside this try; failures inside the runnable are handled by
            // requestMyAppFacebookFriends itself.
            MainActivity.s_Activity.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    Log.i("FacebookFunc", "ReloadFriendFB START");
                    requestMyAppFacebookFriends();
                }
            });
        }
        catch(Exception e){
            nativeResponseFromFB(0, FACEBOOK_LOGIN_RETURN_STATUS_ERROR);
            Log.i("FacebookFunc", "ReloadFriendFB ERROR:"+e.toString());
        }
    }
    
    // function get Friend
    private static void requestMyAppFacebookFriends() {
        
        // Uses the SDK's friends request for the current token; its callback passes the returned
        // array on to CreateFriendListInstalledApp.
        GraphRequest friendsRequest = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONArrayCallback() {
                    @Override
                    public void onCompleted(JSONArray objects, GraphResponse response) {
                        
                        try{
                            Log.i("FacebookFunc", "requestMyAppFacebookFriends START");
                            
                            Log.i("FacebookFunc", "\tobjects:"+objects.toString());
                            Log.i("FacebookFunc", "\tresponse:"+response.toString());
                            
                            // Relies on m_userId and m_userName from an earlier getUserData;
                            // called before that, both are still empty strings.
                            CreateFriendListInstalledApp(m_userId, m_userName, AccessToken.getCurrentAccessToken().getToken(), objects);
                        }
                        catch(Exception e){
                            nativeResponseFromFB(0, FACEBOOK_LOGIN_RETURN_STATUS_ERROR);
                            Log.i("FacebookFunc", "requestMyAppFacebookFriends onCompleted ERROR");
                            Log.i("FacebookFunc", "requestMyAppFacebookFriends ERROR:"+e.toString());
                        }
                    }
                });
        
        friendsRequest.executeAsync();
    }
    
    /**
     * Builds, without sending, a friends request for id, name, picture and installed, with up to
     * 5000 entries. Failure reports ERROR and returns null.
     */
    private static GraphRequest createRequestAppFriend() {
        
        GraphRequest request;
        
        try{
            request =  GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "v2.0/me/friends", null);
            Log.i("FacebookFunc", "createRequestAppFriend onCompleted request:"+request.toString());
    
            Bundle parameters = request.getParameters();
            parameters.putString("fields", "id,name,picture,installed"); 
            parameters.putString("limit", "5000"); 
            
            // getParameters is written to directly and then set back, so the request is sure to
            // carry the edited bundle.
            request.setParameters(parameters);
        }
        catch(Exception e){
            nativeResponseFromFB(0, FACEBOOK_LOGIN_RETURN_STATUS_ERROR);
            Log.i("FacebookFunc", "createRequestAppFriend onCompleted ERROR");
            request = null;
        }
        
        return request;
    }
    
    /**
     * Joins the friend ids into one colon-separated string, sends status OK and then the user's
     * details with that string. A null array or an entry without id or name ends in the catch and
     * reports ERROR instead.
     */
    public static void CreateFriendListInstalledApp(String user_id, String user_name, String token, JSONArray users)
    {
        try {
            // The list always starts with the "null" marker. For ids 11 and 22 the loop gives
            // "null:11:22:", and the trim below gives "null:11:22"; an empty array gives "null".
            String list_friend_id = "null:";
            for (int i=0; i < users.length(); ++i) {
                JSONObject user = users.getJSONObject(i);
                list_friend_id += user.getString("id") + ":";
                Log.i("FacebookFunc", "CreateFriendListInstalledApp user_name:"+user.getString("name") + ", user_id:"+user.getString("id"));
            } 
            
            // Drops only the trailing separator; the marker's own colon is removed too when there
            // are no friends.
            if(list_friend_id.length() > 0 && list_friend_id.charAt(list_friend_id.length()-1)==':'){
                list_friend_id = list_friend_id.substring(0, list_friend_id.length()-1);
            }
            
            Log.i("FacebookFunc", "CreateFriendListInstalledApp START");
            
            // The OK status is sent before the friend data, so native code sees success first.
            nativeResponseFromFB(0, FACEBOOK_LOGIN_RETURN_STATUS_OK);
            nativeGetFBFriend(user_id, user_name, token, list_friend_id, m_birthday);
        } 
        catch (Exception e) {
            nativeResponseFromFB(0, FACEBOOK_LOGIN_RETURN_STATUS_ERROR);
            Log.i("FacebookFunc", "CreateFriendListInstalledApp ERROR:"+e.toString());
        }
        
    }

    /**
     * Builds the multipart header for one file part. For example, boundary "B", field "f",
     * filename "n" and type "t" give "--B\r\nContent-Disposition: form-data; name=\"f\";
     * filename=\"n\"\r\nContent-Type: t\r\n\r\n".
     */
    public static String getBoundaryMessage(String boundary, String fileField, String fileName, String fileType){ 
        StringBuffer res = new StringBuffer("--").append(boundary).append("\r\n"); 
        res.append("Content-Disposition: form-data; name=\"").append(fileField).append("\"; filename=\"").append(fileName).append("\"\r\n").append("Content-Type: ").append(fileType).append("\r\n\r\n");
        return res.toString(); 
    } 
    
    /**
     * Uploads raw image bytes to the user's photos as a multipart POST on a new thread, then
     * reports SHARE OK or ERROR. Nothing happens, and nothing is reported, while m_token is empty.
     */
    public static void PostPhoto(byte[] img_data) { 
        Log.i("FacebookFunc", "PostPhoto 0");
        
        // m_token is only non-empty after getUserData has succeeded at least once.
        if (m_token!=null && !m_token.equals("")) {
            Log.i("FacebookFunc", "PostPhoto 1");
            
            // The image travels through facebookBundle; each thread reads the bundle of its own
            // call, so a second call made before the first thread starts sends its own image.
            facebookBundle = new Bundle();
            facebookBundle.putByteArray("byte_arr", img_data);
            final Bundle photoBundle = facebookBundle;
            
            Thread t = new Thread() {
                
                @Override
                public void run() {
                    try {
                        byte[] img_data = photoBundle.getByteArray("byte_arr");
                        String access_token = m_token;
                        
                        StringBuilder sb = new StringBuilder();
                        sb.append("https://graph.facebook.com/v2.0/me/photos?");
                        sb.append("access_token=").append(access_token);
                        
                        // The boundary uses the current time in milliseconds between asterisks, so
                        // each upload gets its own separator.
                        String boundary = "*****"+Long.toString(System.currentTimeMillis())+"*****";
        
                        // --- Now set all the "usual" request headers.
                        URL url = new URL(sb.toString());
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                        connection.setRequestProperty("Connection", "Keep-Alive");
                        connection.setRequestProperty("Content-Language", "en-US");
                        connection.setDoOutput(true); 
                        connection.setUseCaches(false); 
                        connection.setRequestMethod("POST");
                        
                        // The same boundary text also serves as the file name, with a ".JPG"
                        // suffix.
                        String boundaryMessage = getBoundaryMessage(boundary, "upload_field", boundary+".JPG" ,"image/png");

                        // The closing delimiter has a trailing "--" after the boundary; without it
                        // the multipart body is not terminated.
                        String endBoundary = "\r\n--" + boundary + "--\r\n";
                        // The whole body is assembled in memory first and written in one call, so
                        // memory use grows with the image size.
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        bos.write(boundaryMessage.getBytes());
                        
                        bos.write(img_data);
                        bos.write(endBoundary.getBytes());
                        
                        // getOutputStream opens the connection; getResponseCode below waits for
                        // the server's reply.
                        OutputStream out = connection.getOutputStream();
                        out.write(bos.toByteArray());
                        out.flush();
                        out.close();
                        
                        Log.i("FacebookFunc", "###ShareFBContent... done.");
                        // Any code of 400 and up sends the error status once and ends here; any
                        // other code sends OK.
                        if (connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                            
                            nativeResponseFromFB(FACEBOOK_LOGIN_RETURN_TYPE_SHARE, FACEBOOK_LOGIN_RETURN_STATUS_ERROR);
                            connection.disconnect();
                            return;
                        } else {
                            
                            // Goes through the public wrapper, which forwards to the same native
                            // method as the error branch.
                            NativeResponseFromFB(FACEBOOK_LOGIN_RETURN_TYPE_SHARE, FACEBOOK_LOGIN_RETURN_STATUS_OK);
                        }
                        
                        // Reading the body only logs it. An exception from here on reaches the
                        // catch, so native code can get OK and then ERROR for one upload.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        String line = null;
        
                        while ((line = reader.readLine()) != null) {
                            
                            Log.i("FacebookFunc", "ShareFBContent... " + line);
                        }
        
                        connection.disconnect();
                        
                    } catch (Exception e) {
                        // Any failure, including a null img_data, reports SHARE ERROR.
                        nativeResponseFromFB(FACEBOOK_LOGIN_RETURN_TYPE_SHARE, FACEBOOK_LOGIN_RETURN_STATUS_ERROR);
                        Log.e("FacebookFunc", "ShareFBContent " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            };
            
            t.start();
        }
    }

    
    /**
     * Posts a message and link to the user's feed over a blocking HTTP call on the calling thread.
     * On Android, a call from the main thread throws NetworkOnMainThreadException, which ends in
     * the catch. Success is only logged and not reported to native code.
     */
    public static void ShareFBLink(int []descript, String linkShare) { 
        String message = "";
        if (descript != null) {
            // descript holds code points. An invalid code point makes the String constructor throw
            // IllegalArgumentException, which happens before the try and so escapes to the caller.
            message = new String(descript, 0, descript.length);
        }
        
        String link = linkShare;
        String access_token = m_token;
        
        try {
            Log.i("FacebookFunc", "ShareFBContent... message:"+message);
            Log.i("FacebookFunc", "ShareFBContent... link:"+link);
            
            StringBuilder sb = new StringBuilder();
            // message and link are URL-encoded; access_token goes into the body as given.
            sb.append("message=").append(URLEncoder.encode(message, "UTF-8"));
            sb.append("&link=").append(URLEncoder.encode(link, "UTF-8"));
            sb.append("&access_token=").append(access_token);

            // The form values go in the POST body, not in this URL.
            URL url = new URL("https://graph.facebook.com/v2.0/me/feed?");

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The length is counted in chars. That matches the byte count only while every char is
            // ASCII, as the URL-encoded parts always are.
            connection.setRequestProperty("Content-Length", "" + sb.toString().length());
            connection.setRequestProperty("Content-Language", "en-US");
            connection.setDoOutput(true); 
            
            // writeBytes keeps only the low byte of each char.
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.writeBytes(sb.toString());
            wr.flush();
            wr.close();
            
            Log.i("FacebookFunc", "###ShareFBContent... done.");
            // A failure status makes getInputStream throw, so the error path below handles it.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line = null;
            
            while ((line = reader.readLine()) != null) {
                Log.i("FacebookFunc", "ShareFBContent... " + line);
            }
            connection.disconnect();
            
        } catch (Exception e) {
            // Errors are reported with call type 0, not the SHARE type used by PostPhoto.
            nativeResponseFromFB(0, FACEBOOK_LOGIN_RETURN_STATUS_ERROR);
            Log.e("FacebookFunc", "ShareFBContent " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    private native static void nativeSetLikeFanpage(boolean isLike);
    
    /**
     * Runs an FQL query on whether the stored user id is a fan of a fixed page, and reports the
     * answer through nativeSetLikeFanpage. It depends on m_userId from getUserData; errors are
     * only logged.
     */
    public static void checkIfLikes() {
        Log.i("FACEBOOK FUNC", "CHECK LIKE checkIfLikes MAIN ACTIVITY 1");
        // m_userId is inserted without quotes, so an empty id leaves the clause ending in "uid=".
        String fqlQuery = "SELECT uid FROM page_fan WHERE page_id=383138705150117 and uid="
                + m_userId;
        Bundle params = new Bundle();
        params.putString("q", fqlQuery);
        GraphRequest request = new GraphRequest(AccessToken
                .getCurrentAccessToken(), "/fql", params, HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        Log.i("FACEBOOK FUNC",
                                "CHECK LIKE response " + response.toString());

                        FacebookRequestError error = response.getError();
                        // An error reply, or a JSON failure below, is only logged;
                        // nativeSetLikeFanpage is not called in those cases.
                        if (error == null) {
                            try {
                                // Get Array from Json
                                String data = response.getJSONObject()
                                        .getString("data");
                                JSONArray jArray = new JSONArray(data);

                                String uid = null;
                                // Only the last row's uid survives the loop; an empty result
                                // leaves uid null.
                                for (int i = 0; i < jArray.length(); i++) {
                                    uid = jArray.getJSONObject(i)
                                            .getString("uid");
                                }

                                // No rows, or a uid of the text "null", reports false; any other
                                // uid reports true.
                                if (uid == null) {
                                    nativeSetLikeFanpage(false);
                                } else if (uid.equals("null")) {
                                    nativeSetLikeFanpage(false);
                                } else {
                                    nativeSetLikeFanpage(true);
                                }

                            } catch (JSONException e) {
                                Log.i("MAIN ACTIVITY", "CHECK LIKE error "
                                        + e.getMessage());
                            }
                        } else {
                            Log.i("MAIN ACTIVITY",
                                    "CHECK LIKE error "
                                            + error.getErrorMessage());
                        }
                    }
                });
        
        GraphRequest.executeBatchAsync(request);
    }
    
    /**
     * Looks up the user's friends whose first name starts with the given text, case-insensitively
     * and sorted by first name. Errors are only logged.
     */
    public static void getFriendListByChacracter(String chacracter)
    {
        Log.i("FACEBOOK FUNC", "CHECK LIKE checkIfLikes MAIN ACTIVITY 1");
        // escape the value so it stays inside the quoted FQL literal
        String escaped = String.valueOf(chacracter).replace("\\", "\\\\").replace("'", "\\'");
        // strpos(...) = 0 keeps only names where the lowercased text sits at position 0, which is
        // a prefix match.
        String fqlQuery = "SELECT uid , first_name, last_name FROM user WHERE uid IN "
                + "(SELECT uid2 FROM friend WHERE uid1 = me()) AND "
                + "strpos(lower(first_name),lower('"+escaped+"')) = 0 "
                + "ORDER BY first_name ASC";
        Log.i("MAIN ACTIVITY", "getFriendListByChacracter list: " + fqlQuery);
        
        Bundle params = new Bundle();
        params.putString("q", fqlQuery);
        GraphRequest request = new GraphRequest(AccessToken
                .getCurrentAccessToken(), "/fql", params, HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        Log.i("FACEBOOK FUNC",
                                "CHECK LIKE response " + response.toString());

                        FacebookRequestError error = response.getError();
                        if (error == null) {
                            try {
                                // Get Array from Json
                                String data = response.getJSONObject()
                                        .getString("data");
                                JSONArray jArray = new JSONArray(data);

                                // Builds "null:uid1:uid2…" in the same shape as
                                // CreateFriendListInstalledApp. Here the result is only logged;
                                // nothing is sent to native code.
                                String uid = "null";
                                for (int i = 0; i < jArray.length(); i++) {
                                    uid = uid +":"+ jArray.getJSONObject(i)
                                            .getString("uid");
                                }

                                Log.i("MAIN ACTIVITY", "getFriendListByChacracter list: " + uid);

                            } catch (JSONException e) {
                                Log.i("MAIN ACTIVITY", "CHECK LIKE error "
                                        + e.getMessage());
                            }
                        } else {
                            Log.i("MAIN ACTIVITY",
                                    "CHECK LIKE error "
                                            + error.getErrorMessage());
                        }
                    }
                });
        
        
        
        GraphRequest.executeBatchAsync(request);
    }

    /**
     * Stores the feed content in the static fields and, when logged in, posts it. Logged out, the
     * content stays stored and no post or callback happens.
     */
    public static void feedGameDialog(int typeFeed,int []name, int []caption, int[] descript, String link, String picture)
    {
        // clone throws NullPointerException for a null array, leaving the fields from earlier
        // calls partly replaced. Logged in, it hands on to publishShareDialog, which posts the feed.
        s_typeFeed = typeFeed;
        s_nameFeed = name.clone();
        s_captionFeed = caption.clone();
        s_descriptFeed = descript.clone();
        s_linkFeed = link;
        s_pictureFeed = picture;
        // publishShareDialog copies the arrays again and re-checks login on the UI thread.
        if (isLoginFacebook()) {
            publishShareDialog(typeFeed, name, caption, descript, link, picture);
        }
    }
    
    /**
     * Stores the feed fields and posts them as a feed entry from the UI thread, reporting SHARE OK
     * or ERROR when the request completes. name, caption and descript must be non-null, because
     * clone runs outside any try.
     */
    public static void publishShareDialog(int typeFeed, int[] name,
            int[] caption, int[] descript, String link, String picture) {
        s_typeFeed = typeFeed;
        s_nameFeed = name.clone();
        s_captionFeed = caption.clone();
        s_descriptFeed = descript.clone();
        s_linkFeed = link;
        s_pictureFeed = picture;
        Log.r("FacebookFunc", "publishShareDialog 1 link " + s_linkFeed);
        // The runnable reads the static fields when it runs, not the arguments, so a later call
        // made before it runs replaces the content it posts.
        MainActivity.s_Activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Login is checked again on the UI thread; if the token has expired meanwhile,
                    // nothing is posted or reported.
                    if (isLoginFacebook()) {
                        String nameConver = null;
                        String captionConver = null;
                        String descriptConver = null;
                        if (s_nameFeed != null) {
                            // Each array is turned back into a String from its code points; a null
                            // field stays null in the bundle.
                            nameConver = new String(s_nameFeed, 0,
                                    s_nameFeed.length);
                        }

                        if (s_captionFeed != null) {
                            captionConver = new String(s_captionFeed, 0,
                                    s_captionFeed.length);
                        }

                        if (s_descriptFeed != null) {
                            descriptConver = new String(s_descriptFeed, 0,
                                    s_descriptFeed.length);
                        }

                        Bundle postParams = new Bundle();
                        postParams.putString("name", nameConver);
                        postParams.putString("caption", captionConver);
                        postParams.putString("description", descriptConver);
                        postParams.putString("link", s_linkFeed);
                        postParams.putString("picture", s_pictureFeed);

                        // A POST to the user's feed with name, caption, description, link and
                        // picture as parameters.
                        GraphRequest request = new GraphRequest(
                                AccessToken.getCurrentAccessToken(),
                                "v2.0/me/feed", postParams, HttpMethod.POST,
                                new GraphRequest.Callback() {
                                    public void onCompleted(
                                            GraphResponse response) {
                                        FacebookRequestError error = response
                                                .getError();
                                        // Any request error gives SHARE ERROR; otherwise SHARE OK,
                                        // without reading the reply body.
                                        if (error != null) {
                                            Log.e("FacebookFunc",
                                                    "feedGameDialog ERROR"
                                                            + error.toString());
                                            nativeResponseFromFB(
                                                    FACEBOOK_LOGIN_RETURN_TYPE_SHARE,
                                                    FACEBOOK_LOGIN_RETURN_STATUS_ERROR);
                                        } else {
                                            nativeResponseFromFB(
                                                    FACEBOOK_LOGIN_RETURN_TYPE_SHARE,
                                                    FACEBOOK_LOGIN_RETURN_STATUS_OK);
                                        }
                                    }
                                });

                        // A batch holding this single request, run asynchronously by the SDK.
                        GraphRequest.executeBatchAsync(request);
                    }
                } catch (Exception e) {
                    // An exception while building the request, such as an invalid code point in
                    // the arrays, is reported as SHARE ERROR.
                    nativeResponseFromFB(FACEBOOK_LOGIN_RETURN_TYPE_SHARE,
                            FACEBOOK_LOGIN_RETURN_STATUS_ERROR);
                    Log.e("FacebookFunc", "feedGameDialog ERROR"
                            + e.toString());
                }

            }
        });

    }

    private native static void nativeShareFeedFinish(int typeFeed);

    /**
     * Posts an action on an object to the user's timeline: typeAction forms the path, and
     * typeObject is the parameter that carries the object as JSON. The ("reach", "level") pair
     * returns at once without any callback.
     */
    public static void feedStoriesGameDialog(String typeAction,
            String typeObject, int[] title, int[] descript, String link,
            String picture) {

        try {
            // A null typeAction or typeObject throws here. The outer catch only logs it, so native
            // code gets no result.
            if (typeAction.equals("reach") && typeObject.equals("level")) {
                return;
            }
            String feedTitle = null;
            if (title != null) {
                Log.i("FacebookFunc", "feedStoriesGameDialog... feedTitle:"
                        + title.length);
                // title and descript are code-point arrays; a null array leaves that field null in
                // the JSON object.
                feedTitle = new String(title, 0, title.length);
            }

            String feedDes = null;
            if (descript != null) {
                feedDes = new String(descript, 0, descript.length);
            }

            Log.i("FacebookFunc", "feedStoriesGameDialog... feedTitle:"
                    + feedDes);

            // The object carries title, description, url and image. The whole object becomes one
            // string parameter below.
            JSONObject objectParam = new JSONObject();
            objectParam.put("title", feedTitle);
            objectParam.put("description", feedDes);
            objectParam.put("url", link);
            objectParam.put("image", picture);
            Log.i("FacebookFunc",
                    "feedStoriesGameDialog... objectParam:"
                            + objectParam.toString());

            // The parameters and path go into static fields for the UI-thread runnable, so a
            // second call before it runs replaces both.
            m_paramsFeedStory = new Bundle();
            m_paramsFeedStory.putString(typeObject, objectParam.toString());
            s_feedStoryFormat = "v2.0/me/skygardenmobile:" + typeAction;

            // The request is built on the UI thread, and only while a valid token exists.
            MainActivity.s_Activity.runOnUiThread(new Runnable() {
                

                public void run() {
                    try {
                        
                        if(isLoginFacebook())
                        {
                            GraphRequest postOGRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), s_feedStoryFormat, m_paramsFeedStory, HttpMethod.POST,
                                new GraphRequest.Callback() {
                                    public void onCompleted(GraphResponse response) {
    
                                        FacebookRequestError error = response.getError();
                                        if (error != null) {
                                            Log.e("FacebookFunc", "Sending OG Story Failed: " + error.getErrorMessage());
                                            nativeResponseFromFB(FACEBOOK_LOGIN_RETURN_TYPE_SHARE, FACEBOOK_LOGIN_RETURN_STATUS_ERROR);
                                        } else {
                                            try {
                                                // Success needs an "id" in the reply; without one
                                                // the catch reports SHARE ERROR even though the
                                                // request itself did not fail.
                                                String ogActionID = response.getJSONObject().getString("id");
                                                Log.i("FacebookFunc", "OG Action ID: " + ogActionID);
                                                nativeResponseFromFB(FACEBOOK_LOGIN_RETURN_TYPE_SHARE, FACEBOOK_LOGIN_RETURN_STATUS_OK);
                                            } catch (Exception e) {
                                                Log.e("FacebookFunc", "Can not get OG Action ID");
                                                nativeResponseFromFB(FACEBOOK_LOGIN_RETURN_TYPE_SHARE, FACEBOOK_LOGIN_RETURN_STATUS_ERROR);
                                            }
                                        }
                                    }
                                });
    
                            GraphRequest.executeBatchAsync(postOGRequest);
                        }
                    } catch (Exception ex) {
                        // A failure while building the request on the UI thread is reported with
                        // call type 0, not SHARE.
                        nativeResponseFromFB(0, FACEBOOK_LOGIN_RETURN_STATUS_ERROR);
                        Log.i("FacebookFunc", "feedStoriesGameDialog 1 ERROR" + ex.toString());
                    }
                }
            });
        } catch (Exception e) {
            // Errors before the runnable is posted are only logged, with no native callback.
            Log.i("FacebookFunc", "feedStoriesGameDialog ERROR 2"
                    + e.toString());
        }
    }
    /**
     * Posts an achievement for the stored user id: title and descript become JSON text with type
     * "game.achievements", sent as the "achievement" parameter. The result comes back as SHARE OK
     * or ERROR.
     */
    public static void feedAchivement(int[] title, int[] descript, String link, String picture) {

        String feedTitle = null;
        try{
            if (title != null) {
                Log.i("FacebookFunc", "feedAchivement... feedTitle:"
                        + title.length);
                feedTitle = new String(title, 0, title.length);
            }

            String feedDes = null;
            if (descript != null) {
                feedDes = new String(descript, 0, descript.length);
            }

            Log.i("FacebookFunc", "feedAchivement... feedTitle:"+feedDes);

            JSONObject objectParam = new JSONObject();
            objectParam.put("title", feedTitle);
            objectParam.put("description", feedDes);
            
            objectParam.put("type", "game.achievements");
            Log.i("FacebookFunc","feedAchivement... objectParam:"+objectParam.toString());
            
            // This bundle is shared with sendInvinteDialog, which replaces it with invite keys, so
            // the two must not overlap before this runnable has run.
            m_paramsFeedAchivement = new Bundle();
            m_paramsFeedAchivement.putString("achievement", objectParam.toString());
            
            // Built from m_userId; before getUserData succeeds it is the empty string, giving
            // "//achievements?".
            s_feedAchivementFormat = "/" + m_userId + "/achievements?";
            Log.i("FacebookFunc", "feedAchivement... s_feedAchivementFormat:"+s_feedAchivementFormat);
            
            // As in the story post, the runnable re-reads the static path and bundle and checks
            // login on the UI thread.
            MainActivity.s_Activity.runOnUiThread(new Runnable() {
    
                public void run() {
                    try
                    {
                        if(isLoginFacebook())
                        {
                            // POST with the achievement bundle; success again needs an "id" in the
                            // reply.
                            GraphRequest postOGRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), s_feedAchivementFormat, m_paramsFeedAchivement, HttpMethod.POST,
                                new GraphRequest.Callback() {
                                    public void onCompleted(GraphResponse response) {
                                        FacebookRequestError error = response.getError();
                                        if (error != null) {
                                            Log.e("FacebookFunc", "feedAchivement Failed: " + error.getErrorMessage());
                                            nativeResponseFromFB(FACEBOOK_LOGIN_RETURN_TYPE_SHARE, FACEBOOK_LOGIN_RETURN_STATUS_ERROR);
                                        } else {
                                            try{
                                                String ogActionID = response.getJSONObject().getString("id");
                                                Log.i("FacebookFunc", "feedAchivement ID: " + ogActionID);
                                                nativeResponseFromFB(FACEBOOK_LOGIN_RETURN_TYPE_SHARE, FACEBOOK_LOGIN_RETURN_STATUS_OK);
                                            }
                                            catch(Exception e){
                                                Log.e("FacebookFunc", "Can not get feedAchivement ID: ");
                                                nativeResponseFromFB(FACEBOOK_LOGIN_RETURN_TYPE_SHARE, FACEBOOK_LOGIN_RETURN_STATUS_ERROR);
                                            }
                                        }
                                    }
                                });
        
                            GraphRequest.executeBatchAsync(postOGRequest);
                        }
                    }
                    catch(Exception ex){
                        // Failures building the request report ERROR with call type 0.
                        nativeResponseFromFB(0, FACEBOOK_LOGIN_RETURN_STATUS_ERROR);
                        Log.i("FacebookFunc", "feedStoriesGameDialog 1 ERROR"+ex.toString());
                    }
                }
            });
        }
        catch(Exception e){
            // Unlike feedStoriesGameDialog, an early failure here also reports ERROR to native
            // code.
            nativeResponseFromFB(0, FACEBOOK_LOGIN_RETURN_STATUS_ERROR);
            Log.i("FacebookFunc", "feedStoriesGameDialog ERROR 2"+e.toString());
        }
    }
    
    private native static void nativeNotifyTotalFriends(int total);
    
    /**
     * Reads the user's total friend count on a background thread and passes it to
     * nativeNotifyTotalFriends. Failures are only logged, so native code may get no answer.
     */
    public static void GetTotalFriends()
    {
        Log.i("FacebookFunc", "GetTotalFriends 0");
        // Only null is excluded; the initial empty token still starts the thread.
        if(m_token!=null)
        {
            Log.i("FacebookFunc", "GetTotalFriends 1");
            // JsonReader.readJsonFromUrl blocks, so it runs on its own thread.
            Thread t = new Thread() {
                
                @Override
                public void run() {
                    try {
                        Log.i("FacebookFunc", "GetTotalFriends 2");
                        
                        StringBuilder sb = new StringBuilder();
                        sb.append("https://graph.facebook.com/v2.0/me/friends?");
                        sb.append("access_token=").append(m_token);
                        
                        // getString throws when "summary" is missing, which ends in the catch
                        // without notifying native code.
                        String summary_str = JsonReader.readJsonFromUrl(sb.toString()).getString("summary");
                        // An invalid summary produces no callback at all.
                        if (!JsonReader.IsJSONValid(summary_str)) 
                        {
                            
                        } 
                        else {
                            JSONObject summary_obj = new JSONObject(summary_str);
                            int total_count = summary_obj.getInt("total_count");
                            
                            Log.i("FacebookFunc", "Bao GetTotalFriends 4 total_count=" + total_count);
                            nativeNotifyTotalFriends(total_count);
                        }
                        
                        Log.i("FacebookFunc", "GetTotalFriends 5");
                    } 
                    catch (Exception er) {
                        Log.e("FacebookFunc Bao", "GetTotalFriends err");
                        er.printStackTrace();
                    }
                }
            };
            
            t.start();
        }
    }
    
    private native static void nativeNotifyListInviteSenderFB(String listInviteSender);
    
    /**
     * Collects who sent the user's pending app requests on a background thread. It maps each
     * sender id through GetFaceIdByAppId and sends the colon-joined list to
     * nativeNotifyListInviteSenderFB.
     */
    public static void GetAllRequestId() {
        Log.i("FacebookFunc", "GetAllRequestId 0");
        
        if(m_token!=null)
        {
            Log.i("FacebookFunc", "GetAllRequestId 1");
            Thread t = new Thread() {
                
                @Override
                public void run() {
                    // Stays empty when the reply has no "data", so native code then gets "".
                    StringBuilder res_from_sb = new StringBuilder("");
                    
                    try {
                        Log.i("FacebookFunc", "GetAllRequestId 2");
                        
                        StringBuilder sb = new StringBuilder();
                        sb.append("https://graph.facebook.com/v2.0/me/apprequests?");
                        sb.append("access_token=").append(m_token);
                        
                        JSONObject jsonObj = JsonReader.readJsonFromUrl(sb.toString());
                        // A reply without "data" skips straight to notifying with an empty string.
                        if(jsonObj!=null && jsonObj.has("data"))
                        { 
                            Log.i("FacebookFunc", "GetAllRequestId 3");
                            
                            String main_data = jsonObj.getString("data");
                            JSONArray jArray_res_data = new JSONArray(main_data);
                            
                            for (int i = 0; i < jArray_res_data.length(); i++) {
                                String from_json_str = jArray_res_data.getJSONObject(i).getJSONObject("from").getString("id");
                                // Makes one blocking lookup per request, in order, so the total
                                // time grows with the number of requests.
                                String ret_face_id = GetFaceIdByAppId(from_json_str);
                                res_from_sb.append(ret_face_id);
                                
                                Log.i("FacebookFunc", "GetAllRequestId 4 from_json_str=" + res_from_sb.toString());
                                // A separator only between entries. For senders A and B the result
                                // is "A':B'", where each primed value is what GetFaceIdByAppId
                                // returned.
                                if(i< jArray_res_data.length()-1 ) {
                                    res_from_sb.append(":");
                                }
                            }
                        }
                        
                        // Sent once with the whole list; an exception anywhere above skips this
                        // call.
                        nativeNotifyListInviteSenderFB(res_from_sb.toString());
                        
                        Log.i("FacebookFunc", "GetAllRequestId 5");
                    } 
                    catch (Exception er) {
                        // Errors are only logged and nothing is sent to native code.
                        Log.e("FacebookFunc Bao", "GetAllRequestId err");
                        er.printStackTrace();
                    }
                }
            };
            
            t.start();
        }
    }
    
    /**
     * Looks up an id on the Graph API and returns the "id" of the reply. It falls back to the
     * input when the reply lacks one or the request fails, so it never returns null for a non-null
     * input. It makes a blocking request, so callers need a background thread.
     */
    public static String GetFaceIdByAppId(String appId)
    {
        String ret_face_id = appId;
        try 
        {    
            Log.i("FacebookFunc", "GetFaceIdByAppId 2");
            StringBuilder sb = new StringBuilder();
            sb.append("https://graph.facebook.com/");
            // The id is appended without URL-encoding.
            sb.append("?id=").append(appId);
            sb.append("&access_token=").append(m_token);
            
            JSONObject jsonObj = JsonReader.readJsonFromUrl(sb.toString());
            // Without an "id" in the reply, the input appId is returned unchanged.
            if(jsonObj!=null && jsonObj.has("id")) {
                ret_face_id = jsonObj.getString("id");
                Log.i("FacebookFunc", "GetFaceIdByAppId 44 ret_face_id=" + ret_face_id);
            }
            
            Log.i("FacebookFunc", "GetFaceIdByAppId 5");
        } 
        catch (Exception er) {
            Log.e("FacebookFunc Bao", "GetFaceIdByAppId err");
            er.printStackTrace();
        }
        return ret_face_id;
    }
    
    /**
     * Opens the game request dialog for the given recipients and message on the UI thread, when
     * logged in. message holds code points, and the outcome arrives through showRequestDialog's
     * callback.
     */
    public static void sendInvinteDialog(String friendList,int []message, String url) {
        String inviteMess = null;
        if (message != null) {
            // A null message array leaves the dialog message null.
            inviteMess = new String(message, 0, message.length);
        }
        
        Log.i("FacebookFunc", "sendInvinteDialog friendList:"+friendList);
        Log.i("FacebookFunc", "sendInvinteDialog... inviteMess:"+message);
        Log.i("FacebookFunc", "sendInvinteDialog url:"+url);

        // Writes into the same bundle feedAchivement uses, replacing any achievement parameters
        // still waiting there.
        m_paramsFeedAchivement = new Bundle();
        m_paramsFeedAchivement.putString(BUNDLE_TYPE_INVITE_FRIENDLIST, friendList);
        m_paramsFeedAchivement.putString(BUNDLE_TYPE_INVITE_FRIEND_MESSAGE, inviteMess);
        m_paramsFeedAchivement.putString(BUNDLE_TYPE_INVITE_FRIEND_URL, url);
        // The runnable reads the bundle back when it runs, so a later call before then changes
        // what this one sends.
        MainActivity.s_Activity.runOnUiThread(new Runnable() {
            

            public void run() {
                try
                {
                    if(isLoginFacebook())
                    {
                        // Values are copied into a fresh bundle under the keys showRequestDialog
                        // reads; "title" and "suggestions" stay unset.
                        Bundle parameters = new Bundle();
                        parameters.putString("message", m_paramsFeedAchivement.getString(BUNDLE_TYPE_INVITE_FRIEND_MESSAGE));
                        parameters.putString("to", m_paramsFeedAchivement.getString(BUNDLE_TYPE_INVITE_FRIENDLIST));
                        parameters.putString("redirect_uri", m_paramsFeedAchivement.getString(BUNDLE_TYPE_INVITE_FRIEND_URL));
                        showRequestDialog(parameters);
                    }
                }
                catch(Exception ex){
                    nativeResponseFromFB(0, FACEBOOK_LOGIN_RETURN_STATUS_ERROR);
                    Log.i("FacebookFunc", "sendInvinteDialog onCompleted ERROR");
                }
            }
        });
    }
    
    private native static void nativeSendInviteFriend(boolean isOK);
    
    private static Bundle m_paramsSendInviteFriend = null;
    /**
     * Opens the request dialog directly on the calling thread with only the recipients set,
     * without the login check the three-argument overload makes.
     */
    public static void sendInvinteDialog(String friendList) {
        m_paramsSendInviteFriend = new Bundle();
        m_paramsSendInviteFriend.putString("to", friendList);
        showRequestDialog(m_paramsSendInviteFriend);
    }
    
    /**
     * Opens the dialog with a fixed title and message and with friendList as suggested recipients
     * instead of fixed ones.
     */
    public static void sendInvinteDialogWithFriends(String friendList) {
        
        Bundle params = new Bundle();
        params.putString("title", "Invite friend");
        params.putString("message", "Let play Khu Vuon Tren May together!");
        // Must be comma-separated: "1,2" becomes the suggestion list ["1", "2"] in
        // showRequestDialog.
        params.putString("suggestions", friendList);
        showRequestDialog(params);
    }
    
    /**
     * Shows Facebook's app-request dialog with the parameters (title, message, to, and
     * suggestions as comma-separated ids). The outcome comes back through MainActivity's
     * CallbackManager: true to nativeSendInviteFriend when the requests were sent, false when the
     * dialog was cancelled or failed.
     */
    private static void showRequestDialog(Bundle params) {
        // A new dialog and callback are created on each call and registered on the Activity's
        // CallbackManager, so MainActivity.s_Activity must be a MainActivity.
        GameRequestDialog requestDialog = new GameRequestDialog(MainActivity.s_Activity);
        // The dialog result comes back through MainActivity's activity result handling into this
        // callback.
        requestDialog.registerCallback(((MainActivity) MainActivity.s_Activity).mCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            public void onSuccess(GameRequestDialog.Result result) {
                Log.i("FacebookFunc", "showRequestDialog request:" + result.getRequestId() + " to:" + result.getRequestRecipients());
                nativeSendInviteFriend(true);
            }

            public void onCancel() {
                nativeSendInviteFriend(false);
            }

            public void onError(FacebookException error) {
                Log.e("FacebookFunc", "showRequestDialog ERROR:" + error.toString());
                nativeSendInviteFriend(false);
            }
        });
        GameRequestContent.Builder content = new GameRequestContent.Builder()
                .setTitle(params.getString("title"))
                .setMessage(params.getString("message"))
                .setTo(params.getString("to"));
        // Suggestions are set only when present; split(",") keeps the ids exactly as given, spaces
        // included.
        if (params.getString("suggestions") != null)
            content.setSuggestions(new ArrayList<String>(Arrays.asList(params.getString("suggestions").split(","))));
        requestDialog.show(content.build());
    }
      
    /**
     * When logged in, posts a Graph API notification request from the UI thread. Its result is
     * only logged, and native code hears only of failures that happen while building the request.
     */
    public static void SendNotification(){
        if(isLoginFacebook())
        {
            // Logged out, nothing happens and nothing is reported.
            MainActivity.s_Activity.runOnUiThread(new Runnable() {
                
                public void run() {
                    try{
                        GraphRequest.Callback callback = new GraphRequest.Callback() {
                            public void onCompleted(GraphResponse response) {
                                FacebookRequestError error = response
                                        .getError();
                                if (error != null) {
                                    Log.e("FacebookFunc",
                                            "SendNotification ERROR 1"
                                                    + error.toString());
                                } else
                                {
                                    Log.e("FacebookFunc",
                                            "SendNotification SUCCESS");
                                }
                            }
                        };
                        
                        Log.e("FacebookFunc",
                                "SendNotification 1");
                        
                        Bundle postParams = new Bundle();
                        postParams.putString("template", "@[100000000000001] started a game with you, play now!");
                        postParams.putString("href", "http://game.example");
                        postParams.putString("access_token", "YOUR_APP_ID|YOUR_APP_SECRET");
                        
                        Log.e("FacebookFunc",
                                "SendNotification 2");
                        
                        GraphRequest request = new GraphRequest(AccessToken
                                .getCurrentAccessToken(),
                                "v2.0/100000000000002/notifications", postParams,
                                HttpMethod.POST, callback);
                        
                        Log.e("FacebookFunc",
                                "SendNotification 3");
                        
                        // Runs the request through the SDK's AsyncTask wrapper instead of
                        // executeBatchAsync as the other posts do.
                        GraphRequestAsyncTask task = new GraphRequestAsyncTask(
                                request);
                        task.execute();
                        
                        Log.e("FacebookFunc",
                                "SendNotification 4");
                        
                    }catch(Exception e){
                        // Only exceptions raised before the task runs reach here, reported as
                        // SHARE ERROR.
                        nativeResponseFromFB(FACEBOOK_LOGIN_RETURN_TYPE_SHARE, FACEBOOK_LOGIN_RETURN_STATUS_ERROR);
                        Log.e("FacebookFunc",
                                "SendNotification ERROR"
                                        + e.toString());
                    }
                }
            });
        }

    }
      
    /**
     * Reports the current login state (a valid, unexpired token) to native code; no request is
     * made.
     */
    public static void CheckSessionStatus()
    {
        Log.i("FacebookFunc", "CheckSessionStatus 1");
        Log.i("FacebookFunc", "session 2");
        nativeResultStatusSession(isLoginFacebook());
    }
      
    private native static void nativeReponseInviteFB(int flag, String message);
      
    private native static void nativeFBReceiveFriend(String id, int[] name, int userName, String avatarUrl, int status);
    
    private native static void nativeFBFinishGetFriends(boolean hasPrevious, boolean hasNext);
      
    private static Bundle m_paramsOpenSessionByToken = null;
    /**
     * Installs a token supplied by native code as the SDK's current token, so later
     * isLoginFacebook checks and requests use it. expireTime and refreshTime are decimal text.
     */
    public static void UpdateSessionWithToken(String token, String expireTime, String refreshTime)
    {
        try
        {
            // The bundle keeps all three values; only the token and the expiry are used to build
            // the AccessToken.
            m_paramsOpenSessionByToken = new Bundle();
            m_paramsOpenSessionByToken.putString("token", token);
            // parseLong throws on null or non-numeric text. The exception is only logged, and no
            // session is opened. Otherwise the token becomes the current one, expiring at
            // expireTime (epoch milliseconds).
            m_paramsOpenSessionByToken.putLong("expireTime", Long.parseLong(expireTime));
            m_paramsOpenSessionByToken.putLong("refreshTime", Long.parseLong(refreshTime));
            AccessToken.setCurrentAccessToken(new AccessToken(token, m_paramsOpenSessionByToken.getLong("expireTime")));
        }catch(Exception e)
        {
            Log.e("FacebookFunc", "OpenSessionWithToken error:"+e.toString());
        }
    }
    
    public static String s_feedStoryFormat = "";
    public static String s_feedAchivementFormat = "";
      
    /**
     * Public entry to the private native result callback, so code outside this class can send
     * call-type and status pairs to native code.
     */
    public static void NativeResponseFromFB(int response_type, int result)
    {
        nativeResponseFromFB(response_type, result);
    }
    
    /**
     * Public entry to the private native invite callback.
     */
    public static void NativeReponseInviteFacebook(int flag, String id)
    {
        nativeReponseInviteFacebook(flag, id);
    }
      
    /**
     * Paging state for RequestGetInviteListFriend: the last requested page index and the cursors
     * from the last reply. Page 0 clears the cursors, and each reply updates the next and previous
     * ones when present.
     */
    public static int s_CurrIndexPageInviteFriend = 0;
    public static String s_TokenNextPageInviteFriend = null;
    public static String s_TokenPreviousPageInviteFriend = null;
    public static String s_TokenCurrPageInviteFriend = null;
    
}
