/*
 * Writes a bitmap to a caller-supplied stream, picking PNG, WEBP or JPEG from the name at the
 * path, then flushes and closes that stream.
 */
package com.alvaza.base.lib.utils;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

class BitmapUtilsImp {

	public static void saveBitmap(Bitmap bitmap, OutputStream outputStream, String path, int quality)
			throws IOException {
		CompressFormat format;
		// 用户指定了存储路径，按用户指定的存储路径后缀处理
		format = getCompressFormat(path);
		writeBitmap(bitmap, outputStream, format, quality);
	}

	/**
	 * 根据导出图片的路径，返回文件图片格式
	 */
	private static CompressFormat getCompressFormat(String pathName) {
		CompressFormat format;
		String pathEndSmall = "";
		if (!TextUtils.isEmpty(pathName)) {
			// Only the lowercased file name is checked, so /a/IMG.PNG gives png; a null or empty
			// path keeps the empty string and falls through to JPEG.
			pathEndSmall = new File(pathName).getName().toLowerCase();
		}

		if (pathEndSmall.endsWith("png")) {
			format = CompressFormat.PNG;
		} else if (pathEndSmall.endsWith("webp")) {
			format = CompressFormat.WEBP;
		} else {
			// 默认以及jpg 存放jpg图像
			format = CompressFormat.JPEG;
		}
		return format;
	}

	private static void writeBitmap(Bitmap bitmap, OutputStream oStream, CompressFormat compressFormat, int quality)
			throws IOException {
		// Quality below 10 is raised to 10, so 0 becomes 10.
		int quality2 = Math.max(10, quality);
		bitmap.compress(compressFormat, quality2, oStream);
		oStream.flush();
		oStream.close();
	}

}
