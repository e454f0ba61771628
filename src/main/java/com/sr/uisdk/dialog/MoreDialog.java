/*
 * Shows a bottom sheet of three actions (download, move, delete) for one item and forwards the
 * chosen action to an OnMoreListener. The static show() creates the dialog, sets the listener and
 * then shows it, so the listener is already in place when onCreate runs on first show. Each action
 * button and the close button dismiss the dialog.
 */
package com.sr.uisdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.sr.uisdk.R;
import com.sr.uisdk.utils.Utils;
import com.alvaza.base.lib.utils.CoreUtils;

public class MoreDialog extends Dialog {

    public Activity activity;
    public OnMoreListener listener;

    public MoreDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Sets the listener before show(), because the click handlers built in onCreate call it
     * without a null check.
     */
    public static void show(Activity activity, OnMoreListener listener) {
        MoreDialog moreDialog = new MoreDialog(activity);
        moreDialog.listener = listener;
        moreDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sr_dialog_video_library_move);
        findViewById(R.id.iv_close).setOnClickListener(view -> dismiss());
        // Download dismisses first and then notifies; move and delete notify first and then
        // dismiss.
        findViewById(R.id.rl_download).setOnClickListener(view -> {
            dismiss();
            listener.onDownload();
        });
        findViewById(R.id.rl_move).setOnClickListener(view -> {
            listener.onMove();
            dismiss();
        });
        findViewById(R.id.rl_delete).setOnClickListener(view -> {
            listener.onDelete();
            dismiss();
        });
        // The bottom margin of the view with id view depends on Utils.hasNavigationBar: 55 dp when
        // it reports a navigation bar, 10 dp otherwise. The cast requires that view's parent to be
        // a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) findViewById(R.id.view).getLayoutParams();
        if (Utils.hasNavigationBar(activity)) {
            layoutParams.bottomMargin = CoreUtils.dpToPixel(55.0F);
        } else {
            layoutParams.bottomMargin = CoreUtils.dpToPixel(10.0F);
        }
        // A transparent background, full width, content height and bottom gravity make the dialog
        // sit as a sheet along the bottom edge.
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(android.view.Gravity.BOTTOM);
        }
    }

    public interface OnMoreListener {
        void onDownload();

        void onDelete();

        void onMove();
    }
}
