/*
 * Keeps three children built in the constructor: a spinner, a message that starts hidden, and a
 * close button in the top-end corner. `loading()` and `loadError` swap between the spinner and the
 * message. The `failed` flag records whether a tap on the view may retry. The listener's
 * `reloadLoading` result decides whether the spinner comes back. The `setVisibility` override
 * brings the spinner back when the view is shown with no message up.
 */
package com.pelvovik.ui.loading;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stands over a resource list while it loads: a spinner, then on failure the error message, which
 * reloads when tapped, and a close button that gives up.
 */
public class CustomLoadingView extends FrameLayout {

    public interface OnCustomLoadingListener {
        /**
         * @return true when loading started again
         */
        boolean reloadLoading();

        void onCancel();
    }

    private final LoadingView progress;
    private final TextView message;
    private final TextView cancel;
    private OnCustomLoadingListener listener;
    private boolean failed;

    public CustomLoadingView(Context context) {
        this(context, null);
    }

    public CustomLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 48 dp in pixels, used for both the spinner and the close button; at density 2 this gives
        // 96 px.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        progress = new LoadingView(context);
        // A transparent background, so the spinner draws only its arc over this view.
        progress.setColor(Color.TRANSPARENT);
        addView(progress, new LayoutParams(size, size, Gravity.CENTER));
        message = new TextView(context);
        message.setTextColor(Color.WHITE);
        message.setGravity(Gravity.CENTER);
        message.setVisibility(GONE);
        addView(message, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        cancel = new TextView(context);
        cancel.setText("\u00D7");
        cancel.setTextColor(Color.WHITE);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        cancel.setGravity(Gravity.CENTER);
        // The close button calls onCancel whether or not loading has failed.
        cancel.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
        addView(cancel, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
        // A tap elsewhere on the view retries only after a reloadable failure, and only if the
        // listener reports loading started; otherwise the message stays up.
        setOnClickListener(v -> {
            if (failed && listener != null && listener.reloadLoading()) {
                loading();
            }
        });
    }

    public void setListener(OnCustomLoadingListener listener) {
        this.listener = listener;
    }

    public void setHideCancel(boolean hide) {
        cancel.setVisibility(hide ? GONE : VISIBLE);
    }

    /** Shows the spinner again. */
    public void loading() {
        failed = false;
        message.setVisibility(GONE);
        progress.setVisibility(VISIBLE);
    }

    public void loadError() {
        loadError(null, true);
    }

    public void loadError(String msg) {
        loadError(msg, true);
    }

    /**
     * @param canReload false: tapping the message does not load again
     */
    public void loadError(String msg, boolean canReload) {
        // failed takes canReload, so loadError(msg, false) shows the message but leaves taps doing
        // nothing.
        failed = canReload;
        progress.setVisibility(GONE);
        message.setText(msg);
        message.setVisibility(VISIBLE);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // After an error the message is visible, so showing the view again keeps the spinner
        // hidden.
        if (visibility == VISIBLE && !failed && message.getVisibility() != VISIBLE) {
            progress.setVisibility(VISIBLE);
        }
    }
}
