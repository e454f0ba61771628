/*
 * A floating view that shows an export's progress as a horizontal bar over a percent label. It
 * keeps the caller's window LayoutParams and edits them in place when repositioning. It pushes the
 * new layout to the window only once the view has been added to one.
 */
package com.sr.uisdk.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * The floating button that shows a conversion's progress at the screen's right edge.
 */
public class FloatConvertWindow extends LinearLayout {

    private final WindowManager.LayoutParams layoutParams;
    private final WindowManager windowManager;
    private final ProgressBar progressBar;
    private final TextView progressText;

    public FloatConvertWindow(Context context, WindowManager.LayoutParams layoutParams) {
        super(context);
        this.layoutParams = layoutParams;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xCC272727);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressText = new TextView(context);
        progressText.setTextColor(0xFFFFFFFF);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(progressText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** @param progress 0 to 1 */
    public void setProgress(float progress) {
        // Clamps to 0..1 before scaling, then rounds: 0.456 gives 46 and 1.3 gives 100, so the bar
        // and the label stay within 0..100.
        int percent = Math.round(Math.max(0, Math.min(1, progress)) * 100);
        progressBar.setProgress(percent);
        // Locale.US keeps the digits ASCII whatever the device locale; "%%" prints a literal
        // percent sign.
        progressText.setText(String.format(Locale.US, "%d%%", percent));
    }

    /** Keeps the window at the right edge after the display size or rotation changed. */
    public void refreshPosition() {
        DisplayMetrics dm = new DisplayMetrics();
        // Real metrics include the system bar areas, so the position is measured against the whole
        // physical display.
        windowManager.getDefaultDisplay().getRealMetrics(dm);
        // Puts the window's right edge on the display's right edge; this needs width to be a pixel
        // count, not a MATCH_PARENT or WRAP_CONTENT constant.
        layoutParams.x = dm.widthPixels - layoutParams.width;
        // Puts the window's bottom at 20% of the display height: on a 2400-pixel-high display with
        // a height of 200, y = 480 - 200 = 280.
        layoutParams.y = (int) (dm.heightPixels * 0.2f - layoutParams.height);
        // updateViewLayout throws for a view that is not attached; the new x and y still take
        // effect when the caller later adds the view with these same params.
        if (isAttachedToWindow()) {
            windowManager.updateViewLayout(this, layoutParams);
        }
    }
}
