/*
 * Bridges a native game engine to Android. As a GLSurfaceView.Renderer it drives nativeInit,
 * nativeResize and nativeRender on the GL thread, and its static methods give the engine sockets,
 * HTTP clients, Zalo and Facebook sharing, store payments, dialogs, mail, phone calls and
 * notifications. Many calls that touch views or SDKs pack their arguments into a static Bundle or
 * static fields, then post a Runnable to MainActivity's UI thread, which reads them back when it
 * runs. Screenshots are requested by setting static flags and a rectangle; the next onDrawFrame
 * reads the pixels right after rendering and passes the bitmap to the game, a social post or both.
 * Text from the engine arrives as int arrays of code points and is turned into Strings before use,
 * and ShowDialog keeps the raw arrays so the disconnect dialog can be shown again.
 */
package vn.bravenor.khuvuontrenmay;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.widget.Toast;

import com.ralravel.zalo.zalosdk.oauth.ZaloOAuth;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import vn.bravenor.khuvuontrenmay.InAppBilling.PaymentAndroidSGMB;
import vn.bravenor.khuvuontrenmay.Zalo.AppInfo;
import vn.bravenor.khuvuontrenmay.pixma.network.FbConnection;
import vn.bravenor.khuvuontrenmay.pixma.network.FbHttpClient;

class MainRenderer implements GLSurfaceView.Renderer {
	
	/**
	 * Native method, called from onSurfaceCreated right after nativeInit on every surface
	 * creation.
	 */
	public native void setInstance();
	/**
	 * Carry payment arguments from the calling thread into the UI-thread Runnable. m_paramsPayment
	 * is written by both RequestPaymentPack and GetListPaymentDetail, each with its own keys.
	 */
	static private Bundle m_paramsPayment = null;
	static private Bundle m_paramsVerify = null;
 
	
    private Thread _thread;


    // Dialog data passed from the server, reused when the connection check dialog is shown again
	public static int[] _title; 
	public static int[] _content; 
	public static int[] _hiddenContent; 
	public static int[] _labelBtn1; 
	public static int[] _labelBtn2; 
	public static int[] _labelBtn3;
	/**
	 * Set by the first onSurfaceCreated so Util.Init and FacebookFunc.Init run once per process,
	 * even when the GL surface is recreated. Nothing in this class resets it.
	 */
	public static boolean s_isInited = false;
    /**
     * True only while onDrawFrame runs, from before nativeRender until after any screenshot
     * delivery.
     */
    static boolean s_isRendering = false;
	/**
	 * Bundle keys for the Zalo payment, feed, invite and friend requests. Each key is put and read
	 * back within the same method and its Runnable, so its text only has to match between that put
	 * and get.
	 */
	private static final String BUNDLE_STRING_TYPE_APPTIME="appTime";
	private static final String BUNDLE_STRING_TYPE_MAC="mac";
	private static final String BUNDLE_STRING_TYPE_MESSAGE="message";
	private static final String BUNDLE_STRING_TYPE_TITLE = "title";
	private static final String BUNDLE_STRING_TYPE_CAPTION = "caption";
	private static final String BUNDLE_STRING_TYPE_LINK = "link";
	private static final String BUNDLE_STRING_TYPE_PICTURE = "picture";
	private static final String BUNDLE_STRING_TYPE_FRIENDLIST = "friend_list";
	private static final String BUNDLE_STRING_TYPE_INVITE_MESSAGE = "invite_message";
	private static final String BUNDLE_STRING_TYPE_INVITE_URL = "invite_url";
	private static final String BUNDLE_STRING_TYPE_DESCRIPTION = "description";
	private static final String BUNDLE_STRING_TYPE_EMBEDDATA = "embedData";
	private static final String BUNDLE_STRING_TYPE_AMOUNT = "amount";
	private static final String BUNDLE_INT_TYPE_FRIEND_IDX="friend_idx";
	private static final String BUNDLE_INT_TYPE_FRIEND_NUMBER="friend_number";
	private static final String BUNDLE_STRING_TYPE_PAYMENT_USER_ID = "user_id";
	private static final String BUNDLE_STRING_TYPE_TRANSACID="transacId";
	private static final String BUNDLE_STRING_TYPE_PAYMENT_TYPE="paymentType";
	private static final String BUNDLE_STRING_TYPE_PAYMENT_SERECT_KEY = "paymentSerectKey";
    
	
	
	/**
	 * Last known surface size. These hold the constructor's values until onSurfaceChanged replaces
	 * them, and onDrawFrame uses them for a full-surface capture.
	 */
	private int width = 0;
	private int height = 0;

	/**
	 * Converted text of the last dialog. ShowDialog's Runnable and YesBtnDialogCallback read these
	 * fields.
	 */
	public static String s_titleConvert = null;
	public static String s_contentConvert = null;
	public static String s_hiddenContentConvert = null;
	public static String s_labelBtn1Convert = null;
	public static String s_labelBtn2Convert = null;
	public static String s_labelBtn3Convert = null;
	/**
	 * Replaced with a new FbConnection by each constructor call. The network methods below go
	 * through FbConnection's static clients instead.
	 */
	private static FbConnection fbConnection;
	/**
	 * Each call replaces its bundle, and the posted Runnable reads the arguments back on the UI
	 * thread.
	 */
	private static Bundle m_paramsFriendListZalo=null;
	private static Bundle m_paramsFeedZalo=null;
	private static Bundle m_paramsGetFriendZalo=null;
	private static Bundle m_paramsPaymentZalo=null;

	
	/**
	 * Set to true by each InitIAP command in commandExec.
	 */
	private static boolean _is_init_paymentSGMB = false;
	private static boolean _is_init_appsflyer = false;
	/**
	 * Pending screenshot rectangle in GL window coordinates, where the origin is at the
	 * bottom-left as glReadPixels uses. A width or height of -1 means the full surface.
	 */
	private static float _x_screen_shot = 0f;
    private static float _y_screen_shot = 0f;
	private static int _width_screen_shot = -1;
    private static int _height_screen_shot = -1;
    /**
     * onDrawFrame reads and clears these flags. isTakeScreenShot triggers a capture, and the two
     * others choose where the bitmap goes; both may be set, so one capture can serve the game and
     * a post.
     */
    private static boolean isTakeScreenShot = false;
    private static boolean isSendScreenShotToGame = false;
    private static boolean isPostScreenShotToSNS = false;
	
