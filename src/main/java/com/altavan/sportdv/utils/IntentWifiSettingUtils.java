/*
 * Shows a short toast, then opens the system Wi-Fi network picker. If starting it throws, for
 * example when no activity handles that action, it opens the main Settings screen.
 */
package com.altavan.sportdv.utils;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.Toast;

import com.altavan.sportdv.R;

public class IntentWifiSettingUtils {


    public static void openWifiPicker(Context context) {
        Toast.makeText(context, context.getString(R.string.d_2), Toast.LENGTH_SHORT).show();
        try {
            //有些手机上支持此Action直接进入 Wifi 列表
            Intent intent = new Intent();
            intent.setAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            context.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }
}
