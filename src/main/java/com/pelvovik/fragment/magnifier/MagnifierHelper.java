/*
 * Connects a MagnifierView, an on/off switch and a floating segment preview to
 * MagnifierFragmentVM. createMagnifierView builds the view and routes its gesture callbacks into
 * view-model setters. When the effect has key frames, these updates are throttled to one per 150
 * ms and run on a background pool. The switch, wired by bindSwitch, controls whether the center
 * point can be dragged apart from the offset point. While the center is being touched, a square
 * crop of a cached frame from loadBitmap is shown in the segment view. init needs
 * createMagnifierView and bindSwitch to have run first, loadBitmap needs attachEdit, and release
 * recycles the cached frame.
 */
package com.pelvovik.fragment.magnifier;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Switch;

import com.pelvovik.R;
import com.pelvovik.activity.AbstractEditActivity;
import com.pelvovik.fragment.edit.magnifier.IShotFrame;
import com.pelvovik.model.MagnifierEffectInfo;
import com.pelvovik.ui.edit.MagnifierView;
import com.pelvovik.ui.magnifier.FloatSegmentView;
import com.pelvovik.ui.magnifier.ICenterCallback;
import com.pelvovik.vm.MagnifierFragmentVM;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

public class MagnifierHelper implements ICenterCallback {
    private final int defaultRadius = 150;
    private MagnifierFragmentVM viewModel;

    //显示放大镜的View
    private MagnifierView magnifierView;
    /**
     * Set in attachEdit; loadBitmap reads the preview frame from it.
     */
    private IShotFrame shotFrame;
    /**
     * Taken from the activity in attachEdit and possibly null, so every use checks it first.
     */
    private FloatSegmentView segmentView;
    //开关的父容器，用于控制显示/隐藏
    private ViewGroup switchParent;
    //开关
    private Switch switchView;
    //当前帧
    private Bitmap bitmap;
    //是否正在触摸
    private boolean touching = false;

