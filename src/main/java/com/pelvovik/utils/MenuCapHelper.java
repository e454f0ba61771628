/*
 * Switches a subtitle input row's constraints between a single-line layout, with the two icons
 * side by side at the right, and a multi-line layout, with them stacked, and grows the edit
 * container as text wraps. adjustForEditText picks layout and height from the edit text's line
 * count when it gains focus, and restores the single-line layout and base height when focus is
 * lost.
 */
package com.pelvovik.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;

public class MenuCapHelper {

    /**
     * Puts ivTextSelect at the far right and ivSw just left of it, both centered vertically, with
     * subtitle_et filling the space before ivSw.
     */
    public static void applySingleLineLayout(ConstraintLayout clRoot) {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(clRoot);
        constraintSet.connect(R.id.ivTextSelect, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        constraintSet.connect(R.id.ivTextSelect, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(R.id.ivTextSelect, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        constraintSet.connect(R.id.ivSw, ConstraintSet.END, R.id.ivTextSelect, ConstraintSet.START);
        constraintSet.connect(R.id.ivSw, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(R.id.ivSw, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        constraintSet.connect(R.id.subtitle_et, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(R.id.subtitle_et, ConstraintSet.END, R.id.ivSw, ConstraintSet.START);
        constraintSet.applyTo(clRoot);
    }

    /**
     * Stacks ivTextSelect above ivSw at the right edge; subtitle_et ends before ivTextSelect when
     * that is visible, otherwise before ivSw.
     */
    public static void applyMultiLineLayout(ConstraintLayout clRoot) {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(clRoot);

        constraintSet.connect(R.id.ivTextSelect, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(R.id.ivTextSelect, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        constraintSet.connect(R.id.ivTextSelect, ConstraintSet.BOTTOM, R.id.ivSw, ConstraintSet.TOP);

        constraintSet.connect(R.id.ivSw, ConstraintSet.TOP, R.id.ivTextSelect, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.ivSw, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        constraintSet.connect(R.id.ivSw, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        constraintSet.connect(R.id.subtitle_et, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        int target = clRoot.findViewById(R.id.ivTextSelect).getVisibility() == View.VISIBLE ? R.id.ivTextSelect : R.id.ivSw;
        constraintSet.connect(R.id.subtitle_et, ConstraintSet.END, target, ConstraintSet.START);
        constraintSet.applyTo(clRoot);
    }

    /**
     * Sets the height only when it differs, so an unchanged height requests no new layout; a null
     * view is ignored.
     */
    public static void setViewHeight(View view, int height) {
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params.height != height) {
                params.height = height;
                view.setLayoutParams(params);
            }
        }
    }

    public static void adjustForEditText(Context context, boolean hasFocus, View view,
                                         EditText editText, View editContainer, int newContainerHeight,
                                         int containerHeight, ConstraintLayout clRoot) {
        final int editContainerHeight = context.getResources().getDimensionPixelSize(com.dalrivio.camera.R.dimen.input_edit_parent_height);
        if (hasFocus) {
            // Runs after 10 ms so the line count is read once the current text has been laid out.
            editText.postDelayed(() -> {
                // 计算输入框高度
                int line = CoreUtils.dip2px(context, 18);
                int lineCount = editText.getLineCount();
                int px;
                // One line keeps the base height, two add 18dp and three or more add 36dp; only
                // three or more switch to the stacked layout, and two lines leave the current
                // constraints unchanged.
                if (lineCount > 2) {
                    px = line * 2 + editContainerHeight;
                    applyMultiLineLayout(clRoot); // 多行布局
                } else if (lineCount > 1) {
                    px = line * (lineCount - 1) + editContainerHeight;
                } else {
                    applySingleLineLayout(clRoot); // 恢复单行布局
                    px = editContainerHeight;
                }
                ViewGroup.LayoutParams params = editContainer.getLayoutParams();
                if (params.height != px) {
                    params.height = px;
                    editContainer.setLayoutParams(params);
                }
                // Moves view up by exactly the container's growth: with 36dp added it sits 36dp
                // above containerHeight.
                view.setY((containerHeight - px) + editContainerHeight);
            }, 10);
        } else {
            applySingleLineLayout(clRoot); // 恢复单行布局
            // 变更 EditText 父上下文高度
            setViewHeight(editContainer, editContainerHeight);
            // A newContainerHeight of 0 leaves the view where it is.
            if (view.getY() != newContainerHeight && newContainerHeight != 0) {
                view.setY(newContainerHeight);
            }
        }
    }


}
