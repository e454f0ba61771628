package com.pelvovik.demo.draft;

import android.text.TextUtils;

import com.pelvovik.api.IShortVideoInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.template.TemplateInfo;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

/**
 * Builds and writes the draft template on a pool thread, then hands it to uploadDraft.
 */
class BackupDraftHandler$1 extends ThreadPoolUtils.ThreadPoolRunnable {
	public IShortVideoInfo videoInfo;
	public ShortVideoInfoImp shortVideoInfo;
	public String draftPath;
	public BackupDraftHandler handler;

	public final void buildAndWriteInfo() {
		TemplateInfo info = this.handler.buildTemplateInfo(this.shortVideoInfo);
		this.draftPath = info.writeInfo();

		// The upload starts only when writeInfo returns an empty path; a non-empty path is
		// reported as a failure in onEnd.
		if (TextUtils.isEmpty(this.draftPath))
			this.handler.uploadDraft(info, this.videoInfo.getUBid());
	}

	@Override
	public void onBackground() {
		this.handler.notifyProgress(0.01F);

		// This changes the static weight shared by every handler. The starting progress becomes 1
		// - 0.95 = 0.05.
		BackupDraftHandler.progressWeight = 0.95F;
		float weight = BackupDraftHandler.progressWeight;
		this.handler.notifyProgress(1.0F - weight);

		buildAndWriteInfo();
	}

	@Override
	public void onEnd() {
		super.onEnd();

		if (!TextUtils.isEmpty(this.draftPath))
			this.handler.notifyFailure(0, this.draftPath);
	}
}
