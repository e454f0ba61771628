/*
 * Defaults for LocationListenerCompat: a batch of locations is split into single onLocationChanged
 * calls, and the provider and status callbacks do nothing.
 */
package unnamed;

import android.location.Location;
import android.os.Bundle;

import androidx.core.location.LocationListenerCompat;

import java.util.List;

public abstract class LocationListenerDefaults {
    public static void onLocationsChanged(LocationListenerCompat listener, List list) {
        // The loop calls onLocationChanged once per element in list order; three entries give
        // three calls and an empty list gives none. A non-Location entry throws ClassCastException
        // after the earlier entries were delivered.
        int size = list.size();
        int i = 0;
        while (i < size) {
            listener.onLocationChanged((Location) list.get(i));
            i++;
        }
    }

    public static void onProviderDisabled(LocationListenerCompat listener, String provider) {
    }

    public static void onProviderEnabled(LocationListenerCompat listener, String provider) {
    }

    public static void onStatusChanged(LocationListenerCompat listener, int i) {
    }

    public static void onStatusChanged(LocationListenerCompat listener, String provider, int status, Bundle extras) {
    }
}
