/*
 * Turns configuration-change broadcasts into a call to onConfigChanged on the main thread, one
 * second after each broadcast; subclasses supply onConfigChanged and register the receiver for
 * that action.
 */
package com.sr.uisdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class ConfigReceiver extends BroadcastReceiver {
    public Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    onConfigChanged();
                    break;
            }
        }

    };

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        final String data = intent.toString();

        if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
            // Each matching broadcast queues its own delayed message and none are removed, so two
            // changes within a second lead to two onConfigChanged calls.
            handler.sendEmptyMessageDelayed(0, 1000L);
        }

    }

    public abstract void onConfigChanged();
}
