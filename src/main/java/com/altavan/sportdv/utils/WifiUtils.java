/*
 * Static helpers for joining a Wi-Fi network and for reading facts about the current one. The
 * legacy path finds or adds a saved WifiConfiguration through findConfiguredNetwork and
 * createWpa2Configuration, then drops the current network and activates the target through
 * connectNetwork. The newer path builds a WifiNetworkSpecifier request and hands it to
 * ConnectivityManager, and the caller's callback reports the outcome. The remaining methods read
 * the SSID, local IP, gateway address and location state, turning the little-endian int addresses
 * from WifiManager into dotted strings. No fields are kept, so each call works only on its
 * arguments.
 */
package com.altavan.sportdv.utils;

import com.altavan.sportdv.net.protocol.DeviceHost;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.List;

import unnamed.WifiSpecifierBuilders;

public class WifiUtils {

    /**
     * 激活wifi网络
     */
    public static boolean connectNetwork(WifiManager wifiManager, int networkId) {
        // A null manager yields false before any reflection is tried.
        if(wifiManager == null)
            return false;
        try {
            Class<?> mWifiManagerClz = wifiManager.getClass();
            // The nested listener type is resolved by name because getDeclaredMethod needs the
            // exact parameter types to find the two-argument method.
            Class<?> mActionListenerClz = Class.forName("android.net.wifi.WifiManager$ActionListener");

            // 反射调用隐藏的 WifiManager.connect(int, ActionListener)，失败时退回 enableNetwork
            Method connect = mWifiManagerClz.getDeclaredMethod("connect", int.class, mActionListenerClz);

            if (connect != null) {
                connect.setAccessible(true);
                // Passing null as the listener means no success or failure callback arrives, so
                // true only means the call was made, not that the link came up.
                connect.invoke(wifiManager, networkId, null);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any reflection failure, including a missing method or an exception thrown inside
            // invoke, falls through to the public enableNetwork with disableOthers set to true,
            // and its result becomes the return value.
            return wifiManager.enableNetwork(networkId, true);
        }
        return false;
    }


    /**
     * 通过 WifiNetworkSpecifier 请求连接指定WiFi（带超时）
     */
    public static void requestWifiNetwork(ConnectivityManager connectivityManager,
                                          String ssid,
                                          String password,
                                          ConnectivityManager.NetworkCallback networkCallback,
                                          int timeout) {
        // The specifier ties the request to exactly this SSID with a WPA2 passphrase, so the
        // system offers only that network to the callback.
        WifiNetworkSpecifier.Builder builder = WifiSpecifierBuilders.newBuilder();
        WifiNetworkSpecifier specifier =
                builder.setSsid(ssid)
                        .setWpa2Passphrase(password)
                        .build();
        // INTERNET, VALIDATED and the other default capabilities are removed so that a network
        // with no internet access can still satisfy the request; only TRUSTED and NOT_RESTRICTED
        // are demanded.
        NetworkRequest nwRequest = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_FOREGROUND)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_CONGESTED)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING)
                .setNetworkSpecifier(specifier)
                .build();

        nwRequest.toString();
        // The timeout is in milliseconds; if no matching network appears in time, the callback's
        // onUnavailable is called.
        connectivityManager.requestNetwork(nwRequest, networkCallback, timeout);
    }

    /**
     * 通过 WifiNetworkSpecifier 请求连接指定WiFi（不带超时）
     */
    public static void requestWifiNetworkWithoutTimeout(ConnectivityManager connectivityManager,
                                          String ssid,
                                          String password,
                                          ConnectivityManager.NetworkCallback networkCallback) {
        // Uses the same specifier and capability set as requestWifiNetwork; only the final
        // requestNetwork call differs.
        WifiNetworkSpecifier.Builder builder = WifiSpecifierBuilders.newBuilder();
        WifiNetworkSpecifier specifier =
                builder.setSsid(ssid)
                        .setWpa2Passphrase(password)
                        .build();
        NetworkRequest nwRequest = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_FOREGROUND)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_CONGESTED)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING)
                .setNetworkSpecifier(specifier)
                .build();

        nwRequest.toString();
        // With no timeout, the request stays pending until the caller unregisters the callback
        // with ConnectivityManager.
        connectivityManager.requestNetwork(nwRequest, networkCallback);
    }


    /**
     * 连接到指定WiFi
     */
    public static boolean connectOrAddNetwork(WifiManager wifiManager, String ssid,String password){
        int networkId;
        // A saved configuration with this SSID is reused so repeated calls add no duplicate
        // entries; in that case the stored credentials are kept and the password argument is not
        // used.
        WifiConfiguration wifiConfig = WifiUtils.findConfiguredNetwork(wifiManager, ssid);
        if(wifiConfig != null) {
            networkId = wifiConfig.networkId;
        } else {
            wifiConfig = WifiUtils.createWpa2Configuration(ssid, password);
            // addNetwork returns -1 when the system rejects the configuration, and the method then
            // gives up with false.
            networkId = wifiManager.addNetwork(wifiConfig);
            if (networkId == -1)
                return false;
        }

        // If the device is already on the target network, nothing is disconnected; otherwise the
        // current network is disconnected and disabled before the target is activated.
        int networkIdToDisconnect = wifiManager.getConnectionInfo().getNetworkId();
        if (networkIdToDisconnect != networkId) {
            wifiManager.disconnect();
            wifiManager.disableNetwork(networkIdToDisconnect);
        }

        // The result is whatever connectNetwork reports, which does not prove the link is up.
        return connectNetwork(wifiManager, networkId);
    }


    /**
     * Reads the DHCP gateway from WifiManager and passes its dotted form to DeviceHost.host; a
     * missing DhcpInfo or a zero gateway falls back to the fixed address below.
     */
    public static String getGatewayAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        if(dhcpInfo != null && dhcpInfo.gateway != 0) {
            // The gateway int stores the first octet in its lowest byte, so 0x0101A8C0 becomes
            // 192.168.1.1.
            return DeviceHost.host(intToIpString(dhcpInfo.gateway));
        }
        return DeviceHost.host("192.72.1.1");
    }


    /**
     * 根据SSID获取已经添加的网络配置
     * @param ssid
     * @return WifiConfiguration | null
     */
    public static WifiConfiguration findConfiguredNetwork(WifiManager wifiManager, String ssid) {
        // A null list from getConfiguredNetworks is treated as no match.
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if (configuredNetworks == null)
            return null;
        wifiManager.getConnectionInfo().getNetworkId();
        WifiConfiguration wifiConfiguration = null;
        // The stored SSID is assumed to be wrapped in one quote character on each side, which is
        // cut off before comparing, so a stored "\"Cam\"" matches Cam. Every entry is checked and
        // the last match wins, so with duplicates the later entry in the list is returned.
        for (WifiConfiguration wifiConfig : configuredNetworks) {
            if(wifiConfig.SSID.substring(1, wifiConfig.SSID.length() - 1).equals(ssid))
                wifiConfiguration = wifiConfig;
        }
        return wifiConfiguration;
    }

    /**
     * 获取当前ssid
     */
    public static String getCurrentSsid(Context context) {
        // Delegates to getSsid, so the same fallback rules and empty-string results apply.
        return WifiUtils.getSsid(context);
    }


    /**
     * Returns the Wi-Fi IPv4 address in dotted form, or an empty string when there is no
     * WifiManager; with no address assigned, the int reads 0 and gives 0.0.0.0.
     */
    public static String getIpAddress2(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
            return intToSignedIpString(ipAddress);
        }
        return "";
    }


    /**
     * 获取SSID，取不到时从当前活动网络的附加信息中读取
     */
    public static String getSsid(Context context) {
        // A null context or a null manager gives an empty string rather than null.
        if (context == null) {
            return "";
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "";
        }
        // getSSID wraps a UTF-8 name in double quotes, so every quote character is stripped.
        String ssid = wifiManager.getConnectionInfo().getSSID();
        if (!TextUtils.isEmpty(ssid)) {
            ssid = ssid.replace("\"","");
        }

        // Without location access Android reports the placeholder <unknown ssid>, which is handled
        // like an empty result and sends the lookup on to the active network's info.
        if (!TextUtils.isEmpty(ssid) && !ssid.contains("unknown ssid")) {
            return ssid;
        }

        ConnectivityManager cconnectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cconnectivityManager == null) {
            return ssid;
        }
        NetworkInfo activeNetwork = cconnectivityManager.getActiveNetworkInfo();
        // With no connected active network, the value from WifiManager is returned as is, and it
        // may still be empty or the placeholder.
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            return ssid;
        }
        // The extra info is used only when it is non-null, so a null keeps the earlier value.
        if (activeNetwork.getExtraInfo() != null) {
            ssid = activeNetwork.getExtraInfo().replace("\"","");
        }
        return ssid;
    }


    /**
     直接获取int型的ip地址，将int型的ip地址转化为String格式的ip地址
     Formats the IP address from int to String.
     */
    public static String getFormattedIpAddress(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // The int is read from its low byte up because that byte holds the first octet, so
        // 0x6401A8C0 gives 192.168.1.100.
        int ip = wm.getConnectionInfo().getIpAddress();

        return String.format("%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff),
                (ip >> 16 & 0xff), (ip >> 24 & 0xff));
    }

    /**
     * Each octet is masked with 0xFF after the arithmetic shift, so sign extension never reaches
     * the output; -1 gives 255.255.255.255.
     */
    public static String intToSignedIpString(int ipAddress) {
        return (ipAddress & 0xFF) + "." + (ipAddress >> 8 & 0xFF) + "." + (ipAddress >> 16 & 0xFF) + "." + (ipAddress >> 24 & 0xFF);
    }

    /**
     * Gives the same result as intToSignedIpString by shifting the local copy of addr right by 8
     * unsigned at each step; Java evaluates the concatenation left to right, so each compound
     * assignment sees the previous shift.
     */
    public static String intToIpString(int addr) {
        return  ((addr & 0xff)) + "." +
                ((addr >>>= 8) & 0xff) + "." +
                ((addr >>>= 8) & 0xff) + "." +
                ((addr >>>= 8) & 0xff);
    }


    /**
     * Either the GPS provider or the network provider being enabled is enough for true.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps_enabled || network_enabled;
    }


    /**
     * Unlike findConfiguredNetwork, this compares against the raw stored SSID, so a quoted entry
     * matches only if the caller passes the quotes too; every matching entry is removed.
     */
    public static void removeNetworksBySsid(WifiManager wifiManager, String ssid) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        for (WifiConfiguration config : configs) {
            if (config.SSID.equals(ssid)) {
                wifiManager.removeNetwork(config.networkId);
            }
        }
    }

    /**
     * Builds a WPA-PSK configuration that accepts both TKIP and CCMP ciphers.
     */
    public static WifiConfiguration createWpa2Configuration(String ssid, String preSharedKey) {
        //Supposed noe WPA/WPA2 network
        WifiConfiguration wc = new WifiConfiguration();
        // Every bit set is cleared first so that only the flags set below are present.
        wc.allowedAuthAlgorithms.clear();
        wc.allowedGroupCiphers.clear();
        wc.allowedKeyManagement.clear();
        wc.allowedPairwiseCiphers.clear();
        wc.allowedProtocols.clear();

        // WifiConfiguration reads a quoted SSID and a quoted passphrase as plain text; unquoted
        // values are treated as hex.
        wc.SSID = "\"" +ssid + "\"";
        wc.preSharedKey = "\"" + preSharedKey + "\"";
        // With hiddenSSID set, the system probes for the network by name, so it is found even when
        // it does not broadcast its SSID.
        wc.hiddenSSID = true;
        wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        // For WPA2
        wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wc.status = WifiConfiguration.Status.ENABLED;
        // A high priority makes this entry preferred over lower-priority saved networks when the
        // system chooses which one to join.
        wc.priority = 100000;
        return wc;
    }

}
