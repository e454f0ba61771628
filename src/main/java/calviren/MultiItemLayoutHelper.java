package calviren;

import android.graphics.Point;
import android.graphics.RectF;

import com.alvaza.models.caption.CaptionItem;

import java.util.List;

/**
 * Lays out the items of a caption that has several: each item is placed like a single one, in
 * the caption's show rect, against its own original text rect (or the default rect when it has
 * none). Line spacing is taken into account only when the caption has no background frames.
 */
public final class MultiItemLayoutHelper {
    private MultiItemLayoutHelper() {
    }

    public static void layoutMultiItems(boolean autoWrap, List<CaptionItem> items, float scale,
                                        float[] ninePatchScale, RectF defaultRect, Point parentSize,
                                        RectF showRectF, RectF ninePatch, boolean noFrames) {
        for (CaptionItem item : items) {
            RectF reference = item.getOriginalTextRectF();
            if (reference == null || reference.isEmpty()) {
                reference = defaultRect;
            }
            CalviRenHelper.layoutItemWithSize(item, scale, ninePatchScale, reference, parentSize, showRectF,
                    noFrames, true);
        }
    }
}
