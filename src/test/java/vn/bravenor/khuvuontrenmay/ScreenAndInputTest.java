/*
 * Checks screenshots, social sharing, keyboard and text entry, clipboard, mail, dialogs and
 * quitting. Each test drives the static MainRenderer and Util entry points and reads the outcome
 * from host.Engine's record, Robolectric shadows and Zalo's AppInfo. A screenshot is requested
 * first and taken when the renderer is handed a synthetic GL frame through onDrawFrame. Facebook
 * and Zalo login state lives in static fields, so it is cleared before and after every test, as is
 * the shared photo data, keeping one test's login or photo out of the next.
 */
package vn.bravenor.khuvuontrenmay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.facebook.AccessToken;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import host.Engine;
import host.Gl;
import host.Jni;
import host.Launcher;
import host.Wait;
import vn.bravenor.khuvuontrenmay.Zalo.AppInfo;

@RunWith(RobolectricTestRunner.class)
public class ScreenAndInputTest {
    private MainActivity activity;
    private MainRenderer renderer;

    @Before
    public void start() throws Exception {
        activity = Launcher.start().get();
        renderer = (MainRenderer) Launcher.renderer(activity);
        logIn(null, "");
        AppInfo.photoData = null;
    }

    @After
    public void logOut() throws Exception {
        logIn(null, "");
    }

    /** Facebook's token as getUserData leaves it (null: logged out) and Zalo's auth code. */
    private static void logIn(String token, String zaloCode) throws Exception {
        // A logged-in token expires one hour from now, so it stays valid through the test.
        AccessToken.setCurrentAccessToken(token == null ? null : new AccessToken(token, System.currentTimeMillis() + 3600000));
        // m_token is private, so reflection sets it; logged out is the empty string.
        Field field = FacebookFunc.class.getDeclaredField("m_token");
        field.setAccessible(true);
        field.set(null, token == null ? "" : token);
        AppInfo.authCode = zaloCode;
    }

    /** The int that glReadPixels gives for that colour: its R, G, B, A bytes in native order. */
    private static int gl(int argb) {
        // Example: gl(0xFFFF0000) wraps the bytes FF, 00, 00, FF and reads them as one int in
        // native byte order.
        return ByteBuffer.wrap(new byte[] { (byte) (argb >> 16), (byte) (argb >> 8), (byte) argb, (byte) (argb >>> 24) })
                .order(ByteOrder.nativeOrder()).getInt();
    }

    private static int[] cp(String s) {
        return s.codePoints().toArray();
    }

