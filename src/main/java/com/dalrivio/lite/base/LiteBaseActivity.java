/*
 * Base activity for the lite editing screens, adding a shared title bar and a quit-confirmation
 * dialog on top of BaseExportActivity. Subclasses call setupTitleBar once their layout is set,
 * because it looks up btnLeft, tvTitle and btnRight and fails if any is absent. They override
 * onRightButtonClick to run the save or export step.
 */
package com.dalrivio.lite.base;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.lite.R;
import com.dalrivio.publik.BaseExportActivity;
import com.pelvovik.utils.SysAlertDialog;

public abstract class LiteBaseActivity extends BaseExportActivity {

    public final void setupTitleBar(int title_id) {
        getViewById(R.id.btnLeft).setOnClickListener(v -> onBackPressed());
        TextView tvTitle = (TextView) getViewById(R.id.tvTitle);
        tvTitle.setText(title_id);
        final TextView btnRight = (TextView) getViewById(R.id.btnRight);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setOnClickListener(v -> onRightButtonClick());
        // Clears any compound drawables so the right button shows text only.
        btnRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // The label reads Save when the SDK runs as a standalone app, otherwise Export.
        if (BaseSdkEntry.getSdkService().getUIConfig().isAloneApp()) {
            btnRight.setText(R.string.veliteuisdk_save);
        } else {
            btnRight.setText(R.string.veliteuisdk_export);
        }
        btnRight.setTextColor(ContextCompat.getColor(this, com.dalrivio.publik.R.color.theme_text_color));
        btnRight.setBackground((GradientDrawable) getDrawable(com.dalrivio.publik.R.drawable.vepub_btn_export_bg));
    }


    /**
     * Does nothing by default, so the right button is inert unless a subclass overrides this.
     */
    public void onRightButtonClick() {
    }

    public final Dialog createQuitDialog() {
        return SysAlertDialog.showAlertDialog(this, "",
                getString(R.string.veliteuisdk_quit_edit), getString(R.string.veliteuisdk_cancel),
                (dialog, which) -> {
                }, getString(R.string.veliteuisdk_sure),
                (dialog, which) -> {
                    // Confirming finishes with RESULT_CANCELED so the caller sees no result; the
                    // cancel listener does nothing and leaves the screen open.
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                });
    }
}
