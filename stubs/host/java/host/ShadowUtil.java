/* Part of the native engine stand-in (see Engine.java): Util's natives. */
package host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Both Util methods only log calls in Engine's record.
 */
@Implements(className = "vn.bravenor.khuvuontrenmay.Util", isInAndroidSdk = false)
public class ShadowUtil {
    private static final String OWNER = "Util";

    @Implementation protected static void httpRespond(byte[] data, int lenData) { Engine.record(OWNER, "httpRespond", data, lenData); }
    @Implementation protected static void nativeInit() { Engine.record(OWNER, "nativeInit"); }
}
