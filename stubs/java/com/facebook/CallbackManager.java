/*
 * Maps request codes to callbacks; an activity result with no registered callback gives false.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/** Stand-in (Facebook SDK): hands activity results of Facebook requests to their callbacks. */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    /** Callbacks by request code. */
    final class Impl implements CallbackManager {
        public interface Callback {
            boolean onActivityResult(int resultCode, Intent data);
        }

        private final Map<Integer, Callback> callbacks = new HashMap<>();

        public void registerCallback(int requestCode, Callback callback) {
            callbacks.put(requestCode, callback);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            Callback callback = callbacks.get(requestCode);
            return callback != null && callback.onActivityResult(resultCode, data);
        }
    }
}
