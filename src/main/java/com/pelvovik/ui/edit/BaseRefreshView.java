/*
 * Base view that throttles position-driven redraws. checkRefresh posts one invalidate once the
 * position has moved far enough from lastPosition, then holds further posts until the subclass
 * clears refreshPending in onDraw.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.utils.EditValueUtils;

/**
 * 控制刷新频率
 */

public abstract class BaseRefreshView extends View {
    public boolean refreshPending = false; // 防止频繁刷新
    public int lastPosition;

    public BaseRefreshView(Context context) {
        super(context);
    }

    /**
     * @param position 新的位置
     */
    public void checkRefresh(int position) {
        // 控制刷新频率
        if (Math.abs(lastPosition - position) > TimeDataInfo.getOffset() - EditValueUtils.scale * 8000.0f && !refreshPending) {
            refreshPending = true;
            postInvalidate();
        }
    }

    public BaseRefreshView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRefreshView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseRefreshView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
