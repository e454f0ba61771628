/*
 * Wraps an inflated body so that ids resolve inside it, and setText casts the found view to
 * TextView.
 */
package com.mylhyl.circledialog;

import android.view.View;
import android.widget.TextView;

/** Stand-in (CircleDialog library): finds and fills the views of a dialog body. */
public class CircleViewHolder {

    private final View dialogView;

    public CircleViewHolder(View dialogView) {
        this.dialogView = dialogView;
    }

    public View getDialogView() {
        return dialogView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return (T) dialogView.findViewById(id);
    }

    public CircleViewHolder setText(int viewId, CharSequence text) {
        TextView view = findViewById(viewId);
        view.setText(text);
        return this;
    }

    public CircleViewHolder setText(int viewId, int resId) {
        TextView view = findViewById(viewId);
        view.setText(resId);
        return this;
    }
}
