/*
 * Checks the startup handoff from MainActivity to the native engine, whose calls host.Engine
 * records by name with their owner class and arguments. After Launcher starts the activity, the
 * test reads the static context fields and trust store that startup fills. Launcher.playGl then
 * runs GL setup and two frames, and the surface is resized with width and height swapped.
 */
package vn.bravenor.khuvuontrenmay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Engine;
import host.Gl;
import host.Launcher;
import vn.bravenor.khuvuontrenmay.pixma.network.FbConnection;
import vn.bravenor.khuvuontrenmay.pixma.network.TrustKeyStore;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startHandsTheEngineItsInitsAndFrames() throws Exception {
        MainActivity activity = Launcher.start().get();
        assertSame(activity, MainActivity.s_Activity);
        assertSame(activity, MainActivity.s_Context);
        assertSame(activity, FbConnection._Context);
        assertNotNull(MainActivity.s_Resources);
        // Startup must already have loaded the trust store with its localhost entry.
        assertTrue(TrustKeyStore.GetTrustKeyStore().containsAlias("localhost"));
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        MainRenderer renderer = (MainRenderer) Launcher.renderer(activity);

        // The trailing 2 requests two frames, matched by the two nativeRender calls counted below.
        Launcher.playGl(activity, Gl.blank(w, h), w, h, 2);
        // Swapping the sizes acts as a rotation: nativeResize gets the new order, while nativeInit
        // kept the first one.
        renderer.onSurfaceChanged(Gl.blank(h, w), h, w);

        // Each Java side class must init the engine exactly once, so a second init path would show
        // a count of 2.
        assertEquals(1, Engine.calls("nativeInit").stream().filter(c -> c.owner.equals("Util")).count());
        assertEquals(1, Engine.calls("nativeInit").stream().filter(c -> c.owner.equals("FacebookFunc")).count());
        assertEquals(1, Engine.calls("nativeInit").stream().filter(c -> c.owner.equals("AppInfo")).count());
        Engine.Call init = Engine.calls("nativeInit").stream().filter(c -> c.owner.equals("MainRenderer")).findFirst().get();
        assertEquals(w, init.arg(0));
        assertEquals(h, init.arg(1));
        assertSame(renderer, Engine.renderer);
        assertEquals(2, Engine.calls("nativeRender").size());
        assertEquals(h, Engine.last("nativeResize").arg(0));
        assertEquals(w, Engine.last("nativeResize").arg(1));
    }
}