    /**
     * Stores the initial size, which nativeInit receives if onSurfaceCreated runs before
     * onSurfaceChanged.
     */
    public MainRenderer(int w, int h) {
        width = w;
        height = h;
    	fbConnection = new FbConnection();
    	Thread.dumpStack();
    }
    
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Util and FacebookFunc are set up once per process. The native, permission and Zalo steps
        // below repeat on every surface creation.
        if(s_isInited==false){
            Util.Init();
            FacebookFunc.Init();
            
            s_isInited=true;
        }
        
        String message = "Screen width = "+width+" screen height = "+height;
        Log.i("Render",message);
        
        // nativeInit receives the last known size: the constructor's until onSurfaceChanged has
        // run. The real size reaches native code through nativeResize in onSurfaceChanged.
        nativeInit(width, height);
		setInstance();
		
		
		// Asks MainActivity to request permissions. The cast assumes s_Activity is a MainActivity
		// and throws ClassCastException otherwise.
		MainActivity sMain = (MainActivity)MainActivity.s_Activity;
		sMain.callSetRequestPermission();
		// Zalo
		ZaloOAuth.Instance.getVersion();
		Log.r("MainActivity", "ZaloOAuth.Instance.getVersion() = "+ZaloOAuth.Instance.getVersion());
		// AppInfo is initialised before LoadInfoZalo, which writes AppInfo.authCode and may fetch
		// the profile.
		AppInfo.Init();
		LoadInfoZalo();
		Log.i("MainRenderer", "onSurfaceCreated() 3");
    }
 
    /**
     * The width and height fields take the new size, so a full-screen screenshot covers the
     * current surface, and native code learns it through nativeResize.
     */
    public void onSurfaceChanged(GL10 gl, int w, int h) { 
        width = w;
        height = h;
        String message = "Screen width = "+width+" screen height = "+height;
        Log.i("Render onSurfaceChanged",message);
        nativeResize(w, h);
    }
 
    public void onDrawFrame(GL10 gl) {
        s_isRendering=true;
        // Rendering comes first so the capture below reads the frame just drawn. GLSurfaceView
        // swaps buffers only after onDrawFrame returns.
        nativeRender();
        if( isTakeScreenShot){
            String message = "onDrawFrame() _x_screen_shot="+_x_screen_shot+" _y_screen_shot="+_y_screen_shot+" _width_screen_shot="+_width_screen_shot+" _height_screen_shot="+_height_screen_shot;
            Log.i("MainRenderer", message);
            
            // no size given (passed as -1): capture the whole screen
            if(_width_screen_shot<0)_width_screen_shot = width;
            if(_height_screen_shot<0)_height_screen_shot = height;
            
			message = "onDrawFrame() _x_screen_shot="+_x_screen_shot+" _y_screen_shot="+_y_screen_shot+" _width_screen_shot="+_width_screen_shot+" _height_screen_shot="+_height_screen_shot;
            Log.i("MainRenderer", message);
            
            //Receive ScreenShot and convert to bitmap
            
            Bitmap mBitmap = MainRenderer.ReceiveScreenShot(gl,_x_screen_shot,_y_screen_shot,_width_screen_shot,_height_screen_shot);
            
            // reset the parameters for the next screenshot
            isTakeScreenShot = false;
            // The request is cleared before the bitmap is delivered, and the rectangle falls back
            // to the full surface. For example, a 1280x720 surface leaves width 1280 and height
            // 720 for the next capture unless TakeScreenShot sets new values.
            _x_screen_shot = 0f;
            _y_screen_shot = 0f;
            _width_screen_shot = width;
            _height_screen_shot = height;
            // Delivery happens on the GL thread, game first and post second. Each flag is cleared
            // after its handler returns.
            if( isSendScreenShotToGame){
                SendScreenShotToGame(mBitmap);
                isSendScreenShotToGame = false;
            }
       
            if( isPostScreenShotToSNS){
                PostScreenShotToSNS(mBitmap);
                isPostScreenShotToSNS = false;
            }
        }
        s_isRendering=false;
    }
    

	
	

	/**
	 * These static entry points each delegate to one of FbConnection's static clients and return
	 * its result unchanged.
	 */
	public static boolean Connect(String host, int port){	 
    	Log.i("MainRenderer", "Alex Connect() host="+host+" post="+port);
		return FbConnection.FBSOCKETCLIENT.Connect(host, port);
	}; 
	//======================================================
    public static boolean IsConnected(){
    	Log.i("MainRenderer", "Alex IsConnected() ");
		return FbConnection.FBSOCKETCLIENT.IsConnected();
	}; 
    
    public static boolean SendRequest(byte[] content, boolean is_zip){   	
    	Log.i("MainRenderer", "Alex SendRequest() ");
		// When is_zip is true the payload is gzipped here with FbHttpClient.GZIP before sending;
		// otherwise the bytes go out as given.
		return FbConnection.FBSOCKETCLIENT.SendRequest(is_zip ? FbHttpClient.GZIP(content) : content, true);
	}
    
	//======================================================
    public static void SendHttpGetRequest(String url){
    	Log.i("MainRenderer", "Alex SendHttpGetRequest() "+url);
    	// Uses FBHTTPCLIENT. The methods below send the same kind of GET through FBHTTPCLIENT's
    	// normal request, FBCACHEDHTTPCLIENT and FBDOWNLOADHTTPCLIENT.
    	FbConnection.FBHTTPCLIENT.SendGetRequest(url);
    }
    //Send normal Http put before Facebook Get request
    public static void SendNormalHttpGetRequest(String url){
    	Log.i("MainRenderer", "Alex SendNormalHttpGetRequest() "+url);
    	FbConnection.FBHTTPCLIENT.SendNormalGetRequest(url);
    }
    
    public static void SendCachedHttpGetRequest(String url){
    	Log.i("MainRenderer", "Alex SendHttpGetRequest() "+url);
    	FbConnection.FBCACHEDHTTPCLIENT.SendGetRequest(url);
    }
    
    //SEND DOWNLOADING
    public static void SendDownloadHttpGetRequest(String url){
    	Log.i("MainRenderer", "SendCachedHttpGetRequest() "+url);
    	FbConnection.FBDOWNLOADHTTPCLIENT.SendGetRequest(url);
    }
    
  //======================================================
    public static void CheckLikeFacebook(){
    	Log.i("MainRenderer", "Sam CheckLikeFacebook() MAIN RENDERER");
    	// FacebookFunc.checkIfLikes runs on the UI thread, not on the caller's thread.
    	MainActivity.s_Activity.runOnUiThread(new Runnable() {
            public void run() {
                FacebookFunc.checkIfLikes();
            }
        });  
    }
 //======================================================
    public static void SendHttpPostRequest(String url, byte[] content, boolean is_zip){
    	// Unlike SendRequest, this method does not zip the content itself; is_zip is passed to the
    	// client.
    	FbConnection.FBHTTPCLIENT.SendPostRequest(url, content, is_zip);
    }    

	//======================================================
	@SuppressWarnings("static-access")
	public void handleInsertText(String pText){
		Log.i("MainRenderer", "handleInsertText() "+pText);
		// Forwards the text to the engine's native text input on the calling thread.
		nativeInsertText(pText);
	}//======================================================
  	public void handleCloseKeyboard(){
  		Log.i("MainRenderer", "handleCloseKeyboard()");
  		nativeCloseKeyboard();
  	}//======================================================
  	public void handleDeleteBackward(){
  		nativeDeleteBackward();
  	}//======================================================
  	public  String getContentText(){
  		String text = null;
  		Log.i("MainRenderer", "getContentText()");
  		// The engine's current text is read, and a null becomes the empty string so the return
  		// value is never null. The text is then inserted back through handleInsertText before it
  		// is returned.
  		text = nativeGetContentText();
  	    if (text == null)
  	    	text = "";
  	  	Log.i("MainRenderer", "getContentText()"+text);
		this.handleInsertText(text);
		
  		return text;
  	} 
  	
  	
  	//======================================================
  	
  	public static void QuitGame(){
 	    
		Log.i("MainRenderer", "MainActivity.s_Activity.QuitGame()");
		// Finishes the activity from whatever thread calls this; the cast assumes s_Activity is a
		// MainActivity.
		MainActivity activity = (MainActivity) MainActivity.s_Activity;
		activity.finish();

  	}  
  	
  	//======================================================
    
  	public static void SendSMSService(String messageNumber, String message){
		MainActivity.OpenSMSInterface(messageNumber, message);
  	}  
  	
	//======================================================
  	public static void SetUserId(String userId){
		MainActivity.SetUserId(userId);
  	}  
  	  	
    //======================================================
  		 
  	public static void SendMailToReportBug(String userId, String time){
		// Builds a report with a fixed subject whose body puts the user id and the time on
		// separate lines, e.g. user 42 at 10:05 gives "User id: 42" and then "Time: 10:05".
		MainActivity.SendEMailSupport("", "Report bug", "User id: " + userId + "\nTime: " + time);
  	} 


	//======================================================
		
  	public static void SendMailSupport(String toMail, int[] subject, int[] content){
		String s_subject = null;
		String s_content = null;
		
		// The arrays hold Unicode code points, and each becomes a String through new String(int[],
		// offset, count). A null array leaves its value null when passed to
		// MainActivity.SendEMailSupport.
		if (subject != null){
  			s_subject = new String(subject,0,subject.length);
		}
		
		if (content != null){
  			s_content = new String(content,0,content.length);
		}
		MainActivity.SendEMailSupport(toMail, s_subject, s_content);
  	} 
  	
    //======================================================
  	public static void CallPhoneSupport(String phoneNum){
  		Log.i("MainRenderer", "Sam CallPhoneSupport() "+phoneNum);
  		MainActivity.CallPhoneSupport(phoneNum);
  	} 
  	
    //======================================================
  	public static void GoToSupportPage(String link){
  		Log.i("MainRenderer", "Sam GoToSupportPage() "+link);
  		try
		{
  			// Opens the link with whatever app handles ACTION_VIEW for it.
  			MainActivity.s_Context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		}
  		catch(Exception er){
  			// on error, open a "fb:" link as a Facebook web page
			String[] path = link.split("/");
  			if(path[0].equals("fb:")){
  				MainActivity.s_Context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/"+path[3])));
  			}
  			
  			Log.e("MainRenderer", "GoToSupportPage "+er.toString());
  		}
  	}
    //======================================================
    public static void GoToRatingPage(){
			MainActivity mainActivity = (MainActivity) MainActivity.s_Activity;
			mainActivity.goToRatingPage();
	}
    //======================================================
    
    public static void SendAppflyerCmd(String str_cmd){
			MainActivity mainActivity = (MainActivity) MainActivity.s_Activity;
			mainActivity.SendAppflyerCmd(str_cmd);
	}