    private static Bitmap decode(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    private static void idle() {
        // The tests call this after each step whose effect they check next, with a condition that
        // already holds.
        Wait.until(() -> true);
    }

    /** Test colour i. Its red equals its blue: the host's bitmaps read copyPixelsFromBuffer's ints
     *  with red and blue the other way round from a device's (the documented ARGB_8888 packing). */
    private static int colour(int i) {
        // Every channel stays within its byte for the twelve frame indices: i = 11 gives red and
        // blue 0xE7 and green 0x63, so no product carries into a neighbouring channel.
        return 0xFF000000 | i * 0x150915;
    }

    @Test
    public void screenshotHandsTheEngineThePngOfTheRegion() {
        int[] frame = new int[4 * 3];
        for (int i = 0; i < frame.length; i++) frame[i] = gl(colour(i));
        // Requests a 2 by 3 region starting at column 1 of the 4 by 3 frame drawn next.
        MainRenderer.TakeScreenShot(1, 0, 2, 3);
        renderer.onDrawFrame(Gl.frame(4, 3, frame));
        Engine.Call call = Engine.last("nativeSendScreenShotToGame");
        byte[] png = (byte[]) call.arg(0);
        // Argument 1 is the byte length of the PNG in argument 0, whose second byte is 'P' from
        // the PNG signature.
        assertEquals(png.length, call.arg(1));
        assertEquals('P', png[1]);
        Bitmap shot = decode(png);
        assertEquals(2, shot.getWidth());
        assertEquals(3, shot.getHeight());
        for (int y = 0; y < 3; y++) {
            // The frame's rows run bottom up, so image row y comes from frame row 2 - y: pixel (0,
            // 0) is frame index 2 * 4 + 1 = 9.
            for (int x = 0; x < 2; x++) assertEquals(colour((2 - y) * 4 + 1 + x), shot.getPixel(x, y));
        }

        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        // A width and height of -1 capture the whole display, so the frame is drawn at display
        // size and the image must match it.
        MainRenderer.TakeScreenShot(0, 0, -1, -1);
        renderer.onDrawFrame(Gl.blank(w, h));
        shot = decode((byte[]) Engine.last("nativeSendScreenShotToGame").arg(0));
        assertEquals(w, shot.getWidth());
        assertEquals(h, shot.getHeight());
    }

    @Test
    public void shareGoesToFacebookElseZaloElseToast() throws Exception {
        int[] frame = { gl(0xFFFF0000), gl(0xFF00FF00), gl(0xFF0000FF), gl(0xFFFFFFFF) };
        logIn("token", "");
        MainRenderer.TakeScreenShotAndShareSNS(0, 0, 2, 2, "https://garden-game.example/a", cp("Vườn"));
        renderer.onDrawFrame(Gl.frame(2, 2, frame));
        // With a Facebook token the share goes to Facebook, and the engine hears 1 and -2.
        Engine.Call fb = Wait.forCall("nativeResponseFromFB");
        assertEquals(1, fb.arg(0));
        assertEquals(-2, fb.arg(1));

        logIn(null, "code");
        // With only a Zalo auth code, the capture becomes JPEG photo data with scene 1, and the
        // link and the message decoded from code points are stored, with no toast.
        MainRenderer.TakeScreenShotAndShareSNS(0, 0, 2, 1, "https://garden-game.example/b", cp("Mây"));
        renderer.onDrawFrame(Gl.frame(2, 2, frame));
        idle();
        Bitmap jpeg = decode(AppInfo.photoData);
        assertEquals(2, jpeg.getWidth());
        assertEquals(1, jpeg.getHeight());
        assertEquals(1, AppInfo.scene);
        assertEquals("https://garden-game.example/b", AppInfo.hrefLink);
        assertEquals("Mây", AppInfo.message);
        assertEquals(0, ShadowToast.shownToastCount());

        logIn(null, "");
        // With neither login, a session-expired toast appears and no further Facebook response is
        // sent; null link and text are accepted.
        MainRenderer.TakeScreenShotAndShareSNS(0, 0, 2, 2, null, null);
        renderer.onDrawFrame(Gl.frame(2, 2, frame));
        idle();
        assertEquals("Phiên đăng nhập đã hết hạn", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Engine.calls("nativeResponseFromFB").size());
    }

    @Test
    public void uploadRawPixelsByNetwork() throws Exception {
        // Two RGBA pixels, red then green, form a 2 by 1 image.
        byte[] rgba = { (byte) 255, 0, 0, (byte) 255, 0, (byte) 255, 0, (byte) 255 };
        logIn("token", "");
        // The last argument picks the network: 1 Facebook, 2 Zalo.
        MainRenderer.NewUploadPhotoSNS(rgba, 2, 1, 1);
        idle();
        assertEquals(-2, Wait.forCall("nativeResponseFromFB").arg(1));

        logIn(null, "code");
        MainRenderer.NewUploadPhotoSNS(rgba, 2, 1, 2);
        idle();
        assertEquals(2, decode(AppInfo.photoData).getWidth());
        assertEquals(2, AppInfo.scene);

        // Asking for Facebook while only Zalo is logged in shows the Facebook-expired toast;
        // network 3 shows nothing more, so the toast and Facebook response counts both stay at
        // one.
        MainRenderer.NewUploadPhotoSNS(rgba, 2, 1, 1);
        idle();
        assertEquals("Phiên đăng nhập Facebook đã hết hạn", ShadowToast.getTextOfLatestToast());
        MainRenderer.NewUploadPhotoSNS(rgba, 2, 1, 3);
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(1, Engine.calls("nativeResponseFromFB").size());
    }

    @Test
    public void keyboardHandsTypedTextToTheEngine() {
        MainSurfaceView view = Launcher.surfaceView(activity);
        InputMethodManager imm = activity.getSystemService(InputMethodManager.class);
        // The requested input type must reach the EditorInfo filled by the view's input
        // connection.
        Util.ShowKeyBoard(InputType.TYPE_CLASS_NUMBER);
        idle();
        assertTrue(view.hasFocus());
        assertTrue(shadowOf(imm).isSoftInputVisible());
        EditorInfo info = new EditorInfo();
        InputConnection input = view.onCreateInputConnection(info);
        assertEquals(InputType.TYPE_CLASS_NUMBER, info.inputType);
        // After committing xyz, deleting once through deleteSurroundingText and once through a DEL
        // key event must each report nativeDeleteBackward, leaving x.
        input.commitText("xyz", 1);
        input.deleteSurroundingText(1, 0);
        input.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        Wait.until(() -> Engine.calls("nativeDeleteBackward").size() == 2);
        assertEquals("x", renderer.getContentText());

        Util.HideKeyBoard();
        Wait.forCall("nativeCloseKeyboard");
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void editDialogHandsTheEditedTextOrClosesTheKeyboard() {
        // Title and text go in as code points and must come back as strings in the dialog.
        Util.ShowEditTextDialog(cp("Tên"), cp("Vườn"), 0, 0, 0, 1, 3);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tên", shadowOf(dialog).getTitle().toString());
        EditText edit = (EditText) shadowOf(dialog).getView();
        assertEquals("Vườn", edit.getText().toString());
        edit.setText("Vườn 2");
        // The positive button hands the edited text to nativeInsertText.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Vườn 2", Wait.forCall("nativeInsertText").arg(0));

        // Null title and text are accepted; the negative button closes the keyboard instead.
        Util.ShowEditTextDialog(null, null, 0, 0, 0, 1, 3);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Wait.forCall("nativeCloseKeyboard");
    }

    @Test
    public void editBoardShowsReturnsAndRemovesItsText() {
        // The emoji takes two UTF-16 units, so the round trip through Jni.units checks that
        // surrogate pairs survive.
        String text = "Hoa 😀 花";
        // The board's EditText is tagged with the id 7, which is how the test finds it.
        Util.ShowEditTextBoard(20, 7, 0, 0, Jni.units(text));
        idle();
        EditText edit = activity.getWindow().getDecorView().findViewWithTag(7);
        assertEquals(text, edit.getText().toString());
        assertArrayEquals(Jni.units(text), Util.GetTextEditBoxByID(7));
        edit.setText("");
        // An emptied box reads back as null, not an empty array.
        assertNull(Util.GetTextEditBoxByID(7));
        Util.RemoveEditTextByID(7);
        idle();
        assertNull(activity.getWindow().getDecorView().findViewWithTag(7));
    }

    @Test
    public void copyPutsTheTextOnTheClipboard() {
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        Util.CopyToClipboard("abc");
        idle();
        assertEquals("abc", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The unit-array variant must keep the emoji whole.
        Util.CopyToClipboardUniChar(Jni.units("Mây 😀"));
        idle();
        assertEquals("Mây 😀", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void supportMailCarriesTextWithHighUnits() {
        // Text goes in as UTF-16 units; both texts, emoji and ☎ included, must survive into the
        // mail intent's EXTRA_TEXT.
        Util.SendMailSupport(Jni.units("Lỗi 😀"), 1, 0, "acc", 2, Jni.units("☎ 090"), "s1");
        String body = shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.contains("Lỗi 😀"));
        assertTrue(body.contains("☎ 090"));
    }

    @Test
    public void updateDialogOpensTheStorePageOrTheLink() {
        MainActivity.isNetworkAvailable = true;
        // Type 0 returns true; a Play store link opens as a market URI for the app's own package,
        // not as the web link.
        assertTrue(MainRenderer.ShowDialog(0, cp("Cập nhật"), cp("Bản mới"), cp("https://play.google.com/x"), cp("OK"), null, null));
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cập nhật", shadowOf(dialog).getTitle().toString());
        assertEquals("Bản mới", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=vn.bravenor.khuvuontrenmay", shadowOf(activity).getNextStartedActivity().getDataString());

        // Any other link opens unchanged.
        MainRenderer.ShowDialog(0, null, null, cp("https://garden-game.example/new"), null, null, null);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("https://garden-game.example/new", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void disconnectDialogRetriesWhileOfflineThenQuits() {
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity.isNetworkAvailable = false;
        // Type 3 with no network returns false and shows a dialog that cannot be cancelled.
        assertFalse(MainRenderer.ShowDialog(3, cp("Mất kết nối"), cp("Thử lại?"), null, cp("Thử lại"), cp("Thoát"), null));
        idle();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(first).isCancelable());
        // Retrying while still offline shows a new dialog with the same title; Quit then finishes
        // the activity.
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(first, again);
        assertEquals("Mất kết nối", shadowOf(again).getTitle().toString());
        assertFalse(shadowOf(again).isCancelable());
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyReachesTheEngineAndQuitFinishes() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back goes to the engine as a key-down and does not finish the activity; only QuitGame
        // does.
        assertEquals(KeyEvent.KEYCODE_BACK, Wait.forCall("nativeHandleKeyDown").arg(0));
        assertFalse(activity.isFinishing());
        MainRenderer.QuitGame();
        assertTrue(activity.isFinishing());
    }
}
