/*
 * Exercises the platform services the engine reaches through MainRenderer and Util. These include
 * store and web links, mail, dialer and SMS intents, scheduled notifications, device facts,
 * AppsFlyer and Flurry logging, and runtime permissions. Most tests call start(), which launches
 * MainActivity, plays one GL frame so the renderer is set up, and clears activities started during
 * launch. After that, next() returns only what the test body caused. Engine entry points take text
 * as arrays of code points built by cp(), and Jni.callRenderer invokes renderer methods by name as
 * the engine does.
 */
package vn.bravenor.khuvuontrenmay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.appsflyer.AppsFlyerLib;
import com.flurry.android.FlurryAgent;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SignalStrengthBuilder;

import host.Engine;
import host.Gl;
import host.Jni;
import host.Launcher;

@RunWith(RobolectricTestRunner.class)
public class SystemTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity start() {
        MainActivity activity = Launcher.start().get();
        Launcher.playGl(activity, Gl.blank(8, 8), 8, 8, 1);
        // Launch may already have started activities; dropping them keeps next() tied to the
        // test's own calls.
        shadowOf(app).clearNextStartedActivities();
        return activity;
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private void mailHas(String... fields) {
        Intent mail = next();
        // The mailto URI and the EXTRA_TEXT body are joined, so each field may sit in either; a
        // missing field fails with the field itself as the message.
        for (String field : fields) assertTrue(field, (mail.getDataString() + mail.getStringExtra(Intent.EXTRA_TEXT)).contains(field));
    }

    private static int[] cp(String s) {
        // Engine text arrives one int per Unicode code point, so a surrogate pair stays a single
        // value.
        return s.codePoints().toArray();
    }


    private void deliver(ServiceController<NotifyService> service, int id) {
        // Passes the service's last start intent to the running controller as the system would,
        // with id as the start id.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, id);
    }

    @Test
    public void commandsRateAndLog() {
        start();
        // The rating command opens the store through the market scheme, while GoToRatingPage below
        // uses a web address.
        MainRenderer.commandExec("rating");
        assertEquals("market://details?id=" + app.getPackageName(), next().getDataString());
        // After the command name come the event name, then key and value pairs; 12 and 50 arrive
        // as strings in the logged map.
        MainRenderer.commandExec("AppflyerCmd;level_up;level;12;coins;50");
        AppsFlyerLib af = AppsFlyerLib.getInstance();
        assertEquals("level_up", af.eventNames.get(af.eventNames.size() - 1));
        assertEquals(Map.of("level", "12", "coins", "50"), af.eventValues.get(af.eventValues.size() - 1));
        // An unknown command starts no activity.
        MainRenderer.commandExec("nothing;1");
        assertNull(next());
    }

    @Test
    public void linksOpenTheirPagesAndFallBack() throws Exception {
        start();
        // With checking on, startActivity fails unless an activity resolves the intent, so a
        // browser taking http and https VIEW intents is registered first.
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("com.example.web", "com.example.web.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);

        MainRenderer.GoToSupportPage("http://support.example/help");
        assertEquals("http://support.example/help", next().getDataString());
        // No activity handles the fb scheme, so the profile id is sent on as a web page address
        // the browser can open.
        MainRenderer.GoToSupportPage("fb://profile/1234");
        assertEquals("http://www.facebook.com/1234", next().getDataString());
        MainRenderer.GoToRatingPage();
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), next().getDataString());
        Util.ShowFBUIview("https://www.facebook.com/page");
        assertEquals("https://www.facebook.com/page", next().getDataString());
        // Checking is switched off again because no activity is registered for the date settings
        // action.
        shadowOf(app).checkActivities(false);
        Jni.callRenderer("ShowAndroidFormSettingDate");
        assertEquals(Settings.ACTION_DATE_SETTINGS, next().getAction());

