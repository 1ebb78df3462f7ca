/* Part of the native engine stand-in (see Engine.java): MainRenderer's natives. */
package host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Renderer methods only log to Engine's record, except setInstance, which also stores this
 * renderer, and the text calls, which edit or drain Engine's text buffer.
 */
@Implements(className = "vn.bravenor.khuvuontrenmay.MainRenderer", isInAndroidSdk = false)
public class ShadowMainRenderer {
    private static final String OWNER = "MainRenderer";
    @RealObject private Object realRenderer;

    @Implementation
    protected void setInstance() {
        Engine.renderer = realRenderer;
        Engine.record(OWNER, "setInstance");
    }

    @Implementation protected static void nativeHandleKeyDown(int keyCode) { Engine.record(OWNER, "nativeHandleKeyDown", keyCode); }
    @Implementation protected static void nativeCloseKeyboard() { Engine.record(OWNER, "nativeCloseKeyboard"); }

    @Implementation
    protected static void nativeDeleteBackward() {
        Engine.deleteBackward();
        Engine.record(OWNER, "nativeDeleteBackward");
    }

    @Implementation
    protected static String nativeGetContentText() {
        Engine.record(OWNER, "nativeGetContentText");
        return Engine.takeText();
    }

    @Implementation
    protected static void nativeInsertText(String text) {
        Engine.insertText(text);
        Engine.record(OWNER, "nativeInsertText", text);
    }

    @Implementation protected static void nativeHideShowLostNetworkDialog() { Engine.record(OWNER, "nativeHideShowLostNetworkDialog"); }
    @Implementation protected static void nativeHideLoadingUI() { Engine.record(OWNER, "nativeHideLoadingUI"); }
    @Implementation protected static void nativeInit(int width, int height) { Engine.record(OWNER, "nativeInit", width, height); }
    @Implementation protected static void nativeRender() { Engine.record(OWNER, "nativeRender"); }
    @Implementation protected static void nativeResize(int width, int height) { Engine.record(OWNER, "nativeResize", width, height); }
    @Implementation protected static void nativeResume() { Engine.record(OWNER, "nativeResume"); }
}
