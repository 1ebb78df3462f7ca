/*
 * Gathers device and app attributes, and keeps three server-issued identifiers in
 * BaseAppInfoStorage: an SDK id with its private key, a device id, and an ads device id. It
 * refreshes them on one background HandlerThread. The constructor fills the attribute fields on
 * the caller's thread, then posts ACT_LOAD. handleMessage sends each message code to a generator
 * that POSTs to the tracking server and writes the answer to storage. Getters answer from storage
 * while the stored id is unexpired, and otherwise queue a generation message and return null. The
 * ads id is only requested once a device id is stored.
 */
package com.ralravel.zalo.devicetrackingsdk;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.ralravel.zalo.zalosdk.core.helper.Utils;
import com.ralravel.zalo.zalosdk.core.http.HttpClientRequest;
import com.ralravel.zalo.zalosdk.core.log.Log;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the Handler.Callback for its own worker thread, so every generate* network call runs off
 * the caller's thread, one at a time, in the order the messages were posted.
 */
public class BaseAppInfo implements Handler.Callback
{
	/**
	 * Receives an id once it is known; a queued listener is called at most once and then removed
	 * from its list.
	 */
	public interface GetInfoListener{
		void onGetDeviceIdComplete(String deviceId);
	}
	
	/**
	 * Message codes dispatched by handleMessage; they only need to be distinct within this
	 * handler.
	 */
	private final static int ACT_LOAD = 0x4000;
	private final static int ACT_GEN = 0x4001;
	private final static int ACT_GEN_SDK_ID = 0x4002;
	private final static int ACT_GEN_DEVICE_ID_4ADS = 0x4003;
	
	private BaseAppInfoStorage storage;
	
	private String pkg;
	private String pl;
	private String osv;
	private String av;
	private String an;
	
	private String aId;
	private String ser;
	private String mod;
	private String ss;
	private String mno;
	private String lat;
	private String lng;
	private String dId;
	private String adId;
	private String mac;
	private String conn;
	
	private String ins_pkg;
	private String ref;
	private String ins_dte;
	private String fst_ins_dte;
	private String lst_ins_dte;
    private String fst_run_dte;
    private String avc;
    private String was_ins;
    private String ap;
	
	
	/**
	 * Set true at the end of pre_initLoad, so it is already true when the constructor returns;
	 * while false, both validity checks report no usable id.
	 */
	private boolean isInitialized;
	/**
	 * Each guard flag is set for the whole of its generator so getters don't post duplicate
	 * messages while a request is in flight; it is cleared on success and on failure alike.
	 */
	private boolean isGeneratingDeviceId;
	private boolean isGeneratingSDKId;
	private boolean isGeneratingDeviceId4Ads;
	/**
	 * Keeps submitAppUserData to one background submission at a time; its finally block resets it.
	 */
	private boolean isSubmitingOauthStat;

	private Context context;
	
	/**
	 * Created lazily by sendMessage on first use, together with its HandlerThread.
	 */
	Handler handler;
	HandlerThread thread;

	/**
	 * Callbacks waiting for a device id or an ads id; they are drained only after a successful
	 * response, so after a failure they stay queued for the next successful run.
	 */
	List<GetInfoListener> infoListeners;
	List<GetInfoListener> infoListeners4Ads;
	String appID;
	
	/**
	 * pre_initLoad runs synchronously so every device field is filled before any handler message
	 * reads it; the ACT_LOAD work that may hit the network runs later on the worker. fst_run_dte
	 * is the construction time in epoch milliseconds.
	 */
	public BaseAppInfo(Context context, BaseAppInfoStorage storage, String appID){
		this.storage = storage;
		this.context = context;
		this.appID = appID;
		infoListeners = new ArrayList<GetInfoListener>();
		infoListeners4Ads = new ArrayList<GetInfoListener>();
        this.fst_run_dte = String.valueOf(System.currentTimeMillis());
		pre_initLoad();
		sendMessage(ACT_LOAD);
	}
	
