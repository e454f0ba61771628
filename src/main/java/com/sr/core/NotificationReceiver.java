/*
 * Builds the broadcast PendingIntents that a notification's start, stop and pause/resume controls
 * fire, and handles them when they come back. onReceive matches the intent action against the same
 * fixed strings and dispatches to SdkEntry. For the toggle it reads RecSdkManager's static
 * recording and paused flags. The action strings in the factories and in onReceive must stay in
 * step, or a control stops working.
 */
package com.sr.core;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.sr.uisdk.api.SdkEntry;
import com.alvaza.base.lib.utils.LogUtil;

/**
 * 接收通知的广播
 */
public class NotificationReceiver extends BroadcastReceiver {

    /**
     * start PendingIntent.
     *
     * @param context the context
     * @return the pending intent
     */
    public static PendingIntent startPendingIntent(Context context) {
        Intent start = new Intent(context, NotificationReceiver.class);
        start.setAction("action_sr_start");
        // Request codes 0, 1 and 2, together with the distinct actions, keep the three
        // PendingIntents separate, so creating one never replaces another.
        return broadcastPendingIntent(context, start, 0);
    }

    /**
     * stop PendingIntent.
     *
     * @param context the context
     * @return the pending intent
     */
    public static PendingIntent stopPendingIntent(Context context) {
        Intent stop = new Intent(context, NotificationReceiver.class);
        stop.setAction("action_sr_stop");
        return broadcastPendingIntent(context, stop, 1);
    }

    /**
     * Pause or Resume PendingIntent.
     *
     * @param context the context
     * @return the pending intent
     */
    public static PendingIntent pauseResumePendingIntent(Context context) {
        Intent pause = new Intent(context, NotificationReceiver.class);
        pause.setAction("action_sr_pause|continue");
        return broadcastPendingIntent(context, pause, 2);
    }

    public static PendingIntent activityPendingIntent(Context context, Intent intent,int requestCode) {
        // Uses FLAG_MUTABLE from Android R on and FLAG_UPDATE_CURRENT before it. The caller's
        // request code keeps several activity intents apart.
        return PendingIntent.getActivity(context, requestCode, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent broadcastPendingIntent(Context context, Intent intent, int requestCode) {
        return PendingIntent.getBroadcast(context, requestCode, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();

        // Logs the action with both flags, for example "onReceive: action_sr_stop >true >false".
        LogUtil.i("NotificationReceiver", "onReceive: " + intentAction +" >"+ RecSdkManager.isRecording() +" >"+ RecSdkManager.isPaused());

        // The constant is compared first, so a null action matches nothing and is ignored.
        if ("action_sr_start".equals(intentAction)) {
            SdkEntry.verifyAndRecord(context);

        } else if ("action_sr_stop".equals(intentAction)) {
            SdkEntry.stopRecording(context);

        } else if ("action_sr_pause|continue".equals(intentAction)) {
            // The toggle does nothing unless a recording is under way. When one is, the paused
            // flag chooses which of the two SdkEntry calls is made.
            if (RecSdkManager.isRecording()) {
                if (RecSdkManager.isPaused()) {
                    SdkEntry.pauseRecording(context);
                } else {
                    SdkEntry.pauseRecording2(context);
                }
            }
        }
    }
}