    public MagnifierHelper(MagnifierFragmentVM viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * The view is also kept in magnifierView, which init, setDragEnabled, updateCenter and clear
     * use; the caller is responsible for adding it to a layout.
     */
    public MagnifierView createMagnifierView(Context context, int width,
                                             int height, boolean canExit) {
        magnifierView = new MagnifierView(context);
        FrameLayout.LayoutParams params = new FrameLayout
                .LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        magnifierView.setLayoutParams(params);

        magnifierView.setCallback(new MagnifierView.Callback() {
            // One timestamp is shared by the size, center and mask callbacks, so they share a
            // single throttle window. For example, onCenter accepted at t=1000 causes an
            // onSizeAngle at t=1100 to be dropped, because 100 is not more than 150.
            private long lastUpdateTime;

            @Override
            public void onSizeAngle(float border, float angle) {
                MagnifierEffectInfo effectInfo = (MagnifierEffectInfo) viewModel.getEffectLiveData().getValue();
                // With key frames, an event is applied through ThreadPoolUtils.executeEx only if
                // more than 150 ms have passed since the last accepted one. Without key frames,
                // every event is applied at once on the calling thread.
                if (effectInfo != null && effectInfo.getKeyFrames() != null && effectInfo.getKeyFrames().size() > 0) {
                    if (System.currentTimeMillis() - lastUpdateTime > 150) {
                        lastUpdateTime = System.currentTimeMillis();
                        ThreadPoolUtils.executeEx(() -> {

                            // The angle argument is stored as the size value and the border as the
                            // magnifier border.
                            viewModel.setSizeValue(angle);
                            viewModel.setMagnifierBorder(border);
                        });
                    }
                } else {
                    viewModel.setSizeValue(angle);
                    viewModel.setMagnifierBorder(border);
                }

            }

            @Override
            public void onCenter(PointF point) {
                MagnifierEffectInfo effectInfo = (MagnifierEffectInfo) viewModel.getEffectLiveData().getValue();


                if (effectInfo != null && effectInfo.getKeyFrames() != null && effectInfo.getKeyFrames().size() > 0) {
                    if (System.currentTimeMillis() - lastUpdateTime > 150) {
                        lastUpdateTime = System.currentTimeMillis();
                        ThreadPoolUtils.executeEx(() -> viewModel.setFocusPoint(point));
                    }
                } else {
                    viewModel.setFocusPoint(point);
                }

            }

            @Override
            public void onMaskCenter(PointF point) {
                MagnifierEffectInfo effectInfo = (MagnifierEffectInfo) viewModel.getEffectLiveData().getValue();
                //未开启拖动中心点时，将当前点设置为中心点
                if (!magnifierView.isEnableDragCenter()) {
                    // This runs before the throttle check, so the center point follows every event
                    // even when the offset update below is dropped.
                    viewModel.setCenterPoint(point);
                }

                if (effectInfo != null && effectInfo.getKeyFrames() != null && effectInfo.getKeyFrames().size() > 0) {
                    if (System.currentTimeMillis() - lastUpdateTime > 150) {
                        lastUpdateTime = System.currentTimeMillis();
                        ThreadPoolUtils.executeEx(() -> viewModel.setOffsetPointAndApply(point));
                    }
                } else {
                    viewModel.setOffsetPointAndApply(point);
                }

            }


            @Override
            public boolean onExit() {
                // Always returns true; onEdit ignores its text.
                return true;
            }

            @Override
            public void onEdit(String text) {

            }

            @Override
            public void startTouchCenter(float x, float y) {
                // The three touch callbacks forward to this helper's ICenterCallback methods,
                // which drive the segment preview.
                MagnifierHelper.this.startTouchCenter(x, y);
            }

            @Override
            public void moveTouchCenter(float x, float y) {
                MagnifierHelper.this.moveTouchCenter(x, y);
            }

            @Override
            public void endTouchCenter() {
                MagnifierHelper.this.endTouchCenter();
            }
        });
        return magnifierView;
    }

    /**
     * 初始化View
     *
     * @param center 中心点
     * @param offset 偏移点
     */
    public void init(PointF center, PointF offset) {
        // Requires createMagnifierView and bindSwitch to have run, since both magnifierView and
        // switchView are used. The points are stored in the view model before shouldEnableDrag,
        // which reads them back.
        magnifierView.init(center, offset, viewModel.getScaleValue());
        viewModel.setCenterPoint(center);
        viewModel.setOffsetPoint(offset);
        boolean enabled = shouldEnableDrag();
        switchView.setChecked(enabled);
        magnifierView.setEnableDragCenter(enabled);
    }

    /**
     * Dragging is enabled only if a filter is selected (id above 0), offset is enabled in the view
     * model, and center differs from offset. For example, center (0.5,0.5) and offset (0.5,0.5)
     * give false.
     */
    private boolean shouldEnableDrag() {
        if (viewModel.getFilterId() <= 0) {
            return false;
        }
        PointF center = viewModel.getCenterPoint();
        PointF offset = viewModel.getOffsetPoint();
        return viewModel.isEnabled() && center != null && !center.equals(offset);
    }

    public void attachEdit(AbstractEditActivity activity, IShotFrame shotFrame) {
        // Must come before loadBitmap, which reads the frame from shotFrame.
        this.shotFrame = shotFrame;
        segmentView = activity.floatSegmentView;
        if (segmentView != null) segmentView.enableCenterMode();
    }

    /**
     * @param parent   容器View
     * @param listener 开关切换事件回调
     */
    public void bindSwitch(View parent, Callback listener) {
        switchParent = parent.findViewById(R.id.swParent);
        // The switch container is shown here and hidden again by release.
        switchParent.setVisibility(View.VISIBLE);
        switchView = parent.findViewById(R.id.swOffset);
        switchView.setOnClickListener(v -> {
            // The checked state is read 100 ms after the click, not inside the click handler. When
            // it is checked, updateCenter runs before dragging is enabled. Then the view model is
            // updated and the listener is told.
            switchView.postDelayed(() -> {
                boolean checked = switchView.isChecked();
                if (checked) updateCenter();
                setDragEnabled(checked);
                viewModel.setEnabled(checked);
                listener.onCheckedChanged(checked);
            }, 100);

        });

    }

    /**
     * 是否允许拖动中心点
     */
    public void setDragEnabled(boolean enabled) {
        // When enabling, the view's center is first moved to the view-model center. When
        // disabling, the focus point is reset to a new PointF copied from the offset point, which
        // therefore must not be null.
        if (enabled) {
            magnifierView.updateCenter(viewModel.getCenterPoint());
        }
        magnifierView.setEnableDragCenter(enabled);
        if (!enabled) {
            viewModel.setFocusPoint(new PointF(viewModel.getOffsetPoint().x, viewModel.getOffsetPoint().y));
        }
    }


    public boolean isOffsetChanged() {
        PointF center = viewModel.getCenterPoint();
        PointF offset = viewModel.getOffsetPoint();
        // Returns false before bindSwitch, while the switch is unchecked, or when center and
        // offset coincide.
        return switchView != null && switchView.isChecked() && center != null && !center.equals(offset);
    }

    /**
     * 加载当前预览的一帧，用于拖动中心点时显示局部截图
     */
    public void loadBitmap() {
        // The frame is fetched once, on executeEx. Until the task finishes, bitmap stays null and
        // the touch preview is skipped. release clears it, so the next call fetches again.
        if (bitmap == null) {
            ThreadPoolUtils.executeEx(() -> bitmap = shotFrame.getShotBitmap());
        }
    }

    /**
     * Hides the switch and the segment view and recycles the cached frame if it is not already
     * recycled. magnifierView is left alone; clear() handles it separately.
     */
    public void release() {
        if (switchParent != null) switchParent.setVisibility(View.GONE);
        if (segmentView != null) {
            segmentView.recycle();
            segmentView.setVisibility(View.GONE);
        }
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }
    }

