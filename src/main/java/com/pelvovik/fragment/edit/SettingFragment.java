/*
 * Edits a separate ExportInfo that holds the export choices: video or GIF, GIF minimum side,
 * resolution level, frame rate, H.264 or H.265 encoder, profile and container. It also shows an
 * estimated file size. setExportInfo and setListener must both be called before the view is
 * created, because initViews ends in restoreSettings, which reads exportInfo and calls
 * updateFileSize on the listener. restoreSettings replaces unrecognised stored values with
 * defaults and syncs the widgets. After that, every user action updates exportInfo and calls
 * notifyExportChanged, which hands the object to the ExportSettingListener. On tablets a separate
 * layout adds resolution radios, a reset button, tips and a close button.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.ExportSettingListener;
import com.pelvovik.model.ExportInfo;
import com.pelvovik.ui.RBLinearLayout;
import com.pelvovik.ui.edit.ListSeekBarView;
import com.pelvovik.utils.EditValueUtils;
import com.alvaza.models.VideoConfig;

import java.util.ArrayList;

/**
 * 导出设置
 */
public class SettingFragment extends BaseFragment {
    /**
     * Defaults to true; only the "gif_setting" argument can turn it off, which hides the GIF
     * export option.
     */
    public boolean gifSetting = true;
    public ExportInfo exportInfo;
    public RadioButton exportGifRadio;
    public RadioButton exportVideoRadio;

    public ListSeekBarView sizeSeekBar;
    public ListSeekBarView fpsSeekBar;
    public RadioButton format264Radio;
    public RadioButton format265Radio;
    public RadioButton mp4Radio;
    public RadioButton movRadio;

    public TextView sizeText;

    public RBLinearLayout gif240Layout;
    public RBLinearLayout gif320Layout;
    public RBLinearLayout gif640Layout;
    public RadioButton profileBaselineRadio;
    public RadioButton profileMainRadio;
    public RadioButton profileHighRadio;

    public ExportSettingListener exportSettingListener;

    /**
     * Set in onCreateView from the SDK UI config; the tablet-only widgets are bound and used only
     * when it is true.
     */
    public boolean pad = false;

    public RadioButton res480Radio;
    public RadioButton res720Radio;
    public RadioButton res1080Radio;
    public RadioButton res4kRadio;

    public static SettingFragment newInstance(boolean gifSetting) {
        SettingFragment fragment = new SettingFragment();
        Bundle args = new Bundle();
        // Keeping the flag in the arguments lets the framework restore it if it recreates the
        // fragment.
        args.putBoolean("gif_setting", gifSetting);
        fragment.setArguments(args);
        return fragment;
    }

