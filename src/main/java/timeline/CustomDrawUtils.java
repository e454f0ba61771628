/*
 * Draws timeline layers and custom draw objects onto a Canvas, each inside a layer saved to the
 * damage rectangle and restored afterwards. drawTimelineItem first shifts a BelveZaTimeLine so its
 * fragment, fitted to the canvas, sits centred, then turns absolute time into progress within the
 * layer. drawCustomObject gets or creates the CustomCanvasObject wrapper, points it at the current
 * canvas, binds it with the handle and draws with progress computed the same way.
 */
package timeline;

import android.graphics.Rect;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.models.CanvasObject;
import com.alvaza.models.CustomDrawObject;
import com.alvaza.models.internal.BelveZaTimeLine;
import com.alvaza.models.internal.TimedCanvasLayer;
import playback.DrawHandle;

public class CustomDrawUtils {

    /**
     * Only translates, never scales. The fit factor is the smaller ratio, so the whole fragment
     * fits. For a 100x50 fragment on a 400x400 canvas, blend = min(4, 8) = 4, the item is 400x200,
     * left = 0 and top = 100. Other layer types leave the canvas unchanged.
     */
    public static void centerCanvas(Canvas canvas, TimedCanvasLayer timeline) {
        if (timeline instanceof BelveZaTimeLine) {
            float width = 0;
            float height = 0;
            width += ((BelveZaTimeLine) timeline).getFragment().getWidth();
            height += ((BelveZaTimeLine) timeline).getFragment().getHeight();
            float canvasWidth = canvas.getWidth() + 0f;
            float canvasHeight = canvas.getHeight() + 0f;
            float blend = Math.min(canvasWidth / width, canvasHeight / height);
            int itemWidth = (int) (width * blend);
            int itemHeight = (int) (height * blend);
            int left = (int) ((canvasWidth - itemWidth) / 2);
            int top = (int) ((canvasHeight - itemHeight) / 2);
            canvas.translate(left, top);
        }
    }


    public static void drawTimelineItem(Canvas canvas, TimedCanvasLayer timeline, float time, Rect damageRect, Paint paint) {
        // The layer is saved before centring so that restoreToCount also undoes the translation.
        int saveCount = canvas.saveLayer(damageRect.left, damageRect.top, damageRect.right, damageRect.bottom, paint);
        centerCanvas(canvas, timeline);
        // Progress is relative to the layer and is not clamped. With start 2, duration 4 and time
        // 3 it is 0.25, and times outside the layer give values below 0 or above 1.
        float childProgress = (time - timeline.getStartTime()) / timeline.getDuration();
        LogUtil.i("CustomDrawTimelineHandl", "drawCustomTimeline: " + canvas + " " + time + " childProgress:" + childProgress + " timeline:" + timeline);
        timeline.drawAt(canvas, childProgress);
        canvas.restoreToCount(saveCount);
    }


    public static void drawCustomObject(Canvas canvas, DrawHandle handle, CustomDrawObject drawObject, float time, Rect damageRect, Paint paint) {
        CanvasObject canvasObject = drawObject.getCanvasObject();
        if (canvasObject == null) {
            // An existing canvas object is cast to CustomCanvasObject, so a draw object is
            // expected to hold only that type. It is re-pointed at the canvas of this call.
            canvasObject = new CustomCanvasObject(canvas);
        } else {
            ((CustomCanvasObject) canvasObject).setCanvas(canvas);
        }
        drawObject.bindCanvasObjectInternal(canvasObject, handle);
        int saveCount = canvas.saveLayer(damageRect.left, damageRect.top, damageRect.right, damageRect.bottom, paint);
        // Progress uses getTimelineFrom as the start, for example from 1, duration 2 and time 2
        // give 0.5.
        drawObject.draw(canvasObject, (time - drawObject.getTimelineFrom()) / drawObject.getDuration());
        canvas.restoreToCount(saveCount);
    }
}
