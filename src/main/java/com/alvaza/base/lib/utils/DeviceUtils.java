package com.alvaza.base.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Use to judge if it's notch screen
 */

public class DeviceUtils {

	/**
	 * Reads an int system property via reflection on Xiaomi devices; 0 otherwise or on failure.
	 */
	public static int getInt(String systemProperty, Activity activity) {
		int result = 0;

		// On other manufacturers no reflection is attempted and 0 is returned.
		if (isXiaomi()) {
			try {
				Class systemPropertiesClass = activity.getClassLoader().loadClass("android.os.SystemProperties");
				Method getIntMethod = systemPropertiesClass.getMethod("getInt", String.class, int.class);
				// getInt is static, so the receiver argument is ignored. 0 is the default the
				// system returns when the property is absent.
				result = (Integer) getIntMethod.invoke(systemPropertiesClass, new String(systemProperty), new Integer(0));
			} catch (ClassNotFoundException e) {
				LogUtil.i("DeviceUtils", "isXiaomi: ClassNotFoundException:" + e);
			} catch (NoSuchMethodException e) {
				LogUtil.i("DeviceUtils", "isXiaomi:NoSuchMethodException:" + e);
			} catch (IllegalAccessException e) {
				LogUtil.i("DeviceUtils", "isXiaomi:IllegalAccessException:" + e);
			} catch (IllegalArgumentException e) {
				LogUtil.i("DeviceUtils", "isXiaomi:IllegalArgumentException:" + e);
			} catch (InvocationTargetException e) {
				LogUtil.i("DeviceUtils", "isXiaomi:InvocationTargetException:" + e);
			}
		}
		return result;
	}

	/**
	 * check if it's xiaomi
	 * 
	 * @return true if it's xiaomi
	 */
	public static boolean isXiaomi() {
		return "Xiaomi".equals(Build.MANUFACTURER);
	}

	public static final int VIVO_NOTCH = 0x00000020;// 是否有刘海
	public static final int VIVO_FILLET = 0x00000008;// 是否有圆角

	/**
	 * check if it's notch screen
	 * 
	 * @return true if it's notch screen
	 */
	public static boolean hasNotchScreen(Activity activity) {
		// The checks run in order and stop at the first true. Each vendor probe returns false on
		// devices where its class or feature is absent.
		return getInt("ro.miui.notch", activity) == 1 || hasNotchAtHuawei(activity) || hasNotchAtOPPO(activity) || hasNotchAtVivo(activity);
	}

	/**
	 * check if the notch screen is occurred at huawei
	 */
	public static boolean hasNotchAtHuawei(Context context) {
		boolean ret = false;
		try {
			ClassLoader classLoader = context.getClassLoader();
			Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
			// This is a static method, so the class object passed as the receiver is ignored.
			ret = (Boolean) get.invoke(HwNotchSizeUtil);
		} catch (ClassNotFoundException e) {
			LogUtil.i("DeviceUtils", "hasNotchAtHuawei:ClassNotFoundException " + e);
		} catch (NoSuchMethodException e) {
			LogUtil.i("DeviceUtils", "hasNotchAtHuawei:NoSuchMethodException " + e);
		} catch (Exception e) {
			LogUtil.i("DeviceUtils", "hasNotchAtHuawei:Exception " + e);
		} catch (Throwable e) {
		}
		return ret;
	}

	/**
	 * check if the notch screen is occurred at oppo
	 */
	public static boolean hasNotchAtOPPO(Context context) {
		// This vendor reports the notch as a system feature flag, so no reflection is needed.
		return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
	}

	/**
	 * check if the notch screen is occurred at vivo
	 */
	public static boolean hasNotchAtVivo(Context context) {
		boolean ret = false;
		try {
			ClassLoader classLoader = context.getClassLoader();
			Class FtFeature = classLoader.loadClass("android.util.FtFeature");
			Method get = FtFeature.getMethod("isFeatureSupport", int.class);
			// VIVO_NOTCH is the feature bit for a notch. The result is false if the feature query
			// fails.
			ret = (Boolean) get.invoke(FtFeature, VIVO_NOTCH);
		} catch (ClassNotFoundException e) {
			LogUtil.i("DeviceUtils", "hasNotchAtVivo:ClassNotFoundException:" + e);
		} catch (NoSuchMethodException e) {
			LogUtil.i("DeviceUtils", "hasNotchAtVivo:NoSuchMethodException:" + e);
		} catch (Exception e) {
			LogUtil.i("DeviceUtils", "hasNotchAtVivo:Exception:" + e);
		} catch (Throwable e) {
		}
		return ret;
	}
}
