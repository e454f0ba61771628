/*
 * Resolves device identity for the app: it maps a SKU name to setup-guide pages or a product
 * image, a Wi-Fi network name to a device model string or a DeviceSpu, and a model string back to
 * its DevicePlatform. Most lookups first test hard-coded names or substrings and then scan the
 * enum values in declaration order, so the first match wins and the order of the checks decides
 * the result. A failed lookup ends differently per method: a default image, an empty string, null
 * or an exception.
 */
package com.altavan.sportdv.constant;

import android.content.Context;

import com.altavan.commlib.LogUtil;
import com.altavan.sportdv.R;
import com.altavan.sportdv.SportApplication;
import com.altavan.sportdv.bean.device.DeviceGuideBean;
import com.altavan.sportdv.bean.device.DevicePlatform;
import com.altavan.sportdv.bean.device.DeviceSpu;
import com.altavan.sportdv.utils.PackageUtils;

import java.util.Arrays;
import java.util.List;

public class CommonConstant {


    public static boolean enabled;

    public static int mode;

    /**
     * skuName only appears as the argument of equals, so it is never dereferenced here; an unknown
     * skuName gets the single common-tips page that several listed SKUs also return. The lists
     * come from Arrays.asList and are fixed in size.
     */
    public static List getDeviceGuides(String skuName) {
        if (DeviceSpu.V50X.getSkuName().equals(skuName)) {
            return Arrays.asList(new DeviceGuideBean(R.drawable.device_guide_common_tips));
        } else if (DeviceSpu.BRAVE6PLUS.getSkuName().equals(skuName)) {
            return Arrays.asList(new DeviceGuideBean(R.drawable.device_guide_common_tips));
        } else if (DeviceSpu.BRAVE6PRO.getSkuName().equals(skuName)) {
            return Arrays.asList(new DeviceGuideBean(R.drawable.device_guide_brave_6_pro));
        } else if (DeviceSpu.V50PRO.getSkuName().equals(skuName)) {
            return Arrays.asList(new DeviceGuideBean(R.drawable.device_guide_common_tips));
        } else if (DeviceSpu.BRAVE7LE.getSkuName().equals(skuName)) {
            return Arrays.asList(new DeviceGuideBean(R.drawable.device_guide_common_tips));
        } else if (DeviceSpu.EK7000.getSkuName().equals(skuName)) {
            return Arrays.asList(new DeviceGuideBean(R.drawable.ek7000_v2025));
        } else if (DeviceSpu.EK7000PRO.getSkuName().equals(skuName)) {
            return Arrays.asList(new DeviceGuideBean(R.drawable.device_guide_ek7000pro));
        } else if (DeviceSpu.KEYCHAIN.getSkuName().equals(skuName)) {
            // Only this branch returns several pages, three steps each pairing an image with a
            // localized string; the third step's image depends on whether PackageUtils reports
            // English.
            Context context = SportApplication.getInstance().getApplicationContext();
            boolean isEn = PackageUtils.isEnglish();
            return Arrays.asList(
                    new DeviceGuideBean(R.drawable.device_guide_keychain_step_1, context.getString(R.string.device_guide_keychain_step_1)),
                    new DeviceGuideBean(R.drawable.device_guide_keychain_step_2, context.getString(R.string.device_guide_keychain_step_2)),
                    new DeviceGuideBean(isEn ? R.drawable.device_guide_keychain_step_3_en : R.drawable.device_guide_keychain_step_3_zh, context.getString(R.string.device_guide_keychain_step_3)));
        } else if (DeviceSpu.V50ELITE.getSkuName().equals(skuName)) {
            return Arrays.asList(new DeviceGuideBean(R.drawable.device_guide_common_tips));
        } else if (DeviceSpu.V50PROSE.getSkuName().equals(skuName)) {
            return Arrays.asList(new DeviceGuideBean(R.drawable.device_guide_v50pro_se));
        } else if (DeviceSpu.BRAVE7.getSkuName().equals(skuName)) {
            return Arrays.asList(new DeviceGuideBean(R.drawable.device_guide_brave7_common));
        } else if (DeviceSpu.BRAVE4.getSkuName().equals(skuName)) {
            return Arrays.asList(new DeviceGuideBean(R.drawable.device_guide_common_tips));
        } else if (DeviceSpu.BRAVE4PRO.getSkuName().equals(skuName)) {
            return Arrays.asList(new DeviceGuideBean(R.drawable.device_guide_common_tips));
        } else if (DeviceSpu.BRAVE4LE.getSkuName().equals(skuName)) {
            return Arrays.asList(new DeviceGuideBean(R.drawable.device_guide_brave4_elite));
        } else if (DeviceSpu.SNH8.getSkuName().equals(skuName)) {
            return Arrays.asList(new DeviceGuideBean(R.drawable.device_guide_snh8));
        } else if (DeviceSpu.V50X_CUBE.getSkuName().equals(skuName)) {
            return Arrays.asList(new DeviceGuideBean(R.drawable.v50_cube_guide));
        } else if (DeviceSpu.KEYCHAIN2.getSkuName().equals(skuName)) {
            return Arrays.asList(new DeviceGuideBean(R.drawable.keychain2_guide));
        } else if (DeviceSpu.GO9_MSTAR.getSkuName().equals(skuName)) {
            return Arrays.asList(new DeviceGuideBean(R.drawable.keychain3_guide));
        } else {
            return Arrays.asList(new DeviceGuideBean(R.drawable.device_guide_common_tips));
        }
    }

