// Stand-in for the Facebook SDK's CallbackManager (sign-in is not rebuilt): it hands an activity
// result to what the login or share stand-in registered under that request code.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Registry();
        }
    }

    /** The handlers the stand-ins register, by request code. */
    class Registry implements CallbackManager {
        final Map<Integer, Handler> handlers = new HashMap<>();

        public void register(int requestCode, Handler handler) {
            handlers.put(requestCode, handler);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            Handler handler = handlers.get(requestCode);
            return handler != null && handler.onActivityResult(resultCode, data);
        }
    }

    interface Handler {
        boolean onActivityResult(int resultCode, Intent data);
    }
}
