package unnamed;

import android.app.NotificationChannel;

public abstract class NotificationChannels {
    /**
     * i is the channel importance passed to the platform constructor.
     */
    public static NotificationChannel createNotificationChannel(String str, CharSequence charSequence, int i) {
        return new NotificationChannel(str, charSequence, i);
    }
}
