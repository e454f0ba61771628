package com.pelvovik.ui;

/**
 * Holds the listener through which the colour bars (ColorDragView, ColorDragViewNew) report a pick.
 */
public class ColorPicker {

    public interface IColorListener {
        /**
         * @param color    the picked colour
         * @param position its index in the bar
         */
        void getColor(int color, int position);
    }
}
