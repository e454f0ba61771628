/*
 * Builds and posts the screenshot notification, id 2, on its own channel 13, with a title given as
 * a string resource id. Nothing is cached: each build makes a new builder and registers the
 * channel again. RecSdkService raises it in the foreground when a screenshot bundle arrives,
 * ShotImp reposts it with success or failure text, and onDestroy cancels it.
 */
package com.sr.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;

import unnamed.NotificationChannels;

class SRNotificationShotManager {
    public static SRNotificationShotManager instance;
    /**
     * Separate from the recording notification's id 1, so each can be shown and cancelled on its
     * own.
     */
    public static int notificationId = 2;

    public SRNotificationShotManager() {}

    public static SRNotificationShotManager getInstance() {
        if (instance == null) {
            instance = new SRNotificationShotManager();
        }
        return instance;
    }

    /**
     * The title is a resource id, not text; the notification clears when tapped, and after build
     * its defaults are replaced with sound.
     */
    public Notification buildNotification(Context context, int title) {
        String info = context.getString(title);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(info)
                .setSmallIcon(context.getApplicationInfo().icon);
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_LIGHTS);
        builder.setVibrate(new long[]{-1});
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel createNotificationChannel = NotificationChannels.createNotificationChannel(VERSION_CHANNEL_ID, "ScreenRecordShot", NotificationManager.IMPORTANCE_MIN);
            createNotificationChannel.enableLights(false);
            createNotificationChannel.setShowBadge(false);
            createNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(createNotificationChannel);
            builder.setChannelId(VERSION_CHANNEL_ID);
        }
        Notification notification = builder.build();
        notification.defaults = Notification.DEFAULT_SOUND;
        return notification;
    }

    public void cancelNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
    }

    public void startForeground(Service service, int title) {
        service.startForeground(notificationId, buildNotification(service, title));
    }

    public void showNotification(Context context, int title) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, buildNotification(context, title));
    }


    private static final String VERSION_CHANNEL_ID = "13";

}
