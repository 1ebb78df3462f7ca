/*
 * Hosts the native game: the library is loaded when the class loads, and onCreate publishes this
 * activity through static fields that the static helpers below depend on. It also builds the GL
 * view with an overlay for edit boxes, registers the Facebook, connectivity and signal-strength
 * callbacks, and marks the app as running. onActivityResult fans results out to Facebook, Zalo and
 * the payment helper. onDestroy undoes the registrations and clears the running mark. The
 * remaining methods are entry points the engine calls; those that touch views post their work to
 * the UI thread.
 */
package vn.bravenor.khuvuontrenmay;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ralravel.zalo.zalosdk.oauth.ZaloPluginCallback;
import com.ralravel.zalo.zalosdk.oauth.ZaloSDK;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vn.bravenor.khuvuontrenmay.InAppBilling.PaymentAndroidSGMB;
import vn.bravenor.khuvuontrenmay.Zalo.AppInfo;
import vn.bravenor.khuvuontrenmay.Zalo.LoginListener;
import vn.bravenor.khuvuontrenmay.pixma.network.FbConnection;
import vn.bravenor.khuvuontrenmay.pixma.network.TrustKeyStore;

/**
 * The game's activity: hosts the GL surface that runs the native engine and serves the engine's
 * calls that need an Activity (links, mail, edit boxes, Zalo, payment).
 */
public class MainActivity extends Activity
{
	static
	{
		// Runs once when the class loads, so the native methods resolve before onCreate builds the
		// renderer; "game" maps to libgame.so.
		System.loadLibrary("game");
	}

	/**
	 * The static helpers dereference these fields, so they must not be called before onCreate has
	 * set them.
	 */
	public static Activity s_Activity = null;
	public static Context s_Context = null;
	public static Resources s_Resources = null;
	/**
	 * Last connectivity state seen; the receiver notifies the engine only when a new reading
	 * differs from it.
	 */
	public static boolean isNetworkAvailable = false;
	/**
	 * Level from SignalStrength.getLevel, 0 to 4, updated by the listener registered in onCreate.
	 */
	public static int CUR_SIGNAL_STRENGTH = 0;
	public static boolean isCrashInLastLogin = false;
	/**
	 * Address used by SendEMailSupport when the caller gives none.
	 */
	public static String EmailSupport = "";

	/**
	 * Preference file shared with InstallReferrerReceiver, which writes the referrer key.
	 */
	static final String PREFS_NAME = "MainActivity";
	static final String PREF_RUNNING = "running";
	static final String PREF_INSTALL_REFERRER = "install_referrer";
	private static final int REQUEST_PERMISSIONS = 1;
	private static final String[] RUNTIME_PERMISSIONS = {
		Manifest.permission.READ_PHONE_STATE,
		Manifest.permission.WRITE_EXTERNAL_STORAGE,
		Manifest.permission.READ_EXTERNAL_STORAGE,
		Manifest.permission.POST_NOTIFICATIONS
	};

	private MainSurfaceView mGLView;
	private FrameLayout mEditLayout;
	private FacebookFunc mFacebookFunc;
	CallbackManager mCallbackManager;
	private PaymentAndroidSGMB mPayment;
	private String mCSAppKey = "";
	private long mCSGameId = 0;
	private String mCSRequestId = "";
	private PhoneStateListener mSignalListener;

