/*
 * Tests the Zalo login and social calls the engine makes through MainRenderer. A system property
 * set before the game starts points the Open API host at a LocalServer. Each test answers the
 * login screen through login() or calls a request method, then waits with host.Wait for the engine
 * callbacks that host.Engine records. Finally it compares the URIs the server received. Requests
 * run off the main thread, so results are awaited rather than asserted at once, and the After step
 * clears the property and closes the server.
 */
package vn.bravenor.khuvuontrenmay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ralravel.zalo.zalosdk.oauth.ZaloOAuth;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import host.Engine;
import host.Gl;
import host.Launcher;
import host.LocalServer;
import host.Wait;
import vn.bravenor.khuvuontrenmay.Zalo.AppInfo;

@RunWith(RobolectricTestRunner.class)
public class ZaloTest {
    /**
     * Profile reply with an empty userName and a display name holding a surrogate pair, to check
     * the name reaches the engine whole.
     */
    private static final String PROFILE = "{\"result\":{\"userId\":\"42\",\"userName\":\"\",\"displayName\":\"Hoa \uD83C\uDF38\",\"avatar\":\"http://a/42.png\"}}";
    private static final String LOGIN = "com.ralravel.zalo.zalosdk.oauth.LOGIN";
    private LocalServer server;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        server = LocalServer.http();
        // Set before the game starts so the Zalo client is built against this host.
        System.setProperty("zalo.openapi.host", server.url());
        activity = startGame();
    }

    @After
    public void stop() {
        System.clearProperty("zalo.openapi.host");
        server.close();
    }

    private static MainActivity startGame() {
        MainActivity activity = Launcher.start().get();
        Launcher.playGl(activity, Gl.blank(8, 8), 8, 8, 1);
        return activity;
    }

    private static int[] cp(String text) {
        return text.codePoints().toArray();
    }

    /** The engine asks for the login; the login screen answers. */
    private void login(int resultCode, Intent data) {
        MainRenderer.ConnectZalo();
        // ConnectZalo must start the login screen for a result; the given result code and extras
        // are fed back as that screen's answer.
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LOGIN, screen.intent.getAction());
        shadowOf(activity).receiveResult(screen.intent, resultCode, data);
    }

    private List<String> uris(String path) {
        // Sorted as text because background requests may arrive in any order.
        return server.requests(path).stream().map(r -> r.uri).sorted().collect(Collectors.toList());
    }

    @Test
    public void loginHandsTheProfileToTheEngine() {
        server.reply("/me", PROFILE);
        login(Activity.RESULT_OK, new Intent().putExtra("uid", 42L).putExtra("code", "C1"));
        Engine.Call info = Wait.forCall("nativeZaloUserInfo");
        // The code comes first, and an empty userName reaches the engine as default_zaloname.
        assertEquals("AppInfo.nativeZaloUserInfo(\"C1\", \"42\", \"default_zaloname\", \"Hoa \uD83C\uDF38\", \"http://a/42.png\")", info.toString());
        assertEquals(Arrays.asList("/me?code=C1"), uris("/me"));
    }

    @Test
    public void reconnectHandsTheProfileAgainWhenLoggedIn() {
        server.reply("/me", PROFILE);
        // Before any login, this call sends no request; after login it fetches the profile again
        // with the kept code, which gives two identical URIs.
        MainRenderer.ReceiveConnectZaloInfo();
        login(Activity.RESULT_OK, new Intent().putExtra("uid", 42L).putExtra("code", "C3"));
        Wait.forCall("nativeZaloUserInfo");
        MainRenderer.ReceiveConnectZaloInfo();
        Wait.until(() -> Engine.calls("nativeZaloUserInfo").size() == 2);
        assertEquals(Arrays.asList("/me?code=C3", "/me?code=C3"), uris("/me"));
    }

    @Test
    public void loginErrorsShowTheirToastAndMinus1004EndsTheSession() {
        // -1114 shows its toast but keeps the earlier code, while -1004 clears the code and so
        // ends the session.
        login(Activity.RESULT_OK, new Intent().putExtra("uid", 42L).putExtra("code", "C1"));
        login(Activity.RESULT_CANCELED, new Intent().putExtra("error", -1114));
        assertEquals("L\u1ed7i X\u00e1c Th\u1ef1c T\u00e0i Kho\u1ea3n: Quy\u1ec1n Truy C\u1eadp B\u1ecb T\u1eeb Ch\u1ed1i. M\u00e3 L\u1ed7i:-1114", ShadowToast.getTextOfLatestToast());
        assertEquals("C1", ZaloOAuth.Instance.getOAuthCode());
        login(Activity.RESULT_CANCELED, new Intent().putExtra("error", -1004));
        assertEquals("L\u1ed7i X\u00e1c Th\u1ef1c T\u00e0i Kho\u1ea3n. M\u00e3 L\u1ed7i:-1004", ShadowToast.getTextOfLatestToast());
        assertEquals("", ZaloOAuth.Instance.getOAuthCode());
    }

    @Test
    public void aKeptLoginGetsTheProfileAtTheNextStart() {
        assertTrue(server.requests.isEmpty());
        server.reply("/me", PROFILE);
        login(Activity.RESULT_OK, new Intent().putExtra("uid", 42L).putExtra("code", "C2"));
        Wait.forCall("nativeZaloUserInfo");
        // Starting the game again with the kept code fetches the profile with no new login.
        activity = startGame();
        assertEquals("C2", Wait.forCall("nativeZaloUserInfo").arg(0));
        assertEquals(Arrays.asList("/me?code=C2", "/me?code=C2"), uris("/me"));
    }

    @Test
    public void friendsArrivePageByPageUntilAnEmptyOne() {
        String path = "/me/invitable_friends";
        server.reply(path, "{\"data\":[]}");
        // Only the offset 60 page has friends; the next request, at offset 100, gets the empty
        // default reply, and that ends the paging with nativeFinishGetFriends.
        server.reply(path + "?offset=60&count=50&fields=id%2Cname&code=", "{\"data\":[{\"id\":\"7\",\"name\":\"Hoa \uD83C\uDF38\"},{\"id\":\"8\",\"name\":\"\"}]}");
        MainRenderer.RequestFriendZalo(1, 60);
        assertEquals("AppInfo.nativeFinishGetFriends(false, false)", Wait.forCall("nativeFinishGetFriends").toString());
        // An empty name reaches the engine as none, and each name is passed twice.
        assertEquals("[AppInfo.nativeZaloReceiveFriend(\"7\", \"Hoa \uD83C\uDF38\", \"Hoa \uD83C\uDF38\", 0, \"none\", 0), AppInfo.nativeZaloReceiveFriend(\"8\", \"none\", \"none\", 0, \"none\", 0)]",
                Engine.calls("nativeZaloReceiveFriend").toString());
        assertEquals(Arrays.asList(path + "?offset=100&count=50&fields=id%2Cname&code=", path + "?offset=60&count=50&fields=id%2Cname&code="), uris(path));

        // Error -201 shows the server's message as a toast, while -10109 opens the login screen
        // again.
        server.reply(path, "{\"error\":-201,\"message\":\"H\u1ebft phi\u00ean\"}");
        MainRenderer.RequestFriendZalo(0, 10);
        Wait.until(() -> "H\u1ebft phi\u00ean".equals(ShadowToast.getTextOfLatestToast()));
        server.reply(path, "{\"error\":-10109,\"message\":\"expired\"}");
        MainRenderer.RequestFriendZalo(0, 10);
        Wait.until(() -> LOGIN.equals(shadowOf(activity).peekNextStartedActivityForResult().intent.getAction()));
    }

    @Test
    public void reloadAsksTheFirstPageAgainWithTheLastSize() {
        String path = "/me/invitable_friends";
        server.reply(path, "{\"data\":[]}");
        MainRenderer.RequestFriendZalo(2, 20);
        Wait.forCall("nativeFinishGetFriends");
        // The first call asked for offset 40 with 20 per page; reload goes back to offset 0 and
        // keeps the size of 20.
        MainRenderer.ReloadFriendZalo();
        Wait.until(() -> Engine.calls("nativeFinishGetFriends").size() == 2);
        assertEquals(Arrays.asList(path + "?offset=0&count=20&fields=id%2Cname&code=", path + "?offset=40&count=20&fields=id%2Cname&code="), uris(path));
    }

    @Test
    public void invitesReachTheEngineWithTheirCode() {
        server.reply("/apprequests", "{\"error\":11004,\"message\":\"No permission\"}");
        // An empty recipient list sends nothing, so only the second invite reaches the server,
        // with its ids joined by commas.
        MainRenderer.InviteFriendZalo("", cp("Hi"), "http://x");
        MainRenderer.InviteFriendZalo("1;2", cp("Ch\u01a1i n\u00e0o"), "http://x");
        assertEquals("AppInfo.nativeReponseInviteZalo(11004, \"No permission\")", Wait.forCall("nativeReponseInviteZalo").toString());
        assertEquals("B\u1ea1n ch\u01b0a c\u1ea5p quy\u1ec1n G\u1eedi tin nh\u1eafn cho b\u1ea1n b\u00e8", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("/apprequests?to=1%2C2&message=Ch%C6%A1i+n%C3%A0o&code="), uris("/apprequests"));

        server.reply("/apprequests", "{\"error\":0}");
        MainRenderer.InviteFriendZalo("3", cp("Hi"), "http://x");
        Wait.until(() -> Engine.calls("nativeReponseInviteZalo").size() == 2);
        // A success without a message reaches the engine as a single space.
        assertEquals("AppInfo.nativeReponseInviteZalo(0, \" \")", Engine.last("nativeReponseInviteZalo").toString());
    }

    @Test
    public void feedsAreSharedAndPostedPicturesGoToTheUpload() throws Exception {
        server.reply("/me/feed", "{\"error\":-3,\"message\":\"Share failed\"}");
        MainRenderer.NewShareFeedZalo("http://pic/1.png");
        Wait.until(() -> "Share failed".equals(ShadowToast.getTextOfLatestToast()));
        // The picture address is sent as the form-encoded link_thumb parameter.
        assertTrue(server.requests("/me/feed").get(0).uri.contains("&link_thumb=http%3A%2F%2Fpic%2F1.png&"));

        server.reply("/pic.jpg", 200, "image/jpeg", "picture bytes".getBytes());
        // The upload goes to an HTTPS server on port 443 using fixed host certificates, while the
        // picture itself is fetched from the plain server.
        try (LocalServer upload = LocalServer.https("/fixedhosts.p12", 443)) {
            upload.reply("/upload", "{\"error\":-5,\"message\":\"Refused\"}");
            MainRenderer.PostFeedZalo(cp("Title"), cp("Cap"), cp("Msg"), "http://link", server.url() + "/pic.jpg");
            // a refused upload shows its toast and reaches the engine
            assertEquals("FacebookFunc.nativeResponseFromFB(1, -2)", Wait.forCall("nativeResponseFromFB").toString());
            assertEquals("Refused", ShadowToast.getTextOfLatestToast());
            // the fetched bytes went to the upload (its second token read)
            assertTrue(upload.requests("/upload").get(0).bodyText().contains("picture bytes"));
        }
        // The share and the post together ask the engine for the access token twice.
        assertEquals(2, Engine.calls("nativeGetAccessToken").size());
        assertEquals("http://link", AppInfo.hrefLink);
    }

    @Test
    public void aMessageAndALinkGoOutEncodedAndTheTokenStaysOutOfTheLog() throws Exception {
        // The token is read from Engine when onPostGetAccessToken runs the waiting request.
        Engine.accessToken = "T0KEN";
        try (LocalServer host = LocalServer.https("/fixedhosts.p12", 443)) {
            // sendMessage only queues; onPostGetAccessToken sends the text wrapped in a link,
            // form-encoded.
            AppInfo.sendMessage(AppInfo.userId, "9", "Hi & bye");
            AppInfo.onPostGetAccessToken();
            Wait.until(() -> host.requests("/message").size() == 1);
            assertTrue(host.requests("/message").get(0).uri.contains("&touid=9&message=%3Ca+href%3D%22https%3A%2F%2Fgame-portal.example%22%3EHi+%26+bye%3C%2Fa%3E+"));
            // sendLink reuses the last message text, and the profile call brings the request count
            // to three.
            AppInfo.sendLink();
            AppInfo.onPostGetAccessToken();
            AppInfo.getProfileThroughWraper();
            Wait.until(() -> host.requests.size() == 3);
            assertTrue(host.requests("/social").get(0).uri.contains("&message=Hi+%26+bye&link="));
        }
        // No log line under the Zalo tag may contain the token.
        assertTrue(ShadowLog.getLogsForTag("Zalo").stream().noneMatch(l -> l.msg.contains("T0KEN")));
    }

    @Test
    public void appUserDataIsSubmittedOnceEveryTenMinutes() {
        // A stamp of zero makes the first submit due and the second, inside the interval, is
        // skipped. Moving the stamp back 600000 ms (ten minutes) lets the third through, so app
        // users 7 and 9 are sent.
        AppInfo.lastSubmitAppUserData = 0;
        MainRenderer.SubmitZaloApp(7);
        MainRenderer.SubmitZaloApp(8);
        AppInfo.lastSubmitAppUserData -= 600000;
        MainRenderer.SubmitZaloApp(9);
        Wait.until(() -> server.requests("/app/user_data").size() == 2);
        String query = "&login_channel=KVTM&distribution_source=VNG&utm_source=utmSource&code=";
        assertEquals(Arrays.asList("/app/user_data?app_user=7" + query, "/app/user_data?app_user=9" + query), uris("/app/user_data"));
    }

    @Test
    public void logoutEndsTheSession() {
        login(Activity.RESULT_OK, new Intent().putExtra("uid", 42L).putExtra("code", "C7"));
        // A successful login result alone marks the session as logged in.
        assertTrue(AppInfo.isLoginZalo());
        MainRenderer.RequestLogoutZalo();
        assertEquals(1, Engine.calls("nativeLogoutZalo").size());
        assertFalse(AppInfo.isLoginZalo());
        assertEquals("", AppInfo.userId);
        assertEquals("", ZaloOAuth.Instance.getOAuthCode());
    }

    @Test
    public void bothPaymentCallsOpenTheFormThatAnswersUnpaid() {
        MainRenderer.CallPaymentZalo();
        // 5000000000 is beyond the int range, so the amount is passed as a long; both entry points
        // answer through a form that MainActivity logs as unpaid.
        MainRenderer.LaunchPaymentZalo("T1", "Gems", "{}", "mac", "123", 5000000000L, 3, "key", 77);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowLog.getLogsForTag("MainActivity").stream().filter(l -> l.msg.startsWith("Zalo payment isSuccess=false")).count());
    }
}
