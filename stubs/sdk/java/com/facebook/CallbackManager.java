/* Stand-in for the Facebook Android SDK (no registry here serves it with its dependencies): only the members the game calls. It hands an activity result to what was registered for its request code (the login's, see LoginManager, and the app-request dialog's, see GameRequestDialog). See README. */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() { return new Impl(); }
    }

    class Impl implements CallbackManager {
        private final Map<Integer, BiConsumer<Integer, Intent>> handlers = new HashMap<>();

        public void register(int requestCode, BiConsumer<Integer, Intent> handler) { handlers.put(requestCode, handler); }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            BiConsumer<Integer, Intent> handler = handlers.get(requestCode);
            if (handler == null) return false;
            handler.accept(resultCode, data);
            return true;
        }
    }
}
