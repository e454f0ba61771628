/*
 * Small static helpers: a debug flag, random UUID strings, a typed findViewById and conversions
 * between milliseconds and seconds.
 */
package com.dalrivio.helper;

import android.view.View;

import java.util.Formatter;
import java.util.Locale;
import java.util.UUID;

public class Utils {

	public static boolean sDebug = false;

	public static final StringBuilder sFormatBuilder = new StringBuilder();
	/**
	 * sFormatter writes into the shared sFormatBuilder, so output builds up there until it is
	 * cleared.
	 */
	public static final Formatter sFormatter = new Formatter(sFormatBuilder, Locale.getDefault());
	public static <T extends View> T findViewById(View view,int id) {
		return view.findViewById(id);
	}
	public static boolean isDebug() {
		return sDebug;
	}

	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	public static float ms2s(int time) {
		return time / 1000f;
	}

	public static int s2ms(float time) {
		// Truncates toward zero: 1.0009f seconds gives 1000 ms, not 1001.
		return (int) (time * 1000);
	}

	public static void setDebug(boolean debug) {
		Utils.sDebug = debug;
	}
}
