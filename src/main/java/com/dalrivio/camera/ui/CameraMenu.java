/*
 * Compound view that inflates an icon-plus-title layout and configures it from the vecamera_menu
 * attributes. hideText defaults to true, so the title starts hidden unless the XML says otherwise.
 * setHideText fades the title in or out only when its visibility actually changes. Click listeners
 * are forwarded to the icon and the title rather than kept by the layout itself.
 */
package com.dalrivio.camera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dalrivio.camera.R;

public class CameraMenu extends LinearLayout {
    public TextView titleView;
    public ImageView iconView;
    public boolean hideText;
    public int srcResId;
    public String title;

    public CameraMenu(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.vecamera_item_menu_layout, this);
        titleView = (TextView) findViewById(R.id.tv_live_menu_title);
        iconView = (ImageView) findViewById(R.id.iv_live_src);
        // Attributes are read after inflation so the child views already exist when setText and
        // setSrc apply the values.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.vecamera_menu);
        title = ta.getString(R.styleable.vecamera_menu_title);
        hideText = ta.getBoolean(R.styleable.vecamera_menu_hideText, true);
        // Yields -1 when the src attribute is absent.
        srcResId = ta.getResourceId(R.styleable.vecamera_menu_src, -1);
        ta.recycle();
        setText(title);
        setSrc(srcResId);
        titleView.setVisibility(hideText ? GONE : VISIBLE);
    }

    public void setText(String text) {
        titleView.setText(text);
    }

    public void setSrc(int resId) {
        iconView.setImageResource(resId);
    }

    /**
     * clearAnimation stops a fade that is still running before the opposite one starts. Visibility
     * is set right after the animation starts, and the fade still plays on top of that change.
     */
    public void setHideText(boolean hideText) {
        this.hideText = hideText;
        int vis = hideText ? GONE : VISIBLE;
        if (titleView.getVisibility() != vis) {
            titleView.clearAnimation();
            Animation animation;
            if (hideText) {
                animation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_out);
            } else {
                animation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_in);
            }
            titleView.startAnimation(animation);
            titleView.setVisibility(vis);
        }
    }

    /**
     * super is not called, so the layout itself gets no listener; taps register only on the icon
     * or the title.
     */
    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        iconView.setOnClickListener(l);
        titleView.setOnClickListener(l);
    }
}