	/**
	 * Repeated broadcasts with an unchanged state are ignored; only a flip, such as connected to
	 * disconnected, reaches the native dialog toggle.
	 */
	private final BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			boolean available = IsNetworkAvailable();
			if (available != isNetworkAvailable)
			{
				isNetworkAvailable = available;
				MainRenderer.nativeHideShowLostNetworkDialog();
			}
		}
	};

	/**
	 * The engine receives the encoded PNG bytes together with their length.
	 */
	private static native void nativeSendScreenShotToGame(byte[] png, int length);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		s_Activity = this;
		s_Context = this;
		s_Resources = getResources();
		FbConnection._Context = this;

		// A run that did not reach onDestroy left the flag set.
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		isCrashInLastLogin = prefs.getBoolean(PREF_RUNNING, false);
		// commit writes synchronously, so the flag is already on disk if the process dies right
		// after onCreate.
		prefs.edit().putBoolean(PREF_RUNNING, true).commit();

		// must run before any HTTPS request
		TrustKeyStore.LoadTrustKeyStore(getAssets());
		Util.InitSound();

		mFacebookFunc = new FacebookFunc(this);
		// Created before any login can start, because onActivityResult hands every result to it.
		mCallbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>()
		{
			public void onSuccess(LoginResult result)
			{
				mFacebookFunc.responseSuccess(result);
			}

			public void onCancel()
			{
				mFacebookFunc.responseCancel();
			}

			public void onError(FacebookException error)
			{
				mFacebookFunc.responseError(error);
			}
		});

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		mGLView = new MainSurfaceView(this);
		// The renderer gets the full display size in pixels as it is when onCreate runs.
		mGLView.setMainRenderer(new MainRenderer(metrics.widthPixels, metrics.heightPixels));
		FrameLayout root = new FrameLayout(this);
		root.addView(mGLView);
		mEditLayout = new FrameLayout(this);
		// Added second, so the edit-box layer is drawn above the GL view.
		root.addView(mEditLayout);
		setContentView(root);

		// Read before registering, so the broadcast delivered on registration compares against the
		// current state and does not toggle the dialog.
		isNetworkAvailable = IsNetworkAvailable();
		registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		mSignalListener = new PhoneStateListener()
		{
			@Override
			public void onSignalStrengthsChanged(SignalStrength signalStrength)
			{
				CUR_SIGNAL_STRENGTH = signalStrength.getLevel();
			}
		};
		// Any exception from TelephonyManager is logged and ignored, leaving CUR_SIGNAL_STRENGTH
		// at 0.
		try
		{
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			tm.listen(mSignalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		}
		catch (Exception e)
		{
			Log.PrintStackTrace(e);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mGLView.onPause();
		Util.PauseMusic();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mGLView.onResume();
		Util.ResumeMusic();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to all three handlers in turn, each looking for its own request codes;
		// mPayment gets results only after initPaymentSGMB has run.
		mCallbackManager.onActivityResult(requestCode, resultCode, data);
		ZaloSDK.Instance.onActivityResult(this, requestCode, resultCode, data);
		if (mPayment != null)
			mPayment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy()
	{
		if (mPayment != null)
			mPayment.onDestroy();
		Util.FreeAllSound();
		// Pairs with the registerReceiver in onCreate.
		unregisterReceiver(mConnectivityReceiver);
		try
		{
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			tm.listen(mSignalListener, PhoneStateListener.LISTEN_NONE);
		}
		catch (Exception e)
		{
			Log.PrintStackTrace(e);
		}
		// Cleared last, so only a run that got this far reads false at the next launch.
		getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putBoolean(PREF_RUNNING, false).commit();
		super.onDestroy();
	}

	// ---------------------------------------------------
	// PERMISSIONS

	public void callSetRequestPermission()
	{
		// Below Android 6 permissions are granted at install, so nothing is requested.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return;
		final List<String> missing = new ArrayList<String>();
		for (String permission : RUNTIME_PERMISSIONS)
		{
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
				missing.add(permission);
		}
		if (missing.isEmpty())
			return;
		// Posted to the UI thread because the engine may call this from its own thread; only the
		// permissions not yet granted are asked for.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				requestPermissions(missing.toArray(new String[0]), REQUEST_PERMISSIONS);
			}
		});
	}

	// ---------------------------------------------------
	// LINKS, MAIL, PHONE

	private static void startActivitySafe(Intent intent)
	{
		try
		{
			s_Activity.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			Log.e("MainActivity", "No activity for " + intent);
		}
	}

	public static void OpenSMSInterface(String number, String message)
	{
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
		intent.putExtra("sms_body", message);
		startActivitySafe(intent);
	}

	public static void SetUserId(String userId)
	{
		AppsFlyerLib.getInstance().setCustomerUserId(userId);
	}

	public static void SendEMailSupport(String to, String subject, String content)
	{
		// A null or empty address falls back to EmailSupport, and the same address goes both into
		// the mailto URI and into EXTRA_EMAIL.
		String address = (to == null || to.length() == 0) ? EmailSupport : to;
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		startActivitySafe(intent);
	}

	public static void CallPhoneSupport(String phone)
	{
		startActivitySafe(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}

	public void goToRatingPage()
	{
		try
		{
			// The market scheme opens the Play Store app; when nothing handles it, the same page
			// is opened as a web link.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
		}
		catch (ActivityNotFoundException anfe)
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
		}
	}

	public static void ShowSettingDate()
	{
		startActivitySafe(new Intent(Settings.ACTION_DATE_SETTINGS));
	}

	public void ShowFBUIView(String url)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Limited to the Facebook app first; if it is not installed, any app that views the link
		// is used.
		intent.setPackage("com.facebook.katana");
		try
		{
			startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			startActivitySafe(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}

	public void ShowWebView(final String url)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				final Dialog dialog = new Dialog(MainActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
				LinearLayout layout = new LinearLayout(MainActivity.this);
				layout.setOrientation(LinearLayout.VERTICAL);
				Button close = new Button(MainActivity.this);
				close.setText("Close");
				close.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						dialog.dismiss();
					}
				});
				layout.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				WebView webView = new WebView(MainActivity.this);
				webView.loadUrl(url);
				// Height 0 with weight 1 lets the WebView fill what the close button leaves.
				layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
				dialog.setContentView(layout);
				dialog.setCancelable(true);
				dialog.show();
			}
		});
	}

	// ---------------------------------------------------
	// ANALYTICS, PAYMENT, CUSTOMER SUPPORT

	public void SendAppflyerCmd(String cmd)
	{
		// AppflyerCmd;<event>[;key;value]...
		String[] parts = cmd.split(";");
		if (parts.length < 2)
			return;
		Map<String, Object> values = new HashMap<String, Object>();
		// Starts at index 2 and steps by pairs, stopping when no value follows a key.
		for (int i = 2; i + 1 < parts.length; i += 2)
		{
			values.put(parts[i], parts[i + 1]);
		}
		AppsFlyerLib.getInstance().logEvent(this, parts[1], values);
	}

	public void initPaymentSGMB(String publicKey)
	{
		// Each call replaces the helper; until the first call, results and onDestroy skip payment.
		mPayment = new PaymentAndroidSGMB(this, publicKey);
	}

	public void initCSSupport(String appKey, long gameId)
	{
		mCSAppKey = appKey;
		mCSGameId = gameId;
	}

	public void SendSupportCS(String role, String level, String phone, int identifyType, String identifyAccount, String content, String server)
	{
		// The id is the game id, a dash and the current time in milliseconds, so game 7 gives "7-"
		// followed by that number; GetCSRequestID returns it afterwards.
		mCSRequestId = mCSGameId + "-" + System.currentTimeMillis();
		String body = "Request: " + mCSRequestId + "\nRole: " + role + "\nLevel: " + level + "\nPhone: " + phone
				+ "\nIdentify type: " + identifyType + "\nIdentify account: " + identifyAccount + "\nServer: " + server
				+ "\nContent: " + content;
		// The request goes out only as a prefilled mail for the user to send.
		SendEMailSupport(EmailSupport, "Support request " + mCSRequestId, body);
	}

	public String GetCSRequestID()
	{
		return mCSRequestId;
	}

	public void CallAppCs(int role, int level, String server)
	{
		SendEMailSupport(EmailSupport, "Support", "Role: " + role + "\nLevel: " + level + "\nServer: " + server);
	}

	// ---------------------------------------------------
	// ZALO

	public void OAuthorizeZalo()
	{
		ZaloSDK.Instance.authenticate(this, new LoginListener());
	}

	public void CallPayment()
	{
		ZaloSDK.Instance.payment(this, new ZaloPluginCallback()
		{
			public void onResult(boolean isSuccess, int errorCode, String message, String data)
			{
				// The result is only logged; nothing is passed on to the engine.
				Log.i("MainActivity", "Zalo payment isSuccess=" + isSuccess + " errorCode=" + errorCode + " message=" + message);
			}
		});
	}

	public void LogoutZalo()
	{
		// The SDK session ends first, then the stored user info is cleared, and only then is the
		// engine told.
		ZaloSDK.Instance.unauthenticate();
		AppInfo.clearUserInfo();
		AppInfo.nativeLogoutZalo();
	}

	// ---------------------------------------------------
	// NETWORK AND DEVICE

	private static NetworkInfo getActiveNetworkInfo()
	{
		// Goes through s_Context, so the static and instance callers both work once onCreate has
		// run.
		ConnectivityManager cm = (ConnectivityManager) s_Context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	public boolean IsNetworkAvailable()
	{
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public int GetNetWorkType()
	{
		NetworkInfo info = getActiveNetworkInfo();
		// -1 when there is no active network; otherwise a ConnectivityManager type, for example 1
		// for Wi-Fi and 0 for mobile.
		return info == null ? -1 : info.getType();
	}

	public static String GetAllApplicationPackageName()
	{
		// The names are joined with ':', for example "a.b:c.d", with no separator before the first
		// one.
		StringBuilder names = new StringBuilder();
		for (PackageInfo info : s_Context.getPackageManager().getInstalledPackages(0))
		{
			if (names.length() > 0)
				names.append(':');
			names.append(info.packageName);
		}
		return names.toString();
	}

	public static String GetCarrierName()
	{
		return Util.getCarrierName();
	}

	public static String GetDistributorCode()
	{
		return s_Resources.getString(R.string.distributor_code);
	}

	public static String GetActivityDeviceID()
	{
		String id = null;
		try
		{
			// The device id is asked for only when READ_PHONE_STATE is granted; recent Android
			// versions refuse it to ordinary apps, and the catch turns that refusal into the
			// fallback below.
			if (s_Context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
			{
				TelephonyManager tm = (TelephonyManager) s_Context.getSystemService(Context.TELEPHONY_SERVICE);
				id = tm.getDeviceId();
			}
		}
		catch (Exception e)
		{
			Log.e("MainActivity", "GetActivityDeviceID " + e);
		}
		// A null or empty id falls back to ANDROID_ID.
		return (id == null || id.length() == 0) ? GetAndroidId() : id;
	}

	public static String GetAndroidId()
	{
		return Settings.Secure.getString(s_Context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String GetInstallReferrer()
	{
		// Returns what InstallReferrerReceiver stored, or an empty string when nothing has
		// arrived.
		return getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString(PREF_INSTALL_REFERRER, "");
	}

	// ---------------------------------------------------
	// NOTIFICATIONS

	public void CallNotification(int[] content, long expired_time, int type)
	{
		Intent intent = new Intent(this, NotifyService.class);
		// Each int is taken as a Unicode code point, so {72, 105} becomes "Hi"; an invalid code
		// point makes the String constructor throw.
		intent.putExtra("Content", new String(content, 0, content.length));
		intent.putExtra("Time", expired_time);
		intent.putExtra("Type", type);
		startService(intent);
	}

	// ---------------------------------------------------
	// SCREENSHOTS

	public void SendScreenShotToGame(Bitmap bitmap)
	{
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect here.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] png = stream.toByteArray();
		nativeSendScreenShotToGame(png, png.length);
	}

	public void PostPhotoToSNS(Bitmap bitmap)
	{
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		final byte[] jpeg = stream.toByteArray();
		// Facebook takes priority; Zalo is tried only when there is no Facebook login, and with
		// neither a toast is shown.
		if (FacebookFunc.isLoginFacebook())
		{
			FacebookFunc.PostPhoto(jpeg);
			return;
		}
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (AppInfo.isLoginZalo())
				{
					AppInfo.photoData = jpeg;
					AppInfo.scene = 1;
					AppInfo._uploadPhoto();
				}
				else
				{
					Toast.makeText(MainActivity.this, "Phi\u00ean \u0111\u0103ng nh\u1eadp \u0111\u00e3 h\u1ebft h\u1ea1n", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	// ---------------------------------------------------
	// EDIT BOXES

	public void ShowEditTextBoard(final int maxLength, final int tag, final int keyboardType, final int multiline, final String text)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Boxes are found by their tag; findViewWithTag compares with equals, so a second
				// call with the same int updates the existing box instead of adding another.
				EditText edit = (EditText) mEditLayout.findViewWithTag(tag);
				if (edit == null)
				{
					edit = new EditText(MainActivity.this);
					edit.setTag(tag);
					mEditLayout.addView(edit, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				// A maxLength of 0 or less leaves any filter from an earlier call on the same box
				// in place.
				if (maxLength > 0)
					edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
				// A keyboardType of 0 means plain text; any other value is used as a raw
				// InputType.
				int inputType = keyboardType != 0 ? keyboardType : InputType.TYPE_CLASS_TEXT;
				if (multiline != 0)
					inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
				edit.setInputType(inputType);
				edit.setSingleLine(multiline == 0);
				edit.setText(text);
				edit.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}

	public String getEditTextByID(int tag)
	{
		// Read directly, not posted, so a call made right after ShowEditTextBoard can find no box
		// yet and return an empty string.
		EditText edit = (EditText) mEditLayout.findViewWithTag(tag);
		return edit == null ? "" : edit.getText().toString();
	}

	public void RemoveEditTextByID(final int tag)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				View edit = mEditLayout.findViewWithTag(tag);
				if (edit == null)
					return;
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden first, because the window token comes from the box while
				// it is still attached.
				imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
				mEditLayout.removeView(edit);
			}
		});
	}
}
