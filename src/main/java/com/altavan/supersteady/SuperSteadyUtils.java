/*
 * Reports whether the device lists arm64-v8a among its 64-bit ABIs, logging the first match.
 */
package com.altavan.supersteady;

import android.os.Build;

import com.altavan.commlib.LogUtil;

public class SuperSteadyUtils {

    public static boolean isArm64Supported() {
        for (String abi : Build.SUPPORTED_64_BIT_ABIS) {
            if (abi.contains("arm64-v8a")) {
                LogUtil.logVerbose("当前手机CPU架构： " + abi);
                return true;
            }
        }
        // Also reached when the device reports no 64-bit ABIs.
        return false;
    }
}
