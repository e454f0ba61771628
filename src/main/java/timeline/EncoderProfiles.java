/*
 * Chooses encoder profile and level overrides for specific devices. applyDeviceEncoderProfile sets
 * both to 0, then applies every entry whose SDK level equals the running one and whose
 * manufacturer, model and product equal the build values, ignoring case. A later match overwrites
 * an earlier one.
 */
package timeline;

import android.os.Build;
import android.text.TextUtils;

import com.alvaza.internal.editor.modal.VideoConfiguration;

import java.util.ArrayList;

public class EncoderProfiles {

    /**
     * This list is public and mutable, so entries added elsewhere are scanned too; every entry's
     * string fields must be non-null, because toLowerCase is called on them.
     */
    public static ArrayList<DeviceProfile> profiles;

    static {
        profiles = new ArrayList<>();
        profiles.add(new DeviceProfile(1, 512, "Xiaomi", "MI 9", "cepheus", 28));
    }

    public static void applyDeviceEncoderProfile(VideoConfiguration configuration) {
        // Resetting first means a device with no match ends with 0 and 0 rather than any value the
        // configuration already held.
        configuration.setEncoderProfileLevel(0, 0);
        for (DeviceProfile profile : profiles) {
            if (Build.VERSION.SDK_INT == profile.sdkVersion &&
                    TextUtils.equals(profile.manufacturer.toLowerCase(), Build.MANUFACTURER.toLowerCase()) &&
                    TextUtils.equals(profile.model.toLowerCase(), Build.MODEL.toLowerCase()) &&
                    TextUtils.equals(profile.product.toLowerCase(), Build.PRODUCT.toLowerCase())) {
                configuration.setEncoderProfileLevel(profile.profile, profile.level);
            }
        }
    }

    /**
     * A match rule for one device; the constructor takes manufacturer before model, which differs
     * from the field order.
     */
    public static class DeviceProfile {
        public final int profile;
        public final int level;
        public final String model;
        public final String manufacturer;
        public final String product;
        public final int sdkVersion;

        public DeviceProfile(int profile, int level, String manufacturer, String model,
                             String product, int sdkVersion) {
            this.profile = profile;
            this.level = level;
            this.model = model;
            this.manufacturer = manufacturer;
            this.product = product;
            this.sdkVersion = sdkVersion;
        }
    }
}
