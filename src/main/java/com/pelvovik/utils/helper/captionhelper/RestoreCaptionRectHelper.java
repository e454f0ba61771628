/*
 * Restores caption preview positions in two passes and reports the end through Callback. Rects and
 * scales of onlyone or bubble captions are captured before any restore, all captions are restored
 * and then bound to the video and preview. Captions with one locked side are filtered, restored
 * again, and moved back to the captured edges. onComplete is reached on each path, and directly
 * when there are no captions or none to restore again.
 */
package com.pelvovik.utils.helper.captionhelper;

import android.content.Context;
import android.graphics.RectF;
import android.util.SparseArray;

import com.pelvovik.model.WordBaseExt;
import com.pelvovik.utils.restore.RestoreTextHelper;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;

import java.util.List;

public class RestoreCaptionRectHelper {

    public interface Callback {
        void onComplete();
    }

    /**
     * 恢复字幕在视频上的预览位置。
     */
    public static void restoreCaptionRects(Context context, List<WordBaseExt> captions,
                                           List wordInfoList, int textTempleCount, int role,
                                           VirtualVideo virtualVideo, VirtualVideoView preview,
                                           Callback callback) {
        if (captions != null && !captions.isEmpty()) {
            // Captured before the first restore so that they hold the pre-restore rects, keyed by
            // caption id.
            SparseArray<RectF> smallRectFF = new SparseArray<>();
            SparseArray<Float> smallSpscaled = new SparseArray<>();
            TemplateCapRectHelper.collectCaptionRects(captions, smallRectFF, smallSpscaled);

            RestoreTextHelper helper = new RestoreTextHelper(() -> {
                int count = captions.size();
                for (int i = 0; i < count; i++) {
                    captions.get(i).setVirtualVideo(virtualVideo, preview);
                }

                // Filtering also sets wrap sizes from the captured rects, ahead of the second
                // restore.
                List<WordBaseExt> resultList = TemplateCapRectHelper.filterLockedCaptions(captions, smallRectFF, smallSpscaled);
                if (resultList != null && !resultList.isEmpty()) {
                    RestoreTextHelper innerHelper = new RestoreTextHelper(() -> {
                        // The captured edges are written back only after the second restore, and
                        // then the caller is told.
                        TemplateCapRectHelper.applyRectsToCaptions(resultList, smallRectFF);
                        callback.onComplete();
                    });
                    innerHelper.restore(context, resultList, wordInfoList,
                            textTempleCount, role);
                } else {
                    callback.onComplete();
                }
            });
            helper.restore(context, captions, wordInfoList, textTempleCount, role);
        } else {
            callback.onComplete();
        }


    }
}