    /**
     * @param skuName sku 名称
     * @return 返回设备图片
     */
    public static int getDeviceImage(String skuName) {
        int defaultImage;
        // skuName is dereferenced here, so a null skuName throws NullPointerException.
        if (skuName.equals("Brave7_Amba")) {
            defaultImage = DeviceSpu.BRAVE7.getImage();
        } else if (skuName.equals("V50X Cube")) {
            defaultImage = DeviceSpu.V50X_CUBE.getImage();
        } else if (skuName.contains("V50") && skuName.contains("ro")) {
            defaultImage = DeviceSpu.V50PRO.getImage();
        } else {
            for (DeviceSpu deviceSpu : DeviceSpu.values()) {
                if (deviceSpu.getSkuName().equals(skuName)) {
                    defaultImage = deviceSpu.getImage();
                    return defaultImage;
                }
            }
            // Reached only when no DeviceSpu SKU name equals skuName: "Brave4 V35" gets its own
            // drawable and every other name gets the default v50x image.
            if ("Brave4 V35".equals(skuName)) {
                defaultImage = R.drawable.brave4_img;
            } else {
                defaultImage = R.drawable.v50x_img;
            }
        }
        return defaultImage;
    }

    /**
     * 通过wifi名字获取设备型号
     */
    public static String getModelFromWifiName(String wifiName) {
        // Tested as substrings in this order: a name with the Brave7 prefix is split on the "B1"
        // marker into BRAVE7_AMBA or BRAVE7_HISI, and the Cube prefix is checked before the
        // broader V50X prefix, which also excludes any name containing "Cube".
        if (wifiName.contains("AKASO_Brave7_")) {
            if (wifiName.contains("AKASO_Brave7_B1")) {
                return DevicePlatform.BRAVE7_AMBA.getDevicelModel();
            } else {
                return DevicePlatform.BRAVE7_HISI.getDevicelModel();
            }
        } else if (wifiName.contains("AKASO_V50XCube_")) {
            return DevicePlatform.V50X_CUBE.getDevicelModel();
        } else if (wifiName.contains("AKASO_V50X") && !wifiName.contains("Cube")) {
            // Within the V50X prefix, "_B2_" picks V50X_MT, "_B-" picks V50X_V35 and anything else
            // falls to V50X_HISI.
            if (wifiName.contains("AKASO_V50X_B2_")) {
                return DevicePlatform.V50X_MT.getDevicelModel();
            } else if (wifiName.contains("AKASO_V50X_B-")) {
                return DevicePlatform.V50X_V35.getDevicelModel();
            } else {
                return DevicePlatform.V50X_HISI.getDevicelModel();
            }
        } else if (wifiName.contains("AKASO_V50Elite_")) {
            if (wifiName.contains("AKASO_V50Elite_C_")) {
                return DevicePlatform.V50ELITE_ICATCH_V39AX.getDevicelModel();
            } else {
                return DevicePlatform.V50ELITE_ICATCH.getDevicelModel();
            }
        } else {
            // String.matches requires the whole Wi-Fi name to match the platform regex; with no
            // match the method returns an empty string rather than null.
            for (DevicePlatform devicePlatform : DevicePlatform.values()) {
                if (wifiName.matches(devicePlatform.getWifiRegex().getPattern())) {
                    return devicePlatform.getDevicelModel();
                }
            }
        }
        return "";
    }

    /**
     * 通过wifi名字找寻spu
     */
    public static DeviceSpu findSpuByWifiName(String wifiName) {
        // The Cube prefix is checked first and returns V50X_CUBE without consulting the regex
        // list; otherwise the first DeviceSpu whose SPU regex matches the entire name wins, and
        // null means no match.
        if (wifiName.contains("AKASO_V50XCube_")) {
            return DeviceSpu.V50X_CUBE;
        } else {
            for (DeviceSpu deviceSpu : DeviceSpu.values()) {
                if (wifiName.matches(deviceSpu.getSpuWifiRegex().getPattern())) {
                    return deviceSpu;
                }
            }
        }
        return null;
    }

    /**
     * 通过devicemodel找寻平台
     */
    public static DevicePlatform findPlatformByModel(String deviceModel) {
        // Needs an exact, case-sensitive model match and never returns null: an unknown model is
        // logged and then raised as IllegalArgumentException, so callers must pass a known model
        // or catch it.
        for (DevicePlatform spu : DevicePlatform.values()) {
            if (spu.getDevicelModel().equals(deviceModel)) {
                return spu;
            }
        }
        LogUtil.logDebug("没有这个型号 " + deviceModel);
        throw new IllegalArgumentException("没有这个型号 devicemodel " + deviceModel);

    }
}
