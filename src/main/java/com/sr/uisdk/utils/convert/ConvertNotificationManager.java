/*
 * Builds and updates the single progress notification for the video conversion, caching it in a
 * static field. The first `buildNotification` call creates the notification. It sets a custom
 * layout, a tap intent opening ScreenRecordActivity and, on Android O and later, a
 * minimum-importance channel. Later calls replace only the content view with new percent text.
 * `showForeground`, `showProgress` and `cancel3` all use the same notification id, so they start,
 * update and remove one notification.
 */
package com.sr.uisdk.utils.convert;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.sr.core.NotificationReceiver;
import com.sr.uisdk.R;
import com.sr.uisdk.ScreenRecordActivity;

import unnamed.NotificationChannels;

public class ConvertNotificationManager {
    /**
     * Created on the first getInstance call; the null check has no locking.
     */
    public static ConvertNotificationManager instance;

    public static ConvertNotificationManager getInstance() {
        if (instance == null) {
            instance = new ConvertNotificationManager();
        }
        return instance;
    }

    /**
     * Shared by every caller; built once with the first caller's context, after which only its
     * content view changes.
     */
    public static Notification notification;
    /**
     * Using one id means showProgress updates the notification shown by showForeground, and
     * cancel3 removes it.
     */
    public static int notificationId = 3;

    public final Notification buildNotification(Context context, float progress) {

        // Later calls reuse the cached notification and give it a fresh contentView with the new
        // progress text.
        if (notification == null) {
            String contentTitle = context.getString(R.string.sr_convert_video_notification, "");
            Notification.Builder builder = new Notification.Builder(context.getApplicationContext());
            builder.setContentTitle(contentTitle)
                    .setSmallIcon(context.getApplicationInfo().icon);
            RemoteViews mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification_convert);
            // Android N added setCustomContentView; older versions take the layout through
            // setContent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setCustomContentView(mRemoteViews);
            } else {
                builder.setContent(mRemoteViews);
            }
            updateProgressText(context, mRemoteViews, progress);

            Intent intent = new Intent(context, ScreenRecordActivity.class);
            PendingIntent contentIntent = NotificationReceiver.activityPendingIntent(context, intent, 0);
            builder.setContentIntent(contentIntent);
            builder.setAutoCancel(false);
            builder.setDefaults(Notification.DEFAULT_LIGHTS);
            builder.setVibrate(new long[]{-1});
            final int SDK_INT = Build.VERSION.SDK_INT;
            // Android O and later need a channel: "14" is created at minimum importance, with no
            // lights, no badge and hidden on the lock screen.
            if (SDK_INT >= Build.VERSION_CODES.O) {
                final String channelId = "14";
                final NotificationChannel channel = NotificationChannels.createNotificationChannel(channelId, "ConvertRecordVideo", NotificationManager.IMPORTANCE_MIN);
                channel.enableLights(false);
                channel.setShowBadge(false);
                channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                final NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.createNotificationChannel(channel);
                builder.setChannelId(channelId);
            }
            Notification notification = builder.build();
            // Setting defaults after build replaces the DEFAULT_LIGHTS given to the builder.
            // FLAG_ONLY_ALERT_ONCE stops later notify calls with this id from alerting again.
            notification.defaults = Notification.DEFAULT_SOUND;
            notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
            ConvertNotificationManager.notification = notification;
        } else {
            // A fresh RemoteViews is put on the cached notification, so the next notify or
            // startForeground shows the new text.
            RemoteViews mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification_convert);
            updateProgressText(context, mRemoteViews, progress);
            notification.contentView = mRemoteViews;
        }

        return notification;
    }

    public final void updateProgressText(Context context, RemoteViews remoteViews, float progress) {
        // Truncates rather than rounds: 0.456 gives "45%" and 1.0 gives "100%".
        final String percent = (int) (progress * 100) + "%";
        String contentTitle = context.getString(R.string.sr_convert_video_notification, percent);
        remoteViews.setTextViewText(R.id.notification_progress, contentTitle);
    }

    /**
     * The int is widened to float, so 0 shows "0%" and 1 shows "100%"; ConvertService passes 0.
     */
    public void showForeground(Service service, int progress) {
        service.startForeground(notificationId, buildNotification(service, progress));
    }


    public void showProgress(Context context, float progress) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, buildNotification(context, progress));
    }

    public void cancel3(Context context) {

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }
}
