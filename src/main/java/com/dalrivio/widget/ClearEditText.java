/*
 * An input field that shows a clear icon in the right compound-drawable slot while it has focus
 * and holds text, and empties the field when the icon is tapped. It installs itself as its own
 * touch, focus and text listener; the overridden setters only store callers' listeners in fields,
 * and this class forwards events to them. IClearCallback hears when the text turns empty, and when
 * the icon is tapped over an already empty field.
 */
package com.dalrivio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.common.R;

/**
 * 带清除图标的输入框
 */

public class ClearEditText extends AppCompatEditText implements View.OnTouchListener,
        View.OnFocusChangeListener, TextWatcher {
    public final String tag = "ClearEditText";
    public Drawable clearDrawable;
    /**
     * Icon size in pixels: the smaller of the intrinsic width and CoreUtils.dpToPixel(30), so 120
     * and 90 give a 90×90 icon. onTouch uses it as the width of the tap zone.
     */
    public int clearIconWidth = 0;
    public OnFocusChangeListener focusChangeListener;
    public OnTouchListener touchListener;
    public IClearCallback callback;

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Drawable clearIcon = null;
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable
                    .vecommon_ClearEditText, defStyleAttr, 0);
            clearIcon = ta.getDrawable(R.styleable.vecommon_ClearEditText_vecommon_clear);
            ta.recycle();
        }
        initClearIcon(context, clearIcon);
    }

    public final void initClearIcon(Context context, Drawable drawable) {
        clearDrawable = drawable;
        clearIconWidth = Math.min(CoreUtils.dpToPixel(30.0F),
                clearDrawable.getIntrinsicWidth());
        clearDrawable.setBounds(0, 0, clearIconWidth, clearIconWidth);
        setClearIconVisible(false);
        // super is called because this class's own setters only store a listener; installing
        // itself here keeps the clear logic running while callers' listeners are forwarded.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    public void onCheckClear() {
        setClearIconVisible(getText().length() > 0);
    }

    /**
     * 设置清除图标的显示与隐藏，调用setCompoundDrawables为EditText绘制上去
     */
    private void setClearIconVisible(boolean visible) {
        // The drawable's visible flag is what onTouch checks, so it must stay in step with what is
        // drawn.
        clearDrawable.setVisible(visible, false);
        Drawable[] compoundDrawables = getCompoundDrawables();
        // Keeps the left, top and bottom drawables and replaces only the right slot.
        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], visible ? clearDrawable : null,
                compoundDrawables[3]);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            onCheckClear();
        } else {
            setClearIconVisible(false);
        }
        if (focusChangeListener != null) {
            focusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only a focused field shows the icon, so setText on an unfocused field leaves it hidden.
        if (isFocused()) {
            setClearIconVisible(s.length() > 0);
        }
        // Fires when text that was non-empty becomes empty. A tap on the icon therefore reaches
        // onClear here; onTouch calls it only when the text was already empty.
        if (TextUtils.isEmpty(s) && before > 0 && callback != null) {
            callback.onClear();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getX();
        // Taps left of the icon zone, and all taps while the icon is hidden, go to the caller's
        // touch listener; returning false lets the field handle them. With width 600, right
        // padding 20 and icon 90, x above 490 is the icon zone.
        if (!clearDrawable.isVisible() || x <= getWidth() - getPaddingRight() - clearIconWidth) {
            return touchListener != null && touchListener.onTouch(v, event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setError(null);
            // Read before setText, since the text is empty afterwards either way.
            boolean wasEmpty = getText().length() == 0;
            setText("");
            onCheckClear();
            if (wasEmpty && callback != null) {
                callback.onClear();
            }
        }
        // Every event in the icon zone is consumed so the field's own touch handling does not run,
        // though only ACTION_UP clears.
        return true;
    }

    public void setCallback(IClearCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        focusChangeListener = l;
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        touchListener = l;
    }

    public interface IClearCallback {
        void onClear();
    }
}
