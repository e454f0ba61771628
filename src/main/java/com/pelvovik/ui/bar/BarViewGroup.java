/*
 * A ruler control built from an inflated layout: a `BarHorizontalScrollView` holding
 * `contentLayout`, which holds the `BarView`, plus `lineView`. `prepare` makes the content as wide
 * as the ruler plus the scroll view, with half-width margins on both sides. At scroll 0 the
 * ruler's first tick therefore sits at the viewport's center, and factor = scrollX / ruler width.
 * `Callback` passes on every scroll change as a factor and the scroll view's touch-down.
 */
package com.pelvovik.ui.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.listener.ScrollViewListener;

/**
 * Bar
 */
public class BarViewGroup extends LinearLayout {
    public BarView barView;
    public BarHorizontalScrollView scrollView;
    public LinearLayout contentLayout;
    public View lineView;
    public int activeColor;
    public int inactiveColor;

    public BarViewGroup(Context context) {
        super(context);
        initView();
    }

    public BarViewGroup(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BarViewGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * 设置滚动的位置
     * 0-1.0
     */
    public void apply(float factor) {
        // Jumps at once without animation. It relies on `prepare` having set `lineWidth` to the
        // ruler width.
        int scrollX = scrollView.getScrollX(factor);
        scrollToX(scrollX);
    }

    public final void scrollToX(final int scrollX) {
        scrollView.appScrollTo(scrollX,false);
    }

    public final void initView() {
        activeColor = ContextCompat.getColor(getContext(), R.color.main_orange);
        inactiveColor = ContextCompat.getColor(getContext(), R.color.main_orange_80);
        LayoutInflater.from(getContext()).inflate(R.layout.vemultitrack_rect_adjust_item_layout, this);
        lineView = findViewById(R.id.lineView);
        scrollView = (BarHorizontalScrollView) findViewById(R.id.horScrollView);
        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        barView = (BarView) findViewById(R.id.barView);

        // Ignores the reported offset and flags and rereads the factor. It fires for both ongoing
        // and ending reports, so one position can be reported twice.
        scrollView.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(int scrollX, boolean touching,boolean ending) {
                if (callback!=null) {
                    callback.onFactor(getFactor());
                }
            }
        });
        scrollView.setCallback(new BarHorizontalScrollView.Callback() {
            @Override
            public void onTouchDown() {
                if (callback!=null) {
                    callback.onTouchDown();
                }
            }
        });
    }

    public int getCount() {
        return barView.getCount();
    }

    public void setCount(int count) {
        barView.setCount(count);
    }

    /**
     * 准备初始化
     */
    public void prepare() {
        // Deferred through the view's message queue, so the scroll view's width is read after this
        // call returns.
        barView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int screenWidth = scrollView.getWidth();
                //设置容器宽度=半屏幕宽度+标尺宽度+半屏幕宽度
                ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
                int realWidth = barView.getRealWidth();
                // Example: a scroll view 1080 wide and a ruler 14000 wide give content 15080 wide,
                // with 540-pixel margins on each side.
                layoutParams.width = realWidth + screenWidth;
                contentLayout.setLayoutParams(layoutParams);
                //设置标尺两头的边距为半屏幕的宽度
                int margin = (int) (screenWidth / 2f);
                // Sets the scale for the conversion, so the factor becomes scrollX / realWidth.
                scrollView.setLineWidth(realWidth);
                LayoutParams lp = (LayoutParams) barView.getLayoutParams();
                lp.width = realWidth;
                // -1 is `MATCH_PARENT`.
                lp.height = -1;
                lp.setMargins(margin, 0, margin, 0);
                barView.setLayoutParams(lp);
            }
        }, 10);
    }

    public float getFactor() {
        return scrollView.getFactor();
    }

    /**
     * 刷新
     *
     * @param factor 位置
     */
    public void refresh(final float factor) {
        // The 100 ms delay runs after `prepare`'s 10 ms runnable when both are posted together, so
        // `lineWidth` is already set.
        barView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int scrollX = scrollView.getScrollX(factor);
                scrollToX(scrollX);
            }
        }, 100);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled this always intercepts, so the children get no touches; when enabled it
        // keeps the default behavior.
        return isEnabled() && super.onInterceptTouchEvent(ev) || !isEnabled();
    }

    public Callback callback;

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Guards calls made before `initView` has found `lineView`.
        if (lineView != null) {
            lineView.setBackgroundColor(enabled ? activeColor : inactiveColor);
            lineView.setEnabled(enabled);
        }
    }

    public interface Callback {
        void onFactor(float factor);

        void onTouchDown();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
