/*
 * Builds and posts the recording notification, id 1, whose custom layout holds start, stop and
 * pause or resume buttons that fire NotificationReceiver intents, plus a duration text. A single
 * lazily created instance caches the built Notification. After the first build, each call replaces
 * only its content view, so every refresh from RecSdkService.postNotification redraws the buttons
 * from the current RecSdkManager state. startForeground and showNotification both go through
 * buildNotification with the same id, so later posts update the foreground notification in place.
 */
package com.sr.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.sr.uisdk.R;
import com.sr.uisdk.ScreenRecordActivity;

import unnamed.NotificationChannels;

class SRNotificationManager {
    /**
     * Shared instance created on the first getInstance call, without locking.
     */
    public static SRNotificationManager instance;
    public static int notificationId = 1;
    /**
     * Cached after the first build and never cleared, so the builder and channel settings of that
     * build last for the life of the process.
     */
    public Notification notification;

    public SRNotificationManager() {}

    public static SRNotificationManager getInstance() {
        if (instance == null) {
            instance = new SRNotificationManager();
        }
        return instance;
    }

    /**
     * After the first build the cached notification gets a freshly built contentView and is
     * returned. The channel and builder setup therefore run once per instance.
     */
    public final Notification buildNotification(Context context, int time) {
        Notification notification;
        if (this.notification != null) {
            //更新视图
            RemoteViews freshViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification);
            freshViews.setOnClickPendingIntent(R.id.notification_start, NotificationReceiver.startPendingIntent(context));
            freshViews.setOnClickPendingIntent(R.id.notification_stop, NotificationReceiver.stopPendingIntent(context));
            freshViews.setOnClickPendingIntent(R.id.notification_pause, NotificationReceiver.pauseResumePendingIntent(context));
            updateRemoteViews(freshViews, time);
            this.notification.contentView = freshViews;
            notification = this.notification;
            return notification;
        }
        String title = context.getString(R.string.sr_notification_info);
        Notification.Builder builder = new Notification.Builder(context.getApplicationContext());

        builder.setContentTitle(title)
                .setSmallIcon(context.getApplicationInfo().icon);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_notification);
        //点击开始录屏
        views.setOnClickPendingIntent(R.id.notification_start, NotificationReceiver.startPendingIntent(context));
        //点击停止录屏
        views.setOnClickPendingIntent(R.id.notification_stop, NotificationReceiver.stopPendingIntent(context));
        //点击暂停或恢复
        views.setOnClickPendingIntent(R.id.notification_pause, NotificationReceiver.pauseResumePendingIntent(context));
        // The custom content view setter exists from N; older versions set the content view
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setCustomContentView(views);
        } else {
            builder.setContent(views);
        }
        updateRemoteViews(views, time);
        builder.setContentIntent(NotificationReceiver.activityPendingIntent(context, new Intent(context, ScreenRecordActivity.class), 0));
        builder.setAutoCancel(false);
        builder.setDefaults(Notification.DEFAULT_LIGHTS);
        builder.setVibrate(new long[]{-1});
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //注册通知渠道
            NotificationChannel createNotificationChannel = NotificationChannels.createNotificationChannel(VERSION_CHANNEL_ID, "ScreenRecordVideo", NotificationManager.IMPORTANCE_MIN);
            createNotificationChannel.enableLights(false);
            createNotificationChannel.setShowBadge(false);
            createNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(createNotificationChannel);
            builder.setChannelId(VERSION_CHANNEL_ID);
        }
        notification = builder.build();
        notification.defaults = Notification.DEFAULT_LIGHTS;
        this.notification = notification;
        return this.notification;
    }

    public void cancelNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
    }

    public void startForeground(Service service, int duration) {
        service.startForeground(notificationId, buildNotification(service, duration));
    }

    public void showNotification(Context context, int duration) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, buildNotification(context, duration));
    }


    private static final String VERSION_CHANNEL_ID = "12";


    //更新视图
    public final void updateRemoteViews(RemoteViews remoteViews, long duration) {
        // While RecSdkManager reports recording, the start button is hidden and the record layout
        // shows the pause or resume icon and the formatted duration. Otherwise only the start
        // button shows.
        if (RecSdkManager.isRecording()) {
            remoteViews.setViewVisibility(R.id.notification_start, View.GONE);
            remoteViews.setViewVisibility(R.id.recordLayout, View.VISIBLE);
            //暂停或者恢复录屏的标记
            if (RecSdkManager.isPaused()) {
                remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.icon_notification_record_resume);
            } else {
                remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.icon_notification_record_pause);
            }
            remoteViews.setTextViewText(R.id.notification_duration, DateTimeUtils.formatDuration(duration, false, true));
        } else {
            remoteViews.setViewVisibility(R.id.notification_start, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.recordLayout, View.GONE);
        }
    }

}
