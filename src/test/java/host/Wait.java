/*
 * Polls a condition every 20 ms for up to 10 s, with a 10 s limit that fails the test by
 * AssertionError. Before each check it runs the main looper's queued tasks, so callbacks posted
 * from other threads execute.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits for work on other threads, running the main looper meanwhile. */
public final class Wait {
    private Wait() {}

    public static void until(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Until the engine stand-in has recorded a call of that name. */
    public static Engine.Call forCall(String name) {
        // A call recorded before this point already counts, so this returns at once with the
        // latest such call.
        until(() -> Engine.last(name) != null);
        return Engine.last(name);
    }
}