	/**
	 * Returns whatever storage holds, which may be empty before generateSDKId has succeeded.
	 */
	public String getSDKId() {
		String sdkId = storage.getSDKId();
		return sdkId;
	}

	/**
	 * Returns null while no key is stored and posts at most one ACT_GEN_SDK_ID until generateSDKId
	 * clears the flag; for example, two quick calls with an empty key post a single message.
	 */
	public String getPrivateKey() {
		String privateKey = storage.getPrivateKey();
		if(TextUtils.isEmpty(privateKey)){
			if (!isGeneratingSDKId) {
				isGeneratingSDKId = true;
				sendMessage(ACT_GEN_SDK_ID);
			}
			return null;
		}
		return privateKey;
	}
	
	/**
	 * Returns the stored id if it is unexpired; otherwise it posts ACT_GEN (unless a generation is
	 * already running) and returns null, so callers must call again or use the listener overload.
	 */
	public String getDeviceId(){
		String deviceId = null;
		if (isDeviceIdValid()) {
			deviceId = storage.getDeviceId();
		}else{
			if (!isInitialized || isGeneratingDeviceId){
				deviceId = null;
			}else{
				sendMessage(ACT_GEN);
			}
		}
		
		return deviceId;
	}
	
	/**
	 * Blanks the stored id and key so that the ACT_LOAD handler finds them empty and requests new
	 * ones.
	 */
	public void generateSDKID() {
		storage.setSDKId("", "");
		sendMessage(ACT_LOAD);
	}
	
	/**
	 * With a valid id the listener is called at once on the caller's thread. Otherwise it is
	 * queued even when a generation is already running, and it later receives the id on the worker
	 * thread.
	 */
	public String getDeviceId(GetInfoListener getDeviceIdListener){
		String deviceId = null;
		if (isDeviceIdValid()) {
			deviceId = storage.getDeviceId();
			if (getDeviceIdListener != null) {
				getDeviceIdListener.onGetDeviceIdComplete(deviceId);
			}
			
		}else{
			if (infoListeners != null) {
				infoListeners.add(getDeviceIdListener);
			}
			if (!isInitialized || isGeneratingDeviceId) {
				deviceId = null;
			}else{
				sendMessage(ACT_GEN);
			}
		}
		return deviceId;
	}
		
