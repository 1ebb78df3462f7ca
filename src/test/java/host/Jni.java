/*
 * Reflection helpers that let tests call the renderer as native code would and shape strings the
 * way it passes them.
 */
package host;

import java.lang.reflect.Method;

/** Calls into the Java glue as the engine does through JNI, which ignores access. */
public final class Jni {
    private Jni() {}

    /** A method of the renderer, on the instance the engine holds (setInstance). */
    public static void callRenderer(String name, Object... args) throws Exception {
        // Takes the first declared method with that name, whatever its parameters;
        // getDeclaredMethods has no set order, so overloads are ambiguous.
        for (Method method : Engine.renderer.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                method.invoke(Engine.renderer, args);
                return;
            }
        }
        throw new AssertionError(name);
    }

    /** A text as the engine hands it over: its UTF-16 units. */
    public static short[] units(String s) {
        // One short per char, so a surrogate pair gives two units.
        short[] units = new short[s.length()];
        for (int i = 0; i < units.length; i++) units[i] = (short) s.charAt(i);
        return units;
    }
}
