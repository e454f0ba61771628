package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.pelvovik.model.toning.ColorDragViewNew;

/**
 * The colour bar of the edit panels: ColorDragViewNew's bar, whose selection can be hidden while a
 * colour from elsewhere (the straw) is in use.
 */
public class ColorDragView extends ColorDragViewNew {
    private static final int[] GRADIENT = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};

    public ColorDragView(Context context) {
        super(context);
    }

    public ColorDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorDragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * false clears the selection mark (no palette colour is picked); true keeps the current pick.
     */
    public void setShowSelect(boolean show) {
        if (!show) {
            setSelectColor(-2);
        } else {
            invalidate();
        }
    }

    /**
     * @return the index of the picked colour, -1 with none
     */
    public int getIndex() {
        int color = getColor();
        for (int i = 0; i < colorArr.length; i++) {
            if (colorArr[i] == color) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A rainbow gradient over width x height, for the rings of the "more colours" buttons.
     */
    public static LinearGradient getLinearGradient(Context context, int width, int height) {
        return new LinearGradient(0, 0, width, height, GRADIENT, null, Shader.TileMode.CLAMP);
    }
}
