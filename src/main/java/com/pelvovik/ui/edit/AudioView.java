/*
 * Draws the audio track of the edit timeline: a background band between the two half margins,
 * waveforms of the music and sound-effect clips from the EditDataHandler, an icon with a label,
 * and beat dots. With no handler or no audio, it draws an add icon and a hint instead, optionally
 * kept inside the visible part of the scroll view. Redraws come from position callbacks routed
 * through BaseRefreshView.checkRefresh, and onDraw clears refreshPending so the next position can
 * post again. Touches are sorted into taps, which go to OnAudioListener.onClick, and drags or long
 * presses, which are handed to the parent scroll.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;

/**
 * 音频：音乐、音效
 */

public class AudioView extends BaseRefreshView implements PreviewPositionListener {
    /**
     * Band between the half margins, reset in each onDraw. It is also the horizontal range the
     * empty-state hint is clamped to.
     */
    public final Rect clipRect = new Rect();

    public boolean center = true;
    public final Rect textBounds = new Rect();

    /**
     * Host callbacks. setListener drives registerPositionListener and release drives
     * unregisterPositionListener. getScroll supplies the scroll view used for centring and touch
     * interception, and onDown and onClick report touches.
     */
    public interface OnAudioListener {
        void registerPositionListener(PreviewPositionListener listener);

        void unregisterPositionListener(PreviewPositionListener listener);

        ThumbHorizontalScrollView getScroll();

        void onDown();

        void onClick();
    }

    public OnAudioListener listener;
    public EditDataHandler dataHandler;

    public int half;
    public Paint wavePaint;
    public int waveColor;
    public int beatColor;
    public Paint textPaint;
    public Paint bgPaint;

    public String noText;
    public String allText;

    public Bitmap addBitmap;
    public Bitmap collectionBitmap;
    /**
     * Latest playback position from onGetPosition. onDraw copies it into lastPosition to choose
     * the window of clips to draw.
     */
    public int position;

    public long downTime;
    public float downX, downY;
    /**
     * Subtracted from the scroll offset when placing the empty-state hint.
     */
    public float offsetLeft = 0; // 向左偏移了多少
    /**
     * drawBeats refills this on each audio draw, so a list passed to setTimeList is cleared and
     * overwritten there.
     */
    public ArrayList<Float> timeList = new ArrayList<>();

    public AudioView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    /**
     * Same mapping as AudioLineView.toX: seconds divided by scale gives icon widths, plus half.
     */
    private float timeToX(float time) {
        return ((time / EditValueUtils.scale) * EditValueUtils.iconWidth + half);
    }

