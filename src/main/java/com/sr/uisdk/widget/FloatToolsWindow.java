/*
 * Small centred overlay with a close button and two switches, one for screenshots and one for
 * painting. Its layout is inflated with a context wrapped in the chosen app language. A tap on
 * either switch first dismisses the window, which already fires close(), and then reports the
 * switch's checked state through onShotToggled or onPaintToggled. show() sizes the window from
 * dimension resources and centres it on the real display.
 */
package com.sr.uisdk.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.sr.uisdk.R;
import com.sr.uisdk.api.ChangeLanguageHelper;
import com.sr.uisdk.utils.Global;

public class FloatToolsWindow extends LinearLayout implements IFloatWindow {


    public WindowManager windowManager;
    public boolean showing = false;

    //布局view
    public View contentView;
    public Switch paintSwitch;
    /**
     * Used only for inflating the layout, so its strings follow ChangeLanguageHelper's language.
     * The window service and the LinearLayout itself use the unwrapped context.
     */
    public Context themedContext;
    public Switch shotSwitch;
    public FloatWindowListener listener;

    public FloatToolsWindow(Context context, FloatWindowListener listener) {
        super(context);
        Context paintContext = ChangeLanguageHelper.wrapContext(context, ChangeLanguageHelper.getLanguage(context));
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.themedContext = paintContext;
        this.listener = listener;
        initViews();
    }


    private void initViews() {
        contentView = LayoutInflater.from(themedContext).inflate(R.layout.float_tools_layout, null);
        contentView.findViewById(R.id.ivClose).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        shotSwitch = contentView.findViewById(R.id.swShot);
        // A click listener, not a checked-change listener, so only taps report. Because dismiss
        // runs first, the listener sees close() before onShotToggled.
        shotSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onShotToggled(shotSwitch.isChecked());
                }
            }
        });

        paintSwitch = contentView.findViewById(R.id.swPaint);
        paintSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onPaintToggled(paintSwitch.isChecked());
                }
            }
        });
        addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }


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
        WindowManager.LayoutParams params = Global.createWindowParams();
        params.width = getResources().getDimensionPixelSize(R.dimen.float_tools_w);
        params.height = getResources().getDimensionPixelSize(R.dimen.float_tools_h);
        // getRealMetrics includes the system bars, so centring is against the full physical
        // screen.
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        // Offsets by half the free space. For example, a 1080 px wide screen and a 600 px window
        // give x = 240.
        params.x = (metrics.widthPixels - params.width) / 2;
        params.y = (metrics.heightPixels - params.height) / 2;

        windowManager.addView(this, params);
        showing = true;
    }


    public interface FloatWindowListener {
        void close();

        void onShotToggled(boolean checked);

        void onPaintToggled(boolean checked);
    }
}
