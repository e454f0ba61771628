package phonestub;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.Utils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's name lookup under Robolectric (this machine has no outside network): a name resolves
 * while the phone's active network, as Robolectric's connectivity service holds it, is connected.
 * The app asks it through utilcode's NetworkUtils.isAvailableByDns before it downloads from the
 * cloud. Registered in robolectric.properties (instrumentedPackages com.blankj.utilcode.util) for the
 * tests and the start command.
 */
@Implements(value = NetworkUtils.class, isInAndroidSdk = false)
public class PhoneDns {

    @Implementation
    protected static boolean isAvailableByDns(String domain) {
        ConnectivityManager cm = (ConnectivityManager) Utils.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
