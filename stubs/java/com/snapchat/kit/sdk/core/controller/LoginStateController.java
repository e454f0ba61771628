package com.snapchat.kit.sdk.core.controller;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Snap Kit's login state listeners (not served). */
public class LoginStateController {
    private final List<OnLoginStateChangedListener> stateListeners = new ArrayList<>();
    private final List<OnLoginStartListener> startListeners = new ArrayList<>();

    public void addOnLoginStateChangedListener(OnLoginStateChangedListener listener) {
        stateListeners.add(listener);
    }

    public void removeOnLoginStateChangedListener(OnLoginStateChangedListener listener) {
        stateListeners.remove(listener);
    }

    /**
     * Start listeners are kept but never called here, whereas Login Kit notifies them when a login
     * begins.
     */
    public void addOnLoginStartListener(OnLoginStartListener listener) {
        startListeners.add(listener);
    }

    public void onLoginFailed() {
        for (OnLoginStateChangedListener listener : new ArrayList<>(stateListeners)) {
            listener.onLoginFailed();
        }
    }

    public interface OnLoginStateChangedListener {
        void onLoginSucceeded();

        void onLoginFailed();

        void onLogout();
    }

    public interface OnLoginStartListener {
        void onLoginStart();
    }
}
