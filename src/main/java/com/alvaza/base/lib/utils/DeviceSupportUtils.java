/*
 * Decides from the Build brand, model and hardware values whether the device supports all-keyframe
 * seek and which ImageReader pixel format to use. Each check first scans a built-in table of
 * brand/model pairs, then a runtime list filled by the add methods and emptied by the clear
 * methods. Runtime entries are stored as one string joined by a separator and are split back into
 * a pair during the check. It also builds a short device id string from Build field lengths.
 */
package com.alvaza.base.lib.utils;

import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 可以获取ImageReader应使用RGBX_8888还是RGBA_8888格式
 * 可以获取是否支持全seek模式
 * 可以动态设置不支持全seek模式或者不支持ImageReader的RGBX_8888格式的设备列表
 *
 */
public final class DeviceSupportUtils {
	/**
	 * 不支持全seek模式的设备列表。
	 * 0表示品牌;1表示型号
	 */

	private static String[][] allKeyFrameUnsupportedModels = new String[][] {{ "HUAWEI", "HUAWEI P6" }, { "HUAWEI", "NEXUS" },
			{ "HUAWEI", "ALE" }, { "HUAWEI", "EVA" }, { "HUAWEI", "VIE" },{ "HUAWEI", "LON-AL" },{"HUAWEI", "MHA-AL" },{"HONOR","STF"},{"HONOR","DUK"},{"HONOR","KNT"},{"HONOR","H60"},{"HONOR","FRD"},{"HONOR","PRA"},{"HUAWEI","MT"},{"HUAWEI","NXT"}};
	/**
	 * Created lazily by addUnSupportAllKeyFrameDevice and reset to null by clear; it is read only
	 * after the built-in table finds no match.
	 */
	private static ArrayList unsupportAllKeyFrameDevices;

	private static String[][] rgbxUnsupportedModels = new String[][] { { "SAMSUNG", "N7100" } };
	/**
	 * Runtime RGBX list with the same lifecycle, managed by addUnSupportRgbxIRDevice and
	 * clearUnRgbxList.
	 */
	private static ArrayList unsupportRgbxIRDevices;

	/**
	 * 动态添加不支持全Seek的设备列表。
	 * 
	 * @param brand
	 *            品牌关键字
	 * @param model
	 *            型号关键字
	 */
	public static void addUnSupportAllKeyFrameDevice(String brand, String model) {
		if (TextUtils.isEmpty(brand) || TextUtils.isEmpty(model)) {
			return;
		}
		if (unsupportAllKeyFrameDevices == null) {
			unsupportAllKeyFrameDevices = new ArrayList();
		}
		// For example, "SAMSUNG" and "N7100" become one string that the check later splits back
		// into {"SAMSUNG", "N7100"}.
		unsupportAllKeyFrameDevices.add(brand + "^!___.^" + model);
	}

	/**
	 * 清除不支持全Seek的设备列表。
	 */
	public static void clear() {
		if (unsupportAllKeyFrameDevices != null) {
			unsupportAllKeyFrameDevices.clear();
			// Nulling the field makes the next add call create a fresh list.
			unsupportAllKeyFrameDevices = null;
		}
	}

