/*
 * Builds an icon-and-label menu item from a data-binding layout inflated into itself, taking the
 * label text and the icon background from the view's XML attributes. Every constructor funnels
 * into initAttributes, so the binding exists by the time any setter runs. The setters and the
 * enabled and selected overrides then act directly on the binding's two children.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.pelvovik.R;
import com.pelvovik.databinding.EditMenuViewLayoutBinding;

/**
 * Menu item with the icon above its name (the phone menu; HorizontalEditMenuView is the pad's).
 * Enabled and selected state are mirrored onto both children.
 */
public class EditMenuView extends LinearLayout {
    /**
     * Public and assigned only in initAttributes; setText, setDrawables and the state overrides
     * all go through it.
     */
    public EditMenuViewLayoutBinding binding;

    public EditMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public EditMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public EditMenuView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public final void initAttributes(Context context, AttributeSet attrs) {
        // With attrs null, as from the one-argument constructor, both values come back unset: a
        // null label and a resource id of 0.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.vemultitrack_editMenuView);
        String labelText = ta.getString(R.styleable.vemultitrack_editMenuView_name);
        int backgroundResId = ta.getResourceId(R.styleable.vemultitrack_editMenuView_background, 0);
        // The TypedArray is recycled as soon as both values are read, before the layout is
        // inflated.
        ta.recycle();
        // Inflating with attachToRoot true adds the layout's views as children of this
        // LinearLayout.
        binding = EditMenuViewLayoutBinding.inflate(LayoutInflater.from(context), this, true);
        binding.name.setText(labelText);
        // 0 means no background attribute was given, so the icon keeps whatever the inflated
        // layout gives it.
        if (backgroundResId != 0) {
            binding.icon.setBackgroundResource(backgroundResId);
        }
    }

    public void setText(String text) {
        binding.name.setText(text);
    }

    public void setDrawables(int resourceId) {
        binding.icon.setBackgroundResource(resourceId);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Setting the state on this parent does not set it on the children, so each child's own
        // enabled state is set as well.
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
