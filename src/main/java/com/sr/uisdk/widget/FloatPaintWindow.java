/*
 * Full-screen drawing overlay that sits on a PaintView and switches between a menu panel and a
 * colour-settings panel. The constructor inflates and wires everything through initViews, so the
 * window is ready before show() adds it to the WindowManager. The buttons and seek bars act on the
 * shared paintView: they pick the colour, set the stroke width and transparency, undo, clear and
 * take a screenshot. The showing flag is set true by show() and false by dismiss(). dismiss() also
 * reports close() to the listener.
 */
package com.sr.uisdk.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sr.core.RecSdkManager;
import com.sr.uisdk.R;
import com.sr.uisdk.ui.ColorDragScrollView;
import com.sr.uisdk.ui.PaintView;
import com.sr.uisdk.utils.Global;
import com.sr.uisdk.utils.PathUtils;

/**
 * 画笔悬浮窗口
 */
public class FloatPaintWindow extends LinearLayout implements IFloatWindow {

    public PaintView paintView;
    public ColorDragScrollView colorPicker;

    public WindowManager windowManager;
    public boolean showing = false;

    //布局view
    public View contentView;
    public View colorLayout;
    public View menuLayout;
    public FloatWindowListener listener;

    /**
     * Starting transparency percent. setAlpha turns 10 into a view alpha of 0.9.
     */
    public final int defaultProgress = 10;
    public TextView alphaPercentText;

    public FloatPaintWindow(Context context, FloatWindowListener listener) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.listener = listener;
        initViews();
    }

    /**
     * Order matters here: alphaPercentText must be found before the first setAlpha call below,
     * because setAlpha writes to it without a null check.
     */
    public final void initViews() {
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.float_paint_layout, null);
        paintView = contentView.findViewById(R.id.vPaintView);
        //画笔操作界面
        colorLayout = contentView.findViewById(R.id.sr_paint_color_layout);
        menuLayout = contentView.findViewById(R.id.sr_paint_menu_layout);
        contentView.findViewById(R.id.sr_paint_close).setOnClickListener(v -> dismiss());
        contentView.findViewById(R.id.sr_paint_shot).setOnClickListener(v -> RecSdkManager.takeScreenshotWithPreview(getContext(), PathUtils.createImagePath()));
        contentView.findViewById(R.id.sr_paint_color).setOnClickListener(v -> showColorPanel());
        contentView.findViewById(R.id.sr_paint_back).setOnClickListener(v -> paintView.undo());
        contentView.findViewById(R.id.sr_paint_delete).setOnClickListener(v -> clearPaint());
        //画笔设置界面
        contentView.findViewById(R.id.ivColorSure).setOnClickListener(v -> showMenuPanel());
        colorPicker = contentView.findViewById(R.id.scrollColorPicker);
        // The picker's colour value goes straight to the paint. The second callback argument is
        // ignored.
        colorPicker.setColorChangedListener((s, i) -> paintView.setPaintColor(s));

        SeekBar alphaSeekBar = contentView.findViewById(R.id.sbSubtitleColorAlpha);
        alphaSeekBar.setOnSeekBarChangeListener(alphaListener);
        SeekBar strokeWidthSeekBar = (SeekBar) contentView.findViewById(R.id.sbStrokeWdith);
        // Inverse of the listener's mapping width = 26 * progress / 100. For example, width 13
        // gives progress 50. It reads whatever width the paint view has at this moment, before the
        // width is set to 13 further down.
        strokeWidthSeekBar.setProgress((int) (paintView.getStrokeWidth() * 100 / 26F));
        strokeWidthSeekBar.setOnSeekBarChangeListener(strokeWidthListener);
        alphaPercentText = contentView.findViewById(R.id.tvColorAlphaPercent);

        // alphaListener is already attached, so a change here reaches setAlpha. The explicit call
        // after it keeps the text and alpha in step even when no change callback fires.
        alphaSeekBar.setProgress(defaultProgress);
        setAlpha(defaultProgress);
        paintView.setStrokeWidth(13);
        // The picker's checked colour and the paint colour are both set to the same opaque red, so
        // the panel and the strokes agree from the start.
        colorPicker.setChecked(0xFFFF0000);
        paintView.clear();
        paintView.setVisibility(VISIBLE);
        paintView.setCanDraw(true);
        paintView.setPaintColor(0xFFFF0000);

        addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    //笔宽修改回调
    public SeekBar.OnSeekBarChangeListener strokeWidthListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only drags by the user change the width, so the programmatic setProgress in
            // initViews leaves the paint width alone. The width is truncated: progress 50 gives
            // 13, 100 gives 26, and 3 gives 0.
            if (paintView != null && fromUser) {
                int width = (int) ((float) (26 * progress) / 100);
                paintView.setStrokeWidth(width);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    //透明度修改回调
    public SeekBar.OnSeekBarChangeListener alphaListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Unlike the stroke listener, this one reacts to programmatic changes as well, not
            // just drags by the user.
            setAlpha(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * The progress is a transparency percent applied to the whole paint view as alpha = 1 -
     * progress / 100. So 10 gives 0.9 and 100 gives 0, a fully invisible drawing. The label shows
     * the raw percent.
     */
    private void setAlpha(int progress) {
        alphaPercentText.setText(progress + "%");
        paintView.setAlpha(1 - (float) progress / 100);
    }


    /**
     * The two panels share space. Exactly one is visible after either call.
     */
    public final void showMenuPanel() {
        colorLayout.setVisibility(GONE);
        menuLayout.setVisibility(VISIBLE);
    }

    public final void showColorPanel() {
        menuLayout.setVisibility(GONE);
        colorLayout.setVisibility(VISIBLE);
    }

    public final void clearPaint() {
        paintView.clear();
    }

    /**
     * Expects the view to have been added by show(). The flag is cleared and the listener notified
     * after the view is removed.
     */
    public void dismiss() {
        showing = false;
        windowManager.removeView(this);
        if (listener != null) {
            listener.close();
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        // Base parameters come from Global, then are stretched to the whole screen at the origin
        // so the drawing surface covers everything.
        WindowManager.LayoutParams params = Global.createWindowParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.x = 0;
        params.y = 0;

        windowManager.addView(this, params);
        showing = true;
    }


    public interface FloatWindowListener {
        void close();

    }
}
