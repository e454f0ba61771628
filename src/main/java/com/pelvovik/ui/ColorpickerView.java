package com.pelvovik.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

/**
 * The straw colour picker over the preview (the cutout panel's), with a listener that hears whether
 * the straw is held down and which colour it picked.
 */
public class ColorpickerView extends TextColorpickerView {

    public interface ColorListener {
        /**
         * @param isPressed true while the straw is held down, false when it is released
         */
        void hide(boolean isPressed);

        void onColorSelected(int color);
    }

    public ColorpickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorpickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(ColorListener listener) {
        setListener(new TextColorpickerView.ColorListener() {
            @Override
            public void onDown() {
                listener.hide(true);
            }

            @Override
            public void onUp() {
                listener.hide(false);
            }

            @Override
            public void onColorSelected(int color) {
                listener.onColorSelected(color);
            }
        });
    }
}
