/*
 * Adds a tap-to-clear icon to an editable text field. A text watcher puts the icon in the end
 * compound-drawable slot whenever the text is non-empty. onTouchEvent treats a release over that
 * slot as a clear: it empties the text, then calls the callback.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * An input field with a clear button at its end, shown while it holds text. A tap on the button
 * empties the field and tells the callback.
 */
public class ClearEditText extends AppCompatEditText {
    private Drawable clearDrawable;
    private Callback callback;

    public interface Callback {
        void onClear();
    }

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // If the platform icon cannot be loaded this stays null. showClear then sets a null end
        // drawable, so the touch test never reaches the bounds lookup.
        clearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        if (clearDrawable != null) {
            // setCompoundDrawables uses the drawable's own bounds, so they are set to a square of
            // the text size; without bounds the icon would draw at zero size.
            int size = (int) getTextSize();
            clearDrawable.setBounds(0, 0, size, size);
        }
        // The icon starts hidden because the field may be empty when it is built.
        showClear(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This also runs for the setText("") of a clear, which hides the icon again.
                showClear(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private void showClear(boolean show) {
        Drawable[] drawables = getCompoundDrawables();
        // Only the end slot (index 2) changes; the start, top and bottom drawables are kept.
        setCompoundDrawables(drawables[0], drawables[1], show ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The hit zone starts one icon width inside the right padding. With width 600, padding
            // 20 and an icon of 40, it starts at 540, so a release at x 540 or more clears the
            // field.
            int start = getWidth() - getPaddingRight() - clearDrawable.getBounds().width();
            if (event.getX() >= start) {
                setText("");
                if (callback != null) {
                    callback.onClear();
                }
                // The release is consumed and never reaches the editor's own touch handling.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
