/*
 * A started, unbound service that keeps the conversion notification in the foreground at 0% until
 * it is destroyed, and then removes that notification.
 */
package com.sr.uisdk.utils.convert;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ConvertService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        ConvertNotificationManager.getInstance().cancel3(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent returns without showing the notification; START_NOT_STICKY is returned on
        // both paths.
        if (intent == null) {
            return Service.START_NOT_STICKY;
        }

        ConvertNotificationManager.getInstance().showForeground(this, 0);

        return START_NOT_STICKY;
    }
}
