/*
 * Background task that fetches mode data for the model's url and type under key. It parses a
 * non-empty reply as templates, or else posts onFailed on the model's handler.
 */
package com.dalrivio.camera.model;

import android.text.TextUtils;

import com.dalrivio.helper.ModeDataUtils;

class AESortModel$2 implements Runnable {
	/**
	 * Both fields must be set before run, because run reads them without null checks.
	 */
	public String key;
	public AESortModel model;

	@Override
	public void run() {
		String nwid = ModeDataUtils.getModeData(model.url, model.type, key);
		if (!TextUtils.isEmpty(nwid))
			AESortModel.invokeParseTemplates(model, nwid, key);
		else if (model.callBack != null) {
			model.handler.post(() -> model.callBack.onFailed());
		}
	}
}
