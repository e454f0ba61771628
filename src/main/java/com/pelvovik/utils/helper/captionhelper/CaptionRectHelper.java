/*
 * Keeps caption preview rects in place: it pushes a caption back below a top edge, and it copies
 * one caption's angle, center and height change onto the other captions of its track. It also
 * derives an anchor Y and a wrap width from a show rect. Callers of syncSameTrackCaptions pass the
 * source's show rect from before the change so that the height ratio can be formed.
 */
package com.pelvovik.utils.helper.captionhelper;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.pelvovik.model.WordBaseExt;
import com.alvaza.models.AnimationObject;

import java.util.List;

public class CaptionRectHelper {

    /**
     * 顶部顶到边界时回弹并刷新字幕状态。
     */
    public static void clampTopEdge(WordBaseExt wordBaseExt, float edgeTop) {
        // Measure and refresh the font size first so that getShowRectF reflects the current text
        // before it is compared with edgeTop.
        wordBaseExt.measureImmediatelySync();
        wordBaseExt.refreshFontSize(false);
        RectF showRect = new RectF(wordBaseExt.getShowRectF());
        if (showRect.top < edgeTop) {
            // The rect only shifts down and keeps its size; for example, top 0.02 with edgeTop
            // 0.05 moves it by 0.03. The caption is then refreshed and measured again to match the
            // new rect.
            showRect.offset(0, edgeTop - showRect.top);
            wordBaseExt.setShowRectF(showRect);
            wordBaseExt.getCaption().refresh(false,false,false);//刷新
            wordBaseExt.measureImmediatelySync();
            wordBaseExt.refreshFontSize(false);
        }
    }

    public static void syncSameTrackCaptions(WordBaseExt source, RectF oldShowRect, List<? extends WordBaseExt> captions) {
        // Track id 0 means the caption shares no track, so nothing is synced.
        if (source.mTrackId == 0) return;
        RectF newShowRect = source.getShowRectF();
        float angle = source.getAngle();

        float heightFactor = 1f;
        // This is the ratio of new to old height; for example, 0.1 to 0.15 gives 1.5. A null or
        // empty old rect leaves it at 1, so no zero height is divided by.
        if (oldShowRect != null && !oldShowRect.isEmpty()) {
            heightFactor = newShowRect.height() / oldShowRect.height();
        }

        Matrix matrix = new Matrix();
        for (WordBaseExt item : captions) {
            if (item == source || !isSameTrack(item, source)) {
                continue;
            }
            List<AnimationObject> animationObjects = item.getCaption().getKeyFrameAnimateList();
            // Captions with keyframe animation keep their own placement and are skipped.
            if (animationObjects != null && !animationObjects.isEmpty()) {
                continue;
            }

            RectF targetRect = new RectF(item.getShowRectF());
            item.setAngle(angle);
            // Center the target on the source's center, then scale it uniformly around that center
            // by the height ratio; the one matrix is reset for each item.
            targetRect.offset(newShowRect.centerX() - targetRect.centerX(),
                    newShowRect.centerY() - targetRect.centerY());

            if (heightFactor != 1f) {
                matrix.reset();
                matrix.postScale(heightFactor, heightFactor, targetRect.centerX(), targetRect.centerY());
                matrix.mapRect(targetRect);
            }

            item.refreshShow(targetRect);
            // If tracking was on, it is switched off and all keyframes are cleared before the
            // final refresh.
            if (item.isEnableTracking()) {
                item.setEnableTracking(false);
                item.clearAllKeyFrame();
            }
            item.refresh(false);
        }
    }

    public static boolean isSameTrack(WordBaseExt item, WordBaseExt source) {
        return item.mTrackId == source.mTrackId;
    }

    public static float getLowerAnchorY(RectF showRect) {
        // Center plus 0.9 of the height; for example, center 0.5 and height 0.1 give 0.59, below
        // the rect's bottom at 0.55.
        return showRect.centerY() + showRect.height() * 0.9f;
    }

    /**
     * The width (a fraction of the preview) that a caption laid out like one shown in showRect
     * takes: the rect's width, so a translated line wraps as wide as its original.
     */
    public static float getScale(RectF showRect) {
        return showRect.width();
    }
}
