/*
 * Returns a new WifiNetworkSpecifier.Builder on every call, so builder state is never shared
 * between callers.
 */
package unnamed;

import android.net.wifi.WifiNetworkSpecifier;

public abstract class WifiSpecifierBuilders {
    public static WifiNetworkSpecifier.Builder newBuilder() {
        return new WifiNetworkSpecifier.Builder();
    }
}
