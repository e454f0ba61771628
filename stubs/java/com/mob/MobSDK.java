package com.mob;

import android.content.Context;

import com.blankj.utilcode.util.Utils;

/**
 * Stand-in for the ShareSDK core's MobSDK (not served): records the user's answer to the privacy
 * notice, which the app submits before sharing may start.
 */
public final class MobSDK {
    private static volatile Boolean policyGranted;

    private MobSDK() {
    }

    public static void submitPolicyGrantResult(boolean granted) {
        policyGranted = granted;
    }

    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        policyGranted = granted;
        if (callback != null) {
            callback.onComplete(null);
        }
    }

    /** The application, found the way the app's utility library finds it. */
    public static Context getContext() {
        return Utils.getApp();
    }

    /** The last answer submitted, or null when none was. */
    public static Boolean isPolicyGranted() {
        return policyGranted;
    }
}
