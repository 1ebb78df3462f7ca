/* Part of the native engine stand-in (see Engine.java): FbConnection's natives. */
package host;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each FbConnection method here only logs its call and arguments in Engine's record.
 */
@Implements(className = "vn.bravenor.khuvuontrenmay.pixma.network.FbConnection", isInAndroidSdk = false)
public class ShadowFbConnection {
    private static final String OWNER = "FbConnection";

    @Implementation protected static void nativeReceive(byte[] datas, int length) { Engine.record(OWNER, "nativeReceive", datas, length); }
    @Implementation protected static void nativeHttpReceive(Bitmap bitmap, String url) { Engine.record(OWNER, "nativeHttpReceive", bitmap, url); }
    @Implementation protected static void nativeCachedHttpReceive(byte[] data, int size, String url) { Engine.record(OWNER, "nativeCachedHttpReceive", data, size, url); }
    @Implementation protected static void nativeDownloadHttpReceive(byte[] data, int size, String url) { Engine.record(OWNER, "nativeDownloadHttpReceive", data, size, url); }
    @Implementation protected static void nativeDisconnect() { Engine.record(OWNER, "nativeDisconnect"); }
}
