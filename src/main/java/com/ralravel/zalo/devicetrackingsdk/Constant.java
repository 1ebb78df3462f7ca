/*
 * Holds the log tag, version string, tracking server base URL, signing key and endpoint paths;
 * each request URL is TRK_BASE_URL followed by one path, and the key is passed to
 * Utils.getSignature.
 */
package com.ralravel.zalo.devicetrackingsdk;

public class Constant {
	public final static String LOG_TAG = "ZDK";
	public final static String VERSION = "2.3.01.2";
	public final static String TRK_BASE_URL = "http://tracking.example";
	public final static String TRK_SECRECT_KEY = "YOUR_TRK_SECRET_KEY";
	public final static String API_SDK_ID_URL = "/sdk/mobile/android";
	public final static String API_HARDWARE_ID_URL = "/id/mobile/android";
	public final static String API_TRACKING_ID_URL = "/apps/mobile/android";
	public final static String API_APP_TRACKING_ID_URL = "/apps/mobile/explore/android";
	public final static String API_OAUTH_STATS = "/oauth/mobile/android";
	public final static String API_DEVICE_ID_4ADS = "/zaid/mobile/android";
	
}
