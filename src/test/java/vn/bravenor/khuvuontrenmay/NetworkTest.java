/*
 * Exercises the game's HTTP, HTTPS, raw-socket and connectivity code inside Robolectric, with
 * host.LocalServer answering requests and host.Engine recording each native callback the Java side
 * makes. Each test starts a request through the static MainRenderer, Util or FbConnection entry
 * points. It then blocks in Wait until the matching engine call appears or the shared client
 * reports it is finished. Finally it checks both what the server received and what the engine was
 * handed. A fresh activity and plain HTTP server are made before each test and the server is
 * closed after it, so replies registered in one test never answer another.
 */
package vn.bravenor.khuvuontrenmay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import host.Engine;
import host.Launcher;
import host.LocalServer;
import host.Wait;
import vn.bravenor.khuvuontrenmay.pixma.network.FbConnection;
import vn.bravenor.khuvuontrenmay.pixma.network.FbHttpsClient;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private MainActivity activity;
    private LocalServer server;

    @Before
    public void start() throws Exception {
        activity = Launcher.start().get();
        server = LocalServer.http();
    }

    @After
    public void stop() {
        server.close();
    }

    /**
     * Encodes an empty ARGB image of the given size as PNG bytes, so the server serves a real
     * image whose size the decoded Bitmap must match: png(3, 2) must come back 3 wide and 2 high.
     */
    private static byte[] png(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void imageGetHandsTheBitmapOrNullToTheEngine() throws Exception {
        // Two routes are registered in one chained call: a real 3 by 2 PNG and a text body that is
        // not an image.
        server.reply("/a.png", 200, "image/png", png(3, 2)).reply("/b", 200, "text/plain", "no image".getBytes());
        MainRenderer.SendHttpGetRequest(server.url() + "/a.png");
        // The callback carries the decoded Bitmap in argument 0 and the requested URL in argument
        // 1.
        Engine.Call call = Wait.forCall("nativeHttpReceive");
        assertEquals(server.url() + "/a.png", call.arg(1));
        assertEquals(3, ((Bitmap) call.arg(0)).getWidth());
        assertEquals(2, ((Bitmap) call.arg(0)).getHeight());

        // Robolectric otherwise turns any bytes into a bitmap; switching that off makes the text
        // body fail to decode, so the engine must get null with the URL still attached.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Util.SendImageRequest(server.url() + "/b");
        // Waits by count for the second delivery, because the first one is already in the record.
        Wait.until(() -> Engine.calls("nativeHttpReceive").size() == 2);
        assertNull(Engine.last("nativeHttpReceive").arg(0));
        assertEquals(server.url() + "/b", Engine.last("nativeHttpReceive").arg(1));
    }

    @Test
    public void cachedAndDownloadGetsHandTheBytes() throws Exception {
        server.reply("/c", 200, "text/plain", "cached".getBytes()).reply("/d", 200, "text/plain", "download".getBytes());
        MainRenderer.SendCachedHttpGetRequest(server.url() + "/c");
        MainRenderer.SendDownloadHttpGetRequest(server.url() + "/d");
        // Both requests were started before either is awaited, so they may finish in either order;
        // each callback is found by its own name, with the bytes in argument 0 and the URL in
        // argument 2.
        Engine.Call cached = Wait.forCall("nativeCachedHttpReceive");
        Engine.Call download = Wait.forCall("nativeDownloadHttpReceive");
        assertEquals("cached", new String((byte[]) cached.arg(0)));
        assertEquals(server.url() + "/c", cached.arg(2));
        assertEquals("download", new String((byte[]) download.arg(0)));
        assertEquals(server.url() + "/d", download.arg(2));
    }

    @Test
    public void normalGetHandsNothingOnAndTheNextImageGetStillDelivers() throws Exception {
        server.reply("/n", 200, "text/plain", "ignored".getBytes()).reply("/a.png", 200, "image/png", png(4, 4));
        MainRenderer.SendNormalHttpGetRequest(server.url() + "/n");
        // A normal GET forwards nothing to the engine, so completion is read from the shared
        // FBHTTPCLIENT and the server's request log proves the request was made.
        Wait.until(() -> FbConnection.FBHTTPCLIENT.IsFinished());
        assertEquals(1, server.requests("/n").size());
        assertTrue(Engine.calls("nativeHttpReceive").isEmpty());

        // A following image GET must still deliver, showing the normal GET left nothing that
        // blocks later requests.
        MainRenderer.SendHttpGetRequest(server.url() + "/a.png");
        assertEquals(4, ((Bitmap) Wait.forCall("nativeHttpReceive").arg(0)).getWidth());
    }

    @Test
    public void postSendsGzipOrPlainWithItsMd5AndGivesTheReply() throws Exception {
        server.reply("/p", "{\"ok\":1}");
        byte[] content = "payload for the server".getBytes(StandardCharsets.UTF_8);
        // Zipped is sent first and plain second, so request 0 on the route is the gzip one and
        // request 1 the plain one.
        for (boolean zip : new boolean[] {true, false}) {
            MainRenderer.SendHttpPostRequest(server.url() + "/p", content, zip);
            Wait.until(() -> FbConnection.FBHTTPCLIENT.IsFinished());
            assertEquals("{\"ok\":1}", new String(FbConnection.FBHTTPCLIENT.GetResponseData()));
            LocalServer.Request r = server.requests("/p").get(zip ? 0 : 1);
            // The body is labelled gzip or identity and, once unzipped where needed, must equal
            // the original content.
            assertEquals(zip ? "gzip" : "identity", r.header("Content-Encoding"));
            byte[] got = zip ? new GZIPInputStream(new ByteArrayInputStream(r.body)).readAllBytes() : r.body;
            assertArrayEquals(content, got);
            // The header is compared with the lowercase 32-digit hex MD5 of the body as sent,
            // which in the zipped case is the compressed bytes, not the original content.
            assertEquals(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(r.body))), r.header("Content-MD5"));
        }
    }

    @Test
    public void httpsTrustsOnlyTheStoreCertificate() throws Exception {
        FbHttpsClient client = FbConnection.FBHTTPSCLIENT;
        // One server presents the localhost.p12 certificate the client accepts, the other presents
        // other.p12, which it must reject; both close at the end of the block.
        try (LocalServer https = LocalServer.https("/localhost.p12"); LocalServer other = LocalServer.https("/other.p12")) {
            https.reply("/g", "{\"g\":1}").reply("/p", "{\"p\":1}");
            other.reply("/g", "{\"g\":1}");
            client.SendGetRequest(https.url() + "/g");
            Wait.until(client::IsFinished);
            assertEquals("{\"g\":1}", new String(client.GetResponseData()));

            client.SendPostRequest(https.url() + "/p", "data".getBytes(), false);
            Wait.until(client::IsFinished);
            assertEquals("{\"p\":1}", new String(client.GetResponseData()));
            assertEquals("data", https.requests("/p").get(0).bodyText());

            client.SendGetRequest(other.url() + "/g");
            // Right after sending, the client is not finished because the request runs in the
            // background; the rejected handshake later ends with null response data rather than an
            // exception.
            assertFalse(client.IsFinished());
            Wait.until(client::IsFinished);
            assertNull(client.GetResponseData());
        }
    }

    @Test
    public void sendHttpRequestSendsHeadersAndPostDataAndKeepsALargeBodyWhole() throws Exception {
        // A body of 400000 random bytes seeded with 1 is the same on every run and is served in
        // parts that must be joined back into one array.
        byte[] big = new byte[400000];
        new Random(1).nextBytes(big);
        server.replyInParts("/big", 200, "application/octet-stream", big).reply("/fail", 500, "text/plain", "err".getBytes());
        // Header names and values are parallel arrays; true with "q=1" makes this a POST carrying
        // that body.
        int status = Util.SendHttpRequest(server.url() + "/big", new String[] {"X-Game"}, new String[] {"garden"}, true, "q=1".getBytes());
        assertEquals(200, status);
        LocalServer.Request r = server.requests("/big").get(0);
        assertEquals("POST", r.method);
        assertEquals("garden", r.header("X-Game"));
        assertEquals("q=1", r.bodyText());
        assertArrayEquals(big, Util.s_abHttpOutput);

        // A 500 reply returns its status yet leaves s_abHttpOutput holding the previous body; null
        // headers and post data are accepted.
        assertEquals(500, Util.SendHttpRequest(server.url() + "/fail", null, null, false, null));
        assertArrayEquals(big, Util.s_abHttpOutput);
    }

    @Test
    public void socketSendsRequestsHandsRepliesOnAndTellsTheEngineWhenTheServerCloses() throws Exception {
        byte[] zipped = "zipped request".getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the OS pick a free port; the game connects to it and the test accepts the
        // game's side as a plain socket.
        try (ServerSocket listener = new ServerSocket(0)) {
            assertTrue(MainRenderer.Connect("localhost", listener.getLocalPort()));
            try (Socket game = listener.accept()) {
                InputStream in = game.getInputStream();
                assertTrue(MainRenderer.SendRequest("hello".getBytes(), false));
                // A plain request arrives byte for byte; reading exactly five bytes leaves later
                // data on the stream.
                assertEquals("hello", new String(in.readNBytes(5)));
                game.getOutputStream().write("r1".getBytes());
                assertEquals("r1", new String((byte[]) Wait.forCall("nativeReceive").arg(0)));

                assertTrue(MainRenderer.SendRequest(zipped, true));
                // A request sent with true arrives as a gzip stream; only the request's length is
                // read back.
                assertArrayEquals(zipped, new GZIPInputStream(in).readNBytes(zipped.length));
                game.getOutputStream().write("r2".getBytes());
                Wait.until(() -> Engine.calls("nativeReceive").size() == 2);
                assertEquals("r2", new String((byte[]) Engine.last("nativeReceive").arg(0)));
                assertTrue(MainRenderer.IsConnected());
            }
            // Closing the accepted socket ends the connection from the server side; the game must
            // report nativeDisconnect, drop its connected state and refuse further sends.
            Wait.forCall("nativeDisconnect");
            assertFalse(MainRenderer.IsConnected());
            assertFalse(MainRenderer.SendRequest("late".getBytes(), false));
        }
        // Binding and then closing a socket leaves a port with nothing listening, so Connect must
        // return false.
        int closedPort;
        try (ServerSocket gone = new ServerSocket(0)) {
            closedPort = gone.getLocalPort();
        }
        assertFalse(MainRenderer.Connect("localhost", closedPort));
    }

    @Test
    public void networkStateFollowsTheConnectivity() {
        // The shadow lets the test swap the active network; null means no network at all.
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        cm.setActiveNetworkInfo(null);
        // With no network, HTTPSendRequest and GetNetworkType both return -1 and both availability
        // checks are false.
        assertEquals(-1, Util.HTTPSendRequest("http://game.example/"));
        assertFalse(MainRenderer.IsNetworkAvailable());
        assertEquals(-1, Util.GetNetworkType());
        assertFalse(MainRenderer.CheckNetworkAvailable());
        assertFalse(MainActivity.isNetworkAvailable);

        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, Util.HTTPSendRequest("http://game.example/"));
        assertTrue(MainRenderer.IsNetworkAvailable());
        assertEquals(ConnectivityManager.TYPE_WIFI, Util.GetNetworkType());
        // IsNetworkAvailable only reports the state; the static flag stays false until
        // CheckNetworkAvailable sets it.
        assertFalse(MainActivity.isNetworkAvailable);
        assertTrue(MainRenderer.CheckNetworkAvailable());
        assertTrue(MainActivity.isNetworkAvailable);

        cm.setActiveNetworkInfo(null);
        // Losing the network and broadcasting CONNECTIVITY_ACTION must reach the engine as
        // nativeHideShowLostNetworkDialog and clear the flag.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Wait.forCall("nativeHideShowLostNetworkDialog");
        assertFalse(MainActivity.isNetworkAvailable);
    }

    @Test
    public void parseUrlMergesQueryAndFragment() {
        // The fragment is read after the query, so b=3 replaces b=2; c with no '=' maps to "", and
        // d=x=y, with two '=' signs, is dropped, leaving a, b, c and e.
        Bundle b = Util.parseUrl("http://game.example/p?a=1&b=2&c&d=x=y#b=3&e=4");
        assertEquals("1", b.getString("a"));
        assertEquals("3", b.getString("b"));
        assertEquals("", b.getString("c"));
        assertFalse(b.containsKey("d"));
        assertEquals("4", b.getString("e"));
        assertEquals(4, b.size());
        // Text that does not parse as a URL gives an empty Bundle, not null.
        assertTrue(Util.parseUrl("not a url").isEmpty());
    }
}
