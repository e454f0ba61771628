package com.pelvovik.demo.draft;

import android.text.TextUtils;

import com.pelvovik.api.IShortVideoInfo;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.TemplateManager;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.io.IOException;

/**
 * Unzips a downloaded backup into a draft folder and inserts it into DraftManager, reporting the
 * new id with which 3.
 */
class BackupDraftHandler$4 extends ThreadPoolUtils.ThreadPoolRunnable {
	public String errorMsg;
	public int draftId;
	public IShortVideoInfo shortVideoInfo;
	public String zipPath;
	public BackupDraftHandler handler;

	@Override
	public void onBackground() {
		String fileName, localPath = this.shortVideoInfo.getBasePath();
		// an existing draft folder is not overwritten; extract into a new one
		if (localPath == null || FileUtils.isExist(localPath)) {
			fileName = String.valueOf(Utils.getNanoSuffix());
			localPath = PathUtils.resolvePath(PathUtils.getDraftPath(), fileName);
		}
		String unzipPath;
		try {
			unzipPath = FileUtils.unzip(this.zipPath, localPath);
		} catch (IOException e) {
			unzipPath = null;
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(unzipPath)) {
			// If setLocalPath returns false, the unzipped folder holds no usable configuration.
			if (TemplateManager.getInstance().setLocalPath(unzipPath)) {
				TemplateInfo info = TemplateManager.getInstance().getTemplateInfo();
				ShortVideoInfoImp shortVideoInfo = info.getShortInfoImp();
				shortVideoInfo.setBackup(localPath, this.shortVideoInfo.getName(), this.shortVideoInfo.getUBid(), this.shortVideoInfo.getBackupFile(), this.shortVideoInfo.getCover());
				shortVideoInfo.moveToDraft(this.handler.context);
				// The create time from the unzipped info is kept if it is positive, otherwise the
				// one from the list entry is used. The update time is always now.
				if (shortVideoInfo.getCreateTime() <= 0L) {
					shortVideoInfo.setTime(this.shortVideoInfo.getCreateTime(), System.currentTimeMillis());
				} else {
					shortVideoInfo.setTime(shortVideoInfo.getCreateTime(), System.currentTimeMillis());
				}
				shortVideoInfo.setDraftSize(Utils.getPathSize(shortVideoInfo.getBasePath()));
				shortVideoInfo.setUIConfiguration(SdkEntry.getSdkService().getUIConfig());
				shortVideoInfo.setExportConfiguration(SdkEntry.getSdkService().getExportConfig());
				this.draftId = DraftManager.getInstance().insert(shortVideoInfo);
				// The id is known only after insert, so it is set afterwards.
				shortVideoInfo.setId(this.draftId);
			} else {
				this.errorMsg = "Configuration file failed";
			}
		} else {
			this.errorMsg = "err unzip";
		}
	}

	@Override
	public void onEnd() {
		super.onEnd();
		if (this.errorMsg == null) {
			// The draft id is passed as a string in the ubid slot.
			this.handler.notifyComplete(3, draftId + "");
			return;
		}
		this.handler.notifyFailure(3, this.errorMsg);
	}
}
