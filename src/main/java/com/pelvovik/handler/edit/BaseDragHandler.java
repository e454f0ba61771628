/*
 * Base class for on-canvas drag handlers. It reads the container size through the listener and
 * converts pixel rects to rects relative to that size. It also snaps a dragged rect to the
 * container's center lines, shows guide lines and vibrates on a new snap. A subclass such as
 * EditDragSceneHandler sets lineView, calls applyCenterSnap on each move and posts
 * hideLinesRunnable to clear the guides afterwards. The snap flags and timestamps persist between
 * calls, so a subclass resets horSnapped and verSnapped when a new gesture starts.
 */
package com.pelvovik.handler.edit;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import com.pelvovik.listener.BaseVideoHandlerListener;
import com.pelvovik.ui.DragBorderLineView;
import com.pelvovik.ui.edit.IEditDrag;
import com.pelvovik.utils.Utils;
import com.pelvovik.vm.RectAdjustFragmentViewModel;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.utils.RectFHelper;

public abstract class BaseDragHandler {
    public final Context context;
    public final BaseVideoHandlerListener listener;
    public DragBorderLineView lineView;
    public RectAdjustFragmentViewModel viewModel;

    /**
     * Snap distance of 2 dp in pixels; on each axis, the drag view's center must be strictly
     * closer than this to the view's midline.
     */
    public final int snapThreshold = CoreUtils.dpToPixel(2.0F);
    /**
     * Milliseconds a snap may hold since the last call on that axis that did not snap; once this
     * passes, one call goes unsnapped and restarts the timer.
     */
    public final int snapDuration = 1000;
    /**
     * Whether each axis was near center on the previous call, so the vibration fires only when an
     * axis first comes near.
     */
    public boolean horSnapped = false;
    public boolean verSnapped = false;
    public long lastHorSnapTime = 0;
    public long lastVerSnapTime = 0;

    /**
     * Hides both guide lines; callers post it with a delay so the lines stay briefly visible after
     * a change.
     */
    public Runnable hideLinesRunnable = new Runnable() {
        @Override
        public void run() {
            if (lineView != null) {
                lineView.drawHorLine(false);
                lineView.drawVerLine(false);
            }
        }
    };

    public BaseDragHandler(Context context, BaseVideoHandlerListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Snaps the rect to the container's center lines while the drag stays near them.
     *
     * @return true when no snap was applied
     */
    public boolean applyCenterSnap(RectF centerRect, IEditDrag dragView) {
        // Without a guide line view no snapping is done, and the result is false rather than true.
        if (lineView == null) {
            return false;
        }
        PointF center = dragView.getCenter();
        int centerX = dragView.getWidth() / 2;
        boolean horSnapNow = Math.abs(center.x - centerX) < snapThreshold;

        boolean horFree;
        if (horSnapNow && System.currentTimeMillis() - lastHorSnapTime < snapDuration) {
            // centerRect holds values relative to the container, so centering keeps its width: a
            // width of 0.4 gives left 0.3 and right 0.7.
            centerRect.set((1 - centerRect.width()) / 2,
                    centerRect.top,
                    (1 + centerRect.width()) / 2,
                    centerRect.bottom);
            RectF adjusted = fixToContainer(centerRect);
            dragView.setMoveShowRect(adjusted.left, adjusted.top, adjusted.right, adjusted.bottom);
            horFree = false;
        } else {
            // The hold timer restarts on every call that does not snap, so a snap holds for at
            // most snapDuration of continuous nearness.
            lastHorSnapTime = System.currentTimeMillis();
            horFree = true;
        }
        lineView.drawHorLine(horSnapNow);

        int centerY = dragView.getHeight() / 2;
        boolean verSnapNow = Math.abs(center.y - centerY) < snapThreshold;
        boolean unsnapped = false;
        if (verSnapNow && System.currentTimeMillis() - lastVerSnapTime < snapDuration) {
            centerRect.set(centerRect.left,
                    (1 - centerRect.height()) / 2,
                    centerRect.right,
                    (1 + centerRect.height()) / 2);
            RectF adjusted = fixToContainer(centerRect);
            dragView.setMoveShowRect(adjusted.left, adjusted.top, adjusted.right, adjusted.bottom);
        } else {
            lastVerSnapTime = System.currentTimeMillis();
            // The result becomes true only when neither axis snapped on this call.
            unsnapped = horFree;
        }
        lineView.drawVerLine(verSnapNow);

        // Vibrates on the rising edge only: if horSnapped was false and the center is now within 2
        // dp, it vibrates once, and later calls while the center stays near do not.
        if ((horSnapNow && !horSnapped) || (verSnapNow && !verSnapped)) {
            Utils.vibrate(context);
        }
        this.horSnapped = horSnapNow;
        this.verSnapped = verSnapNow;
        return unsnapped;
    }

    public RectF fixToContainer(RectF rect) {
        return RectFHelper.fixShow(rect, getContainerWidth(), getContainerHeight());
    }

    public final float getContainerWidth() {
        return listener.getContainer().getWidth();
    }

    public final float getContainerHeight() {
        return listener.getContainer().getHeight();
    }

    /**
     * Divides by the container size, which is truncated to int first.
     */
    public RectF toNormalRect(RectF rect) {
        return RectFHelper.px2F(rect, (int) getContainerWidth(), (int) getContainerHeight());
    }

    public void notifyAdjustFinished() {
        if (viewModel != null)
            viewModel.getRectLiveData().postValue(true);
    }

    public void setViewModel(RectAdjustFragmentViewModel viewModel) {
        this.viewModel = viewModel;
    }
}
