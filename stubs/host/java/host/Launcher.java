/*
 * The launcher: the host's part of starting the game, and no more. Under Robolectric (the Android
 * host here) it starts MainActivity (create, start, resume), registers the billing stand-in for
 * the bind intent of Google Play's billing service, plays the GL thread's part
 * (onSurfaceCreated, onSurfaceChanged and a few onDrawFrame with the GL10 stand-in), and prints
 * the engine stand-in's record. Tests start the game through it too. See README.
 */
package host;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import vn.bravenor.khuvuontrenmay.MainActivity;
import vn.bravenor.khuvuontrenmay.MainSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    /** Starts MainActivity as the host does: create, start, resume, and the first layout. */
    public static ActivityController<MainActivity> start() {
        Engine.reset();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        BillingService.register(controller.get());
        return controller.setup();
    }

    /** The surface view that MainActivity shows. */
    public static MainSurfaceView surfaceView(MainActivity activity) {
        return find(activity.getWindow().getDecorView());
    }

    private static MainSurfaceView find(View view) {
        if (view instanceof MainSurfaceView) return (MainSurfaceView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                MainSurfaceView found = find(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The renderer that the surface view runs. */
    public static GLSurfaceView.Renderer renderer(MainActivity activity) {
        try {
            Field field = MainSurfaceView.class.getDeclaredField("mRenderer");
            field.setAccessible(true);
            return (GLSurfaceView.Renderer) field.get(surfaceView(activity));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The GL thread's part: the surface is created at that size, then the frames are drawn. */
    public static void playGl(MainActivity activity, GL10 gl, int width, int height, int frames) {
        GLSurfaceView.Renderer renderer = renderer(activity);
        // The EGLConfig is null here, where GLSurfaceView passes the config it chose. These calls
        // also run on the test's thread rather than on a separate GL thread.
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, width, height);
        // Exactly that many frames are drawn and then drawing stops, whatever the render mode,
        // where GLSurfaceView in continuous mode keeps drawing for as long as the surface lives.
        for (int i = 0; i < frames; i++) renderer.onDrawFrame(gl);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launch() {
        MainActivity activity = start().get();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        playGl(activity, Gl.blank(width, height), width, height, 3);
        System.out.println("Engine stand-in's record:");
        for (Engine.Call call : Engine.record()) System.out.println("  " + call);
    }
}
