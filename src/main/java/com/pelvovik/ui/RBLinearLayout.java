/*
 * Makes a checkable menu item whose content is inflated from a layout and added as a child. The
 * title, message, two background drawables and the initial checked state come from XML attributes.
 * Changing the checked state swaps the inner background view between the normal and pressed
 * drawables.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelvovik.R;

/**
 * 可选中的菜单项容器
 */
public class RBLinearLayout extends LinearLayout implements Checkable {
    public TextView titleText;
    public TextView messageText;
    public View background;

    public Drawable pressedBackground;
    public Drawable normalBackground;
    public boolean checked;

    public RBLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View view = View.inflate(context, R.layout.vemultitrack_rblinear_layout, null);
        background = view.findViewById(R.id.ivBg);
        titleText = view.findViewById(R.id.tvMenuTitle);
        messageText = view.findViewById(R.id.tvMenuMsg);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.vemultitrack_rbItem);
        titleText.setText(array.getString(R.styleable.vemultitrack_rbItem_menuTitle));
        messageText.setText(array.getString(R.styleable.vemultitrack_rbItem_menuMsg));
        // Either drawable may be missing from the attributes, and setChecked then sets a null
        // background for that state.
        normalBackground = array.getDrawable(R.styleable.vemultitrack_rbItem_bg_n);
        pressedBackground = array.getDrawable(R.styleable.vemultitrack_rbItem_bg_p);

        checked = array.getBoolean(R.styleable.vemultitrack_rbItem_checked, false);

        addView(view);
        array.recycle();
        // Applied after the attributes are recycled, because the drawables have already been read.
        setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // The background goes on the inflated ivBg view, not on this layout.
        background.setBackground(checked ? pressedBackground : normalBackground);
    }

    @Override
    public void toggle() {
    }

}