    public SettingFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without arguments, for example after the plain constructor, gifSetting keeps its default
        // of true.
        if (getArguments() != null)
            gifSetting = getArguments().getBoolean("gif_setting");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //平板设备使用单独的布局
        pad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (pad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_setting, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_setting, container, false);
        }

        initViews();

        // Runs after initViews, so the encoder radios already exist; it forces encoder type 1 and
        // also notifies the listener.
        if (!VideoConfig.isSupportH265()) {
            findView(R.id.formatLayout).setVisibility(View.GONE);
            useDefaultEncoder();
        }

        return rootView;
    }

    private void switchToVideoMode() {
        exportInfo.setGIFMode(false);
        findView(R.id.videoLayout).setVisibility(View.VISIBLE);
        findView(R.id.gifLayout).setVisibility(View.GONE);
    }

    /**
     * Exactly one GIF size is shown as checked. Any stored side other than 640 or 320 displays as
     * 240 without changing exportInfo; for example, a stored 480 shows 240 while still holding
     * 480.
     */
    public final void switchToGifMode() {
        exportInfo.setGIFMode(true);
        findView(R.id.videoLayout).setVisibility(View.GONE);
        findView(R.id.gifLayout).setVisibility(View.VISIBLE);
        int side = exportInfo.getMinGIFSide();
        gif240Layout.setChecked(false);
        gif320Layout.setChecked(false);
        gif640Layout.setChecked(false);
        if (side == 640) {
            gif640Layout.setChecked(true);
        } else if (side == 320) {
            gif320Layout.setChecked(true);
        } else {
            gif240Layout.setChecked(true);
        }
    }

    private void initViews() {
        exportVideoRadio = (RadioButton) findView(R.id.rbExportVideo);
        exportVideoRadio.setOnClickListener(v -> {
            switchToVideoMode();
            notifyExportChanged();
        });

        exportGifRadio = (RadioButton) findView(R.id.rbExportGIF);
        exportGifRadio.setOnClickListener(v -> {
            switchToGifMode();
            notifyExportChanged();

        });
        if (!gifSetting) {
            exportGifRadio.setVisibility(View.GONE);
        }

        gif240Layout = (RBLinearLayout) findView(R.id.rbGIF240);
        gif320Layout = (RBLinearLayout) findView(R.id.rbGIF320);
        gif640Layout = (RBLinearLayout) findView(R.id.rbGIF640);

        gif240Layout.setOnClickListener(v -> {
            gif240Layout.setChecked(true);
            gif320Layout.setChecked(false);
            gif640Layout.setChecked(false);
            exportInfo.setMinGIFSide(240);
            notifyExportChanged();
        });

        gif320Layout.setOnClickListener(v -> {
            gif240Layout.setChecked(false);
            gif320Layout.setChecked(true);
            gif640Layout.setChecked(false);
            exportInfo.setMinGIFSide(320);
            notifyExportChanged();
        });
        gif640Layout.setOnClickListener(v -> {
            gif240Layout.setChecked(false);
            gif320Layout.setChecked(false);
            gif640Layout.setChecked(true);
            exportInfo.setMinGIFSide(640);
            notifyExportChanged();
        });

        profileBaselineRadio = (RadioButton) findView(R.id.rb_profile_baseline);
        profileMainRadio = (RadioButton) findView(R.id.rb_profile_main);
        profileHighRadio = (RadioButton) findView(R.id.rb_profile_high);

        format264Radio = (RadioButton) findView(R.id.rb_format_264);
        format265Radio = (RadioButton) findView(R.id.rb_format_265);

        mp4Radio = (RadioButton) findView(R.id.rb_video_format_mp4);
        movRadio = (RadioButton) findView(R.id.rb_video_format_mov);

        // Each resolution radio clears the other three by hand and passes its level index (0 =
        // 480P through 3 = 2K/4K) to applyResolution, matching the size seek bar's indices.
        if (pad) {
            //pad更新分辨率
            findView(R.id.close).setOnClickListener(v -> exportSettingListener.onHide());
            res480Radio = (RadioButton) findView(R.id.rb_480);
            res720Radio = (RadioButton) findView(R.id.rb_720);
            res1080Radio = (RadioButton) findView(R.id.rb_1080);
            res4kRadio = (RadioButton) findView(R.id.rb_4k);
            res480Radio.setOnClickListener(v -> {
                res480Radio.setChecked(true);
                res720Radio.setChecked(false);
                res1080Radio.setChecked(false);
                res4kRadio.setChecked(false);
                applyResolution(0);
            });

            res720Radio.setOnClickListener(v -> {
                res480Radio.setChecked(false);
                res720Radio.setChecked(true);
                res1080Radio.setChecked(false);
                res4kRadio.setChecked(false);
                applyResolution(1);
            });

            res1080Radio.setOnClickListener(v -> {
                res480Radio.setChecked(false);
                res720Radio.setChecked(false);
                res1080Radio.setChecked(true);
                res4kRadio.setChecked(false);
                applyResolution(2);
            });

            res4kRadio.setOnClickListener(v -> {
                res480Radio.setChecked(false);
                res720Radio.setChecked(false);
                res1080Radio.setChecked(false);
                res4kRadio.setChecked(true);
                applyResolution(3);
            });
            findView(R.id.iv_size_tips).setOnClickListener(v -> findView(R.id.ll_setting_tips).setVisibility(View.VISIBLE));
            findView(R.id.tv_tips_close).setOnClickListener(v -> findView(R.id.ll_setting_tips).setVisibility(View.GONE));
            // Reset restores level 1 (720P), 24 fps at index 0, encoder type 1 and profile 1.
            // useDefaultEncoder already notifies, so the listener is called twice.
            findView(R.id.tv_reset).setOnClickListener(v -> {
                res480Radio.setChecked(false);
                res720Radio.setChecked(true);
                res1080Radio.setChecked(false);
                res4kRadio.setChecked(false);
                applyResolution(1);

                exportInfo.setFps(24);
                fpsSeekBar.setIndex(0);

                useDefaultEncoder();
                profileBaselineRadio.setChecked(true);
                profileMainRadio.setChecked(false);
                profileHighRadio.setChecked(false);
                exportInfo.setEncoderProfile(1);
                notifyExportChanged();

            });
        }

        // Switching back to H.264 re-enables the profile radios and re-checks the stored profile.
        format264Radio.setOnClickListener(v -> useDefaultEncoder());

        // H.265 sets encoder type 2 and disables the profile radios, but leaves the stored profile
        // value unchanged.
        format265Radio.setOnClickListener(v -> {
            exportInfo.setEncoderType(2);
            profileBaselineRadio.setEnabled(false);
            profileMainRadio.setEnabled(false);
            profileHighRadio.setEnabled(false);

            format264Radio.setChecked(false);
            format265Radio.setChecked(true);
            notifyExportChanged();
        });

        mp4Radio.setOnClickListener(v -> {
            // Container codes: 0 goes with the MP4 radio and 1 with the MOV radio; restoreSettings
            // treats any value other than 1 as MP4.
            exportInfo.setVideoType(0);
            notifyExportChanged();
        });
        movRadio.setOnClickListener(v -> {
            exportInfo.setVideoType(1);
            notifyExportChanged();
        });

        // Profile codes are 1 for baseline, 2 for main and 3 for high, the same values
        // restoreSettings and useDefaultEncoder check.
        profileBaselineRadio.setOnClickListener(v -> {
            profileBaselineRadio.setChecked(true);
            profileMainRadio.setChecked(false);
            profileHighRadio.setChecked(false);
            exportInfo.setEncoderProfile(1);
            notifyExportChanged();
        });
        profileMainRadio.setOnClickListener(v -> {
            profileBaselineRadio.setChecked(false);
            profileMainRadio.setChecked(true);
            profileHighRadio.setChecked(false);
            exportInfo.setEncoderProfile(2);
            notifyExportChanged();
        });
        profileHighRadio.setOnClickListener(v -> {
            profileBaselineRadio.setChecked(false);
            profileMainRadio.setChecked(false);
            profileHighRadio.setChecked(true);
            exportInfo.setEncoderProfile(3);
            notifyExportChanged();
        });

        sizeSeekBar = (ListSeekBarView) findView(R.id.lsb_size);
        fpsSeekBar = (ListSeekBarView) findView(R.id.lsb_fps);
        // The size seek bar index is passed directly as the resolution level.
        sizeSeekBar.setListener((index, value) -> applyResolution(index));

        fpsSeekBar.setListener((index, value) -> {
            // The bitrate factor is looked up by row = resolution level and column = frame rate
            // index; for example, 1080P at 30 fps reads levelTable[2][2]. The fps itself comes
            // from parsing the seek bar's current label, so index 2 gives 30.
            float ratio = EditValueUtils.levelTable[sizeSeekBar.getIndex()][fpsSeekBar.getIndex()];
            int fps = Integer.parseInt(fpsSeekBar.getData());
            updateFileSize(ratio);
            exportInfo.setBitRate(ratio);
            exportInfo.setFps(fps);
            notifyExportChanged();
        });
        sizeText = (TextView) findView(R.id.tv_size);

        restoreSettings();
    }

    /**
     * Tips are shown only on tablets, where the tips text view exists.
     */
    private void applyResolution(int index) {
        if (pad) {
            showSizeTips(index);
        }
        exportInfo.setMinSide(index);
        // Uses the fps seek bar's current column, so a resolution change keeps the chosen frame
        // rate; for example, level 0 at fps index 4 reads levelTable[0][4].
        float ratio = EditValueUtils.levelTable[index][fpsSeekBar.getIndex()];
        updateFileSize(ratio);
        exportInfo.setBitRate(ratio);
        notifyExportChanged();
    }

    public void setExportInfo(ExportInfo info) {
        // Edits are made on a new ExportInfo built from info, not on the caller's instance; the
        // caller receives it through applyExportInfo.
        this.exportInfo = new ExportInfo(info);
    }

    private void restoreSettings() {
        // Does nothing if the seek bars have not been bound yet.
        if (sizeSeekBar == null) {
            return;
        }
        ArrayList<String> data = new ArrayList<>();
        data.add("480P");
        data.add("720P");
        data.add("1080P");
        data.add("2K/4K");
        ArrayList<String> frameRates = new ArrayList<>();
        frameRates.add("24");
        frameRates.add("25");
        frameRates.add("30");
        frameRates.add("50");
        frameRates.add("60");
        // The order of these labels fixes the row and column indices used with levelTable.
        sizeSeekBar.setData(data, 1);
        fpsSeekBar.setData(frameRates, 0);
        // Stored pixel sides map to level indices: 480 to 0, 1080 to 2 and 2160 to 3. Anything
        // else, such as 600, is rewritten to 720 and shown as level 1.
        int side = exportInfo.getMinSide();
        if (side == 1080) {
            sizeSeekBar.setIndex(2);
            if (pad) {
                res480Radio.setChecked(false);
                res720Radio.setChecked(false);
                res1080Radio.setChecked(true);
                res4kRadio.setChecked(false);
            }
        } else if (side == 480) {
            sizeSeekBar.setIndex(0);
            if (pad) {
                res480Radio.setChecked(true);
                res720Radio.setChecked(false);
                res1080Radio.setChecked(false);
                res4kRadio.setChecked(false);
            }
        } else if (side == 2160) {
            sizeSeekBar.setIndex(3);
            if (pad) {
                res480Radio.setChecked(false);
                res720Radio.setChecked(false);
                res1080Radio.setChecked(false);
                res4kRadio.setChecked(true);
            }
        } else {
            exportInfo.setMinSide(720);
            sizeSeekBar.setIndex(1);
            if (pad) {
                res480Radio.setChecked(false);
                res720Radio.setChecked(true);
                res1080Radio.setChecked(false);
                res4kRadio.setChecked(false);
            }
        }
        // Frame rates map to their label index; any other value, such as 15, is rewritten to 24 at
        // index 0.
        int fps = exportInfo.getFps();
        if (fps == 30) {
            fpsSeekBar.setIndex(2);
        } else if (fps == 25) {
            fpsSeekBar.setIndex(1);
        } else if (fps == 50) {
            fpsSeekBar.setIndex(3);
        } else if (fps == 60) {
            fpsSeekBar.setIndex(4);
        } else {
            exportInfo.setFps(24);
            fpsSeekBar.setIndex(0);
        }

        // The size estimate uses the stored bitrate, not a fresh lookup in levelTable.
        updateFileSize(exportInfo.getBitRate());

        // The profile radios are re-enabled first so that they always end up enabled for H.264,
        // even if an earlier H.265 state disabled them; the H.265 branch below disables them
        // again.
        profileBaselineRadio.setEnabled(true);
        profileMainRadio.setEnabled(true);
        profileHighRadio.setEnabled(true);

        int encoderProfile = exportInfo.getEncoderProfile();

        if (encoderProfile == 2) {
            profileMainRadio.setChecked(true);
        } else if (encoderProfile == 3) {
            profileHighRadio.setChecked(true);
        } else {
            exportInfo.setEncoderProfile(1);
            profileBaselineRadio.setChecked(true);
        }

        // Only encoder type 1 counts as H.264; every other value is stored as 2 and shown as
        // H.265.
        if (exportInfo.getEncoderType() == 1) {
            format264Radio.setChecked(true);
            format265Radio.setChecked(false);
        } else {
            exportInfo.setEncoderType(2);
            format264Radio.setChecked(false);
            format265Radio.setChecked(true);

            profileBaselineRadio.setEnabled(false);
            profileMainRadio.setEnabled(false);
            profileHighRadio.setEnabled(false);
        }

        if (exportInfo.getVideoType() == 1) {
            movRadio.setChecked(true);
        } else {
            mp4Radio.setChecked(true);
        }

        if (exportInfo.isGIFMode()) {
            exportGifRadio.setChecked(true);
            switchToGifMode();
        } else {
            exportVideoRadio.setChecked(true);
            switchToVideoMode();
        }
    }

    /**
     * Besides setting type 1, this re-checks the stored profile, defaulting to baseline (1), so
     * the H.264 radios reflect a valid profile before the listener is notified.
     */
    public final void useDefaultEncoder() {
        exportInfo.setEncoderType(1);
        profileBaselineRadio.setEnabled(true);
        profileMainRadio.setEnabled(true);
        profileHighRadio.setEnabled(true);

        format264Radio.setChecked(true);
        format265Radio.setChecked(false);
        int encoderProfile = exportInfo.getEncoderProfile();
        if (encoderProfile == 2) {
            profileMainRadio.setChecked(true);
        } else if (encoderProfile == 3) {
            profileHighRadio.setChecked(true);
        } else {
            exportInfo.setEncoderProfile(1);
            profileBaselineRadio.setChecked(true);
        }
        notifyExportChanged();
    }

    /**
     * Does nothing until setListener has been called.
     */
    public final void notifyExportChanged() {
        if (exportSettingListener != null) {
            exportSettingListener.applyExportInfo(exportInfo);
        }
    }

    public void setListener(ExportSettingListener listener) {
        this.exportSettingListener = listener;
    }

    /**
     * An index outside 0..3 leaves info null, and that null is passed to setText.
     */
    public final void showSizeTips(int index) {
        String info = null;
        if (index == 0) {
            info = "普通清晰度，内存占用小，适合分享";
        } else if (index == 1) {
            info = "标准清晰度，大多数抖音视频分辨率";
        } else if (index == 2) {
            info = "高清视频，观感更好";
        } else if (index == 3) {
            info = "完美还原你的高清视频，但会占用更大内存";
        }
        TextView tips = (TextView) findView(R.id.tv_size_tips);
        tips.setText(info);
    }

    /**
     * Uses the smaller of the given bitrate factor and the listener's ratio; when ratio is not
     * greater, ratio wins. The listener must be set before this runs, because it is dereferenced
     * without a check.
     */
    public final void updateFileSize(float bitrateBase) {
        float ratio = exportSettingListener.getRatio();
        // 取两者中较小的值
        if (!(ratio > bitrateBase)) {
            bitrateBase = ratio;
        }
        // For example, a factor of 4.0 with a duration of 10000 gives 4.0 × 10000 / 1000 / 8 = 5;
        // the int cast truncates, so 5.9 would become 5.
        int len = (int) (bitrateBase * exportSettingListener.getDuration() / 1000.0f / 8);
        sizeText.setText(getString(R.string.export_file_size, len));
    }
}
