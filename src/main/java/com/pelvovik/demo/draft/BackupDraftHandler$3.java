package com.pelvovik.demo.draft;

import android.text.TextUtils;

import com.pelvovik.R;
import com.pelvovik.api.IShortVideoInfo;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.PathUtils;
import com.alvaza.base.http.NameValuePair;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.base.net.HttpClient;
import com.dalrivio.helper.AlvaZaHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the backup list, matches each entry against local drafts, and reports with which 4.
 */
class BackupDraftHandler$3 extends ThreadPoolUtils.ThreadPoolRunnable {
	public ArrayList draftList;
	public String errorMsg;
	public BackupDraftHandler handler;

	public final void parseDraftList(String resp){
		try {
			JSONObject object = new JSONObject(resp);

			int code = object.getInt("code");
			if (code != 0) {
				this.errorMsg = object.optString("msg");
				return;
			}
			JSONArray array = object.optJSONArray("data");
			if (array != null) {
				int length = array.length();
				IShortVideoInfo info;
				ArrayList drafts = DraftManager.getInstance().getAll();
				for (int i = 0; i < length; ++i) {
					JSONObject item = array.optJSONObject(i);
					if (item != null) {
						String ubid = item.optString("ubid");

						String file = item.optString("file");
						String cover = item.optString("cover");
						String title = item.optString("title");
						// optDouble yields NaN when "duration" is missing.
						float duration = (float)item.optDouble("duration");
						String createTime = item.optString("createtime");

						long time = DateTimeUtils.parseTime(createTime);
						boolean downed = true;
						String localPath = null;
						if (drafts != null){
							// prefer a local draft of this backup that is not marked as uploaded
							for (int j = 0; j < drafts.size(); ++j) {
								info = (IShortVideoInfo) drafts.get(j);
								// A local draft counts only if it has the same ubid and is not
								// older than the backup's create time.
								if (!ubid.equals(info.getUBid()) || info.getUpdateTime() < time) {
									continue;
								}
								// The first match supplies the path. A match not marked as
								// uploaded overrides it and ends the loop, because j is set to the
								// list size.
								if (localPath==null) {
									localPath = info.getBasePath();
								}
								downed = info.isUpload();
								if (!downed) {
									localPath = info.getBasePath();
									j = drafts.size();
								}
							}
						}

						// Without a local match, the folder is named by the hash of the file
						// string and placed under the draft directory.
						String fileName = String.valueOf(file.hashCode());
						if (localPath == null) {
							localPath = PathUtils.resolvePath(PathUtils.getDraftPath(), fileName);

						}
						ShortVideoInfoImp shortVideoInfo = new ShortVideoInfoImp(time, duration);

						shortVideoInfo.setBackup(localPath, title, ubid, file, cover);
						shortVideoInfo.setUpload(downed);
						this.draftList.add(shortVideoInfo);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			this.errorMsg = e.getMessage();
		}
	}

	@Override
	public void onBackground() {
		String resp = HttpClient.post(this.handler.baseUrl + "/list", new NameValuePair[]{new NameValuePair("appkey", this.handler.appKey), new NameValuePair("uuid", this.handler.uuid), new NameValuePair("ver", "" + AlvaZaHelper.getVersionCode())});
		if (!TextUtils.isEmpty(resp)) {
			parseDraftList(resp);
			return;
		}
		// An empty response is reported with the load_http_failed string.
		this.errorMsg = this.handler.context.getString(R.string.load_http_failed);
	}

	@Override
	public void onEnd() {
		// An empty list is reported as a failure even when no error was recorded, so errorMsg may
		// be null here.
		if (this.draftList.isEmpty()) {
			this.handler.notifyFailure(4, this.errorMsg);
			return;
		}

		if (this.handler.listener != null)
			this.handler.listener.onComplete(this.draftList);
	}
}
