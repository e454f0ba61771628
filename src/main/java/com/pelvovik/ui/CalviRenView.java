/*
 * A caption menu item that inflates its bound layout into itself, takes its label and starting
 * checked state from XML attributes, and draws a rounded gradient outline over its children while
 * checked. setSelected and setChecked both write the same checked flag, but only setSelected also
 * shows or hides the llAdjust row. Click listeners are attached to the bound root and report this
 * view as the clicked one.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.databinding.VemultitrackCaptionItemTextLayoutBinding;
import com.alvaza.base.lib.utils.CoreUtils;

public class CalviRenView extends RelativeLayout implements Checkable {

    public CalviRenView(Context context) {
        this(context, null);
    }

    public CalviRenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalviRenView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CalviRenView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Inflating with attach set to true makes the bound layout a child of this view.
        binding = VemultitrackCaptionItemTextLayoutBinding.inflate(LayoutInflater.from(context), this, true);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.vemultitrack_caption_menu, defStyleAttr, 0);
            binding.tvName.setText(array.getString(R.styleable.vemultitrack_caption_menu_vemultitrack_menu_text));
            final boolean isChecked = array.getBoolean(R.styleable.vemultitrack_caption_menu_vemultitrack_menu_checked, false);
            // Going through setSelected keeps llAdjust's visibility in step with the starting
            // checked state.
            setSelected(isChecked);
            array.recycle();
        }

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        // Stroke width and corner radius are converted from dp; bounds stays empty until the first
        // layout, so no outline is drawn before then.
        strokeWidth = CoreUtils.dip2px(getContext(), 1.5f);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(ContextCompat.getColor(getContext(), R.color.white));
        radius = CoreUtils.dip2px(getContext(), 4.0f);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The outline is drawn after the children so it sits on top of them.
        super.dispatchDraw(canvas);

        if (isChecked() && !bounds.isEmpty()) {
            canvas.drawRoundRect(bounds, radius, radius, strokePaint);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    public VemultitrackCaptionItemTextLayoutBinding binding;

    public boolean checked = false;

    public int radius = 2;
    public int strokeWidth = 1;
    public final RectF bounds = new RectF();
    public Paint strokePaint;

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The outline rectangle is square, using the width for both sides and inset by the stroke
        // width: width 100 and stroke 3 give (3, 3, 97, 97). The gradient shader is rebuilt on
        // each layout, with the width passed for both size arguments.
        int width = getWidth() - strokeWidth;
        strokePaint.setShader(ColorDragView.getLinearGradient(getContext(), getWidth(), getWidth()));
        bounds.set(strokeWidth, strokeWidth, width, width);
    }

    @Override
    public void setChecked(boolean checked) {
        // Unlike setSelected, this only stores the flag and redraws; llAdjust's visibility is left
        // as it is.
        this.checked = checked;
        invalidate();
    }

    @Override
    public void toggle() {

    }

    @Override
    public void setSelected(boolean selected) {
        checked = selected;
        binding.llAdjust.setVisibility(selected ? VISIBLE : GONE);
        invalidate();
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Passing null clears the listener; otherwise the wrapper hands this view, not the inner
        // root, to the listener.
        binding.getRoot().setOnClickListener(l == null ? null : v -> l.onClick(this));
    }
}
