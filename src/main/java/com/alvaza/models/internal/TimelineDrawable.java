package com.alvaza.models.internal;

import com.alvaza.graphics.Canvas;
import com.alvaza.models.BelveZaInfo;

/**
 * Something drawn along a timeline. draw renders the state at time fTime onto the canvas.
 */
public interface TimelineDrawable extends BelveZaInfo.TimeLine {
    /**
     * 获取时长。
     *
     * @return 时长
     */
    float getDuration();

    /**
     * @param canvas 画布
     * @param fTime  时间点
     */
    void draw(Canvas canvas, float fTime);
}
