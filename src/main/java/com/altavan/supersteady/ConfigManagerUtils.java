/*
 * Loads a named device configuration from a bundled raw resource and passes its text, together
 * with the name, to the shared ConfigManager instance.
 */
package com.altavan.supersteady;

import android.content.Context;

import com.sydalix.supersteady.ConfigManager;

import java.io.IOException;
import java.io.InputStream;

public class ConfigManagerUtils {

    /**
     * Returns false when the name matches no config or reading the resource throws IOException.
     * Otherwise it returns the config manager's result for this name.
     */
    public static boolean loadConfig(String configName, Context context) {
        int resourceId = 0;
        // Names must match exactly, including case, and only five are known; a null name makes the
        // String switch throw NullPointerException.
        switch(configName) {
            case  "SPANX" :
                resourceId = R.raw.kdconfig_go;
                break;
            case  "keychain" :
                resourceId = R.raw.kdconfig_kyp;
                break;
            case  "B8" :
                resourceId = R.raw.kdconfig;
                break;
            case  "B8 lite" :
                resourceId = R.raw.kdconfig_b8lite;
                break;
            case  "B8 lite_386" :
                resourceId = R.raw.kdconfig_b8liteimx386;
                break;
            default:
                return false;
        }

        // The try-with-resources block closes the stream whether the read succeeds or fails.
        try (InputStream inputStream = context.getResources().openRawResource(resourceId)) {
            // The buffer is sized from available() and filled by a single read call.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer, 0, inputStream.available());
            // The bytes are decoded with the platform default charset.
            return ConfigManager.getInstance().loadConfig(configName, new String(buffer));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
