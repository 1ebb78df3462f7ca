/* Stand-in for the device's GL context (part of the launcher, see Launcher.java): a GL10 whose
 * glReadPixels reads from a frame that the run or test chose (blank by default); every other GL
 * call does nothing. */
package host;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public final class Gl {
    private Gl() {}

    /** A GL10 over a blank frame of that size. */
    public static GL10 blank(int width, int height) {
        return frame(width, height, new int[width * height]);
    }

    /**
     * A GL10 over a frame of that size whose pixels are given bottom row first, as GL keeps them,
     * one RGBA int (in native byte order) each.
     */
    public static GL10 frame(final int width, final int height, final int[] pixels) {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, args) -> {
            if (method.getName().equals("glReadPixels")) {
                // Format and type (args[4] and args[5]) are ignored, and each pixel is copied as
                // its stored int, where GL converts it to the requested format. Pixels outside the
                // frame read 0 here, while GL leaves them undefined.
                int x = (Integer) args[0], y = (Integer) args[1], w = (Integer) args[2], h = (Integer) args[3];
                IntBuffer out = (IntBuffer) args[6];
                for (int row = 0; row < h; row++) {
                    for (int col = 0; col < w; col++) {
                        int fx = x + col, fy = y + row;
                        boolean inside = fx >= 0 && fy >= 0 && fx < width && fy < height;
                        out.put(row * w + col, inside ? pixels[fy * width + fx] : 0);
                    }
                }
                return null;
            }
            if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
            if (method.getName().equals("equals")) return proxy == args[0];
            if (method.getName().equals("toString")) return "GL10 stand-in " + width + "x" + height;
            return null;
        });
    }
}