    private void initPaints(Context context) {
        allText = context.getString(R.string.audio_all);
        noText = context.getString(R.string.audio_no);

        addBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_add_music);
        collectionBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_music_collection);

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(ContextCompat.getColor(context, R.color.bg_audio));
        bgPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(CoreUtils.dip2px(context, 10f));

        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);
        wavePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        waveColor = ContextCompat.getColor(context, R.color.wave_point);
        wavePaint.setColor(waveColor);
        beatColor = Color.parseColor("#C2B45E");
    }

    /**
     * Skips clips that lie wholly outside [before, later], in the same units as getStart and
     * getEnd, and clips with no wave points. For example, window 8000 to 12000 skips a clip ending
     * at 7000.
     */
    public final void drawSounds(Canvas canvas, ArrayList<SoundInfo> sounds, int before, int later) {
        for (SoundInfo soundInfo : sounds) {
            int start = soundInfo.getStart();
            if (before > soundInfo.getEnd() || start > later) {
                continue;
            }
            ArrayList<Float> wavePoints = soundInfo.getWavePoints();
            if (wavePoints != null && !wavePoints.isEmpty()) {
                drawWave(canvas, soundInfo);
            }
        }
    }

    /**
     * 绘制音频的音谱
     */
    public final void drawWave(Canvas canvas, SoundInfo soundInfo) {
        float halfHeight = getHeight() / 2.0f;
        // Clip times become pixels by dividing by floatToMillis(scale) and multiplying by
        // iconWidth. Dividing the span by speed shrinks the drawn width; for example, a 400 px
        // span at speed 2 becomes 200 px.
        int maxWidth = (int) (soundInfo.getEnd() * 1.0f / Utils.floatToMillis(EditValueUtils.scale) * EditValueUtils.iconWidth);
        int width = (int) ((maxWidth - (int) (soundInfo.getStart() * 1.0f / Utils.floatToMillis(EditValueUtils.scale) * EditValueUtils.iconWidth)) / soundInfo.getSpeed());

        int left = (int) (soundInfo.getStart() * 1.0f / Utils.floatToMillis(EditValueUtils.scale) * EditValueUtils.iconWidth + half);
        // One wave point covers 50 ms. If floatToMillis(scale) returns 1000 and iconWidth is 100,
        // points sit 5 px apart.
        float padding = EditValueUtils.iconWidth * 50f / Utils.floatToMillis(EditValueUtils.scale); // 每个音谱点的间隔
        float wdith = left;
        ArrayList<Float> wavePoints = soundInfo.getWavePoints();
        Path path1 = new Path();
        Path path2 = new Path();
        // This 6 px inset, and the 6 px used in the loop tests, keeps the wave just inside the
        // clip's edges.
        float startX = wdith + 6;
        path1.moveTo(startX, halfHeight);
        path2.moveTo(startX, halfHeight);
        // Skips the trimmed-off head. At 50 ms per point, trimStart 1000 begins at point 20.
        int start = soundInfo.getTrimStart() / 50;
        int count = 0;
        int i = start;
        int just = 0;
        int index = 0;
        // Every 500 iterations, the current paths are drawn and fresh ones begin at the same x.
        int condition = 500;

        while (i < wavePoints.size()) { // 音谱点
            wdith += padding;

            if (!(wdith - 6 <= left)) { // 越过剪裁的起始位置才绘制
                if (wdith + 6 >= left + width) { // 剪裁完毕
                    wdith -= padding;
                    break;
                }

                // Each point is an amplitude drawn symmetrically about the centre: path1 traces
                // the upper edge and path2 the lower edge.
                float y1 = halfHeight - (wavePoints.get(i) / 2);
                float y2 = halfHeight + (wavePoints.get(i) / 2);

                path1.lineTo(wdith, y1);
                path2.lineTo(wdith, y2);

                // count / condition first exceeds just at count 500, then at 1000, and so on.
                // count also includes the iterations skipped before the clip's left edge.
                if (count / condition > just) { // 分段绘制
                    just++;
                    // 先回去
                    path1.lineTo(wdith, halfHeight);
                    path2.lineTo(wdith, halfHeight);
                    // Bringing both edges back to the centre before addPath closes each half into
                    // a shape the fill can cover.
                    path1.addPath(path2);
                    canvas.drawPath(path1, wavePaint);

                    // 新路径
                    path1 = new Path();
                    path2 = new Path();
                    path1.moveTo(wdith, halfHeight);
                    path2.moveTo(wdith, halfHeight);
                    path1.lineTo(wdith, y1);
                    path2.lineTo(wdith, y2);
                }
            }

            index++;
            // The source index advances by speed per step. For example, speed 1.5 reads points
            // start + 0, 1, 3, 4, 6, because the product is truncated.
            i = (int) (index * soundInfo.getSpeed()) + start;
            count++;
        }
        // 回到中间
        path1.lineTo(wdith, halfHeight);
        path2.lineTo(wdith, halfHeight);
        path1.addPath(path2);
        canvas.drawPath(path1, wavePaint);
    }

    /**
     * 打拍的点
     */
    public final void drawBeats(Canvas canvas, int before, int later) {
        // Clearing first keeps the previous frame's beats out of this one.
        timeList.clear();
        ArrayList<SoundInfo> musicList = dataHandler.getMusicList();
        ArrayList<SoundInfo> audioList = dataHandler.getAudioList();

        collectBeats(musicList, timeList, before, later);
        collectBeats(audioList, timeList, before, later);

        if (!timeList.isEmpty()) {
            // Recolours the shared wavePaint. onDraw sets waveColor back before drawSounds, so
            // that reset must stay ahead of the waves.
            wavePaint.setColor(beatColor);
            for (Float time : timeList) {
                float x = timeToX(time);
                if (x <= getWidth() - half) { // 重叠到缩略图不显示
                    // Dots have radius 4 and sit 10 px above the bottom edge.
                    canvas.drawCircle(x, getHeight() - 10, 4, wavePaint);
                }
            }
        }
    }

    /**
     * 分离组合音乐音效的打拍点
     */
    public final void collectBeats(ArrayList<SoundInfo> sounds, ArrayList<Float> beatList, int before, int later) {
        for (SoundInfo soundInfo : sounds) {
            int start = soundInfo.getStart();
            if (before > soundInfo.getEnd() || start > later) {
                continue;
            }
            ArrayList<Float> soundBeat = soundInfo.getBeatList();
            if (!soundBeat.isEmpty()) {
                // A beat at source time t is kept only when s2ms(t) lies within [trimStart,
                // trimEnd]. It then moves to t + ms2s(start - trimStart); for example, start 5000
                // and trimStart 2000 shift it by ms2s(3000).
                float soundStart = MiscUtils.ms2s(soundInfo.getStart() - soundInfo.getTrimStart());
                for (Float time : soundBeat) {
                    int timeMs = MiscUtils.s2ms(time);
                    if (timeMs < soundInfo.getTrimStart() || timeMs > soundInfo.getTrimEnd()) { // 没有在裁剪范围内
                        continue;
                    }
                    beatList.add(time + soundStart);
                }
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background covers only the area between the half margins.
        clipRect.set(half, 0, getWidth() - half, getHeight());
        canvas.drawRect(clipRect, bgPaint);

        // Recording the drawn position here is what checkRefresh later compares against.
        lastPosition = position;
        int offset = TimeDataInfo.getOffset(); // 绘制前后各多少
        int before = lastPosition - offset;
        int later = lastPosition + offset;
        // Empty state: an add icon and the hint text replace the waves.
        if (dataHandler == null || !dataHandler.hasAudio()) {
            float addY = (getHeight() - addBitmap.getHeight()) / 2f;
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // Offset from the vertical centre to a baseline that centres the font box: (bottom -
            // top) / 2 - bottom.
            float añjust = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
            float textY = getHeight() / 2f + añjust;

            // Text starts 40 px right of the margin plus the icon width, and the icon is drawn 10
            // px to the left of the text.
            int x = half + 40 + addBitmap.getWidth();

            // 需要居中
            if (center && listener != null) {
                textPaint.getTextBounds(noText, 0, noText.length(), textBounds);
                int textWidth = textBounds.width();
                if (textWidth + 50 + addBitmap.getWidth() < clipRect.width()) { // 显示范围小于屏幕宽
                    ThumbHorizontalScrollView scroll = listener.getScroll();
                    // Shifting by the scroll offset keeps the hint in the visible part of the
                    // track. For example, scrollX 300 and offsetLeft 50 move it 250 px right; it
                    // is then held 20 px inside the right edge.
                    x += scroll.getScrollX() - offsetLeft;
                    if (x + textWidth > clipRect.right - 20) { // 超出屏
                        x = clipRect.right - textWidth - 20;
                    }
                }
            }

            canvas.drawBitmap(addBitmap, x - 10 - addBitmap.getWidth(), addY, textPaint);
            canvas.drawText(noText, x, textY, textPaint);
            // Must be cleared on this return path too, or checkRefresh stops posting redraws.
            refreshPending = false;
            return;
        }
        // 音效波、音谱
        wavePaint.setColor(waveColor);
        ArrayList<SoundInfo> musicList = dataHandler.getMusicList();
        if (!musicList.isEmpty()) {
            drawSounds(canvas, musicList, before, later);
        }
        ArrayList<SoundInfo> audioList = dataHandler.getAudioList();
        if (!audioList.isEmpty()) {
            drawSounds(canvas, audioList, before, later);
        }

        float collectY = (getHeight() - collectionBitmap.getHeight()) / 2f;
        canvas.drawBitmap(collectionBitmap, half + 20, collectY, textPaint);

        // 计算文字垂直居中
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float baseY = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        float allY = getHeight() / 2f + baseY;
        // 文案
        canvas.drawText(allText, half + 40 + collectionBitmap.getWidth(), allY, textPaint);

        // Beats are drawn last, so the dots sit above the waves.
        drawBeats(canvas, before, later);

        refreshPending = false;
    }

    @Override
    public void onGetPosition(int position) {
        if (getVisibility() == VISIBLE) {
            // Stored for the next onDraw. checkRefresh decides whether a redraw is posted now.
            this.position = position;
            // 控制刷新频率
            checkRefresh(position);
        }
    }

    // 点击外部进行偏移进行伪居中
    public void setOffsetLeft(float offsetLeft) {
        this.offsetLeft = offsetLeft;
    }

    public void setTimeList(ArrayList<Float> timeList) {
        this.timeList = timeList;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener, no touches are consumed.
        if (listener == null) {
            return false;
        }
        final int action = event.getAction();
        // Gestures with more than one pointer are declined.
        if (event.getPointerCount() == 1) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downTime = System.currentTimeMillis();
                    downX = event.getX();
                    downY = event.getY();
                    listener.onDown();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // performClick runs for both up and cancel, but listener.onClick only runs for
                    // a real tap.
                    performClick();

                    // A tap moves under 10 px on each axis, lasts under 500 ms and starts between
                    // the half margins.
                    if (Math.abs(downX - event.getX()) < 10 && Math.abs(downY - event.getY()) < 10 &&
                            System.currentTimeMillis() - downTime < 500 && downX > half && downX < getWidth() - half) { // 点击
                        listener.onClick();
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (Math.abs(event.getX() - downX) > 10 || Math.abs(event.getY() - downY) > 10 || // 点击区域偏移过大
                            System.currentTimeMillis() - downTime > 1000) { // 长按也算
                        // Movement over 10 px, or a hold past 1000 ms, turns the gesture into a
                        // scroll, flagged on the view from getScroll.
                        listener.getScroll().setIntercept(true);
                        return false; // 父容器拦截
                    }
                    break;
            }
            // Consuming ACTION_DOWN lets the later move and up events of this gesture reach this
            // view.
            return true;
        }
        return false;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setParamHandler(EditDataHandler handler) {
        dataHandler = handler;
    }

    public AudioView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    public void setHalf(int half) {
        this.half = half;
    }

    /**
     * Registers this view with the given listener. release only unregisters from whichever
     * listener is set when it is called.
     */
    public void setListener(OnAudioListener listener) {
        this.listener = listener;
        if (listener != null) {
            listener.registerPositionListener(this);
        }
    }

    public void setCenter(boolean center) {
        this.center = center;
    }

    public void release() {
        if (listener != null) {
            listener.unregisterPositionListener(this);
        }
    }
}
