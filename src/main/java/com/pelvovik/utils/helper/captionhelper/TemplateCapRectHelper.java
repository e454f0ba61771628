/*
 * Captures caption rects and scales keyed by caption id, picks the WordInfoExt captions that have
 * exactly one locked side, and later realigns those captions to the captured edges.
 * collectCaptionRects fills the two maps that the other two methods read, so it runs first. It
 * puts into both maps together, so a found rect implies a scale entry.
 */
package com.pelvovik.utils.helper.captionhelper;

import android.graphics.RectF;
import android.util.SparseArray;

import com.pelvovik.model.WordBaseExt;
import com.pelvovik.model.WordInfoExt;

import java.util.ArrayList;
import java.util.List;

public class TemplateCapRectHelper {

    /**
     * 根据锁定状态和排版方向筛选字幕，并记录文本框换行宽度。
     */
    public static List filterLockedCaptions(List<WordBaseExt> captions, SparseArray<RectF> rectMap, SparseArray<Float> scaleMap) {
        int count = captions.size();
        List<WordBaseExt> result = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            WordBaseExt item = captions.get(i);
            // Only WordInfoExt captions qualify; captions locked on both sides, captions with no
            // captured rect, and captions locked on neither side are all left out.
            if (!(item instanceof WordInfoExt)) continue;
            if (item.lockWidth && item.lockHeight) {
                continue;
            }
            RectF rectF = rectMap.get(item.getId());
            if (null == rectF) {
                continue;
            }

            RectF showRect = item.getShowRectF();
            // Vertical layout (value 1): a locked height seeds the wrap size from the captured
            // height over the captured scale, but only when none is set; a locked width is kept as
            // is.
            if (1 == item.getCaptionItem().getVertical()) {
                if (item.lockHeight) {
                    if (0 == item.getCaption().getWordWarpSize()) {
                        item.getCaption().setWordWarpSize(rectF.height() / scaleMap.get(item.getId()));
                    }
                    result.add(item);
                } else if (item.lockWidth) {
                    result.add(item);
                }
            } else {
                if (item.lockWidth) {
                    // Horizontal layout: a locked width is dropped when the captured rect is at
                    // least as wide as the current one. Otherwise an unset wrap size becomes the
                    // captured width over the scale; for example, 0.4 / 2 = 0.2.
                    if (rectF.width() >= showRect.width()) {
                        continue;
                    }
                    if (0 == item.getCaption().getWordWarpSize()) {
                        item.getCaption().setWordWarpSize(rectF.width() / scaleMap.get(item.getId()));
                    }
                    result.add(item);
                } else if (item.lockHeight) {
                    result.add(item);
                }
            }

        }
        return result;
    }

    /**
     * 将预览区新的字幕矩形写回 WordBase 预览坐标。
     */
    public static boolean applyRectsToCaptions(List captions, SparseArray<RectF> rectMap) {
        // Becomes true once any caption is moved, so callers can tell whether anything changed.
        boolean not_move = false;
        int count = captions.size();
        for (int i = 0; i < count; i++) {
            WordBaseExt item = (WordBaseExt) captions.get(i);
            RectF rectF = rectMap.get(item.getId());
            if (null == rectF) {
                continue;
            }
            RectF r = new RectF(item.getShowRectF());
            // A locked width moves the rect only vertically and a locked height only horizontally,
            // so the size is kept. direct 0 aligns the leading edge (top or left) with the
            // captured rect, and direct 2 aligns the trailing edge (bottom or right); other values
            // leave the caption unmoved.
            if (item.lockWidth) {
                if (item.direct == 0) {
                    r.offset(0, rectF.top - r.top);
                    item.setShowRectF(r);
                    not_move = true;
                } else if (item.direct == 2) {
                    r.offset(0, rectF.bottom - r.bottom);
                    item.setShowRectF(r);
                    not_move = true;
                }
            } else if (item.lockHeight) {
                if (item.direct == 0) {
                    r.offset(rectF.left - r.left, 0);
                    item.setShowRectF(r);
                    not_move = true;
                } else if (item.direct == 2) {
                    r.offset(rectF.right - r.right, 0);
                    item.setShowRectF(r);
                    not_move = true;
                }
            }
        }
        return not_move;
    }

    public static void collectCaptionRects(List<WordBaseExt> captions, SparseArray<RectF> rectMap, SparseArray<Float> scaleMap) {
        if (null == captions) {
            return;
        }
        int count = captions.size();
        for (int i = 0; i < count; i++) {
            WordBaseExt item = captions.get(i);
            // Text templates are skipped, and of the rest only onlyone captions and bubble
            // captions are recorded; the rect is copied, so later changes to the caption's rect do
            // not alter the stored one.
            if (item.isTextTemplate()) {
                continue;
            }
            if (!item.onlyone && !BubbleHelper.isBubbleStyle(item)) {
                continue;
            }
            rectMap.put(item.getId(), new RectF(item.getShowRectF()));
            scaleMap.put(item.getId(), item.getScale());
        }
    }
}