	/**
	 * 是否支持全seek模式。
	 * 
	 * @return true支持,false不支持。
	 */
	public static boolean checkSupportAllKeyFrame() {
		// Hardware "hi3660" becomes "HI3660", which contains "HI", so the method returns false
		// before any brand or model table is consulted.
		String hardware = Build.HARDWARE.toUpperCase(Locale.ROOT);
		// 硬件名含HI的设备不支持全seek模式。
		if (!TextUtils.isEmpty(hardware) && hardware.contains("HI")) {
			return false;
		}
		String brand = Build.BRAND.toUpperCase(Locale.ROOT);
		String model = Build.MODEL.toUpperCase(Locale.ROOT);
		boolean isUnSupported = false;
		if (allKeyFrameUnsupportedModels != null) {
			int size = allKeyFrameUnsupportedModels.length;
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					// Brand and model are upper-cased with the root locale, so keys only match
					// if they are given in upper case.
					if (isExists(allKeyFrameUnsupportedModels[i], brand, model)) {
						return false;
					}
				}
				if (unsupportAllKeyFrameDevices != null) {
					size = unsupportAllKeyFrameDevices.size();
					if (size > 0) {
						String[] devices = null;
						for (int i = 0; i < size; i++) {
							try {
								// The separator is quoted because its '^' and '.' characters are
								// regex metacharacters in String.split.
								devices = ((String) unsupportAllKeyFrameDevices.get(i)).split(Pattern.quote("^!___.^"));
							} catch (Exception e) {
							}
							if (isExists(devices, brand, model)) {
								isUnSupported = true;
								break;
							}
						}
					}
				}

			}
		}
		// True only when neither the built-in table nor the runtime list matched.
		return !isUnSupported;
	}

	/**
	 * 动态添加不支持全Rgbx_8888的设备列表。
	 * 
	 * @param brand
	 *            品牌关键字
	 * @param model
	 *            型号关键字
	 */
	public static void addUnSupportRgbxIRDevice(String brand, String model) {
		if (TextUtils.isEmpty(brand) || TextUtils.isEmpty(model)) {
			return;
		}
		if (unsupportRgbxIRDevices == null) {
			unsupportRgbxIRDevices = new ArrayList();
		}
		unsupportRgbxIRDevices.add(brand + "^!___.^" + model);
	}

	/**
	 * 清除不支持全Rgbx_8888的设备列表。
	 */
	public static void clearUnRgbxList() {
		if (unsupportRgbxIRDevices != null) {
			unsupportRgbxIRDevices.clear();
			unsupportRgbxIRDevices = null;
		}

	}

	/**
	 * Needs at least two elements in a non-null array. The brand must match exactly, while the
	 * model only needs to contain the key, so {"HUAWEI","EVA"} matches brand "HUAWEI" with model
	 * "EVA-L09".
	 */
	public static boolean isExists(String[] device, String brand, String model) {
		return device != null && (device[0].equals(brand)) && model.contains(device[1]);
	}

	private static boolean checkSupportRgbxIR() {
		boolean isSupported = true;
		String brand = Build.BRAND.toUpperCase(Locale.ROOT);
		String model = Build.MODEL.toUpperCase(Locale.ROOT);
		// A device that reports an empty brand or model is treated as supporting RGBX without
		// consulting either list.
		if (TextUtils.isEmpty(model) || TextUtils.isEmpty(brand)) {
			return true;
		}
		if (rgbxUnsupportedModels != null) {
			int size = rgbxUnsupportedModels.length;
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					if (isExists(rgbxUnsupportedModels[i], brand, model)) {
						return false;
					}
				}

				if (unsupportRgbxIRDevices != null) {
					size = unsupportRgbxIRDevices.size();
					if (size > 0) {
						String[] devices = null;
						for (int i = 0; i < size; i++) {
							try {
								devices = ((String) unsupportRgbxIRDevices.get(i)).split(Pattern.quote("^!___.^"));
							} catch (Exception e) {
							}
							if (isExists(devices, brand, model)) {
								isSupported = false;
								break;
							}
						}
					}
				}

			}
		}
		return isSupported;
	}

	public static int getImageReaderFormat() {
		// RGBX_8888 is used unless the device matched an RGBX entry, in which case it falls back
		// to RGBA_8888.
		return checkSupportRgbxIR() ? PixelFormat.RGBX_8888 : PixelFormat.RGBA_8888;
	}
	public static String getDeviceID() {
		// "35" is followed by thirteen single digits, each a field length mod 10, so the result is
		// always 15 characters; BRAND "google" (length 6) contributes the digit 6.
		String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
				+ (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10)
				+ (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10)
				+ (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10)
				+ (Build.TYPE.length() % 10) + (Build.USER.length() % 10);

		return m_szDevIDShort;
	}

}