        Util.ShowWebView("https://news.example/");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's content holds one layout with the Close button at child 0 and the WebView
        // at child 1.
        ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://news.example/", shadowOf((WebView) layout.getChildAt(1)).getLastLoadedUrl());
        Button close = (Button) layout.getChildAt(0);
        assertEquals("Close", close.getText().toString());
        close.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void mailPhoneAndSms() {
        start();
        MainRenderer.SendMailSupport("a@b.example", cp("Sub"), cp("Body"));
        // peek leaves the intent in the queue, so mailHas still reads this same mail.
        assertEquals("Sub", shadowOf(app).peekNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));
        mailHas("mailto:a@b.example", "Body");
        Util.SetEmailSupport("cs@game.example");
        // An empty address falls back to the one set with SetEmailSupport.
        MainRenderer.SendMailSupport("", cp("S"), cp("B"));
        mailHas("mailto:cs@game.example");
        MainRenderer.CallPhoneSupport("1900");
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL + " tel:1900", dial.getAction() + " " + dial.getDataString());
        MainRenderer.SendSMSService("8085", "KVTM 1");
        Intent sms = next();
        assertEquals("smsto:8085 KVTM 1", sms.getDataString() + " " + sms.getStringExtra("sms_body"));
    }

    @Test
    public void bugReportMailsUserIdAndTime() {
        start();
        Util.SetEmailSupport("cs@game.example");
        MainRenderer.SendMailToReportBug("u42", "2024-05-01 10:00");
        mailHas("mailto:cs@game.example", "u42", "2024-05-01 10:00");
    }

    @Test
    public void utilSchedulesAndStopsNotifications() {
        start();
        // Mode 0 hands the text to the service as Content; mode 1 sends RQS Stop instead.
        Util.CallNotifi("Water", 0);
        assertEquals("Water", shadowOf(app).getNextStartedService().getStringExtra("Content"));
        Util.CallNotifi("", 1);
        assertEquals("Stop", shadowOf(app).getNextStartedService().getStringExtra("RQS"));
    }

    @Test
    public void supportStartsAndRequestCarriesEveryField() {
        start();
        Util.SetEmailSupport("cs@game.example");
        assertEquals("", Util.GetCSRequestID());
        // The second InitCSSupport, with an extra field, must leave the request id prefix at 42.
        MainRenderer.commandExec("InitCSSupport;key;42");
        MainRenderer.commandExec("InitCSSupport;key;7;x");
        // Each argument, together with the generated request id, must appear somewhere in the
        // mail.
        Util.SendMailSupport(Jni.units("lost items"), 3, 1, "acc9", 27, Jni.units("0912"), "server2");
        String id = Util.GetCSRequestID();
        assertTrue(id.startsWith("42-"));
        mailHas("mailto:cs@game.example", id, "3", "27", "0912", "1", "acc9", "lost items", "server2");
        Util.CallAppCs(5, 33, "server7");
        mailHas("mailto:cs@game.example", "5", "33", "server7");
    }

    @Test
    public void notificationsShowAfterDelayReplaceAndCancel() throws Exception {
        start();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Looper main = Looper.getMainLooper();
        ((MainRenderer) Engine.renderer).CallNotifi(cp("Harvest"), 0);
        ServiceController<NotifyService> service =
                Robolectric.buildService(NotifyService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertEquals(0, shadowOf(nm).size());
        shadowOf(main).idleFor(Duration.ofSeconds(3));
        Notification shown = shadowOf(nm).getNotification(0);
        assertEquals("Harvest " + app.getString(R.string.app_name), shown.extras.getString("android.text") + " " + shown.extras.getString("android.title"));
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // Two requests for id 7, at 10 s and then 5 s; the later one replaces the first, so only
        // second is showing after 10 s.
        Jni.callRenderer("CallNotification", cp("first"), 10L, 7);
        deliver(service, 2);
        Jni.callRenderer("CallNotification", cp("second"), 5L, 7);
        deliver(service, 3);
        shadowOf(main).idleFor(Duration.ofSeconds(10));
        assertEquals("second", shadowOf(nm).getNotification(7).extras.getString("android.text"));

        // A 60 s notification is followed by a stop request, and nothing is posted after 60 s, so
        // stop also cancels pending ones.
        Jni.callRenderer("CallNotification", cp("later"), 60L, 8);
        deliver(service, 4);
        ((MainRenderer) Engine.renderer).CallNotifi(cp(""), 1);
        deliver(service, 5);
        shadowOf(main).idleFor(Duration.ofSeconds(60));
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void deviceInfoAsTheEngineReadsIt() {
        MainActivity activity = start();
        // OS_GetTime follows the Robolectric clock, so idling 5 s adds exactly 5000 ms.
        long time = Util.OS_GetTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(time + 5000, Util.OS_GetTime());
        ShadowBuild.setModel("Phone X");
        assertEquals("Phone X", Util.OS_GetDeviceName());
        assertEquals("ANDROID_35", Util.OS_GetFirmwareVersion());

        // Without READ_PHONE_STATE the device id falls back to ANDROID_ID; once the permission is
        // granted, the telephony device id is returned.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("356938035643809");
        assertEquals("a1b2c3", Util.OS_GetDeviceID());
        assertEquals("a1b2c3", Util.OS_GetUniqueDeviceID());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("356938035643809", Util.OS_GetDeviceID());

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // 3072 MiB written in bytes; OS_GetNumberFreeRam reports 3072, dividing by 1048576.
        mi.availMem = 3072L * 1048576L;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
        assertEquals(3072, Util.OS_GetNumberFreeRam());

        PackageManager pm = app.getPackageManager();
        // Sending SMS needs both the telephony feature and an operator name: 0 with only the
        // feature, 1 with both, and 0 again once the feature is removed.
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        assertEquals(0, Util.isDeviceCanSendSMS());
        shadowOf(tm).setNetworkOperatorName("Viettel");
        assertEquals("Viettel", Util.GetCarrierName());
        assertEquals(1, Util.isDeviceCanSendSMS());
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        assertEquals(0, Util.isDeviceCanSendSMS());
        assertEquals("default", Util.GetDistributorCode());

        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        assertFalse(Util.IsHaveAppByPackName("com.example.other"));
        shadowOf(pm).installPackage(other);
        assertTrue(Util.IsHaveAppByPackName("com.example.other"));
        // The package list is a single colon separated string of installed package names.
        assertTrue(Arrays.asList(MainRenderer.GetAllApplicationPackageName().split(":")).containsAll(List.of(other.packageName, app.getPackageName())));

        Locale.setDefault(new Locale("vi", "VN"));
        assertEquals("vi", MainRenderer.GetLocaleLang());

        // With no signal strength set the level is 0; a GSM cell at -60 dBm maps to level 4.
        assertEquals(0, MainRenderer.GetCurSignalStrength());
        CellSignalStrengthGsm gsm = new CellSignalStrengthGsm(-60, 0, 0);
        shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(List.of(gsm)).build());
        assertEquals(4, MainRenderer.GetCurSignalStrength());

        // The referrer starts empty and is filled only when the INSTALL_REFERRER broadcast is
        // delivered as the main looper runs.
        assertEquals("", Util.OS_GetInstallReferrer());
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName()).putExtra("referrer", "utm_source=ads"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=ads", Util.OS_GetInstallReferrer());
    }

    @Test
    public void lastLoginCrashFollowsHowTheRunEnded() {
        // A start while the previous run was never destroyed counts as a crash; after a full
        // pause, stop and destroy, the next start does not.
        Launcher.start();
        assertFalse(Util.IsLastLoginCrash());
        ActivityController<MainActivity> second = Launcher.start();
        assertTrue(Util.IsLastLoginCrash());
        second.pause().stop().destroy();
        Launcher.start();
        assertFalse(Util.IsLastLoginCrash());
    }

    @Test
    public void analyticsUserIdAndLoggedPairs() {
        start();
        MainRenderer.SetUserId("u77");
        assertEquals("u77", AppsFlyerLib.getInstance().getCustomerUserId());
        // Arguments after the event name pair up as key and value; a key without a value is logged
        // with an empty string.
        Util.OS_LogFurry("buy", "item", "seed", "count");
        assertEquals("buy", FlurryAgent.eventNames.get(FlurryAgent.eventNames.size() - 1));
        assertEquals(Map.of("item", "seed", "count", ""), FlurryAgent.eventParams.get(FlurryAgent.eventParams.size() - 1));
    }

    @Test
    public void permissionsAskedOnlyForThoseNotGranted() {
        // start() asks only for permissions not yet granted, in this order; once all are granted,
        // no request is made.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        String[] rest = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.POST_NOTIFICATIONS};
        assertArrayEquals(rest, shadowOf(start()).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(rest);
        assertNull(shadowOf(start()).getLastRequestedPermission());
    }
}