//======================================================
    public static void commandExec(String command){
		
    	// A command is a list of fields separated by semicolons, with the command name first.
    	// String.split drops trailing empty fields, so "InitIAP;" and "InitIAP" both yield one
    	// field.
    	String[] tmps = command.split(";");
    	
		if(tmps[0].equals("rating")){
    		GoToRatingPage();
    	}
    	else if(tmps[0].equals("AppflyerCmd")){
    		// The whole command, including its name, is forwarded.
    		SendAppflyerCmd(command);
    	}
    	//NEW IAP SGMB
		else if(tmps[0].equals("InitIAP"))
		{
			// "InitIAP;abc" passes abc to initPaymentSGMB. Any other field count, such as
			// "InitIAP;a;b", passes an empty string. Both branches set the init flag.
			if( tmps.length == 2){
				
				Log.i("MainRenderer", "parts[1] "+tmps[1]);
				
	            MainActivity activity = (MainActivity)MainActivity.s_Activity;
	            activity.initPaymentSGMB(tmps[1]);
	            
	            _is_init_paymentSGMB = true;
			}else{
				
				MainActivity activity = (MainActivity)MainActivity.s_Activity;
				activity.initPaymentSGMB("");
				
				_is_init_paymentSGMB = true;
			}
		}
		else if(tmps[0].equals("InitCSSupport")){
			// Requires exactly three fields, e.g. "InitCSSupport;x;42" calls initCSSupport("x",
			// 42L). Other field counts are ignored, and a non-decimal third field throws
			// NumberFormatException.
			if( tmps.length == 3){
				MainActivity activity = (MainActivity)MainActivity.s_Activity;
	            activity.initCSSupport(tmps[1],Long.parseLong(tmps[2],10));
			}
		}
  	}
  	//ZALO
	public void LoadInfoZalo(){
		Log.i("MAIN ACTIVITY", "LoadInfoZalo START:");
        String OAuthCode = null;
        // ZaloOAuth.Instance may be null; in that case no code is read and nothing is stored.
        if (ZaloOAuth.Instance != null) {
        	OAuthCode = ZaloOAuth.Instance.getOAuthCode();
        } else {
            Log.i("MAIN ACTIVITY", "LoadInfoZalo ZaloOAuth null");
        }

        // Only a non-null, non-empty OAuth code is saved to AppInfo.authCode, and only that case
        // triggers a profile fetch.
        if (OAuthCode != null && !OAuthCode.equals("")) {
        	Log.i("MAIN ACTIVITY", "LoadInfoZalo OAuthCode not null");
        	AppInfo.authCode=OAuthCode;
        	AppInfo.getProfile();
		}
    }
  	
	
	/**
	 * Starts Zalo authorisation on the UI thread through MainActivity.OAuthorizeZalo.
	 */
	public static void ConnectZalo() {
		Log.i("MainRenderer", "ConnectZalo() 3");
		MainActivity.s_Activity.runOnUiThread(new Runnable() {
			public void run() {
				Log.i("MainRenderer", "MainActivity.s_Activity.runOnUiThread()");
				MainActivity activity = (MainActivity) MainActivity.s_Activity;
				activity.OAuthorizeZalo();
			}
		});
		
	}
	
	/**
	 * Posts MainActivity.CallPayment to the UI thread.
	 */
	public static void CallPaymentZalo(){
		MainActivity.s_Activity.runOnUiThread(new Runnable() {
			public void run() {
				MainActivity activity = (MainActivity) MainActivity.s_Activity;
				activity.CallPayment();
			}
		});
	}
	/**
	 * Runs on the caller's thread and fetches the profile only when AppInfo reports a Zalo login.
	 */
	public static void ReceiveConnectZaloInfo(){
		if (AppInfo.isLoginZalo()) {
			AppInfo.getProfile();
		}
	}
	
	public static void RequestLogoutZalo(){
		MainActivity.s_Activity.runOnUiThread(new Runnable() {
			public void run() {
				MainActivity activity = (MainActivity) MainActivity.s_Activity;
				activity.LogoutZalo();
			}
		});
	}
    

	/**
	 * idx is the start position and numberFriend the count that AppInfo.loadFriend receives. The 0
	 * and 200 defaults in the Runnable apply only to a missing key, and a bundle built here always
	 * has both keys.
	 */
	public static void RequestFriendZalo(int idx,int numberFriend){
		m_paramsGetFriendZalo = new Bundle();		
		Log.i("MainRenderer", "RequestFriendZalo BUNDLE_INT_TYPE_FRIEND_IDX:"+ BUNDLE_INT_TYPE_FRIEND_IDX);
		Log.i("MainRenderer", "RequestFriendZalo BUNDLE_INT_TYPE_FRIEND_NUMBER:"+ BUNDLE_INT_TYPE_FRIEND_NUMBER);
		m_paramsGetFriendZalo.putInt(BUNDLE_INT_TYPE_FRIEND_IDX, idx);
		m_paramsGetFriendZalo.putInt(BUNDLE_INT_TYPE_FRIEND_NUMBER, numberFriend);
		
		MainActivity.s_Activity.runOnUiThread(new Runnable() {
			public void run() {
				Log.i("MainRenderer", "RequestFriendZalo MainActivity.s_Activity.runOnUiThread()");
                Log.i("MainRenderer", "RequestFriendZalo BUNDLE_INT_TYPE_FRIEND_IDX 1:" +BUNDLE_INT_TYPE_FRIEND_IDX);
				Log.i("MainRenderer", "RequestFriendZalo BUNDLE_INT_TYPE_FRIEND_NUMBER 1:" + BUNDLE_INT_TYPE_FRIEND_NUMBER);
				AppInfo.loadFriend(m_paramsGetFriendZalo.getInt(BUNDLE_INT_TYPE_FRIEND_IDX,0), m_paramsGetFriendZalo.getInt(BUNDLE_INT_TYPE_FRIEND_NUMBER,200));
			}
		});
		
	}
	
	/**
	 * Reloads from position 0, using the count held in AppInfo.m_numberGetFriend.
	 */
	public static void ReloadFriendZalo(){
		MainActivity.s_Activity.runOnUiThread(new Runnable() {
			public void run() {
				AppInfo.loadFriend(0, AppInfo.m_numberGetFriend);
			}
		});
	}
	 
	
	/**
	 * All three arrays must be non-null, since their lengths are read. Caption and message are
	 * stored in the bundle, but only title, link and picture reach AppInfo.FeedPhotoWithUrl.
	 */
	public static void PostFeedZalo(int[] title,int[] caption, int[] message,String link,String picture){
		String newTitle = new String(title,0,title.length);
		String newCaption = new String(caption,0,caption.length);
		String newMess = new String(message,0,message.length);
		m_paramsFeedZalo = new Bundle();
		m_paramsFeedZalo.putString(BUNDLE_STRING_TYPE_TITLE, newTitle);
		m_paramsFeedZalo.putString(BUNDLE_STRING_TYPE_CAPTION, newCaption);
		m_paramsFeedZalo.putString(BUNDLE_STRING_TYPE_MESSAGE, newMess);
		m_paramsFeedZalo.putString(BUNDLE_STRING_TYPE_LINK, link);
		m_paramsFeedZalo.putString(BUNDLE_STRING_TYPE_PICTURE, picture);
		
		MainActivity.s_Activity.runOnUiThread(new Runnable() {
			public void run() {
				AppInfo.FeedPhotoWithUrl(m_paramsFeedZalo.getString(BUNDLE_STRING_TYPE_TITLE),m_paramsFeedZalo.getString(BUNDLE_STRING_TYPE_LINK),  m_paramsFeedZalo.getString(BUNDLE_STRING_TYPE_PICTURE));
			}
		});
	}
	
	
	/**
	 * Only the picture value is passed on, to AppInfo.shareFeed on the UI thread.
	 */
	public static void NewShareFeedZalo(String picture){
		
		m_paramsFeedZalo = new Bundle();
		m_paramsFeedZalo.putString(BUNDLE_STRING_TYPE_PICTURE, picture);
		MainActivity.s_Activity.runOnUiThread(new Runnable() {
			public void run() {
				AppInfo.shareFeed(m_paramsFeedZalo.getString(BUNDLE_STRING_TYPE_PICTURE));
			}
		});
		
	}
	
	// sns_type: 1 = Facebook, 2 = Zalo
	public static void NewUploadPhotoSNS(byte[] data, int w, int h, final int sns_type){
		Log.i("Zalo","> NewUploadPhotoSNS w="+w+", h="+h+", sns_type="+sns_type);
		// Any other sns_type value does nothing.
		if(sns_type==1||sns_type==2){
			MainActivity.s_Activity.runOnUiThread(new Runnable() {
	        	public void run() {
					boolean isAuth = false;
					// Login is checked on the UI thread when the Runnable runs. Without a login, a
					// toast is shown and nothing is uploaded.
					if(sns_type==1 && FacebookFunc.isLoginFacebook()) isAuth = true;
					if(sns_type==2 && AppInfo.isLoginZalo()) isAuth = true;
					if(isAuth){
						try{
							// data must hold w*h*4 bytes of ARGB_8888 pixels, e.g. w=2 and h=3
							// need 24 bytes. A shorter buffer makes copyPixelsFromBuffer throw,
							// and the catch below only prints that exception.
							Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
							ByteBuffer buffer = ByteBuffer.wrap(data);
							bmp.copyPixelsFromBuffer(buffer);
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							// The bitmap is compressed to JPEG at quality 100 before either
							// network receives the bytes.
							bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
							byte[] byteArray = stream.toByteArray();
							stream.flush();
							stream.close();
							
							if(sns_type==1){
								FacebookFunc.PostPhoto(byteArray);
								Log.i("Facebook","NewUploadPhotoSNS Facebook");
							}
							else if(sns_type==2){
								// The Zalo upload reads its inputs from AppInfo's static fields,
								// so those fields are set before AppInfo._uploadPhoto runs.
								AppInfo.photoData = byteArray;
								AppInfo.scene = 2;
								AppInfo.hrefLink = "https://garden-game.example";
								AppInfo.message = "Khu V\u01b0\u1eddn Tr\u00ean M\u00e2y Mobile";
								AppInfo._uploadPhoto();
								Log.i("Zalo","NewUploadPhotoSNS Zalo");
							}
						}
						catch(Exception er){
							er.printStackTrace();
						}
					}
					else{
						Toast toast = Toast.makeText(MainActivity.s_Activity, "Phi\u00ean \u0111\u0103ng nh\u1eadp "+(sns_type==1?"Facebook":"Zalo")+" \u0111\u00e3 h\u1ebft h\u1ea1n", 4 );
						toast.show();
					}
				}
	        });
		}
	}
	
	public static void InviteFriendZalo(String friendIdList,int[] message, String url){
		    m_paramsFriendListZalo = new Bundle();
			m_paramsFriendListZalo.putString(BUNDLE_STRING_TYPE_FRIENDLIST, friendIdList);
			// message must be non-null. friendIdList and url are passed through unchanged.
			String newMessage = new String(message,0,message.length);
			m_paramsFriendListZalo.putString(BUNDLE_STRING_TYPE_INVITE_MESSAGE,newMessage);
			m_paramsFriendListZalo.putString(BUNDLE_STRING_TYPE_INVITE_URL, url);
			MainActivity.s_Activity.runOnUiThread(new Runnable() {
				public void run() {
					AppInfo.sendInviteMessage(m_paramsFriendListZalo.getString(BUNDLE_STRING_TYPE_FRIENDLIST),m_paramsFriendListZalo.getString(BUNDLE_STRING_TYPE_INVITE_MESSAGE), m_paramsFriendListZalo.getString(BUNDLE_STRING_TYPE_INVITE_URL));
				}
			});
	}
	
	public static void LaunchPaymentZalo(String transacId,String description,String embedData,String mac,String appTime,long amount,int payment_type,String serect_key,int user_id)
	{
		m_paramsPaymentZalo = new Bundle();
		
		Log.i("MainRenderer", "LaunchPaymentZalo");
		Log.i("MainRenderer", "LaunchPaymentZalo "+ BUNDLE_STRING_TYPE_TRANSACID+" 1:" +transacId);
		Log.i("MainRenderer", "LaunchPaymentZalo "+ BUNDLE_STRING_TYPE_DESCRIPTION+" 1:" +description);
		Log.i("MainRenderer", "LaunchPaymentZalo "+ BUNDLE_STRING_TYPE_EMBEDDATA+" 1:" +embedData);
		Log.i("MainRenderer", "LaunchPaymentZalo "+ BUNDLE_STRING_TYPE_MAC+" 1:" +mac);
		Log.i("MainRenderer", "LaunchPaymentZalo "+ BUNDLE_STRING_TYPE_AMOUNT+" 1:" +amount);
		Log.i("MainRenderer", "LaunchPaymentZalo "+ BUNDLE_STRING_TYPE_APPTIME+" 1:" +appTime);
		// The secret key's value is not logged; the log shows only whether it is null.
		Log.i("MainRenderer", "LaunchPaymentZalo serect_key 1:" + (serect_key != null ? "<hidden>" : "null"));
		Log.i("MainRenderer", "LaunchPaymentZalo "+ BUNDLE_STRING_TYPE_PAYMENT_USER_ID+" 1:" +user_id);
		Log.i("MainRenderer", "LaunchPaymentZalo payment_type 1:" +payment_type);
		
		// Every argument goes into the bundle and comes back out in the Runnable, in the argument
		// order that AppInfo.launchZaloPay takes.
		m_paramsPaymentZalo.putString(BUNDLE_STRING_TYPE_TRANSACID, transacId);
		m_paramsPaymentZalo.putString(BUNDLE_STRING_TYPE_DESCRIPTION, description);
		m_paramsPaymentZalo.putString(BUNDLE_STRING_TYPE_EMBEDDATA, embedData);
		m_paramsPaymentZalo.putString(BUNDLE_STRING_TYPE_MAC, mac);
		m_paramsPaymentZalo.putString(BUNDLE_STRING_TYPE_APPTIME, appTime);
		m_paramsPaymentZalo.putInt(BUNDLE_STRING_TYPE_PAYMENT_TYPE, payment_type);
		m_paramsPaymentZalo.putLong(BUNDLE_STRING_TYPE_AMOUNT, amount);
		m_paramsPaymentZalo.putString(BUNDLE_STRING_TYPE_PAYMENT_SERECT_KEY, serect_key);
		m_paramsPaymentZalo.putInt(BUNDLE_STRING_TYPE_PAYMENT_USER_ID, user_id);
		
		MainActivity.s_Activity.runOnUiThread(new Runnable() {
			public void run() {
				AppInfo.launchZaloPay(m_paramsPaymentZalo.getString(BUNDLE_STRING_TYPE_TRANSACID), m_paramsPaymentZalo.getString(BUNDLE_STRING_TYPE_DESCRIPTION), m_paramsPaymentZalo.getString(BUNDLE_STRING_TYPE_EMBEDDATA), m_paramsPaymentZalo.getString(BUNDLE_STRING_TYPE_MAC), m_paramsPaymentZalo.getString(BUNDLE_STRING_TYPE_APPTIME), m_paramsPaymentZalo.getLong(BUNDLE_STRING_TYPE_AMOUNT),  m_paramsPaymentZalo.getInt(BUNDLE_STRING_TYPE_PAYMENT_TYPE),m_paramsPaymentZalo.getString(BUNDLE_STRING_TYPE_PAYMENT_SERECT_KEY),m_paramsPaymentZalo.getInt(BUNDLE_STRING_TYPE_PAYMENT_USER_ID));
			}
		});
	}
	
	public static void SubmitZaloApp(int user_id){
		Log.e("MainRenderer", "Alex SubmitZaloApp() useR_id="+user_id);
	   // Runs on the caller's thread. The user id is sent as its decimal text, so 42 becomes "42".
	   AppInfo.submitAppUserData("KVTM", ""+user_id);
	}
	//END ZALO
	
	//CHECK NETWORK
	public static boolean CheckNetworkAvailable(){
		// Unlike IsNetworkAvailable, this stores the result in MainActivity.isNetworkAvailable,
		// the value that ShowDialog returns.
		MainActivity mainActivity = (MainActivity)MainActivity.s_Activity;
		boolean check = mainActivity.IsNetworkAvailable();
		if(check) MainActivity.isNetworkAvailable=true;
		else MainActivity.isNetworkAvailable=false;
		return MainActivity.isNetworkAvailable;
	}
	
	public static boolean IsNetworkAvailable(){
		Log.i("MainRenderer","MainActivity.s_Activity.runOnUiThread()");
			MainActivity mainActivity = (MainActivity)MainActivity.s_Activity;
		// Queries MainActivity directly and leaves the cached flag unchanged.
		boolean check = mainActivity.IsNetworkAvailable();
		Log.i("MainRenderer","Alex IsNetworkAvailable="+check);
		return check;
	}
	
	//GET signal
	public static int GetCurSignalStrength(){
		// Returns the last value MainActivity stored; no new reading is taken here.
		return MainActivity.CUR_SIGNAL_STRENGTH;
	}
	//ShowDialog
	public static boolean ShowDialog(int type,int[] title,int[] content, int[] hiddenContent, int[] labelBtn1, int[] labelBtn2, int[] labelBtn3){
		// The type and raw arrays are kept so that ReCheckConnectBtnDialogCallback can rebuild the
		// same dialog.
		s_dialogType = type;
		_type = type;
		_title = title;
		_content = content;
		_hiddenContent = hiddenContent;
		_labelBtn1 = labelBtn1;
		_labelBtn2 = labelBtn2;
		_labelBtn3 = labelBtn3;
		// A converted string is replaced only when its array is non-null, so a null argument
		// leaves the text from an earlier call in place.
		if (title != null)
			s_titleConvert = new String(title,0,title.length);
		if (content != null)
			s_contentConvert = new String(content,0,content.length);
		if (hiddenContent != null)
			s_hiddenContentConvert = new String(hiddenContent,0,hiddenContent.length);
		if (labelBtn1 != null)
			s_labelBtn1Convert= new String(labelBtn1,0,labelBtn1.length);
		if (labelBtn2 != null)
			s_labelBtn2Convert = new String(labelBtn2,0,labelBtn2.length);
		if (labelBtn3 != null)
			s_labelBtn3Convert = new String(labelBtn3,0,labelBtn3.length);
		Log.i("MainRenderer","SAM Show Dialog");
		MainActivity.s_Activity.runOnUiThread(new Runnable() {
			public void run() {
				Log.i("MainRenderer","SAM ShowDialog runOnUiThread 1");
				// The dialog is built on the UI thread from the static converted strings and
				// s_dialogType as they stand when the Runnable runs.
				AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.s_Context);
				dialog.setTitle(s_titleConvert);
				dialog.setMessage(s_contentConvert);
				
				dialog.setCancelable(true);

				Log.i("MainRenderer","SAM ShowDialog runOnUiThread 2");
				// For a disconnect dialog the network state is queried and logged; this method
				// makes no other use of the result.
				if(MainRenderer.s_dialogType == DIALOG_TYPE_DISCONNECT){
					MainRenderer.IsNetworkAvailable();
				}
				Log.i("MainRenderer","SAM ShowDialog runOnUiThread 3");
				
				// Type 0 gets one button that opens the update link. Type 3 gets retry and quit
				// buttons and can only be closed through a button. Any other type shows only the
				// title and message and can be cancelled.
				switch(MainRenderer.s_dialogType){
				case DIALOG_TYPE_NEED_UPDATE_VERSION:
					dialog.setPositiveButton(s_labelBtn1Convert, new YesBtnDialogCallback());
								
					break;
					
				case DIALOG_TYPE_DISCONNECT:
					dialog.setPositiveButton(s_labelBtn1Convert, new ReCheckConnectBtnDialogCallback());
					dialog.setNegativeButton(s_labelBtn2Convert, new QuitBtnDialogCallback());
					dialog.setCancelable(false);			
					break;
					
				default:
					break;
					
				};
				Log.i("MainRenderer","SAM ShowDialog runOnUiThread 4");
				AlertDialog alert = dialog.create();
				Log.i("MainRenderer","SAM ShowDialog runOnUiThread 4 1");
				alert.show();
				Log.i("MainRenderer","SAM ShowDialog runOnUiThread 5");
			}
		});
		
		// Returns the cached flag from the last CheckNetworkAvailable, read before the dialog
		// appears; the user's choice is not awaited.
		return MainActivity.isNetworkAvailable;
	}
	
	/**
	 * Opens the update destination held in s_hiddenContentConvert. If that text contains
	 * google.com, the store app opens on this package's details page; otherwise the text is opened
	 * as a URI. If no activity handles the market URI, the hidden content is opened as a URI
	 * instead.
	 */
	private static class YesBtnDialogCallback implements DialogInterface.OnClickListener {
		
		public void onClick(DialogInterface dialog, int id) {
			try{
				boolean isGoogleStore = s_hiddenContentConvert.contains("google.com");
				if (isGoogleStore){
					MainActivity.s_Context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=vn.bravenor.khuvuontrenmay")));
				}else{
					MainActivity.s_Context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s_hiddenContentConvert)));
				}
			}catch (ActivityNotFoundException anfe) {
				MainActivity.s_Context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s_hiddenContentConvert)));
			}
		}
	}
	
	/**
	 * Retry button: checks the network again and, if still offline, queues the same dialog with
	 * the stored type and arrays. When online, it only closes the dialog.
	 */
	private static class ReCheckConnectBtnDialogCallback implements DialogInterface.OnClickListener {
		
		public void onClick(DialogInterface dialog, int id) {
			Log.i("MainRenderer","Alex ReCheckConnectBtnDialogCallback");
			MainActivity mainActivity = (MainActivity)MainActivity.s_Activity;
			boolean check = mainActivity.IsNetworkAvailable();
			// The current dialog is cancelled afterwards, because ShowDialog only queues the new one
			// on the UI thread.
			if(check==false){ // still offline: show the dialog again
				MainRenderer.ShowDialog(MainRenderer._type, MainRenderer._title, MainRenderer._content, MainRenderer._hiddenContent, MainRenderer._labelBtn1, MainRenderer._labelBtn2, MainRenderer._labelBtn3);
			}
			dialog.cancel();
			
		}
	}
	
	/**
	 * Quit button: closes the dialog, then finishes MainActivity.
	 */
	private static class QuitBtnDialogCallback implements DialogInterface.OnClickListener {
		
		public void onClick(DialogInterface dialog, int id) {
			MainActivity mainActivity = (MainActivity)MainActivity.s_Activity;
			dialog.cancel();
			mainActivity.finish();
			
		}
	}
	
	private static class NoBtnDialogCallback implements DialogInterface.OnClickListener {
		
		public void onClick(DialogInterface dialog, int id) {
			dialog.cancel();
		}
	}
	
	/**
	 * Returns true only when getPackageInfo succeeds for the given name.
	 */
	private static boolean isPackageInstalled(String packagename, Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			// Only whether the call succeeds matters. Any exception, including
			// NameNotFoundException for a missing package, counts as not installed.
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (Exception e) {
			return false;
		}

	}
	
	public static String GetLocaleLang(){
		Log.i("MainRenderer","GetLocaleLang START");
		// Returns the default locale's language code, such as en or vi.
		String lang = Locale.getDefault().getLanguage();
		Log.i("MainRenderer","GetLocaleLang lang = "+lang);
		return lang;
	}
	
	// Dialog types
	private static final int DIALOG_TYPE_NEED_UPDATE_VERSION = 0;
	private static final int DIALOG_TYPE_BUTTON_2 = 1;
	private static final int DIALOG_TYPE_BUTTON_3 = 2;
	private static final int DIALOG_TYPE_DISCONNECT = 3;
	/**
	 * The UI-thread Runnable in ShowDialog reads this field, so it must still hold the type when
	 * that Runnable runs; ShowDialog writes it before posting.
	 */
	public static int s_dialogType = 0;
	
	// cmd_id: 0 = schedule notification, 1 = stop all notifications
	public void CallNotifi(int[] c_content, int cmd_id){
		Log.i("MainRenderer","CallNotifi(int[] c_content,int cmd_id)");
		// The content is converted even for the stop command, so a null c_content throws before
		// the service starts.
		String res = new String(c_content,0,c_content.length);
		Util.CallNotifi(res, cmd_id);
	 }
	
	public static void HideLoadingUI(){
		nativeHideLoadingUI();
	}
	
	/**
	 * Implemented in native code through JNI. The renderer callbacks call nativeInit, nativeResize
	 * and nativeRender on the GL thread.
	 */
	public static native void nativeHandleKeyDown(int keyCode);
	public static native void nativeCloseKeyboard();
	public static native void nativeDeleteBackward();
	public static native String nativeGetContentText();
	public static native void nativeInsertText(String pText);
	public static native void nativeHideShowLostNetworkDialog();
	
	private static native void nativeHideLoadingUI();
	private static native void nativeInit(int width, int height);
	private static native void nativeRender();
	private static native void nativeResize(int width, int height);
	private static native void nativeResume();	

	public static String GetAllApplicationPackageName(){
		Log.i("MainRenderer","GetAllApplicationPackageName");
		return MainActivity.GetAllApplicationPackageName();
	}
	
	/**
	 * Only records the request. The capture happens on the GL thread during the next onDrawFrame,
	 * and the bitmap goes to SendScreenShotToGame. Pass -1 as width or height to capture the full
	 * surface.
	 */
	public static void TakeScreenShot(float x_s, float y_s, int width_s, int height_s){
		Log.i("MainRenderer","TakeScreenShot()");
		isTakeScreenShot = true;
		isSendScreenShotToGame = true;
		_x_screen_shot = x_s;
    	_y_screen_shot = y_s;
    	_width_screen_shot = width_s;
    	_height_screen_shot = height_s;
	}
	
	public static void SendScreenShotToGame(Bitmap mBitmap){
		MainActivity mainActivity = (MainActivity)MainActivity.s_Activity;
		mainActivity.SendScreenShotToGame(mBitmap);
	}
	
	public static Bitmap ReceiveScreenShot(GL10 mGL, float x_screen_shot, float y_screen_shot,int width,int height){
		Bitmap mBitmap ;
    	// TAKE SCREEN SHOT FROM HERE
    	int x= (int)x_screen_shot,y=(int)y_screen_shot,mWidth= width,mHeight= height;
		String message = "PostPhotoToSNS() x_screen_shot="+x_screen_shot+" y_screen_shot="+y_screen_shot+" mWidth="+mWidth+" mHeight="+mHeight;
		Log.i("MainRenderer", message);
        
    	// Two buffers of width*height ints, one pixel per int; a 1280x720 rectangle needs 921600
    	// ints in each. glReadPixels fills ib starting from the bottom row of the rectangle and
    	// working upward.
    	IntBuffer ib = IntBuffer.allocate(mWidth*mHeight);
	    IntBuffer  ibt = IntBuffer.allocate(mWidth*mHeight);
	    mGL.glReadPixels(x, y, mWidth, mHeight, 
	    GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib); 
	    
	    //Convert to bitmap (flip rows vertically)
	    for (int i=0; i<mHeight; i++) {
	      for (int j=0; j<mWidth; j++) {
	        // Row i moves to row mHeight-i-1, which puts the top row first as Bitmap expects. With
	        // mHeight 4, source row 0 ends up in row 3.
	        ibt.put((mHeight-i-1)*mWidth + j, ib.get(i*mWidth + j));
	      }
	    }
	    mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
	    // The pixels are copied into the ARGB_8888 bitmap as they are, with no channel swap here.
	    mBitmap.copyPixelsFromBuffer (ibt);
	    return mBitmap;
	}
	
    // Social network (Facebook / Zalo) sharing
    public static void TakeScreenShotAndShareSNS(float x_s, float y_s, int width_s, int height_s,String link, int[] msg){
		Log.i("MainRenderer","PostPhotoToSNS() link="+link+" msg.length="+(msg != null ? msg.length : 0));
		// Works like the deferred capture in TakeScreenShot, but the bitmap goes to
		// PostScreenShotToSNS. Link and message are written to AppInfo immediately, and a null
		// argument keeps the previous value.
		isTakeScreenShot = true;
		isPostScreenShotToSNS = true;
		_x_screen_shot = x_s;
    	_y_screen_shot = y_s;
    	_width_screen_shot = width_s;
    	_height_screen_shot = height_s;
		String message = "PostPhotoToSNS() _x_screen_shot="+_x_screen_shot+" _y_screen_shot="+_y_screen_shot+" _width_screen_shot="+_width_screen_shot+" _height_screen_shot="+_height_screen_shot;
		Log.i("MainRenderer", message);
		if(link!=null) AppInfo.hrefLink=link;
		if(msg!=null){
			AppInfo.message=new String(msg,0,msg.length);
		} 
	}
	
	public static void PostScreenShotToSNS(Bitmap mBitmap){
		// Called on the GL thread from onDrawFrame, and the bitmap is handed to
		// MainActivity.PostPhotoToSNS.
		MainActivity mainActivity = (MainActivity)MainActivity.s_Activity;
		// post to the social network
		mainActivity.PostPhotoToSNS(mBitmap);
	}
	
    //====================================
	
	private void CallNotification(final int[] c_content, final long expired_time, final int type) {		
		
		Log.i("MainRenderer","CallNotification() expired_time = "+expired_time);
	
		MainActivity activity = (MainActivity)MainActivity.s_Activity;
		// The raw code-point array goes to MainActivity unconverted, on the calling thread.
		activity.CallNotification(c_content, expired_time, type);
		Log.i("MainRenderer","CallNotification() finish");
	}
	
	
	
	
	
	// PAYMENT
	private void RequestPaymentPack(String packId, String payLoad) {
         
         Log.i("MainRenderer","RequestPaymentPack packId:"+packId);
         Log.i("MainRenderer","RequestPaymentPack payLoad:"+payLoad);
         
		// packId and payload are carried to the UI thread in m_paramsPayment, then passed to the
		// PaymentAndroidSGMB instance held in m_sPaymentAndroid.
		m_paramsPayment = new Bundle();
		m_paramsPayment.putString("packId", packId);
		m_paramsPayment.putString("payload", payLoad);
        
		MainActivity.s_Activity.runOnUiThread(new Runnable() {
            public void run() {
		 
                  Log.i("MainRenderer", "RequestPaymentPack runOnUiThread ");
                  String bundlePackId = m_paramsPayment.getString("packId");
                  String bundlePayload = m_paramsPayment.getString("payload");

                  Log.i("MainRenderer","RequestPaymentPack bundlePackId:"+bundlePackId);
                  Log.i("MainRenderer","RequestPaymentPack bundlePayload:"+bundlePayload);
                  PaymentAndroidSGMB.m_sPaymentAndroid.RequestPaymentPack(bundlePackId, bundlePayload);
        }
		});
	}
	
	private void ResultVerifyPaymentCheck(int resultCode, String purchaseId) {
		
                Log.d("MainRenderer", "ResultVerifyPaymentCheck purchaseId:"+purchaseId);
	            Log.d("MainRenderer", "ResultVerifyPaymentCheck resultCode:"+resultCode);
	
		// The result code and purchase id travel the same way to PaymentAndroidSGMB's
		// ResultVerifyPaymentCheck.
		m_paramsVerify = new Bundle();
		m_paramsVerify.putInt("result_verify", resultCode);
		m_paramsVerify.putString("result_packid", purchaseId);
		
				 MainActivity.s_Activity.runOnUiThread(new Runnable() {
					public void run() {
					
		             int bundleResult =  m_paramsVerify.getInt("result_verify");
		             String packid = m_paramsVerify.getString("result_packid");
					
		             PaymentAndroidSGMB.m_sPaymentAndroid.ResultVerifyPaymentCheck(bundleResult, packid);
			    }
					
				});
	}
	
	public void VerifyAllUnCompletePurchased() {   	
	 
		Log.i("MainRenderer","VerifyAllUnCompletePurchased run normal ");
        // Runs the check on the UI thread; no arguments need to be carried.
        MainActivity.s_Activity.runOnUiThread(new Runnable() {
			public void run() {

              PaymentAndroidSGMB.m_sPaymentAndroid.VerifyAllUnCompletePurchased();
		   	}		
		});
	 
      }
	
	private void GetListPaymentDetail(String listPackId) {
		
        Log.i("MainRenderer","GetListPaymentDetail listPackId:"+listPackId);
		
		// The list string is not parsed here; it reaches SkuListQueryDetails unchanged.
		m_paramsPayment = new Bundle();
		m_paramsPayment.putString("listPackId", listPackId);
		
        MainActivity.s_Activity.runOnUiThread(new Runnable() {
			 public void run() {
	        	
			   	 Log.i("MainRenderer", "GetListPaymentDetail runOnUiThread ");
			   
			     String bundleListPackId = m_paramsPayment.getString("listPackId");
                 Log.i("MainRenderer","GetListPaymentDetail bundleListPackId:"+bundleListPackId);

                 PaymentAndroidSGMB.m_sPaymentAndroid.SkuListQueryDetails(bundleListPackId);
             }
	   	});	
	}
	
	private void ShowAndroidFormSettingDate() {   		
		
		// Delegates to MainActivity.ShowSettingDate on the calling thread.
		MainActivity.ShowSettingDate();
		
	}
   
	
	
	  /**
	   * Dialog type from the last ShowDialog call. The retry button uses it with the stored arrays
	   * when it shows the dialog again.
	   */
	  public static int _type;
	
}
