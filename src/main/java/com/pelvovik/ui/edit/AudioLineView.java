/*
 * Draws thin line markers over the edit timeline, one for each music clip and each sound-effect
 * clip held by the EditDataHandler given to setParamHandler. toX maps clip times to pixels using
 * the shared EditValueUtils scale and icon width, shifted right by half. Every onGetPosition call
 * redraws the view while it is visible. Nothing is drawn when there is no handler or no audio.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;

public class AudioLineView extends View implements PreviewPositionListener {
    public EditDataHandler dataHandler;
    public Paint paint;
    public int half;

    public AudioLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(CoreUtils.dip2px(context, 1f));
        paint.setColor(ContextCompat.getColor(context, R.color.wave_point));
    }

    public void setParamHandler(EditDataHandler handler) {
        dataHandler = handler;
    }

    public void setHalf(int half) {
        this.half = half;
    }

    /**
     * 绘制音乐音效的分界线
     */
    public final void drawSoundLine(Canvas canvas, SoundInfo soundInfo, int height) {
        // Joins the x of the start on the top edge to the x of the end at the given height, so a
        // clip's line slants across its span. Both times go through Utils.intMillisToSeconds
        // before toX.
        canvas.drawLine(toX(Utils.intMillisToSeconds(soundInfo.getStart())), 0,
                toX(Utils.intMillisToSeconds(soundInfo.getEnd())), height, paint);
    }

    public final float toX(float time) {
        // time / scale counts icon widths. For example, time 2.5, scale 0.5, iconWidth 100 and
        // half 200 give 2.5 / 0.5 * 100 + 200 = 700.
        return ((time / EditValueUtils.scale) * EditValueUtils.iconWidth + half);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without a handler or audio, the view stays blank.
        if (dataHandler == null || !dataHandler.hasAudio()) {
            return;
        }
        ArrayList<SoundInfo> musicList = dataHandler.getMusicList();
        int height = getHeight();
        if (!musicList.isEmpty()) {
            for (SoundInfo soundInfo : musicList) {
                drawSoundLine(canvas, soundInfo, height);
            }
        }

        ArrayList<SoundInfo> audioList = dataHandler.getAudioList();
        if (!audioList.isEmpty()) {
            for (SoundInfo soundInfo : audioList) {
                drawSoundLine(canvas, soundInfo, height);
            }
        }
    }

    @Override
    public void onGetPosition(int position) {
        if (getVisibility() == VISIBLE) {
            // Unlike AudioView, this redraws on every position with no throttling. invalidate must
            // be called on the UI thread.
            invalidate();
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public AudioLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }
}
