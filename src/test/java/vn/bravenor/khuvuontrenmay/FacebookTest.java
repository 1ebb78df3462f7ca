/*
 * Drives the login and graph code through FacebookFunc under Robolectric. start launches the
 * activity and points the graph host property at a local HTTP server that answers for the account
 * and friends. Each test answers the login or request screens that get started, acting as the
 * host. Results are read from the native calls Engine recorded and from the requests the server
 * saw. The work runs on background threads, so each check after a network call first waits with
 * Wait.
 */
package vn.bravenor.khuvuontrenmay;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import host.Engine;
import host.Gl;
import host.Launcher;
import host.LocalServer;
import host.Wait;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    private MainActivity activity;
    private LocalServer graph;

    @Before
    public void start() throws Exception {
        activity = Launcher.start().get();
        Launcher.playGl(activity, Gl.blank(8, 8), 8, 8, 0);
        while (shadowOf(activity).getNextStartedActivityForResult() != null) continue; // the permission request
        // Each test starts logged out, whatever an earlier test left behind.
        FacebookFunc.RequestLogoutFacebook();
        graph = LocalServer.http();
        // Set before any call, so the graph requests in each test reach this server.
        System.setProperty("facebook.graph.host", graph.url());
        graph.reply("/v2.0/me", "{\"id\":\"42\",\"name\":\"Ann\",\"birthday\":\"01/02/2000\"}")
                .reply("/me/friends", "{\"data\":[{\"id\":\"7\",\"name\":\"Bo\"},{\"id\":\"8\",\"name\":\"Cy\"}]}");
    }

    @After
    public void stop() {
        // Cleared so that later tests do not reach a stopped server.
        graph.close();
        System.clearProperty("facebook.graph.host");
    }

    /** The host's part: answers the screen that was started (login, app request), and gives its intent. */
    private Intent answerLogin(int resultCode, Intent data) {
        // Takes the next screen started for a result; if none was started this is null and the
        // next line throws.
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(screen.intent, resultCode, data);
        return screen.intent;
    }

    private static Intent token(long expiresIn) {
        // expires_in is in seconds; logoutAndAnExpiredTokenAreLoggedOut checks that 0 leaves the
        // session closed.
        return new Intent().putExtra("access_token", "tok").putExtra("user_id", "42").putExtra("expires_in", expiresIn);
    }

    private void login() {
        FacebookFunc.ConnectFacebook(0);
        answerLogin(RESULT_OK, token(3600));
        // The friend call is awaited as the sign that login's graph requests have been answered.
        Wait.forCall("nativeGetFBFriend");
    }

    private static List<String> responses() {
        // Each call becomes "first,second" from its first two arguments, for example "0,1" or
        // "1,-2".
        return Engine.calls("nativeResponseFromFB").stream().map(c -> c.arg(0) + "," + c.arg(1)).collect(Collectors.toList());
    }

    private static List<Object> args(String name) {
        return Arrays.asList(Engine.last(name).args);
    }

    /** The request's parameters (query or form body), decoded, sorted. */
    private static List<String> params(LocalServer.Request request) throws Exception {
        // A GET is read after the first '?' and anything else from the body. For a GET uri without
        // '?', indexOf gives -1, so the whole uri is parsed.
        String query = request.method.equals("GET") ? request.uri.substring(request.uri.indexOf('?') + 1) : request.bodyText();
        List<String> found = new ArrayList<String>();
        for (String pair : query.split("&")) found.add(URLDecoder.decode(pair, "UTF-8"));
        // Decoding turns %2C back into a comma and + into a space, and sorting makes the checks
        // independent of the order in which the code adds parameters.
        Collections.sort(found);
        return found;
    }

    private static int[] text(String s) {
        // Texts reach FacebookFunc as arrays of code points.
        return s.codePoints().toArray();
    }

    @Test
    public void connectLogsInAndHandsTheEngineTheAccountAndFriends() throws Exception {
        FacebookFunc.ConnectFacebook(0);
        Intent screen = answerLogin(RESULT_OK, token(3600));
        Wait.forCall("nativeGetFBFriend");

        // The login screen carries the permissions asked for.
        assertEquals(Arrays.asList("user_birthday", "user_friends"), screen.getStringArrayListExtra("permissions"));
        assertEquals(Arrays.asList("42", "Ann", "tok"), args("nativeGetFBAccInfo"));
        assertEquals(Arrays.asList("0,1"), responses());
        // The friend argument is the ids from /me/friends joined with ':' after a leading null.
        assertEquals(Arrays.asList("42", "Ann", "tok", "null:7:8", "01/02/2000"), args("nativeGetFBFriend"));
        assertEquals(Arrays.asList("access_token=tok", "fields=id,name,birthday"), params(graph.requests("/v2.0/me").get(0)));

        // Already logged in, so no login screen is started and the same chain runs again.
        FacebookFunc.ConnectFacebook(0);
        Wait.until(() -> Engine.calls("nativeGetFBFriend").size() == 2);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // before the renderer starts, the reply waits 6 s without holding the UI thread
        MainRenderer.s_isInited = false;
        long start = System.currentTimeMillis();
        FacebookFunc.ConnectFacebook(0);
        // idleFor moves the looper clock one second per poll, so the 6 s wait ends within a few
        // real polls, which the 5000 ms check then confirms.
        Wait.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return Engine.calls("nativeGetFBFriend").size() == 3;
        });
        // Restored so that later tests see a running renderer.
        MainRenderer.s_isInited = true;
        assertTrue(System.currentTimeMillis() - start < 5000);
    }

    @Test
    public void aFailedLoginOrAReplyThatIsNotJsonOrAnErrorGivesTheError() {
        FacebookFunc.ConnectFacebook(0);
        // Cancelled with and without an error extra; both end as "0,-2" with no session.
        answerLogin(RESULT_CANCELED, null);
        FacebookFunc.ConnectFacebook(0);
        answerLogin(RESULT_CANCELED, new Intent().putExtra("error", "denied"));
        assertEquals(Arrays.asList("0,-2", "0,-2"), responses());
        assertFalse(FacebookFunc.isLoginFacebook());

        // An HTML body makes the code log out and report "0,-2".
        graph.reply("/v2.0/me", 200, "text/html", "<html>".getBytes());
        FacebookFunc.ConnectFacebook(0);
        answerLogin(RESULT_OK, token(3600));
        Wait.forCall("nativeLogoutFacebook");
        assertEquals(Arrays.asList("0,-2", "0,-2", "0,-2"), responses());
        assertFalse(FacebookFunc.isLoginFacebook());

        // An error JSON with status 400 logs out as well, and the account is never handed on.
        graph.reply("/v2.0/me", 400, "application/json", "{\"error\":{\"message\":\"bad token\",\"code\":190}}".getBytes());
        FacebookFunc.ConnectFacebook(0);
        answerLogin(RESULT_OK, token(3600));
        Wait.until(() -> Engine.calls("nativeLogoutFacebook").size() == 2);
        assertEquals(Arrays.asList("0,-2", "0,-2", "0,-2", "0,-2"), responses());
        assertNull(Engine.last("nativeGetFBAccInfo"));
    }

    @Test
    public void logoutAndAnExpiredTokenAreLoggedOut() {
        login();
        assertTrue(FacebookFunc.isLoginFacebook());
        FacebookFunc.RequestLogoutFacebook();
        assertFalse(FacebookFunc.isLoginFacebook());

        FacebookFunc.ConnectFacebook(0);
        // A token lasting 0 s leaves the session closed, yet the engine still gets a second friend
        // call.
        answerLogin(RESULT_OK, token(0));
        assertFalse(FacebookFunc.isLoginFacebook());
        Wait.until(() -> Engine.calls("nativeGetFBFriend").size() == 2);
    }

    @Test
    public void friendsAndInvitableFriendsPageByPage() throws Exception {
        login();
        // Reloading asks for the friend list again, which gives a second nativeGetFBFriend.
        FacebookFunc.ReloadFriendFB();
        Wait.until(() -> Engine.calls("nativeGetFBFriend").size() == 2);

        graph.reply("/v2.0/me/invitable_friends", "{\"data\":[{\"id\":\"9\",\"name\":\"Di \uD83C\uDF38\",\"picture\":{\"data\":{\"url\":\"http://p/9\"}}}],"
                + "\"paging\":{\"cursors\":{\"before\":\"B\",\"after\":\"A\"},\"next\":\"n\",\"previous\":\"p\"}}");
        // Order 0, 2, 1: the first page has no cursor, idx 2 sends after=A and idx 1 sends
        // before=B, as the three requests checked below show.
        for (int idx : new int[] {0, 2, 1}) {
            // Each round waits for one more finish call than the last, so the page requests never
            // overlap.
            int page = Engine.calls("nativeFBFinishGetFriends").size() + 1;
            FacebookFunc.RequestInviteFriend(idx, 25, "1,2");
            Wait.until(() -> Engine.calls("nativeFBFinishGetFriends").size() == page);
        }
        // The last friend call carries the id, name and picture url taken from the page.
        assertEquals("FacebookFunc.nativeFBReceiveFriend(\"9\", \"Di \uD83C\uDF38\", -1, \"http://p/9\", 0)", Engine.last("nativeFBReceiveFriend").toString());
        assertEquals(Arrays.asList(true, true), args("nativeFBFinishGetFriends"));
        List<LocalServer.Request> pages = graph.requests("/v2.0/me/invitable_friends");
        // Every page repeats the limit and the excluded ids given to RequestInviteFriend.
        assertEquals(Arrays.asList("access_token=tok", "excluded_ids=1,2", "fields=id,name,picture", "limit=25"), params(pages.get(0)));
        assertEquals(Arrays.asList("access_token=tok", "after=A", "excluded_ids=1,2", "fields=id,name,picture", "limit=25"), params(pages.get(1)));
        assertEquals(Arrays.asList("access_token=tok", "before=B", "excluded_ids=1,2", "fields=id,name,picture", "limit=25"), params(pages.get(2)));

        // A page with no friends gives "0,-3".
        graph.reply("/v2.0/me/invitable_friends", "{\"data\":[]}");
        FacebookFunc.RequestInviteFriend(0, 25, "");
        Wait.until(() -> responses().contains("0,-3"));
    }

    @Test
    public void sharingPostsToTheGraphHost() throws Exception {
        login();
        graph.reply("/v2.0/me/feed", "{\"id\":\"1\"}").reply("/v2.0/me/skygardenmobile:harvest", "{\"id\":\"2\"}")
                .reply("/42/achievements", "{\"id\":\"3\"}");
        FacebookFunc.publishShareDialog(1, text("Name"), text("Cap"), text("Desc"), "http://l", "http://p");
        FacebookFunc.feedStoriesGameDialog("harvest", "crop", text("T"), text("D"), "http://l", "http://p");
        FacebookFunc.feedAchivement(text("T"), text("D"), "http://l", "http://p");
        FacebookFunc.feedStoriesGameDialog("reach", "level", text("T"), text("D"), "http://l", "http://p");
        FacebookFunc.SendNotification();
        // Six requests: the two from login plus four from these calls. The notifications path has
        // no reply set and gets a 404, but it is still recorded.
        Wait.until(() -> responses().size() == 4 && graph.requests.size() == 6);

        assertEquals(Arrays.asList("0,1", "1,1", "1,1", "1,1"), responses());
        LocalServer.Request feed = graph.requests("/v2.0/me/feed").get(0);
        assertEquals("POST", feed.method);
        assertEquals(Arrays.asList("access_token=tok", "caption=Cap", "description=Desc", "link=http://l", "name=Name", "picture=http://p"),
                params(feed));
        // The story goes as JSON, with each '/' in its urls written as '\/'.
        assertTrue(params(graph.requests("/v2.0/me/skygardenmobile:harvest").get(0)).contains(
                "crop={\"title\":\"T\",\"description\":\"D\",\"url\":\"http:\\/\\/l\",\"image\":\"http:\\/\\/p\"}"));
        assertTrue(params(graph.requests("/42/achievements").get(0)).contains(
                "achievement={\"title\":\"T\",\"description\":\"D\",\"type\":\"game.achievements\"}"));
        assertTrue(params(graph.requests("/v2.0/100000000000002/notifications").get(0)).contains(
                "template=@[100000000000001] started a game with you, play now!"));

        // A 400 on the feed gives "1,-2".
        graph.reply("/v2.0/me/feed", 400, "application/json", "{\"error\":{\"message\":\"no\",\"code\":200}}".getBytes());
        FacebookFunc.publishShareDialog(1, text("Name"), text("Cap"), text("Desc"), "http://l", "http://p");
        Wait.until(() -> responses().contains("1,-2"));
    }

    @Test
    public void likeCheckAsksTheFanQuery() throws Exception {
        login();
        graph.reply("/fql", "{\"data\":[{\"uid\":\"42\"}]}");
        // A reply with a row for the user means the page is liked; an empty data list means it is
        // not.
        MainRenderer.CheckLikeFacebook();
        Wait.forCall("nativeSetLikeFanpage");
        assertEquals(Arrays.asList(true), args("nativeSetLikeFanpage"));
        assertEquals(Arrays.asList("access_token=tok", "q=SELECT uid FROM page_fan WHERE page_id=383138705150117 and uid=42"),
                params(graph.requests("/fql").get(0)));

        graph.reply("/fql", "{\"data\":[]}");
        FacebookFunc.checkIfLikes();
        Wait.until(() -> Engine.calls("nativeSetLikeFanpage").size() == 2);
        assertEquals(Arrays.asList(false), args("nativeSetLikeFanpage"));

        // A quote in the search text is escaped with a backslash before it goes into the query, so
        // a'b becomes 'a\'b'.
        FacebookFunc.getFriendListByChacracter("a'b");
        Wait.until(() -> graph.requests("/fql").size() == 3);
        assertTrue(params(graph.requests("/fql").get(2)).toString().contains("lower('a\\'b')"));
    }

    @Test
    public void theFixedGraphHostsFailuresReachTheEngine() throws Exception {
        login();
        // With no server on the fixed hosts yet, these calls fail whatever the graph property
        // says.
        FacebookFunc.PostPhoto(new byte[] {1, 2});
        FacebookFunc.ShareFBLink(text("hi"), "http://l");
        // The id comes back exactly as given.
        assertEquals("123", FacebookFunc.GetFaceIdByAppId("123"));
        Wait.until(() -> responses().size() == 3);
        assertTrue(responses().containsAll(Arrays.asList("0,-2", "1,-2")));

        // Once a server listens on 443, the same share reaches it, with the link form-encoded in
        // the body.
        try (LocalServer fixed = LocalServer.https("/fixedhosts.p12", 443)) {
            fixed.reply("/v2.0/me/feed", "{\"id\":\"1\"}");
            FacebookFunc.ShareFBLink(text("hi"), "http://l/?a=1&b=2");
            // The link's own '?' and '&' survive because the form value is encoded and then
            // decoded back.
            assertEquals(Arrays.asList("access_token=tok", "link=http://l/?a=1&b=2", "message=hi"), params(fixed.requests("/v2.0/me/feed").get(0)));
            assertEquals("application/x-www-form-urlencoded", fixed.requests("/v2.0/me/feed").get(0).header("Content-Type"));

            // a refused photo gives the error status alone
            fixed.reply("/v2.0/me/photos", 403, "application/json", "{}".getBytes());
            FacebookFunc.PostPhoto(new byte[] {1, 2});
            Wait.until(() -> responses().size() >= 4);
            assertEquals("1,-2", responses().get(3));
        }
    }

    @Test
    public void feedGameDialogPostsTheFeedWhenLoggedIn() throws Exception {
        graph.reply("/v2.0/me/feed", "{\"id\":\"1\"}");
        // Called before login, this posts nothing; only the call made after login reaches
        // /v2.0/me/feed, as the single recorded feed shows.
        FacebookFunc.feedGameDialog(1, text("N"), text("C"), text("D"), "http://l", "http://p");
        login();
        FacebookFunc.feedGameDialog(1, text("Name"), text("Cap"), text("Desc"), "http://l", "http://p");
        Wait.until(() -> responses().size() == 2);
        assertEquals(Arrays.asList("0,1", "1,1"), responses());
        List<LocalServer.Request> feeds = graph.requests("/v2.0/me/feed");
        assertEquals(1, feeds.size());
        assertEquals(Arrays.asList("access_token=tok", "caption=Cap", "description=Desc", "link=http://l", "name=Name", "picture=http://p"),
                params(feeds.get(0)));
    }

    @Test
    public void checkSessionStatusTellsTheEngineTheLogin() {
        // Asked before and after login, giving false and then true.
        FacebookFunc.CheckSessionStatus();
        login();
        FacebookFunc.CheckSessionStatus();
        assertEquals("[false, true]", Engine.calls("nativeResultStatusSession").stream().map(c -> c.arg(0)).collect(Collectors.toList()).toString());
    }

    @Test
    public void updateSessionWithTokenOpensTheSession() {
        // The expiry is a time in ms since the epoch, given as text. One second in the past leaves
        // the session closed, and text that is not a number does too.
        FacebookFunc.UpdateSessionWithToken("old", "" + (System.currentTimeMillis() - 1000), "0");
        assertFalse(FacebookFunc.isLoginFacebook());
        FacebookFunc.UpdateSessionWithToken("tok2", "soon", "0");
        assertFalse(FacebookFunc.isLoginFacebook());
        // A minute ahead opens the session.
        FacebookFunc.UpdateSessionWithToken("tok2", "" + (System.currentTimeMillis() + 60000), "0");
        assertTrue(FacebookFunc.isLoginFacebook());

        // The opened session is used without a login screen, and the account carries tok2.
        FacebookFunc.ConnectFacebook(0);
        Wait.forCall("nativeGetFBFriend");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(Arrays.asList("42", "Ann", "tok2"), args("nativeGetFBAccInfo"));
    }

    @Test
    public void inviteDialogsShowTheAppRequestAndTellTheEngineTheOutcome() {
        login();
        FacebookFunc.sendInvinteDialog("7,8", text("Come"), "http://r");
        // An OK result with a request id and recipients counts as sent.
        Intent screen = answerLogin(RESULT_OK, new Intent().putExtra("request", "r1").putStringArrayListExtra("to", new ArrayList<String>(Arrays.asList("7", "8"))));
        assertEquals("com.facebook.share.GAME_REQUEST", screen.getAction());
        assertEquals(Arrays.asList("Come", "7,8"), Arrays.asList(screen.getStringExtra("message"), screen.getStringExtra("to")));

        // The ids go as suggestions, and a cancel counts as not sent.
        FacebookFunc.sendInvinteDialogWithFriends("7,8");
        screen = answerLogin(RESULT_CANCELED, null);
        assertEquals(Arrays.asList("7", "8"), screen.getStringArrayListExtra("suggestions"));
        assertEquals("Invite friend", screen.getStringExtra("title"));

        FacebookFunc.sendInvinteDialog("9");
        // An OK result that carries an error extra still counts as not sent.
        screen = answerLogin(RESULT_OK, new Intent().putExtra("error", "failed"));
        assertEquals("9", screen.getStringExtra("to"));
        assertEquals("[true, false, false]", Engine.calls("nativeSendInviteFriend").stream().map(c -> c.arg(0)).collect(Collectors.toList()).toString());
    }
}
