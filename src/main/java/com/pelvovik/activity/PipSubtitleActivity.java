/*
 * Hosts a picture-in-picture text fragment and sends its result back to the activity that launched
 * it. launch puts the collage info and an edit flag into the intent; onCreate reads them, builds
 * the fragment and finishes with RESULT_OK when the fragment's callback fires. Back presses go to
 * the fragment first, and closing asks for confirmation through a dialog that then falls through
 * to the same back handling.
 */
package com.pelvovik.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelvovik.R;
import com.pelvovik.fragment.pipText.PipTextFragment;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.utils.SysAlertDialog;

/**
 * 画中画 字幕界面
 */
public class PipSubtitleActivity extends BaseActivity {

    /**
     * The context must be an Activity, because it is cast to one to start this screen for a result
     * under requestCode.
     */
    public static void launch(Context context, CollageInfo collageInfo, boolean edit, int requestCode) {
        Intent intent = new Intent(context, PipSubtitleActivity.class);
        // These extra keys must match the ones onCreate reads.
        intent.putExtra("intent_extra_collections", collageInfo);
        intent.putExtra("edit", edit);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    public PipTextFragment pipTextFragment;

    public LoadingDialog loadingDialog;

    /**
     * The dialog is created lazily and cannot be cancelled by the user; later calls reuse it and
     * only replace its text.
     */
    private void showProgress(String tips){
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(this)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false).create();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        loadingDialog.setProgress(tips);
    }

    /**
     * Cancel just closes the dialog; confirming shows the drafting progress and then runs the
     * usual back handling.
     */
    public final void showExitDialog() {
        Dialog dialog = SysAlertDialog.createAlertDialog(this, getString(R.string.dialog_tips),
                getString(R.string.vemultitrack_exit_without_save),
                getString(com.dalrivio.common.R.string.cancel),
                R.color.confirm_exits, (dialog1, which) -> dialog1.dismiss(),
                getString(R.string.sure), R.color.cancel, (dialog1, which) -> {
                    dialog1.dismiss();
                    showProgress(getString(R.string.vemultitrack_isDrafting));
                    onBackPressed();
                });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // A nonzero result from the fragment means it handled the back press itself, so the
        // activity stays open.
        if(pipTextFragment != null && pipTextFragment.onBackPressed() !=0){
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pip_subtitle);
        CollageInfo collageInfo = getIntent().getParcelableExtra("intent_extra_collections");
        // Without collage info there is nothing to edit, so the activity closes right away.
        if (collageInfo == null) {
            finish();
            return;
        }
        // Edit mode is assumed when the flag is missing.
        boolean edit = getIntent().getBooleanExtra("edit", true);
        pipTextFragment = PipTextFragment.newInstance(collageInfo, edit);
        // The fragment's callback is the only path shown that sets RESULT_OK; it returns the
        // chosen text and the full list.
        pipTextFragment.setOnCallback((pipText, textList) -> {
            Intent intent = new Intent();
            intent.putExtra("extra_pip_text", pipText);
            intent.putParcelableArrayListExtra("extra_pip_text_list", textList);
            setResult(Activity.RESULT_OK, intent);
            finish();
        });
        replaceFragment(R.id.fragment, pipTextFragment);
        findViewCast(R.id.btnClose).setOnClickListener(view -> showExitDialog());

        View exportSub = findViewCast(R.id.btnExport);
        // The export button is hidden on this screen.
        exportSub.setVisibility(View.GONE);
    }
}
