/*
 * Pairs a bitmap with a float clip rectangle. Both fields are public and can be changed, the
 * getters return them as stored, and toString prints both.
 */
package com.pelvovik.fragment.cover.bean;

import android.graphics.Bitmap;
import android.graphics.RectF;

public class Result {
	public Bitmap bitmap;
	public RectF clipRect;

	public Result(Bitmap bitmap, RectF clipRect) {
		this.bitmap = bitmap;
		this.clipRect = clipRect;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public RectF getClipRect() {
		return clipRect;
	}

	@Override
	public String toString() {
		return "Result{" +
				"mBitmap=" + bitmap +
				", mClipRectF=" + clipRect +
				'}';
	}
}
