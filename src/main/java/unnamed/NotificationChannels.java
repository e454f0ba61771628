package unnamed;

import android.app.NotificationChannel;

public abstract class NotificationChannels {
    /**
     * importance is the channel importance passed to the platform constructor.
     */
    public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
