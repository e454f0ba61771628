/*
 * Opens a cover editor for a saved draft. It loads the draft by id from DraftManager, restores its
 * scenes, and hosts a CoverRootFragment set up with those scenes, the current cover, an aspect
 * ratio and the draft itself. Save calls the fragment's onSure and reset calls resetCover. When
 * the fragment reports a chosen cover through the callback, the activity returns it under
 * "extra_cover" and finishes. A missing id, an unknown draft or a draft with no scenes closes the
 * screen at once. Back presses go to the fragment first.
 */
package com.pelvovik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.fragment.cover.CoverCallback;
import com.pelvovik.fragment.cover.CoverRootFragment;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.List;

public class CoverActivity extends BaseActivity {

    public TextView exportButton;
    public TextView templateButton;
    public View closeButton;
    public CoverRootFragment rootFragment;

    public final List<Scene> sceneList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cover);

        exportButton = (TextView) findViewCast(R.id.btnExport);
        exportButton.setVisibility(View.VISIBLE);

        TextView tvTitle = (TextView) findViewCast(R.id.tvTitle);
        tvTitle.setText(getString(R.string.cover));
        tvTitle.setVisibility(View.VISIBLE);

        closeButton = findViewCast(R.id.btnClose);
        closeButton.setOnClickListener(this::onCloseClick);

        exportButton.setText(getString(R.string.save));

        exportButton.setOnClickListener(this::onSaveClick);
        templateButton = (TextView) findViewCast(R.id.btn_export_template);
        templateButton.setVisibility(View.VISIBLE);

        templateButton.setText(R.string.reset);
        templateButton.setTextColor(getResources().getColor(R.color.white));
        templateButton.setBackgroundResource(R.drawable.bg_btn_gray);
        templateButton.setOnClickListener(this::onResetClick);

        Intent intent = getIntent();

        // -1 is the default for a missing extra, so it means no draft id was passed.
        int shortId = intent.getIntExtra("intent_extra_short_id", -1);
        if (shortId == -1) {
            finish();
            return;
        }
        ShortVideoInfoImp data = DraftManager.getInstance().queryOne(shortId);
        if (data == null) {
            finish();
            return;
        }
        // The draft's data is restored with this activity before its scene list is read.
        data.restoreData(this, true);
        sceneList.addAll(data.getSceneList());

        if (sceneList.isEmpty()) {
            finish();
            return;
        }

        MediaCoverInfo coverInfo = intent.getParcelableExtra("extra_cover");

        float asp = intent.getFloatExtra("asp", 1.0f);

        // Adjust proportions
        asp = !(asp <= 0) ? asp : 1.0f;

        rootFragment = CoverRootFragment.newInstance();
        rootFragment.setupCover(sceneList, coverInfo, asp, data);
        rootFragment.setCoverCallback(new CoverCallback() {
            @Override
            public void onPickMedia() {

            }

            @Override
            public void onCoverSelected(MediaCoverInfo model) {
                // A null model still finishes the screen, but without setting a result, so the
                // caller receives Android's default RESULT_CANCELED.
                if (model != null) {
                    Intent result = new Intent();
                    result.putExtra("extra_cover", model);
                    setResult(RESULT_OK, result);
                }
                finish();
            }
        });
        replaceFragment(R.id.fragment, rootFragment);
    }

    private void onSaveClick(View view) {
        rootFragment.onSure();
    }

    private void onResetClick(View view) {
        resetFragment();
    }

    /**
     * 页面启动器
     *
     * @param act              the calling activity
     * @param shortVideoInfoId draft id
     * @param aspectRatio      preview aspect ratio
     * @param coverInfo        current cover
     * @param requestCode      request code
     */
    public static void startCover(Context act, int shortVideoInfoId, float aspectRatio,
                                  MediaCoverInfo coverInfo, int requestCode) {
        // These keys match the extras read in onCreate.
        Intent intent = new Intent(act, CoverActivity.class);
        intent.putExtra("extra_cover", coverInfo);
        intent.putExtra("asp", aspectRatio);
        intent.putExtra("intent_extra_short_id", shortVideoInfoId);
        ((Activity) act).startActivityForResult(intent, requestCode);
    }

    private void resetFragment() {
        rootFragment.resetCover();
    }

    public final void onCloseClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // A nonzero result from onBackPressed means the fragment handled the back press, so the
        // screen stays open.
        if (rootFragment != null && rootFragment.onBackPressed() != 0)
            return;
        super.onBackPressed();
    }
}
