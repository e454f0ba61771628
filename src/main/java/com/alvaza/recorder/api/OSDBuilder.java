package com.alvaza.recorder.api;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import com.alvaza.base.lib.ui.RotateRelativeLayout;

/**
 * 水印，不再开放使用
 */
@Deprecated
public abstract class OSDBuilder {
    private final String tag = "OSDBuilder";
    private int gravity = Gravity.BOTTOM | Gravity.LEFT;
    private float left = 0.1f, top = 0.9f, right = 1.0f, bottom = 1.0f;
    private boolean useCustomRect = false;
    private RectF osdRect = new RectF(0.25f, 0.4f, 0.75f, 0.6f);
    private RectF defaultRect = new RectF(0.4f, 0.25f, 0.6f, 0.75f);
    private int widthFactor = 1;
    private int heightFactor = 1;
    private int marginLeft = 1;
    private int marginTop = 1;
    private int marginRight = 1;
    private int marginBottom = 1;
    private boolean enabled = true;
    /**
     * Makes the rotate layout visible
     **/
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            // The layout may not exist yet when this runs, so a null layout is skipped.
            if (rotateLayout != null) {
                rotateLayout.setVisibility(View.VISIBLE);
            }
        }
    };
    private float offsetX = 0, offsetY = 0;
    private int visibility = View.VISIBLE;
    private RotateRelativeLayout rotateLayout;
    private Context context;
    private Handler handler;
    private final int maxSize = 480;
    /**
     * OSDBuilder
     *
     * @param context Context
     */
    public OSDBuilder(Context context) {
        this.context = context;
        // The handler is bound to the main looper, so posted runnables such as showRunnable touch
        // views on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Refresh the OSD view
     *
     * @param osdView osd View
     */
    public abstract void onRefreshOSDView(View osdView);

    /**
     * Orientation change, hides the OSD view
     *
     * @param osdView osd View
     */
    public void onOriChange(View osdView) {
        if (osdView != null) {
            // INVISIBLE keeps the view's layout space, unlike GONE.
            osdView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Create View
     *
     * @param context Context
     * @return OSD  View
     */
    public abstract View getOSDView(Context context);

    /**
     * recorder release
     */
    public abstract void cleanUp();

    /**
     * Set up the layout of gravity, the default is the bottom left corner
     * @deprecated use {@link #setOSDRect(RectF, RectF)}
     * @param gravity the layout of gravity
     */
    @Deprecated
    public void setOSDGravity(int gravity) {
        this.gravity = gravity;
        // Choosing a gravity drops any custom rect, so gravity decides placement again.
        useCustomRect = false;
    }

    /**
     * 设置水印在屏幕中的位置占比
     *
     * @param osdRect     OSD 位置占比 RectF
     * @param defaultRect 另一方向对应的占比 RectF
     */
    public void setOSDRect(RectF osdRect, RectF defaultRect) {
        this.osdRect = osdRect;
        this.defaultRect = defaultRect;
        // The edges are taken from osdRect at once; useCustomRect is only turned on after they are
        // set.
        applyRect(true);
        useCustomRect = true;
    }

    public void setOSDVisible(int visibility) {
        this.visibility = visibility;
    }

    /**
     * Picks osdRect when highRect is true, otherwise defaultRect, and clamps each edge into [0,
     * 1]. For example, left -0.2 becomes 0 and right 1.3 becomes 1. Clamping does not reorder
     * edges, so a rect with left greater than right stays inverted.
     */
    private void applyRect(boolean highRect) {
        RectF rectF = highRect ? osdRect : defaultRect;
        if (rectF != null) {
            left = Math.max(0f, Math.min(1f, rectF.left));
            top = Math.max(0f, Math.min(1f, rectF.top));
            right = Math.max(0f, Math.min(1f, rectF.right));
            bottom = Math.max(0f, Math.min(1f, rectF.bottom));
        } else {
            // A null rect falls back to the lower-right quarter: 0.5, 0.5 to 1, 1.
            left = 0.5f;
            top = 0.5f;
            right = 1.0f;
            bottom = 1.0f;
        }
    }
}
