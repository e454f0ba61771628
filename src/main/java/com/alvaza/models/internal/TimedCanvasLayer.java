/*
 * Timeline entry that draws onto a Canvas at a given time and reports its duration.
 */
package com.alvaza.models.internal;

import com.alvaza.graphics.Canvas;
import com.alvaza.models.BelveZaInfo;

public interface TimedCanvasLayer extends BelveZaInfo.TimeLine {
    void drawAt(Canvas canvas, float time);

    float getDuration();
}
