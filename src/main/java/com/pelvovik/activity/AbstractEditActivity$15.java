/*
 * Restores a saved short-video project into the edit activity in two phases. onBackground runs the
 * project restore with the captured total duration, start, width and height, and stores whether it
 * succeeded. onEnd rebuilds caption rectangles and then passes that stored result to
 * finishRestore.
 */
package com.pelvovik.activity;

import com.pelvovik.utils.RestoreShortVideoHelper;
import com.pelvovik.utils.helper.captionhelper.LoadAllHelper;
import com.pelvovik.utils.helper.captionhelper.RestoreCaptionRectHelper;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.util.List;

class AbstractEditActivity$15 extends ThreadPoolUtils.ThreadPoolRunnable {
    /**
     * Set by onBackground and read only inside the onEnd callback; it stays false if the restore
     * did not run.
     */
    public boolean restoreSucceeded;
    public final AbstractEditActivity this$0;
    public final int val$totalDur;
    public final int val$st;
    public final int val$w;
    public final int val$h;

    public AbstractEditActivity$15(AbstractEditActivity abstractEditActivity, int i, int i2, int i3, int i4) {
        this.this$0 = abstractEditActivity;
        this.val$totalDur = i;
        this.val$st = i2;
        this.val$w = i3;
        this.val$h = i4;
    }

    @Override // com.alvaza.base.lib.utils.ThreadPoolUtils.ThreadPoolRunnable
    public void onBackground() {
        RestoreShortVideoHelper restoreShortVideoHelper = new RestoreShortVideoHelper();
        AbstractEditActivity abstractEditActivity = this.this$0;
        this.restoreSucceeded = restoreShortVideoHelper.restoreProject(abstractEditActivity, AbstractEditActivity.getVirtualVideo(abstractEditActivity), AbstractEditActivity.getVideoView(this.this$0), AbstractEditActivity.getEditDataHandler(this.this$0).getCaptionList(), AbstractEditActivity.getSceneList(this.this$0), this.val$totalDur, this.val$st, this.val$w, this.val$h, false);
    }

    @Override // com.alvaza.base.lib.utils.ThreadPoolUtils.ThreadPoolRunnable
    public void onEnd() {
        super.onEnd();
        // Caption rectangles are restored for every nested caption child collected from the
        // caption list, not only the top-level entries.
        List l = LoadAllHelper.getAllCaptionChildren(AbstractEditActivity.getEditDataHandler(this.this$0).getCaptionList());
        AbstractEditActivity abstractEditActivity = this.this$0;
        // finishRestore is called only from this completion callback, so the activity finishes
        // restoring after the caption rectangles are rebuilt.
        RestoreCaptionRectHelper.restoreCaptionRects(abstractEditActivity, l, AbstractEditActivity.getSceneList(abstractEditActivity), this.val$totalDur, this.val$st, AbstractEditActivity.getVirtualVideo(this.this$0), AbstractEditActivity.getVideoView(this.this$0), () -> {
            AbstractEditActivity.finishRestore(this.this$0, this.restoreSucceeded);
        });
    }
}
