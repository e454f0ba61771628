/*
 * Holds the network and camera configuration. It loads both from shared preferences when created
 * and saves them back as Parcelable strings when they are set. Each value falls back to its
 * builder default when preferences are missing or the stored string does not parse. Setters write
 * the preference first and then update the in-memory copy only for non-null values.
 */
package com.dalrivio.camera.api;

import android.content.SharedPreferences;
import android.os.Parcelable;

import com.alvaza.base.lib.utils.ParcelableUtils;
import com.dalrivio.camera.api.manager.CameraConfiguration;
import com.dalrivio.camera.api.manager.NetWorkConfiguration;
import com.dalrivio.camera.ui.AppConfiguration;

/**
 * SDK服务集合
 */
public final class SdkService {
    public CameraConfiguration cameraConfiguration;
    public NetWorkConfiguration netConfiguration;

    public SdkService() {
        netConfiguration = (NetWorkConfiguration) readParcelable(AppConfiguration.getPreferences(),
                "vecamera_net_configuration_key", new NetWorkConfiguration.Builder().get(),
                NetWorkConfiguration.CREATOR);
        cameraConfiguration = (CameraConfiguration) readParcelable(AppConfiguration.getPreferences(),
                "vecamera_camera_configuration_key", new CameraConfiguration.Builder().get(), CameraConfiguration.CREATOR);
    }


    /**
     * A null argument removes the stored value but keeps the current in-memory configuration, so
     * the removal takes effect only at the next load.
     */
    public void setCameraConfiguration(CameraConfiguration cameraConfiguration) {
        writeParcelable(AppConfiguration.getPreferences(), "vecamera_camera_configuration_key", cameraConfiguration);
        if (cameraConfiguration != null)
            this.cameraConfiguration = cameraConfiguration;
    }

    public NetWorkConfiguration getNetworkConfig() {
        return netConfiguration;
    }

    public CameraConfiguration getCameraConfig() {
        return cameraConfiguration;
    }

    /**
     * The network value follows the same null rule as setCameraConfiguration.
     */
    public void setConfigurations(NetWorkConfiguration netWorkConfiguration, CameraConfiguration cameraConfiguration) {
        writeParcelable(AppConfiguration.getPreferences(), "vecamera_net_configuration_key", netWorkConfiguration);
        if (netWorkConfiguration != null)
            this.netConfiguration = netWorkConfiguration;
        setCameraConfiguration(cameraConfiguration);//包含保存操作
    }

    /**
     * Returns src when preferences or creator is null, or when ParcelableUtils yields no object
     * from the stored string.
     */
    public static Parcelable readParcelable(SharedPreferences preferences, String key, Parcelable src, Parcelable.Creator creator) {
        if (preferences == null || creator == null)
            return src;
        Parcelable parcelObj = (Parcelable) ParcelableUtils.toParcelObj(preferences.getString(key, ""), creator);
        if (parcelObj != null)
            return parcelObj;
        return src;
    }

    /**
     * Parcelable object write
     */
    public static boolean writeParcelable(SharedPreferences preferences, String key, Parcelable parcelable) {
        // commit writes synchronously. The result is true only when a value was stored, and a null
        // parcelable removes the key and returns false.
        if (preferences == null)
            return false;
        if (parcelable == null) {
            preferences.edit().remove(key).commit();
            return false;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, ParcelableUtils.toParcelStr(parcelable));
        editor.commit();
        return true;
    }

}