	/**
	 * The hardware identity subset sent as the "device" parameter to both the SDK id endpoint and
	 * the device id endpoint.
	 */
	public JSONObject prepareDeviceIdData(){
		JSONObject ids = new JSONObject();
		try {
			ids.put("dId", dId);
			ids.put("aId", aId);
			ids.put("ser", ser);
			ids.put("mod", mod);
		} catch (JSONException e) {
		  
			e.printStackTrace();
		}
		
		return ids;
	}
	
	
	/**
	 * conn is re-read on every call because connectivity changes; the other fields were captured
	 * once in prepareDeviceInfo. JSONObject.put with a null value removes the key, so unset fields
	 * are simply left out, and an exception stops filling and returns the partly built object.
	 */
	public JSONObject prepareTrackingData(){
		JSONObject jsonObj = new JSONObject();
		try {
			conn = Utils.getConnectionType(context);
			jsonObj.put("pkg", pkg);
            jsonObj.put("pl", pl); // android
            jsonObj.put("osv", osv); // android version
            jsonObj.put("sdkv", storage.getSDKVersion()); //sdk version
            jsonObj.put("an", an);  // app name
            jsonObj.put("av", av); // app version
            jsonObj.put("dId", dId); // device id
            jsonObj.put("aId", aId); // android id
            jsonObj.put("ser", ser); // device serial
            jsonObj.put("mod", mod); // device model
            jsonObj.put("ss", ss); // screen size
            jsonObj.put("mac", mac); // mac
            jsonObj.put("conn", conn); // connection
            jsonObj.put("mno", mno); // mobile network operator
            jsonObj.put("sId", storage.getDeviceId()); // stored device id
            jsonObj.put("adId", adId); 	// advertise id
            jsonObj.put("ins_pkg",ins_pkg);
            jsonObj.put("ref", ref );  // referrer
            jsonObj.put("ins_dte", ins_dte); //install date
            jsonObj.put("fst_ins_dte", fst_ins_dte);
            jsonObj.put("lst_ins_dte", lst_ins_dte);
            jsonObj.put("fst_run_dte", fst_run_dte);
            jsonObj.put("dist_src", storage.getDistributionSource());
            // Send time in epoch milliseconds, as a string.
            jsonObj.put("ts", String.valueOf(new Date().getTime())); // get time
            jsonObj.put("brd", Build.BRAND);
            jsonObj.put("dev", Build.DEVICE);
            jsonObj.put("prd", Build.PRODUCT);
            jsonObj.put("adk_ver",Build.VERSION.SDK_INT); //android_sdk_version
            jsonObj.put("mnft",Build.MANUFACTURER);
            jsonObj.put("dev_type",Build.TYPE);
            jsonObj.put("avc",avc);
            jsonObj.put("was_ins",was_ins);
            jsonObj.put("lang", Locale.getDefault().toString());
            jsonObj.put("tz", TimeZone.getDefault().getDisplayName(Locale.getDefault()));
            jsonObj.put("lat", lat);
            jsonObj.put("lng", lng);
            jsonObj.put("dpi", context.getResources().getDisplayMetrics().density);
            jsonObj.put("lc", storage.getLoginChannel());
            jsonObj.put("utm_src", storage.getAppUTMSource());
            jsonObj.put("ap", ap);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return jsonObj;
	}
	
	/**
	 * Invalid when not initialized, when the stored expiry (epoch ms) is at or before now, or when
	 * the stored id is empty.
	 */
	private boolean isDeviceIdValid(){
		boolean isValid = true;
		if (isInitialized) {
			String deviceId = storage.getDeviceId();
			long expiredTimeStamp = storage.getDeviceIdExpiredTime();
			if (expiredTimeStamp <= System.currentTimeMillis() || deviceId.equals("")) {
				isValid = false;
			}
		} else {
			isValid = false;
		}
			
		
		return isValid;
	}
	
	/**
	 * Finds this process's name by matching its pid among the running processes. It returns ""
	 * when there is no match or on any exception, and is used to give the worker thread a
	 * per-process name.
	 */
	public static String getCurrentProcessName(Context context) {
        String mProcessName = "";
        try {
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    mProcessName = appProcess.processName;
                    break;
                }
            }
        } catch (Exception e) {
            return "";
        }
        return mProcessName;
    }
	
	/**
	 * Synchronized so that concurrent first calls create only one HandlerThread (priority 5). The
	 * thread is never quit here, so it lives as long as the process.
	 */
	private synchronized void sendMessage(int message) {
		if (handler == null) {
			thread = new HandlerThread("zdt-device-tracker" + getCurrentProcessName(context), 5);
			thread.start();
			handler = new Handler(thread.getLooper(), this);
		}
		Message msg = handler.obtainMessage(message);
		if (msg == null)
			return;
		
		handler.sendMessage(msg);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what){
		// Runs on the worker. Any ACT_GEN or ACT_GEN_DEVICE_ID_4ADS that loadDeviceId posts is
		// queued behind this message, so the SDK id generated inline below is already stored when
		// generateDeviceId reads it.
		case ACT_LOAD:
			loadDeviceId();
			loadSDKId();
			String sdkId = storage.getSDKId();
			String privateKey = storage.getPrivateKey();
			if(TextUtils.isEmpty(sdkId) || TextUtils.isEmpty(privateKey)){
				generateSDKId();
			}
			// Hands this instance to AppTracker only after the ids have been loaded or requested.
			new AppTracker(context, storage, appID, this);
			break;
		case ACT_GEN:
			generateDeviceId();	
			break;
		case ACT_GEN_SDK_ID:
			generateSDKId();
			break;
		case ACT_GEN_DEVICE_ID_4ADS:
			generateDeviceId4Ads();
			break;
		default:
			// Unknown codes return false so that Handler can fall back to its own handling.
			return false;
		}
		return true;
	}
	
	private void loadSDKId(){
		storage.loadSDKId();
	}
	
	/**
	 * Storage is loaded before isInitialized is set, so the first validity checks see stored
	 * values rather than defaults.
	 */
	private void pre_initLoad(){
		storage.loadDeviceId();
		storage.loadDeviceId4Ads();
		prepareDeviceInfo();
		isInitialized =  true;
	}
	
	/**
	 * Calls the public getters only for their side effect of posting generation messages when ids
	 * are missing or expired; the ads getter posts only if a device id is already stored.
	 */
	private void loadDeviceId(){
		getDeviceId();
		getDeviceId4Ads();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void prepareDeviceInfo(){
		try {
			PackageManager pm = context.getPackageManager();
			String packageName = context.getPackageName();
			ApplicationInfo lstAppInfo = pm.getApplicationInfo(packageName, 0);
			PackageInfo pInfo = pm.getPackageInfo(packageName, 0);
			pkg = packageName;
			pl = "android";
			osv = android.os.Build.VERSION.RELEASE;
			// The app label is URL-encoded as UTF-8 before it is stored, so getAn returns the
			// encoded form.
			an = URLEncoder.encode(String.valueOf(lstAppInfo.loadLabel(pm)), "UTF-8");
			av = pInfo.versionName;
			aId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID); 
			if (Build.VERSION.SDK_INT >= 9) {
				ser = android.os.Build.SERIAL;
			} 
			
			mod = android.os.Build.MODEL;
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			// Screen size is formatted as width "x" height, for example a 1080 by 1920 display
			// gives "1080x1920".
			if (Build.VERSION.SDK_INT >= 13) {
				Point point = new Point();
				display.getSize(point);
				ss = point.x + "x" + point.y;

			} else
				ss = display.getWidth() + "x" + display.getHeight();

			mac = Utils.getWLANMACAddress(context);
			
			conn = Utils.getConnectionType(context);
			adId = Utils.getAdvertiseID(context);
			
			ins_pkg = pm.getInstallerPackageName(context.getPackageName());
			// Install times are epoch-millisecond strings; ins_dte and fst_ins_dte both hold the
			// first install time, and all three are "" below API 9.
			if (Build.VERSION.SDK_INT >= 9) {
			   ins_dte = String.valueOf(pInfo.firstInstallTime);
			   fst_ins_dte = String.valueOf(pInfo.firstInstallTime);
			   lst_ins_dte = String.valueOf(pInfo.lastUpdateTime);
						
			}else{
				ins_dte = "";
				fst_ins_dte = "";
				lst_ins_dte = "";
			}
			
			avc = String.valueOf(pInfo.versionCode);
			was_ins = String.valueOf(storage.ispreInstalled());
			
			// ap becomes a semicolon-terminated list of requested permissions; for example, two
			// permissions A and B give "A;B;".
			ap = "";
			PackageInfo info = null;
	        info = context.getPackageManager().getPackageInfo(
	        context.getPackageName(), PackageManager.GET_PERMISSIONS);
	       
	        String[] permissions = info.requestedPermissions;
	        for(int i = 0; i < permissions.length; i++){
	        	ap = ap + permissions[i] + ";";
	        	// Reads the last known network location only when the app declares a location
	        	// permission. The inner catch keeps a failed lookup from aborting the remaining
	        	// fields, and lat/lng stay null when there is no fix.
	        	if(permissions[i].equalsIgnoreCase(android.Manifest.permission.ACCESS_FINE_LOCATION)
	        			|| permissions[i].equalsIgnoreCase(android.Manifest.permission.ACCESS_COARSE_LOCATION)){
	        		try{
	        		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	        		if(locationManager != null){
	        		    Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	        		    if (location != null) {
	        		        lat = String.valueOf(location.getLatitude());
	        		        lng = String.valueOf(location.getLongitude());
	        		    }
	        			}
	        		}catch(Exception ex){}
	        		
	        	}
	        } 
	        
			// With phone-state permission dId comes from TelephonyManager and mno is the SIM
			// operator code; without it dId falls back to the advertising id and mno to "unknown".
			if(ZPermissionManager.isPermissionGranted(context, android.Manifest.permission.READ_PHONE_STATE)){
				Context appContext = context;
			    TelephonyManager tel = (TelephonyManager)
			    appContext.getSystemService(Context.TELEPHONY_SERVICE);
			    dId = tel.getDeviceId();
			    mno = tel.getSimOperator();
			}else{
				dId = adId;
			    mno = "unknown";
			}
			
			// After a run that reaches this point, dId is never empty.
			if(TextUtils.isEmpty(dId)){
		    	dId = "unknown";
		    }
			
		} catch (Exception e)  {
		    Log.e(e);
		}
	}
	
	/**
	 * Runs synchronously on the worker. It also sets the ref field from the "zacCookie"
	 * preferences, so ref is null in tracking data until this has run. On error 0 it stores sdkId
	 * and privateKey from "data"; any other outcome leaves storage untouched. The flag is cleared
	 * either way so getPrivateKey can post again.
	 */
	private void generateSDKId() {
		JSONObject object = null;
		isGeneratingSDKId = true;
		try{
			JSONObject deviceData = prepareDeviceIdData();
			
			String url = Constant.TRK_BASE_URL + Constant.API_SDK_ID_URL;
			HttpClientRequest params = new HttpClientRequest(HttpClientRequest.Type.POST, url);
			params.addParams("appId", appID);
			params.addParams("sdkv", storage.getSDKVersion());
			params.addParams("pl", "android");
			params.addParams("osv", osv);
			params.addParams("model", mod);
			params.addParams("screenSize", ss);
			params.addParams("device", deviceData.toString());		
			SharedPreferences settings = context.getSharedPreferences("zacCookie", Context.MODE_PRIVATE);
	        ref = settings.getString("referrer","");
			params.addParams("ref", ref);
			Log.v("Referer generateSDKId: " + ref);
			object = params.getJSON();
			if (object != null) {
				Log.v("gen sdk id response " + object.toString());
				int resultCode = object.getInt("error");
				if (resultCode == 0) {
					JSONObject dataResponse = object.getJSONObject("data");
					String sdkId = dataResponse.optString("sdkId");
					String privateKey = dataResponse.optString("privateKey");
					
					storage.setSDKId(sdkId, privateKey);
				}
			}else
				Log.v("gen sdk id resp null");
		}catch(Exception e){
			Log.e(e);
		}
		isGeneratingSDKId = false;
	}
	
	/**
	 * The signature covers the same seven name/value pairs that are posted, with the same ts
	 * value, so the signed list and the added parameters must change together. An empty sdkId is
	 * sent when none is stored yet.
	 */
	private void generateDeviceId(){
		JSONObject object = null;
		isGeneratingDeviceId = true;
		try {								
			JSONObject deviceData = prepareDeviceIdData();
			JSONObject jsonData = prepareTrackingData();
			
			Date currentTime = new Date();
			String appId = appID;
			String oauthCode = storage.getOAuthCode();
			String sdkId = getSDKId();
			if (sdkId == null) sdkId = "";
			String sig = Utils.getSignature(Constant.TRK_BASE_URL, Constant.API_HARDWARE_ID_URL, 
					new String[]{"pl", "appId", "oauthCode", "device", "data", "ts", "sdkId"}, 
					new String[]{"android", appId, oauthCode, deviceData.toString(), jsonData.toString(), currentTime.getTime() + "", sdkId}, 
					
					Constant.TRK_SECRECT_KEY);
			Log.v("Kai", "sig: " + sig);
	
			String url = Constant.TRK_BASE_URL + Constant.API_HARDWARE_ID_URL;
			HttpClientRequest params = new HttpClientRequest(HttpClientRequest.Type.POST,url);
			params.addParams("pl", "android");
			params.addParams("appId", appId);
			params.addParams("oauthCode", oauthCode);
			params.addParams("device", deviceData.toString());
			params.addParams("data", jsonData.toString());
			params.addParams("ts", currentTime.getTime() + "");
			params.addParams("sig", sig);
			params.addParams("sdkId", sdkId);
			
			object = params.getJSON();
			if (object != null) {
				int resultCode = object.getInt("error");
				if (resultCode == 0) {
					JSONObject dataResponse = object.getJSONObject("data");
					String deviceId = dataResponse.optString("deviceId");
					// The response's expiredTime is added to the current time as a lifetime in
					// milliseconds, for example 86400000 makes the id expire one day from now. A
					// missing value gives 0, which makes the id expire at once.
					long expiredTimeStamp = dataResponse.optLong("expiredTime") + System.currentTimeMillis();

					long startTimeSetDeviceId = System.currentTimeMillis();
					
					storage.setDeviceId(deviceId, expiredTimeStamp);
					long durationSetDeviceId = System.currentTimeMillis() - startTimeSetDeviceId;
					if (infoListeners != null) {						
						// Each non-null listener gets the new id on the worker thread and is
						// removed, so it is called only once.
						for (Iterator<GetInfoListener> iterator = infoListeners.iterator(); iterator.hasNext();) {
							GetInfoListener getDeviceIdListener = iterator.next();
							if (getDeviceIdListener != null) {
								getDeviceIdListener.onGetDeviceIdComplete(deviceId);
								iterator.remove();
							}
						}
					}
					
					// The ads id request needs a stored device id, so it is triggered right after
					// one is saved.
					getDeviceId4Ads();
				} 
			}
		} catch (Exception e) {
			 Log.e(e);
		}
		
		isGeneratingDeviceId = false;			
	}
	
	/**
	 * Signs only pl, data and ts. On error 0 the response's zaId is stored as the ads id, with an
	 * expiry computed the same way as for the device id, and waiting ads listeners are notified
	 * and removed.
	 */
	private void generateDeviceId4Ads(){
		isGeneratingDeviceId4Ads = true;
		try{
			Date curTime = new Date();
			long timeStamp = curTime.getTime();
			JSONObject jsonData = prepareTrackingData4Ads();				

			String sig = Utils.getSignature(Constant.TRK_BASE_URL, Constant.API_DEVICE_ID_4ADS, 
					new String[]{"pl", "data", "ts"}, 
					new String[]{"android", jsonData.toString(), timeStamp + ""}, 
					Constant.TRK_SECRECT_KEY);
			Log.i("debuglog", "sig: " + sig);
			
			
			String url = Constant.TRK_BASE_URL + Constant.API_DEVICE_ID_4ADS;
			HttpClientRequest params = new HttpClientRequest(HttpClientRequest.Type.POST, url);
			params.addParams("pl", "android");
			params.addParams("data", jsonData.toString());
			params.addParams("ts", timeStamp + "");
			params.addParams("sig", sig);
			Log.i("debuglog", "gen device id 4Ads url: %s ", url);
			Log.i("debuglog", "gen device id 4Ads data: %s ", jsonData.toString());
			JSONObject object = params.getJSON();
			if (object != null) {
				Log.i("debuglog", "gen device id 4Ads response " + object.toString());
				int resultCode = object.getInt("error");
				if (resultCode == 0) {
					JSONObject dataResponse = object.getJSONObject("data");
					String deviceId = dataResponse.optString("zaId");
					long expiredTimeStamp = dataResponse.optLong("expiredTime") + System.currentTimeMillis();
					storage.setDeviceId4Ads(deviceId, expiredTimeStamp);
					if (infoListeners4Ads != null) {						
						for (Iterator<GetInfoListener> iterator = infoListeners4Ads.iterator(); iterator.hasNext();) {
							GetInfoListener getDeviceIdListener = iterator.next();
							if (getDeviceIdListener != null) {
								getDeviceIdListener.onGetDeviceIdComplete(deviceId);
								iterator.remove();
							}
						}
					}
				}
			} else {
				Log.i("debuglog", "gen device id 4Ads resp null");
			}
		}catch(Exception e){
			Log.i("debuglog", "gen device id 4Ads exception====");
			e.printStackTrace();
			Log.e(e);
		}
		isGeneratingDeviceId4Ads = false;
	}
	
	/**
	 * Returns early when all four values equal the stored ones or a submission is running.
	 * Otherwise it posts them on a new thread and stores them only on error 0, so a failed
	 * submission is sent again on the next call. The callback runs on that thread, and any
	 * exception is reported as -1 with the exception text.
	 */
	public void submitAppUserData(final String appUser, final String loginChannel, final String distributionSource, final String appUTMSource, final AppUserDataCallback callback){
		if (storage.getAppUser().equals(appUser) && storage.getLoginChannel().equals(loginChannel) && 
				storage.getDistributionSource().equals(distributionSource) && storage.getAppUTMSource().equals(appUTMSource))
			return;
		if (isSubmitingOauthStat) return;
		isSubmitingOauthStat = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					String trkUrl = Constant.TRK_BASE_URL
							+ Constant.API_OAUTH_STATS;
					HttpClientRequest params = new HttpClientRequest(HttpClientRequest.Type.POST, trkUrl);
					params.addParams("appId", appID);
					params.addParams("pl", "android");
					params.addParams("oauthCode", storage.getOAuthCode());
					
					// Called off the worker, this may itself post ACT_GEN; zdId and sdkId are
					// added only when non-empty.
					String dId = getDeviceId();
					if (!TextUtils.isEmpty(dId))
						params.addParams("zdId", dId);
					
					String sdkId = getSDKId();
					if (!TextUtils.isEmpty(sdkId))
						params.addParams("sdkId", sdkId);
					
					params.addParams("appUser", appUser);
					params.addParams("distrSrc", distributionSource);
					params.addParams("loginChannel", loginChannel);
					params.addParams("utmSrc", appUTMSource);
					JSONObject object = params.getJSON();					
					Log.d(object.toString());
					
					int error = object.getInt("error");
					String errorMsg = object.getString("errorMsg");
					if (error == 0) {
						storage.setDistributionSource(distributionSource);
						storage.setLoginChannel(loginChannel);
						storage.setAppUser(appUser);
						storage.setAppUTMSource(appUTMSource);
					}
					if (callback != null) {
						callback.onResult(error, errorMsg);
					}
				}catch(Exception e){
					if (callback != null) {
						callback.onResult(-1, e.toString());
					}
				}finally {
					isSubmitingOauthStat = false;
				}
			}
		}).start();
	}
	// *** device id 4 ads **** //
	
	private boolean isDeviceId4AdsValid(){
		// Same rules as isDeviceIdValid, applied to the stored ads id and its expiry.
		boolean isValid = true;
		if (isInitialized) {
			String deviceId4ads = storage.getDeviceId4Ads();
			long expiredTimeStamp = storage.getDeviceId4AdsExpiredTime();
			if (expiredTimeStamp <= System.currentTimeMillis() || deviceId4ads.equals("")) {
				isValid = false;
			}
		} else {
			isValid = false;
		}
			
		
		return isValid;
	}
	
	/**
	 * Posts generation only when a device id is already stored, because the ads request includes
	 * it as centralize_id.
	 */
	public String getDeviceId4Ads(){
		String deviceId4Ads = null;
		if (isDeviceId4AdsValid()) {
			Log.v("device id 4Ads still valid " + storage.getDeviceId4Ads());
			deviceId4Ads = storage.getDeviceId4Ads();
		}else{
			if (!isInitialized || isGeneratingDeviceId4Ads){
				deviceId4Ads = null;
			}
			else{
				if(!TextUtils.isEmpty(storage.getDeviceId()))
				sendMessage(ACT_GEN_DEVICE_ID_4ADS);
			}
		}
		
		return deviceId4Ads;
	}
	
	/**
	 * If no device id is stored, the listener is told null at once. Otherwise it is queued and
	 * generation is posted unless one is running. When the ads id is already valid, it is only
	 * returned and the listener is not called.
	 */
	public String getDeviceId4Ads(GetInfoListener getDeviceIdListener){
		String deviceId4Ads = null;
		if (isDeviceId4AdsValid()) {
			Log.v("device id 4Ads still valid " + storage.getDeviceId4Ads());
			deviceId4Ads = storage.getDeviceId4Ads();
		}else{
			if (isInitialized){
				if(TextUtils.isEmpty(storage.getDeviceId()))
				{
					if(getDeviceIdListener != null)
					getDeviceIdListener.onGetDeviceIdComplete(null);
				}
				else 
				{
					if (infoListeners4Ads != null && getDeviceIdListener != null) {
						infoListeners4Ads.add(getDeviceIdListener);
					}			
					if (!isGeneratingDeviceId4Ads){
						sendMessage(ACT_GEN_DEVICE_ID_4ADS);
					}
				}
			}
		}
		
		return deviceId4Ads;
	}
	
	/**
	 * centralize_id and sdk_id default to "" when nothing is stored, and getDeviceId here may post
	 * ACT_GEN as a side effect.
	 */
	public JSONObject prepareTrackingData4Ads(){
          JSONObject jsonObj = new JSONObject(); 
          try {
		      jsonObj.put("ad_id", adId);
		      jsonObj.put("android_id", aId);
		      jsonObj.put("self_id", storage.getSelfId());
		      jsonObj.put("device_id", dId);
		      String cen_did = getDeviceId();
		      if(cen_did == null)
		    	  cen_did = "";
		      
			  jsonObj.put("centralize_id", cen_did);
			  String zsdkID = getSDKId();
			  if(zsdkID == null)
				  zsdkID = "";
			  
		      jsonObj.put("sdk_id", zsdkID);
			  jsonObj.put("mac", mac);
			  jsonObj.put("ss", ss);
			  jsonObj.put("osv", osv);
			  jsonObj.put("sdkv", storage.getSDKVersion());
			  jsonObj.put("brd", Build.BRAND);
			  jsonObj.put("dev", Build.DEVICE);
			  jsonObj.put("prd", Build.PRODUCT);
			  jsonObj.put("adk_ver",Build.VERSION.SDK_INT); //android_sdk_version
			  jsonObj.put("mod", Build.MODEL);
			  jsonObj.put("mnft",Build.MANUFACTURER);
			  if (Build.VERSION.SDK_INT >= 9) {
				   jsonObj.put("ser", Build.SERIAL);
				  }
			  jsonObj.put("dev_type",Build.TYPE);
			  jsonObj.put("dpi", context.getResources().getDisplayMetrics().density);
			  jsonObj.put("pkg", pkg);
			  jsonObj.put("av", av);
			  jsonObj.put("avc",avc);
		  } catch (JSONException e) {
			e.printStackTrace();
		  }
	      return jsonObj;
	}
	
	/**
	 * Falls back to the compiled-in version string when there is no storage.
	 */
	public String getVersion(){
		if (storage == null)
			return Constant.VERSION;
		
		return storage.getSDKVersion();
	}
	
	public int getIsGuestCertificated() {
		return storage.getIsGuestCertificated();
	}
	
	public int getIsProtected() {
		return storage.getIsProtected();
	}
	
	public String getGuestDeviceId() {
		return storage.getGuestDeviceId();
	}
	
	public String getDistributionSource() {
		return storage.getDistributionSource();
	}
	
	public String getAppUser() {
		return storage.getAppUser();
	}
	
	public String getLoginChannel() {
		return storage.getLoginChannel();
	}
	
	public String getAv(){
	    return av;	
	}
	
	/**
	 * Returns the URL-encoded label captured in prepareDeviceInfo, or null if that step failed
	 * first.
	 */
	public String getAn(){
        return an;	
    }
}
