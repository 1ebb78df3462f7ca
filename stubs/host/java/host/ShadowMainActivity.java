/* Part of the native engine stand-in (see Engine.java): MainActivity's native. It extends
 * Robolectric's activity shadow so that shadowOf(activity) still works. */
package host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import vn.bravenor.khuvuontrenmay.MainActivity;

@Implements(value = MainActivity.class, isInAndroidSdk = false)
public class ShadowMainActivity extends ShadowActivity {
    @Implementation protected static void nativeSendScreenShotToGame(byte[] png, int length) { Engine.record("MainActivity", "nativeSendScreenShotToGame", png, length); }
}
