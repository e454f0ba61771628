/*
 * show adds the overlay full-size to the target's root view and does nothing if the overlay is
 * already attached. onLayout and onDraw both recompute the highlight from the window positions of
 * the target and the overlay, so the hole follows the target after it moves. The setters only
 * store values that layout, drawing, touch handling and dismiss read later. A release touch with
 * auto-dismiss on removes the overlay and then passes the configured dismiss type to the listener.
 * With debug on, each show and dismiss is logged.
 */
package com.qing.guidetipview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.altavan.commlib.guidetipview.DismissListener;
import com.altavan.commlib.guidetipview.GuideViewDismissType;

/**
 * Stand-in for the GuideTipView library (com.qing.guidetipview, neither in the tree nor served):
 * an overlay on the window that dims the screen except a rounded hole around the target view and
 * shows the caller's tip layout below the target (above it when there is no room), with the tip's
 * triangle under the target's centre. Only the members the app calls.
 */
@SuppressLint("ViewConstructor")
public class GuideTipView extends FrameLayout {

    private static final String TAG = "GuideTipView";

    private final View targetView;
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF highlightRect = new RectF();
    private final Path maskPath = new Path();

    private boolean mIsDebug = true;
    private boolean mAutoDismiss = true;
    private boolean mShowDashPath = true;
    private int mHighlightPadding;
    private int mHighlightAreaUserSetRadius;
    private int mCustomGuideLayoutDiffY;
    private View mCustomGuideLayout;
    private View mTriangleLayout;
    private DismissListener mDismissListener;
    private GuideViewDismissType mClickGuideViewDismissType = GuideViewDismissType.DISMISS_IN_ALL_AREA;

    public GuideTipView(Context context, View targetView) {
        super(context);
        this.targetView = targetView;
        setWillNotDraw(false);
        maskPaint.setColor(Color.argb(0x99, 0, 0, 0));
        maskPaint.setStyle(Paint.Style.FILL);
        dashPaint.setColor(Color.WHITE);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(2f);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{10f, 6f}, 0f));
    }

    public static void show(GuideTipView tipView) {
        tipView.show();
    }

    public void show() {
        if (getParent() != null) {
            return;
        }
        View root = targetView.getRootView();
        if (!(root instanceof ViewGroup)) {
            log("no window to show on");
            return;
        }
        ((ViewGroup) root).addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        log("shown");
    }

    public void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) {
            return;
        }
        parent.removeView(this);
        log("dismissed: " + mClickGuideViewDismissType);
        if (mDismissListener != null) {
            mDismissListener.onDismiss(mClickGuideViewDismissType);
        }
    }

    public void setCustomGuideLayout(int diffY, View layout) {
        if (mCustomGuideLayout != null) {
            removeView(mCustomGuideLayout);
        }
        mCustomGuideLayoutDiffY = diffY;
        mCustomGuideLayout = layout;
        addView(layout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public View getMCustomGuideLayout() {
        return mCustomGuideLayout;
    }

    public void setMTriangleLayout(View triangleLayout) {
        mTriangleLayout = triangleLayout;
    }

    public void setMIsDebug(boolean debug) {
        mIsDebug = debug;
    }

    public void setMAutoDismiss(boolean autoDismiss) {
        mAutoDismiss = autoDismiss;
    }

    public void setMClickGuideViewDismissType(GuideViewDismissType type) {
        mClickGuideViewDismissType = type;
    }

    public void setMHighlightPadding(int padding) {
        mHighlightPadding = padding;
    }

    public void setMHighlightAreaUserSetRadius(int radius) {
        mHighlightAreaUserSetRadius = radius;
    }

    public void setMDismissListener(DismissListener listener) {
        mDismissListener = listener;
    }

    public void setMShowDashPath(boolean showDashPath) {
        mShowDashPath = showDashPath;
    }

    /** The target's bounds in this view's coordinates, widened by the highlight padding. */
    private void updateHighlightRect() {
        int[] target = new int[2];
        int[] self = new int[2];
        targetView.getLocationInWindow(target);
        getLocationInWindow(self);
        float left = target[0] - self[0];
        float top = target[1] - self[1];
        highlightRect.set(left - mHighlightPadding, top - mHighlightPadding,
                left + targetView.getWidth() + mHighlightPadding,
                top + targetView.getHeight() + mHighlightPadding);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateHighlightRect();
        if (mCustomGuideLayout == null) {
            return;
        }
        int width = right - left;
        int height = bottom - top;
        int tipWidth = mCustomGuideLayout.getMeasuredWidth();
        int tipHeight = mCustomGuideLayout.getMeasuredHeight();
        float tipX = Math.max(0f, Math.min(highlightRect.centerX() - tipWidth / 2f, width - tipWidth));
        float tipY = highlightRect.bottom + mCustomGuideLayoutDiffY;
        if (tipY + tipHeight > height) {
            tipY = highlightRect.top - mCustomGuideLayoutDiffY - tipHeight;
        }
        mCustomGuideLayout.layout((int) tipX, (int) tipY, (int) tipX + tipWidth, (int) tipY + tipHeight);
        if (mTriangleLayout != null) {
            // the triangle keeps its place in the tip's layout and moves sideways under the target
            float triangleLeft = highlightRect.centerX() - tipX - mTriangleLayout.getWidth() / 2f;
            mTriangleLayout.setTranslationX(triangleLeft - mTriangleLayout.getLeft());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateHighlightRect();
        maskPath.reset();
        maskPath.setFillType(Path.FillType.EVEN_ODD);
        maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        maskPath.addRoundRect(highlightRect, mHighlightAreaUserSetRadius, mHighlightAreaUserSetRadius,
                Path.Direction.CW);
        canvas.drawPath(maskPath, maskPaint);
        if (mShowDashPath) {
            canvas.drawRoundRect(highlightRect, mHighlightAreaUserSetRadius, mHighlightAreaUserSetRadius,
                    dashPaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // the overlay takes every touch; a tap dismisses it when it dismisses by itself
        if (event.getAction() == MotionEvent.ACTION_UP && mAutoDismiss) {
            dismiss();
        }
        return true;
    }

    private void log(String message) {
        if (mIsDebug) {
            Log.d(TAG, message);
        }
    }
}
