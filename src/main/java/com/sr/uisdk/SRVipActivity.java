/*
 * Settings screen for screen recording: each row's label is filled from SRConfig, and each row's
 * click handler opens an SRAlertListViewDialog preselected with the current value, saves the pick
 * to SRConfig and refreshes that label through its update method. onCreate must load the option
 * arrays, label views and effect and noise lists before the update methods run, as they index into
 * them. Most handlers refuse changes while SdkEntry reports a recording; the two sound-effect
 * handlers apply the pick to the running recording instead. The crop row checks overlay
 * permission, shows a crop window, then requests permissions and starts recording, keeping the
 * rectangle in cropRect between callbacks.
 */
package com.sr.uisdk;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog.Builder;

import com.sr.core.RecSdkManager;
import com.sr.uisdk.api.SdkEntry;
import com.sr.uisdk.bean.EffectInfo;
import com.sr.uisdk.bean.NsInfo;
import com.sr.uisdk.dialog.SRAlertListViewDialog;
import com.sr.uisdk.utils.FloatPermissionHelper;
import com.sr.uisdk.utils.PathUtils;
import com.sr.uisdk.utils.PermissionUtils;
import com.sr.uisdk.utils.SRConfig;
import com.sr.uisdk.utils.Utils;
import com.sr.uisdk.utils.ValueUtils;
import com.sr.uisdk.utils.rom.MiuiUtils;
import com.sr.uisdk.utils.rom.Rom;
import com.sr.uisdk.utils.rom.VivoUtils;
import com.sr.uisdk.widget.FloatCropWindow;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class SRVipActivity extends BaseActivity {
    // 悬浮窗权限请求码
    public final int floatRequestCode = 601;
    /**
     * Rectangle picked in the crop window, kept so onRequestPermissionsResult can start recording
     * with it after the system permission prompt; it is set to null when a new crop window opens
     * and again after it is used.
     */
    public RectF cropRect;

    /**
     * Display strings for the list dialogs, loaded from array resources in onCreate; the dialogs
     * report the chosen position in these arrays.
     */
    public String[] resolutionOptions;
    public String[] bitRateOptions;
    public String[] frameRateOptions;
    public String[] directionOptions;
    public String[] osdOptions;
    public String[] borderOptions;

    public TextView sdSizeText;//SD卡容量
    public TextView effectAppValueText;//app效果设置
    public TextView effectValueText;//录屏的设置
    public TextView nsValueText;
    public TextView osdValueText;
    public TextView borderValueText;
    public TextView resolutionText;
    public TextView bitRateText;
    public TextView frameRateText;
    public TextView directionText;

    /**
     * Untyped lists from ValueUtils holding EffectInfo and NsInfo items respectively; elements are
     * cast on every read, and the indexes stored in SRConfig select entries from them.
     */
    public List effectInfos;
    public List nsInfos;

    /**
     * Shows a modal two-button dialog that neither Back nor an outside tap can close, so it ends
     * only through a button; each button dismisses the dialog first and then forwards the click to
     * the caller's listener.
     */
    private void showConfirmDialog(int messageId, int positiveTextId, OnClickListener positive, int negativeTextId, OnClickListener negative) {
        Builder b = new Builder(this, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        b.setMessage(messageId);
        b.setPositiveButton(positiveTextId, (dialog, which) -> {
            dialog.dismiss();
            positive.onClick(dialog, which);
        });
        b.setNegativeButton(negativeTextId, (dialog, which) -> {
            dialog.dismiss();
            negative.onClick(dialog, which);
        });
        b.setCancelable(false);
        b.show().setCanceledOnTouchOutside(false);
    }

    /**
     * Uses the shared confirm and cancel button texts, so only the message varies between callers.
     */
    private void showPositiveNegativeDialog(@StringRes int messageId, OnClickListener positive, OnClickListener negative) {
        this.showConfirmDialog(messageId, R.string.dialog_pos, positive, R.string.dialog_neg, negative);
    }

    public final void updateSdSize() {
        // Sizes come back in megabytes and are divided by 1024 to give gigabytes, so 65536 MB
        // shows as 64.0; total and free are passed to the format string in that order.
        float totalSize = Utils.getTotalSpaceMb(PathUtils.getRootPath()) / 1024f;
        float freeSize = Utils.getAvailableSpaceMb(PathUtils.getRootPath()) / 1024f;
        sdSizeText.setText(getString(R.string.sr_sd_size, totalSize, freeSize));
    }

    public final void updateOsdValue() {
        // Only the stored value 1 selects the second option; 0 or any other value shows the first.
        int v = SRConfig.getOsd();
        if (v == 1) {
            osdValueText.setText(osdOptions[1]);
        } else {
            osdValueText.setText(osdOptions[0]);
        }
    }

    public final void updateBitRateValue() {
        // Quality 0 to 2 are presets with a fixed bit rate, for example 0 gives 4Mbps and 2 gives
        // 8Mbps; any other quality, such as the 3 the list dialogs set, counts as custom and shows
        // the stored bit rate number.
        int t = SRConfig.getQuality();
        String value = null;
        if (t == 0) {
            value = "4Mbps";
        } else if (t == 1) {
            value = "6Mbps";
        } else if (t == 2) {
            value = "8Mbps";
        } else {
            int i = SRConfig.getBitrate();
            value = i + "Mbps";
        }
        bitRateText.setText(value);
    }

    public final void updateBorderValue() {
        // XOR with 1 flips the index, so a stored removeBorder of true shows borderOptions[0] and
        // false shows borderOptions[1]; onBorderClick uses the same reversed mapping.
        boolean isBorderOpen = SRConfig.getRemoveBorder();
        int v = isBorderOpen ? 1 : 0;
        borderValueText.setText(borderOptions[v ^ 1]);
    }

    public final void updateDirectionValue() {
        // Stored orientation 0 is auto, 1 is landscape, and any other value is shown as portrait.
        if (SRConfig.getOrientation() == 0) {
            directionText.setText(getString(R.string.sr_auto));
        } else if (SRConfig.getOrientation() == 1) {
            directionText.setText(getString(R.string.sr_landscape));
        } else {
            directionText.setText(getString(R.string.sr_portrait));
        }
    }

    public final void updateEffectValue() {
        // The stored effect number is used directly as a position in effectInfos, so it must lie
        // within that list's size.
        effectValueText.setText(((EffectInfo) effectInfos.get(SRConfig.getEffect())).getName());
    }

    public final void updateEffectAppValue() {
        // The app-side effect setting shares effectInfos with the recording effect and is looked
        // up the same way.
        effectAppValueText.setText(((EffectInfo) effectInfos.get(SRConfig.getEffectApp())).getName());
    }

    public final void updateNsValue() {
        // The noise suppression level is likewise a direct position in nsInfos.
        nsValueText.setText(((NsInfo) nsInfos.get(SRConfig.getNoiseSuppression())).getName());
    }

    public final void updateResolutionValue() {
        // Presets map 0, 1 and 2 to 480P, 720P and 1080P; custom quality appends P to the stored
        // resolution, so 1440 becomes 1440P.
        int t = SRConfig.getQuality();
        String value = null;
        if (t == 0) {
            value = "480P";
        } else if (t == 1) {
            value = "720P";
        } else if (t == 2) {
            value = "1080P";
        } else {
            int i = SRConfig.getResolution();
            value = i + "P";
        }
        resolutionText.setText(value);
    }

    public final void updateFrameRateValue() {
        // Preset 0 shows 24fps and presets 1 and 2 both show 30fps; custom quality shows the
        // stored frame rate.
        int t = SRConfig.getQuality();
        String value = null;
        if (t == 0) {
            value = "24fps";
        } else if (t == 1 || t == 2) {
            value = "30fps";
        } else {
            int i = SRConfig.getFrameRate();
            value = i + "fps";
        }
        frameRateText.setText(value);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sr_activity_vip_layout);
        StatusBarUtil.setImmersiveStatusBar(this, false);
        // Label views are looked up once here and cached in fields for the update methods.
        sdSizeText = findView(R.id.tvSdSize);
        resolutionOptions = getResources().getStringArray(R.array.sr_resolving);
        bitRateOptions = getResources().getStringArray(R.array.sr_bit);
        frameRateOptions = getResources().getStringArray(R.array.sr_frame);
        directionOptions = getResources().getStringArray(R.array.sr_direction);
        osdOptions = getResources().getStringArray(R.array.sr_watermark);
        borderOptions = getResources().getStringArray(R.array.sr_border);

        effectAppValueText = findViewById(R.id.tvEffectValueApp);
        effectValueText = findViewById(R.id.tvEffectValue);
        nsValueText = findViewById(R.id.tvNsValue);
        osdValueText = findViewById(R.id.tvOsdValue);
        borderValueText = findViewById(R.id.tvBorderValue);
        resolutionText = findViewById(R.id.tv_resolution);
        bitRateText = findViewById(R.id.tv_bit);
        frameRateText = findViewById(R.id.tv_frame);
        directionText = findViewById(R.id.tv_direction);

        // These lists must be loaded before the update calls below, which index into them with
        // values from SRConfig.
        effectInfos = ValueUtils.getEffectList(this);
        nsInfos = ValueUtils.getNsLevelList(this);
        updateEffectValue();
        updateEffectAppValue();
        updateNsValue();
        updateOsdValue();
        updateBorderValue();
        updateResolutionValue();
        updateBitRateValue();
        updateFrameRateValue();
        updateDirectionValue();
        // The title bar's left button acts like Back.
        findViewById(R.id.btnLeft).setOnClickListener(v -> onBackPressed());
        updateSdSize();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(Activity.RESULT_OK);
    }

    /**
     * 录屏分辨率
     *
     * @param view
     */
    public void onRecordingResolution(View view) {
        // Capture parameters cannot change during a recording, so the handler only shows a toast
        // then; most of the handlers below start with the same check.
        if (SdkEntry.isRecording()) {
            showToastRes(R.string.sr_recording_cannot_update_param);
            return;
        }
        // Preset qualities are translated to a fixed position in the resolution list so the dialog
        // preselects the matching entry: preset 0 preselects position 2 and preset 2 position 0.
        // Custom quality preselects the stored index.
        int index = SRConfig.getQuality();
        int type = 0;
        if (index == 0) {//480P
            type = 2;
        } else if (index == 1) {//720P
            type = 1;
        } else if (index == 2) {//1080P
            type = 0;
        } else {
            type = SRConfig.getMinWh();
        }
        new SRAlertListViewDialog(this, getString(R.string.sr_recording_resolution), resolutionOptions, type, (dialog, position) -> {
            // SRConfig stores the list position itself, not a pixel value.
            SRConfig.setQuality(3);// 切换为自定义参数
            SRConfig.setMinWh(position);
            updateResolutionValue();
        }).show();
    }

    /**
     * 录屏码率
     *
     * @param view
     */
    public void onRecordingBitRate(View view) {
        if (SdkEntry.isRecording()) {
            showToastRes(R.string.sr_recording_cannot_update_param);
            return;
        }
        // Presets 0, 1 and 2 preselect bit rate list positions 3, 5 and 7; custom quality
        // preselects the stored index.
        int index = SRConfig.getQuality();
        int type = 0;
        if (index == 0) {//480P
            type = 3;
        } else if (index == 1) {//720P
            type = 5;
        } else if (index == 2) {//1080P
            type = 7;
        } else {
            type = SRConfig.getBitIndex();
        }
        new SRAlertListViewDialog(this, getString(R.string.sr_recording_bit_rate), bitRateOptions, type, (dialog, position) -> {
            SRConfig.setQuality(3);// 切换为自定义参数
            SRConfig.setBitIndex(position);
            updateBitRateValue();
        }).show();
    }

    /**
     * 录屏的帧率
     *
     * @param view
     */
    public void onRecordingFrameRate(View view) {
        if (SdkEntry.isRecording()) {
            showToastRes(R.string.sr_recording_cannot_update_param);
            return;
        }
        // Presets 1 and 2 share list position 4, matching their shared 30fps label; preset 0
        // preselects position 2.
        int index = SRConfig.getQuality();
        int type = 0;
        if (index == 0) {
            type = 2;
        } else if (index == 1) {
            type = 4;
        } else if (index == 2) {
            type = 4;
        } else {
            type = SRConfig.getFrameIndex();
        }
        new SRAlertListViewDialog(this, getString(R.string.sr_recording_frame_rate), frameRateOptions, type, (dialog, position) -> {
            SRConfig.setQuality(3);// 切换为自定义参数
            SRConfig.setFrameIndex(position);
            updateFrameRateValue();
        }).show();
    }

    public void onRecordingDirection(View view) {
        if (SdkEntry.isRecording()) {
            showToastRes(R.string.sr_recording_cannot_update_param);
            return;
        }
        // Orientation values equal list positions, so the current value preselects directly and
        // positions 0 to 2 are stored unchanged; any other position stores nothing but still
        // refreshes the label.
        new SRAlertListViewDialog(this, getString(R.string.sr_recording_direction), directionOptions, SRConfig.getOrientation(), (dialog, position) -> {
            if (position == 0) {
                SRConfig.setOrientation(0);
            } else if (position == 1) {
                SRConfig.setOrientation(1);
            } else if (position == 2) {
                SRConfig.setOrientation(2);
            }
            updateDirectionValue();
        }).show();
    }

    public void onCropClick(View view) {
        if (SdkEntry.isRecording()) {
            showToastRes(R.string.sr_recording_cannot_update_param);
            return;
        }
        // Overlay permission is a runtime grant only from Android 6.0 (M). Without it the user is
        // offered the permission dialog and the crop window is not shown; floatRequestCode is
        // passed along so onActivityResult can recognise the return.
        if (Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.M) {
            if (!FloatPermissionHelper.getInstance().hasOverlayPermission(this)) {
                showFloatPermissionDialog(floatRequestCode);
                return;
            }
        }
        showCropWindow();
    }

    /**
     * 声音效果
     *
     * @param view
     */
    public void onEffectClick(View view) {
        // Names are copied in list order, so the dialog's position equals the index into
        // effectInfos.
        String[] effects = new String[effectInfos.size()];
        for (int i = 0, j = effectInfos.size(); i < j; i++) {
            EffectInfo info = (EffectInfo) effectInfos.get(i);
            effects[i] = info.getName();
        }
        new SRAlertListViewDialog(this, getString(R.string.sr_sound_effect), effects, SRConfig.getEffect(), (dialog, which) -> {
            SRConfig.setEffect(which);
            updateEffectValue();
            // Effects may change during a recording: the new filter type is sent to the running
            // recording, with 1 passed here where onEffectClickApp passes 2.
            if (SdkEntry.isRecording()) {
                RecSdkManager.startRecordingWithMusic(this, ((EffectInfo) effectInfos.get(which)).getFilterType(), 1);
            }
        }).show();
    }

    public void onEffectClickApp(View view) {
        String[] effects = new String[effectInfos.size()];
        for (int i = 0, j = effectInfos.size(); i < j; i++) {
            EffectInfo info = (EffectInfo) effectInfos.get(i);
            effects[i] = info.getName();
        }
        new SRAlertListViewDialog(this, getString(R.string.sr_sound_effect2), effects, SRConfig.getEffectApp(), (dialog, which) -> {
            SRConfig.setEffectApp(which);
            updateEffectAppValue();
            if (SdkEntry.isRecording()) {
                RecSdkManager.startRecordingWithMusic(this, ((EffectInfo) effectInfos.get(which)).getFilterType(), 2);
            }
        }).show();
    }

    /**
     * 降噪
     *
     * @param view
     */
    public void onNsClick(View view) {
        if (SdkEntry.isRecording()) {
            showToastRes(R.string.sr_recording_cannot_update_param);
            return;
        }
        // Noise suppression, unlike the effects, is locked during recording; its names are built
        // the same way, so positions index nsInfos.
        String[] ns = new String[nsInfos.size()];
        for (int i = 0, j = nsInfos.size(); i < j; i++) {
            NsInfo info = (NsInfo) nsInfos.get(i);
            ns[i] = info.getName();
        }
        new SRAlertListViewDialog(this, getString(R.string.sr_ns), ns, SRConfig.getNoiseSuppression(), (dialog, which) -> {
            SRConfig.setNoiseSuppression(which);
            updateNsValue();
        }).show();
    }

    /**
     * 游离窗口水印开关
     *
     * @param view
     */
    public void onOsdClick(View view) {
        if (SdkEntry.isRecording()) {
            showToastRes(R.string.sr_recording_cannot_update_param);
            return;
        }
        new SRAlertListViewDialog(this, getString(R.string.sr_osd), osdOptions, SRConfig.getOsd(), (dialog, position) -> {
            // Only positions 0 and 1 are stored, each written as the OSD value that updateOsdValue
            // maps back to the same option.
            if (position == 0) {
                SRConfig.setOsd(0);
                updateOsdValue();
            } else if (position == 1) {
                SRConfig.setOsd(1);
                updateOsdValue();
            }
        }).show();
    }

    public void onBorderClick(View view) {
        if (SdkEntry.isRecording()) {
            showToastRes(R.string.sr_recording_cannot_update_param);
            return;
        }
        // The dialog has an empty title, and preselection inverts the flag: removeBorder true
        // preselects position 0 and false preselects position 1.
        new SRAlertListViewDialog(this, "", borderOptions, !SRConfig.getRemoveBorder() ? 1 : 0, (dialog, position) -> {
            // Position 0 removes the border and position 1 keeps it, mirroring the XOR in
            // updateBorderValue.
            if (position == 0) {
                SRConfig.setRemoveBorder(true);
            } else if (position == 1) {
                SRConfig.setRemoveBorder(false);
            }
            updateBorderValue();
        }).show();
    }

    public final void requestFloatPermission(int requestCode) {
        // Passes the caller's request code through to FloatPermissionHelper so the return can be
        // matched in onActivityResult.
        FloatPermissionHelper.getInstance().requestOverlayPermission(SRVipActivity.this, requestCode);
    }

    public final void showFloatPermissionDialog(int requestCode) {
        int str_id = R.string.float_button_dialog;
        // Because && binds tighter than ||, this reads as Vivo without background-start permission
        // or MIUI without it; in either case a different message resource is shown.
        if (Rom.isVivo() && !VivoUtils.checkBackgroundStartPermission(this) || Rom.isMiui()
                && !MiuiUtils.checkBackgroundStartPermission(this)) {
            str_id = R.string.float_bg_button_dialog;
        }
        // Confirming asks for the overlay permission; cancelling only shows a toast, and the crop
        // window stays closed.
        showPositiveNegativeDialog(str_id,
                (dialog, which) -> requestFloatPermission(requestCode),
                (dialog, which) -> showToastText(getString(R.string.sr_no_float_permission)));
    }

    public final void showCropWindow() {
        // Clears any rectangle left from an earlier attempt before the new window reports one.
        cropRect = null;
        FloatCropWindow cropWindow = new FloatCropWindow(this, (ctx, rect) -> {
            List permission = new ArrayList();

            // Storage permission depends on the OS level: write access below Android 10 (Q), read
            // access from 10, and none when both the device and the app's target are Android 13
            // (TIRAMISU) or newer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && CoreUtils.getAppTargetApi() >= Build.VERSION_CODES.TIRAMISU) {
                    // Android 13 及以上无需存储权限
                } else {
                    permission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
            } else {
                permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            // Microphone permission is only requested when an audio source is configured; a stored
            // value of -1 skips it.
            if (SRConfig.getAudioSource() != -1) {
                permission.add(Manifest.permission.RECORD_AUDIO);
            }
            // Stored before requesting, because when the system prompt appears the recording is
            // started from onRequestPermissionsResult, which reads the rectangle from this field.
            cropRect = rect;
            PermissionUtils.requestPermissions2(this, 702, error -> {
                // Error code 0 starts recording straight away with the rectangle from the window.
                if (error == 0) {
                    SdkEntry.startRecordWithAuth(SRVipActivity.this, rect);
                }

            }, (String[]) permission.toArray(new String[permission.size()]));
        });
        cropWindow.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The grant is re-read from the system rather than taken from resultCode; on success
        // nothing else happens here and no crop window is opened.
        if (requestCode == floatRequestCode) {
            // 悬浮窗权限申请结果
            if (!FloatPermissionHelper.getInstance().hasOverlayPermission(SRVipActivity.this)) {
                showToastRes(R.string.permission_failed);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Recording starts only when every requested permission was granted; the first denial ends
        // the handler, with a specific toast only when the microphone was refused.
        if (requestCode == 702) {
            for (int err = 0; err < grantResults.length; ++err) {
                if (grantResults[err] != PackageManager.PERMISSION_GRANTED) {
                    if (permissions[err].equals(Manifest.permission.RECORD_AUDIO)) {
                        showToastText(getString(R.string.permission_audio_error));
                    }
                    return;
                }
            }
            // Clearing after use stops a later callback from reusing an old rectangle.
            SdkEntry.startRecordWithAuth(this, cropRect);
            cropRect = null;
        }
    }
}