    public void clear() {
        if (magnifierView != null) magnifierView.clear();
    }

    public void disableOffset() {
        // setChecked does not trigger the click listener from bindSwitch, so the delayed handler
        // and its Callback do not run. The view's drag state is also left unchanged.
        switchView.setChecked(false);
        viewModel.setEnabled(false);
    }

    //使当前偏移点与聚焦中心点重合
    public void updateCenter() {
        magnifierView.updateCenter(viewModel.getCenterPoint());
    }

    public void setOffsetEnabled(boolean enabled) {
        viewModel.setEnabled(enabled);
    }

    //开始触摸中心点时显示中心附近的截图
    @Override
    public void startTouchCenter(float x, float y) {
        // This is set before the bitmap check, so later moves take the update path even when no
        // preview was shown at start.
        touching = true;
        if (segmentView != null && bitmap != null) {
            segmentView.setVisibility(View.VISIBLE);
            Rect rect = computeBitmapRect(x, y);
            segmentView.setBitmap(bitmap, rect);
        }
    }


    @Override
    public void moveTouchCenter(float x, float y) {
        if (segmentView != null && bitmap != null) {
            // touching is false if the start event was missed; the first move then acts as the
            // start and makes the segment view visible.
            if (touching) {
                Rect rect = computeBitmapRect(x, y);
                segmentView.setBitmap(bitmap, rect);
            } else {
                startTouchCenter(x, y);
            }
        }
    }

    /**
     * x and y are fractions of the frame. The square has side 2*size, where size is 10% of the
     * shorter side; it is centered on the point and clamped inside the frame. For example, on a
     * 1920x1080 frame size is 108. x=0.99 gives left 1792.8, clamped to 1704, so the span is
     * 1704..1920. y=0.5 gives 432..648.
     */
    private Rect computeBitmapRect(float x, float y) {

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int size = (int) (Math.min(bitmapWidth, bitmapHeight) * 0.1f);
        float left = x * bitmapWidth - size;
        left = Math.max(0, left);
        left = Math.min(left, bitmapWidth - 2 * size);

        float top = y * bitmapHeight - size;
        top = Math.max(0, top);
        top = Math.min(top, bitmapHeight - 2 * size);
        return new Rect((int) left, (int) top, (int) left + 2 * size, (int) top + 2 * size);
    }

    @Override
    public void endTouchCenter() {
        // touching is always reset. The segment view is hidden and recycled only when a frame
        // exists.
        touching = false;
        if (segmentView != null && bitmap != null) {
            segmentView.setVisibility(View.GONE);
            segmentView.recycle();
        }
    }

    /**
     * Called from the delayed switch handler with the checked state, after the view and view model
     * have been updated.
     */
    public interface Callback {
        void onCheckedChanged(boolean isChecked);
    }
}
