/*
 * Compound menu item. It inflates a bound layout of icon, label and a background view into itself,
 * and fills the label text and icon background from the editMenuView styleable attributes. Setters
 * forward to the bound views, and enabled and selected states are mirrored onto the icon and label
 * so their state drawables follow this view.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.pelvovik.R;
import com.pelvovik.databinding.HorizontalEditMenuViewLayoutBinding;

public class HorizontalEditMenuView extends LinearLayout {
    public HorizontalEditMenuViewLayoutBinding binding;
    public String labelText;
    public int backgroundResId;


    public HorizontalEditMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public HorizontalEditMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public HorizontalEditMenuView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public final void initAttributes(Context context, AttributeSet attrs) {
        // 初始化视图
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.vemultitrack_editMenuView);
        labelText = ta.getString(R.styleable.vemultitrack_editMenuView_name);
        // -1 when the attribute is absent; that value is passed unchanged to
        // setBackgroundResource.
        backgroundResId = ta.getResourceId(R.styleable.vemultitrack_editMenuView_background, -1);
        // Recycled before inflating; nothing reads the typed array afterwards.
        ta.recycle();
        // attachToRoot true adds the inflated children directly into this LinearLayout.
        binding = HorizontalEditMenuViewLayoutBinding.inflate(LayoutInflater.from(context), this, true);
        binding.name.setText(labelText);
        binding.icon.setBackgroundResource(backgroundResId);
    }

    public void setText(String text) {
        binding.name.setText(text);
    }

    public void setTextSize(float size) {
        binding.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    public void setDrawables(int resourceId) {
        binding.icon.setBackgroundResource(resourceId);
    }

    /**
     * An overload taking a boolean, not View's setBackground(Drawable). True disables the icon and
     * label and swaps the background view's drawable.
     */
    public void setBackground(boolean background) {
        binding.icon.setEnabled(!background);
        binding.name.setEnabled(!background);
        if (background) {
            binding.virtualView.setBackgroundResource(R.drawable.pad_menu_btn_bg);
        } else {
            binding.virtualView.setBackgroundResource(R.drawable.pad_menu_btn);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        binding.icon.setEnabled(enabled);

        binding.name.setEnabled(enabled);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        binding.icon.setSelected(selected);
        binding.name.setSelected(selected);
    }

}
