/*
 * Shows a closable watermark overlay on a preview layout when the SDK export configuration names a
 * watermark path, and removes it on request. The constructor inflates the overlay, adds it to the
 * parent and posts a size measurement for after layout. Later, updateWatermarkLayout and update
 * reposition it with Gravity.apply, using the export configuration's gravity and offsets. Tapping
 * the close control opens a confirmation dialog whose confirm button calls onRemoveConfirmed. That
 * method either removes the overlay and clears the export path or, for a non-member in a
 * standalone app, shows a VIP dialog that can launch login.
 */
package com.dalrivio.publik.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;

import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.utils.SysAlertDialog;
import com.dalrivio.camera.dialog.LitVipDialog;
import com.dalrivio.publik.R;

/**
 * 水印管理类
 */
public class WatermarkHandler {
    public String tag = "WatermarkHandler";
    public RelativeLayout parentLayout;

    public RelativeLayout containerLayout;
    /**
     * Null when no watermark path was configured or after removeWatermark; every layout method
     * checks it and does nothing when it is null.
     */
    public View watermarkView;
    /**
     * Cached overlay size in pixels; zero means the view had not been laid out yet when the size
     * was last read.
     */
    public int watermarkWidth, watermarkHeight;
    public Activity activity;
    public LitVipDialog vipDialog;

    public ActivityResultLauncher<String> loginLauncher;
    public ActivityResultLauncher<String> resultLauncher;

    public WatermarkHandler(Activity activity, RelativeLayout parentLayout,
                            ActivityResultLauncher<String> loginLauncher,
                            ActivityResultLauncher<String> resultLauncher) {
        this.parentLayout = parentLayout;
        String data = SdkEntry.getSdkService().getExportConfig().watermarkPath;
        if (!TextUtils.isEmpty(data)) {
            // activity is assigned only in this branch; within this class it is used only by the
            // dialogs reached through the close control, and that control is added only here too.
            this.activity = activity;
            containerLayout = parentLayout;
            RelativeLayout.LayoutParams layoutParams;

            watermarkView = LayoutInflater.from(activity).inflate(
                    R.layout.vepub_watermark_layout, null);
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            parentLayout.addView(watermarkView, layoutParams);
            watermarkView.findViewById(R.id.ivWatermarkClose).setOnClickListener(this::onCloseClicked);
            // Posted so the size is read after the first layout pass; read synchronously here it
            // would still be zero.
            watermarkView.post(this::measureWatermarkSize);
        }
        this.loginLauncher = loginLauncher;
        this.resultLauncher = resultLauncher;

    }

    /**
     * Runs on the view's queue so the parent's width and height are already laid out.
     * Gravity.apply places the cached size inside the parent rectangle, and the result becomes an
     * explicit size plus left and top margins. Example: parent 1080×1920, watermark 200×100,
     * gravity RIGHT|BOTTOM, xAdj 20 and yAdj 30 give left 860 and top 1790.
     */
    public void updateWatermarkLayout(final int visibility) {
        if (watermarkView != null) {
            watermarkView.post(new Runnable() {

                @Override
                public void run() {
                    ExportConfiguration eConfig = SdkEntry.getSdkService().getExportConfig();
                    int parentWidth = parentLayout.getWidth();
                    int parentHeight = parentLayout.getHeight();
                    Rect result = new Rect();
                    Rect containerRect = new Rect(0, 0, parentWidth, parentHeight);
                    int aGravity = eConfig.mWatermarkGravity;
                    // Falls back to the current view size if the posted measurement ran before
                    // layout and stored zeros.
                    if (watermarkWidth == 0
                            || watermarkHeight == 0) {
                        watermarkWidth = watermarkView.getWidth();
                        watermarkHeight = watermarkView.getHeight();
                    }
                    Gravity.apply(aGravity, watermarkWidth,
                            watermarkHeight, containerRect,
                            eConfig.xAdj, eConfig.yAdj, result);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            result.width(), result.height());
                    lp.leftMargin = result.left;
                    lp.topMargin = result.top;

                    watermarkView.setVisibility(visibility);
                    watermarkView.setLayoutParams(lp);
                }
            });
        }
    }

    /**
     * Lays the watermark out again (shown) after delayTime ms, e.g. once the preview's size
     * changed.
     */
    public void update(int delayTime) {
        if (watermarkView != null) {
            watermarkView.postDelayed(() -> updateWatermarkLayout(View.VISIBLE), delayTime);
        }
    }

    public final void onCloseClicked(View view) {
        showRemoveDialog();
    }

    /**
     * No-op listener for the cancel button, so cancelling leaves the watermark in place.
     */
    public static void ignoreDialogClick(DialogInterface dialog,
                                         int positiveListener) {
        // nothing
    }

    public final void measureWatermarkSize() {
        watermarkWidth = watermarkView.getWidth();
        watermarkHeight = watermarkView.getHeight();
    }

    /**
     * Confirm handler of the removal dialog. In a standalone app only members may remove the
     * watermark, and non-members see the VIP dialog instead; outside a standalone app removal
     * happens unconditionally.
     */
    public final void onRemoveConfirmed(DialogInterface dialog, int positiveListener) {
        UIConfiguration uiConfig = SdkEntry.getSdkService().getUIConfig();
        if (uiConfig.isAloneApp()) {
            if (uiConfig.isMember()) {
                removeWatermark();
            } else {
                showVipDialog();
            }
        } else {
            removeWatermark();
        }
    }

    public final void showRemoveDialog() {
        SysAlertDialog.showAlertDialog(activity, activity.getString(R.string.alert_remove_watermark),
                activity.getString(R.string.cancel), WatermarkHandler::ignoreDialogClick,
                activity.getString(R.string.del), this::onRemoveConfirmed);
    }

    /**
     * Clearing watermarkPath in the shared export configuration makes a handler constructed later
     * skip the overlay, and nulling watermarkView turns update and updateWatermarkLayout into
     * no-ops.
     */
    public void removeWatermark() {
        containerLayout.removeView(watermarkView);
        SdkEntry.getSdkService().getExportConfig().watermarkPath = null;
        watermarkView = null;
    }

    /**
     * The dialog is built on the first call and reused afterwards. onSure always dismisses it;
     * only type 1 launches login, and only when a login launcher was supplied.
     */
    public final void showVipDialog() {
        if (vipDialog == null) {
            vipDialog = new LitVipDialog.Builder(activity, activity.getString(R.string.vecamera_upgrade_vips),
                    R.drawable.vecamera_vip_watermark,
                    activity.getString(R.string.vecamera_remove_watermark))
                    .setOnClickSelectListener(new LitVipDialog.OnClickSelectListener() {
                        @Override
                        public void onSure(int type) {
                            vipDialog.dismiss();
                            if (type == 1) {
                                if (loginLauncher != null) {
                                    loginLauncher.launch(null);
                                }
                            }
                        }
                    })
                    .create();
        }
        vipDialog.show();

    }
}
