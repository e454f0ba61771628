package com.pelvovik.demo.draft;

import com.alvaza.base.http.NameValuePair;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.base.net.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes the backup identified by ubid and reports the result with which 2.
 */
class BackupDraftHandler$2 extends ThreadPoolUtils.ThreadPoolRunnable {
	public String errorMsg;
	public String ubid;
	public BackupDraftHandler handler;

	@Override
	public void onBackground() {
		String resp = HttpClient.post(this.handler.baseUrl + "/delete", new NameValuePair[]{new NameValuePair("appkey", this.handler.appKey), new NameValuePair("uuid", this.handler.uuid), new NameValuePair("ubid", this.ubid)});
		try {
			JSONObject object = new JSONObject(resp);
			// getInt throws if "code" is missing, so a missing code is reported as an error.
			int code = object.getInt("code");
			// On success errorMsg stays null, which onEnd treats as success.
			if (code == 0)
				return;

			this.errorMsg = object.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
			this.errorMsg = e.getMessage();
		}
	}

	@Override
	public void onEnd() {
		if (this.errorMsg == null) {
			this.handler.notifyComplete(2, this.ubid);
			return;
		}

		this.handler.notifyFailure(2, this.errorMsg);
	}
}
