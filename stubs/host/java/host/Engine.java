/*
 * Stand-in for the native game engine (the C++ library that the game loads through JNI). It is
 * not rebuilt: the shadows beside this file take each native call of the Java glue and append it,
 * with its arguments, to one shared record that runs and tests read. The engine's text field is
 * kept from nativeInsertText and nativeDeleteBackward; the access token and user id are what a run
 * or test sets. See README.
 */
package host;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Engine {
    /** One native call: the class that declares it, its name and its arguments. */
    public static final class Call {
        public final String owner;
        public final String name;
        public final Object[] args;

        Call(String owner, String name, Object[] args) {
            this.owner = owner;
            this.name = name;
            this.args = args;
        }

        public Object arg(int i) { return args[i]; }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(owner).append('.').append(name).append('(');
            for (int i = 0; i < args.length; i++) {
                if (i > 0) sb.append(", ");
                sb.append(format(args[i]));
            }
            return sb.append(')').toString();
        }
    }

    private static final List<Call> RECORD = Collections.synchronizedList(new ArrayList<Call>());
    private static final StringBuilder TEXT = new StringBuilder();

    /** What nativeGetAccessToken and nativeGetUserId return. */
    public static volatile String accessToken = "";
    public static volatile String userId = "";
    /** The renderer that registered itself with setInstance(). */
    public static volatile Object renderer;

    private Engine() {}

    static void record(String owner, String name, Object... args) {
        RECORD.add(new Call(owner, name, args));
    }

    public static List<Call> record() {
        synchronized (RECORD) {
            return new ArrayList<Call>(RECORD);
        }
    }

    /** The calls of that name, in order. */
    public static List<Call> calls(String name) {
        List<Call> found = new ArrayList<Call>();
        for (Call call : record()) {
            if (call.name.equals(name)) found.add(call);
        }
        return found;
    }

    /** The last call of that name, or null. */
    public static Call last(String name) {
        List<Call> found = calls(name);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    public static void reset() {
        RECORD.clear();
        synchronized (TEXT) {
            TEXT.setLength(0);
        }
        accessToken = "";
        userId = "";
        renderer = null;
    }

    static void insertText(String text) {
        synchronized (TEXT) {
            TEXT.append(text);
        }
    }

    static void deleteBackward() {
        synchronized (TEXT) {
            if (TEXT.length() > 0) TEXT.delete(TEXT.offsetByCodePoints(TEXT.length(), -1), TEXT.length());
        }
    }

    /** The engine hands its text over; MainRenderer.getContentText inserts it back. */
    static String takeText() {
        synchronized (TEXT) {
            String text = TEXT.toString();
            TEXT.setLength(0);
            return text;
        }
    }

    public static String text() {
        synchronized (TEXT) {
            return TEXT.toString();
        }
    }

    static String format(Object value) {
        if (value instanceof int[]) {
            int[] units = (int[]) value;
            try {
                return "\"" + new String(units, 0, units.length) + "\"";
            } catch (IllegalArgumentException e) {
                return Arrays.toString(units);
            }
        }
        if (value instanceof byte[]) return "byte[" + ((byte[]) value).length + "]";
        if (value instanceof Bitmap) return "Bitmap(" + ((Bitmap) value).getWidth() + "x" + ((Bitmap) value).getHeight() + ")";
        if (value instanceof String) return "\"" + value + "\"";
        return String.valueOf(value);
    }
}
