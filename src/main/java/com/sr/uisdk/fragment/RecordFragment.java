/*
 * Runs the screen-recording screen: it shows and edits the recording settings kept in SRConfig
 * (orientation, quality, audio source, volume), and starts, pauses and stops recording through
 * SdkEntry and RecSdkManager. Starting runs a permission chain: notification permission, then
 * storage permissions through PermissionHandler with recordPending set, then the microphone
 * permission, and finally SdkEntry.verifyAndRecord. Recording events arrive as local broadcasts,
 * and recordReceiver turns them into layout switches, duration updates and a conversion progress
 * dialog. The receiver is registered in onViewCreated and unregistered in onDestroyView. The
 * float-window switch shares its state with FloatWindowUtils through an activity-scoped
 * RecordViewModel, and overlay-permission results come back to onActivityResult, which branches on
 * the request code.
 */
package com.sr.uisdk.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sr.callback.IPermissionCallBack;
import com.sr.core.DateTimeUtils;
import com.sr.core.RecSdkManager;
import com.sr.uisdk.R;
import com.sr.uisdk.SRVipActivity;
import com.sr.uisdk.api.SdkEntry;
import com.sr.uisdk.dialog.VolumeDialog;
import com.sr.uisdk.ui.CustomMenuView;
import com.sr.uisdk.ui.SpecialItemFrameLayout;
import com.sr.uisdk.utils.FloatPermissionHelper;
import com.sr.uisdk.utils.FloatWindowUtils;
import com.sr.uisdk.utils.RecordHelper;
import com.sr.uisdk.utils.SRConfig;
import com.sr.uisdk.utils.Utils;
import com.sr.uisdk.utils.pop.PopOrientationHandler;
import com.sr.uisdk.utils.pop.PopQualityHandler;
import com.sr.uisdk.utils.rom.MiuiUtils;
import com.sr.uisdk.utils.rom.Rom;
import com.sr.uisdk.utils.rom.VivoUtils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.dalrivio.permission.PermissionHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecordFragment extends BaseFragment {

    /**
     * True from requestStoragePermissions until the next PermissionHandler success. onSuccess uses
     * it to tell a storage grant (go on to the microphone step) from a microphone grant (start
     * recording).
     */
    private boolean recordPending = false;
    /**
     * Settings cannot change mid-recording, so every click is refused with a toast while SdkEntry
     * reports recording. Otherwise the clicked row's id picks which popup opens.
     */
    private View.OnClickListener menuClickListener = v -> {
        if(SdkEntry.isRecording()) {
            showToastRes(R.string.sr_recording_cannot_update_param);
            return;
        }
        int id = v.getId();
        if (id == R.id.orientationLayout) {
            showOrientationPopup();
        } else if (id == R.id.qualityLayout) {
            showQualityPopup();
        }
    };
    private CustomMenuView audioSourceMenu;

    private RecordViewModel recordViewModel;

    /**
     * Set only by the cameraPermissionRequestCode branch of onActivityResult and read by
     * showMainLayout. Because it starts false, the first showMainLayout from initViews shows the
     * switch off.
     */
    private boolean floatPermissionGranted = false;

    /**
     * Request code used when the float switch needs overlay permission (toggleFloatWindow →
     * showFloatPermissionDialog). Its result re-checks overlay permission and attaches the float
     * window.
     */
    private final int floatPermissionRequestCode = 600;

    /**
     * Request code matched in onActivityResult, where a granted overlay permission attaches the
     * float window and retries startRecording.
     */
    private final int recordPermissionRequestCode = 601;

    /**
     * Passed to the overlay-permission request from btnWmPermission. onActivityResult uses it to
     * set floatPermissionGranted and redraw the main layout.
     */
    private final int cameraPermissionRequestCode = 603;

    private TextView volumeText;
    private TextView orientationText;
    private TextView qualityText;

    private TextView floatWindowSwitch;
    /**
     * Mirrors the switch icon. updateFloatSwitch writes it, and the click listener set in onResume
     * flips it.
     */
    private boolean floatWindowOn = false;

    private TextView durationText;

    /**
     * Comes from the action_record_status broadcast or from RecordHelper when the view is rebuilt
     * mid-recording. DateTimeUtils.formatDuration formats it, and showStartLayout resets it to 0.
     */
    private int recordDuration = 0;

    private TextView pauseButton;

    private TextView stopButton;
    private TextView frameRateText;
    private TextView bitrateText;
    private TextView resolutionText;

    private SpecialItemFrameLayout specialItemLayout;
    private LinearLayout resolvingLinearLayout;
    private RelativeLayout resolvingRelativeLayout;

    private PermissionHandler permissionHandler;
    /**
     * Created on action_record_end_process_start, updated on progress, then dismissed and nulled
     * on process_end. The null checks make progress or end broadcasts that arrive without a start
     * harmless.
     */
    private ProgressDialog convertProgressDialog;
    /**
     * Requests RECORD_AUDIO when the audio source is changed during a recording. Its callback
     * applies the new source only if the permission was granted.
     */
    private ActivityResultLauncher permissionLauncher;
    /**
     * Opens the VIP screen, and on RESULT_OK refreshes both labels because that screen may have
     * changed the settings.
     */
    private ActivityResultLauncher vipLauncher;
    /**
     * Set from outside the class and invoked only through invokePermissionCallback, after request
     * 607 finds that no storage permission is required.
     */
    public IPermissionCallBack permissionCallback;


    /**
     * 广播
     */
    private BroadcastReceiver recordReceiver = new BroadcastReceiver() {
        // Each action updates the view, so this runs only while rootView exists; when the view is
        // gone the broadcast is dropped.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (rootView == null) {
                return;
            }

            if ("action_camera_permission".equals(action)) {
                requestCameraPermission();

            } else if ("action_record_begin".endsWith(action)) {
                showRecordingLayout();
            } else if ("action_record_end".endsWith(action)) {
                // Recording finished: the extra string list is only logged, then the start layout
                // returns.
                LogUtil.i("RecordFragment", "onReceive: " + intent.getStringArrayListExtra("intent_extra_end"));
                //录制结束
                showStartLayout();

            }else if ("action_record_end_process_start".endsWith(action)) {
                //视频转换开始
                convertProgressDialog = showProgressDialog(getString(R.string.sr_convert_video_notification, "0%"));
            } else if ("action_record_end_process_progress".endsWith(action)) {
                //视频转换进度
                float prog = intent.getFloatExtra("intent_extra_progress", 0);
                if (convertProgressDialog != null) {
                    // The extra is a fraction, so 0.37f becomes 37, and the message is formatted
                    // with "37%".
                    int progInt = (int) (prog * 100);
                    convertProgressDialog.setProgress(progInt);
                    convertProgressDialog.setMessage(getString(R.string.sr_convert_video_notification, progInt + "%"));
                }
            } else if ("action_record_end_process_end".endsWith(action)) {
                //视频转换结束
                if (convertProgressDialog != null) {
                    convertProgressDialog.dismiss();
                    convertProgressDialog = null;
                }
            } else if ("action_record_pause".endsWith(action)) {
                updatePauseButton();
            } else if ("action_record_failed".endsWith(action)) {
                // A missing code reads as 0, which falls into the generic branch with a toast.
                int code = intent.getIntExtra("intent_extra_failed_code", 0);
                // Code -2 only shows a toast and leaves the layout as it is; every other code
                // returns to the start layout.
                if (code == -2) {
                    //不能重复录制一个相同的文件
                    showToastRes(R.string.sr_duplicate_record);
                } else if (code == -14) {
                    String timeString = intent.getStringExtra("intent_extra_failed_msg");
                    // Code -14 returns to the start layout without any toast.
                    showStartLayout();
                } else {
                    showStartLayout();
                    // Any other code returns to the start layout; all of them except -5 also show
                    // a toast with the numeric code.
                    if (code != -5)
                        showToast(String.format("Record failed! code :%d！", code));
                }
            } else if ("action_record_status".endsWith(action)) {
                // Status broadcasts carry the elapsed duration as an int under the same key the
                // conversion broadcasts use for a float.
                recordDuration = intent.getIntExtra("intent_extra_progress", 0);
                updateDurationText();
            }
        }
    };


    /**
     * The codes passed here are the ones onActivityResult branches on (floatPermissionRequestCode
     * or cameraPermissionRequestCode).
     */
    private void requestOverlayPermission(int code) {
        FloatPermissionHelper.getInstance().requestOverlayPermission(getContext(), code);
    }

    /**
     * 初始化view
     */
    private void initViews() {
        // Must run after rootView is inflated, since findView looks up ids inside it, and after
        // permissionLauncher is registered, because setAudioSource may launch it.
        volumeText = findView(R.id.tv_volume);
        durationText = findView(R.id.tvRecordDuration);
        specialItemLayout = findView(R.id.sfl);
        resolvingLinearLayout = findView(R.id.ll_resolving);
        resolvingRelativeLayout = findView(R.id.rl_resolving);
        // The volume dialog opens only while recording; otherwise the click does nothing, matching
        // the greyed look set by updateVolumeButton. On confirm, the levels are saved to SRConfig
        // and pushed to the running recording: levelLow as the audio factor and levelHigh as the
        // video factor.
        volumeText.setOnClickListener(v -> {
            if (SdkEntry.isRecording()) {
                VolumeDialog.show(getActivity(), SRConfig.defaultLevelHigh,
                        SRConfig.defaultLevelLow, SRConfig.getMuted(), new VolumeDialog.VolumeListener() {
                            @Override
                            public void onConfirm(int levelHigh, int levelLow, boolean muted) {
                                SRConfig.defaultLevelHigh = levelHigh;
                                SRConfig.defaultLevelLow = levelLow;
                                SRConfig.setMuted(muted);
                                RecSdkManager.setMuted(getContext(), SRConfig.getMuted());
                                RecSdkManager.setAudioFactor(getContext(), levelLow);
                                RecSdkManager.setVideoFactor(getContext(), levelHigh);

                            }
                        });
            }
        });
        orientationText = findView(R.id.tvOrientation);
        qualityText = findView(R.id.tvQuality);
        findView(R.id.btnLeft).setOnClickListener(v -> {
            requireActivity().onBackPressed();
        });
        findView(R.id.startRecord).setOnClickListener(v -> startRecording());
        floatWindowSwitch = findView(R.id.swFloatWind);
        frameRateText = findView(R.id.tv_frame);
        bitrateText = findView(R.id.tv_bit);
        resolutionText = findView(R.id.tv_resolving);


        // Both setting rows share one listener, which blocks changes during recording and
        // dispatches on view id.
        findView(R.id.orientationLayout).setOnClickListener(menuClickListener);
        findView(R.id.qualityLayout).setOnClickListener(menuClickListener);
        updateOrientationLabel();

        stopButton = findView(R.id.ivStop);
        // Stops and resets the layout at once, without waiting for the action_record_end
        // broadcast.
        stopButton.setOnClickListener(v -> {
            SdkEntry.stopRecording(getContext());
            showStartLayout();
        });
        pauseButton = findView(R.id.ivPause);
        // Only acts while recording. When already paused it calls pauseRecording, and when running
        // it calls pauseRecording2. The label is then redrawn from RecSdkManager.isPaused().
        pauseButton.setOnClickListener(v -> {
            if (RecSdkManager.isRecording()) {
                if (RecSdkManager.isPaused()) {
                    SdkEntry.pauseRecording(getContext());
                } else {
                    SdkEntry.pauseRecording2(getContext());
                }
                updatePauseButton();
            }
        });
        // When the view is rebuilt during an active recording, the elapsed time is restored from
        // RecordHelper and the recording controls are shown.
        if (RecSdkManager.isRecording()) {
            recordDuration = RecordHelper.getInstance().getProgress();
            updateDurationText();
            showRecordingLayout();
            updateVolumeButton(true);
        }

        showMainLayout();

        findView(R.id.btnWmPermission).setOnClickListener(v -> requestOverlayPermission(cameraPermissionRequestCode));


        findView(R.id.ivVip).setOnClickListener(v -> {
            openVipActivity();
        });

        updateOrientationLabel();
        updateQualityLabel();
        // Takes the first four entries of sr_audiosource, so that array needs at least four items
        // or indexing throws.
        final List<String> audio = new ArrayList<>();
        String[] audios = getResources().getStringArray(R.array.sr_audiosource);
        audio.add(audios[0]);
        audio.add(audios[1]);
        audio.add(audios[2]);
        audio.add(audios[3]);
        //录音模式
        audioSourceMenu = findView(R.id.cvAudioSource);
        audioSourceMenu.setUserPoint(false);
        // Preselects index 1, and the setAudioSource(1) call below makes SRConfig match that
        // selection (source 0).
        audioSourceMenu.setItems(audio, 1);
        audioSourceMenu.setListener(position -> {
            setAudioSource(position);
        });
        setAudioSource(1);
    }

    /**
     * Builds the fragment with an empty arguments Bundle; nothing is read back from it.
     */
    public static RecordFragment newInstance() {
        Bundle args = new Bundle();

        RecordFragment fragment = new RecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Uses the background-start wording when the ROM helpers report that permission missing on
     * those ROMs. Confirming requests overlay permission with the given code; cancelling only
     * shows a toast.
     */
    private void showFloatPermissionDialog(int code) {
        int text = R.string.float_button_dialog;
        if ((Rom.isVivo() && !VivoUtils.hasBackgroundStartPermission(getContext()))
                || (Rom.isMiui() && !MiuiUtils.hasBackgroundStartPermission(getContext()))) {
            text = R.string.float_bg_button_dialog;
        }
        showConfirmDialog(text, (dialog, which) -> {
            requestOverlayPermission(code);
        }, (dialog, which) -> {
            showToast(getString(R.string.sr_no_float_permission));
        });
    }

    /**
     * First step of the start chain. While RecordHelper reports recording in progress, a
     * "preparing" toast is shown instead. A notification-permission result of 0 moves on to
     * storage permissions; any other result shows a toast and stops.
     */
    private void startRecording() {

        if (RecordHelper.getInstance().isRecording()) {
            showToastRes(R.string.sr_record_prepareing);
            return;
        }
        LogUtil.i("RecordFragment", "startRecord: " + this);
        Utils.requestNotificationPermission(getActivity(), 101, result -> {
            if(result == 0){
                requestStoragePermissions();
            }else {
                showToastRes(R.string.sr_post_notifications);
            }
        });

    }

    /**
     * Runs the externally supplied callback if one is set; with none set, nothing happens.
     */
    private void invokePermissionCallback() {
        if (permissionCallback != null) {
            permissionCallback.requestPermissions();
        }
    }

    /**
     * Asks only for the camera permissions still missing, under request code 605, which
     * onRequestPermissionsResult handles. An empty list sends no request.
     */
    private void requestCameraPermission() {
        List<String> reqPermList = getMissingCameraPermissions();
        if (reqPermList.size() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int requestCode = 605;
            getActivity().requestPermissions(reqPermList.toArray(new String[reqPermList.size()]), requestCode);
        }
    }

    /**
     * Swaps frameLayout out for mainLayout and redraws the switch. When overlay permission was
     * granted through btnWmPermission, it also turns the float window on, and
     * setFloatWindowEnabled checks the permission again.
     */
    private void showMainLayout() {
        findView(R.id.frameLayout).setVisibility(View.GONE);
        findView(R.id.mainLayout).setVisibility(View.VISIBLE);
        updateFloatSwitch(floatPermissionGranted);
        if (floatPermissionGranted) {
            setFloatWindowEnabled(true);
        }
    }

    /**
     * Maps the menu position to the stored source: 0→-1, 1→0, 2→1, and any other position (for
     * example 3)→2. requestAudioPermission treats -1 as needing no microphone permission below API
     * 34.
     */
    private void setAudioSource(int position) {
        if (position == 0) {
            SRConfig.setAudioSource(-1);
        } else if (position == 1) {
            SRConfig.setAudioSource(0);
        } else if (position == 2) {
            SRConfig.setAudioSource(1);
        } else {
            SRConfig.setAudioSource(2);
        }
        // The change reaches the live recording only while recording. If the microphone permission
        // is missing, the launcher asks for it and its callback applies the source once granted.
        if (SdkEntry.isRecording()) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                RecSdkManager.setAudioSource(getContext(), Utils.mapCodecType(SRConfig.getAudioSource()));
            } else {
                String[] permissions = {
                        Manifest.permission.RECORD_AUDIO
                };
                permissionLauncher.launch(permissions);
            }
        }
    }

    /**
     * Clears recordPending so the next PermissionHandler success goes straight to verifyAndRecord.
     * On API 34+ the microphone is requested even for source -1. Below that, it is requested only
     * for other sources on API 23+; otherwise recording is verified and started directly.
     */
    private void requestAudioPermission() {
        recordPending = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            List<String> audioPermissionList = new ArrayList<>();
            audioPermissionList.add(Manifest.permission.RECORD_AUDIO);
            permissionHandler.requestPermissions(audioPermissionList);
        } else {
            if (SRConfig.getAudioSource() != -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                List<String> audioPermissionList = new ArrayList<>();
                audioPermissionList.add(Manifest.permission.RECORD_AUDIO);
                permissionHandler.requestPermissions(audioPermissionList);
            } else {
                SdkEntry.verifyAndRecord(getContext());
            }
        }
    }

    /**
     * recordPending must be set before the request, because PermissionHandler's onSuccess reads it
     * to decide the next step.
     */
    private void requestStoragePermissions() {
        List<String> storagePermissions = getStoragePermissions();
        recordPending = true;
        permissionHandler.requestPermissions(storagePermissions);
    }

    /**
     * Values 0, 1 and 2 select auto, landscape and portrait; any other value leaves the label
     * unchanged. The right icon goes back to sr_open after showOrientationPopup swapped it to
     * sr_close.
     */
    private void updateOrientationLabel() {
        int orientation = SRConfig.getOrientation();
        if (orientation == 0) {
            orientationText.setText(R.string.sr_orientation_auto);
            orientationText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.sr_automatic_recognition,
                    0, R.drawable.sr_open, 0);
        } else if (orientation == 1) {
            orientationText.setText(R.string.sr_orientation_landscape);
            orientationText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.sr_automatic_recognition_hengpin,
                    0, R.drawable.sr_open, 0);
        } else if (orientation == 2) {
            orientationText.setText(R.string.sr_orientation_portrait);
            orientationText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.sr_automatic_recognition_shupin,
                    0, R.drawable.sr_open, 0);
        }
    }

    /**
     * Presets 0–2 show fixed figures; for example, quality 1 shows 30fps, 720P and 6Mbps. Quality
     * 3 shows SRConfig's custom values, so a frame rate of 60 shows as "60fps". Other values leave
     * the labels unchanged.
     */
    private void updateQualityLabel() {
        int quality = SRConfig.getQuality();
        if (quality == 0) {
            qualityText.setText(R.string.select_sr_size_h); // Update the text in qualityText
            frameRateText.setText("24fps");
            resolutionText.setText("480P");
            bitrateText.setText("4Mbps");
            qualityText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.sr_recording_mode_biaoqing, 0, R.drawable.sr_open, 0);
        } else if (quality == 1) {
            qualityText.setText(R.string.select_sr_size_x); // Update the text in qualityText
            frameRateText.setText("30fps");
            resolutionText.setText("720P");
            bitrateText.setText("6Mbps");
            qualityText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.sr_recording_mode_gaoqing, 0, R.drawable.sr_open, 0);
        } else if (quality == 2) {
            qualityText.setText(R.string.select_sr_size_xx); // Update the text in qualityText
            frameRateText.setText("30fps");
            resolutionText.setText("1080P");
            bitrateText.setText("8Mbps");
            qualityText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.sr_recording_mode_chaoqing, 0, R.drawable.sr_open, 0);
        } else if (quality == 3) {
            qualityText.setText(R.string.select_sr_size_custom); // Update the text in qualityText
            frameRateText.setText(SRConfig.getFrameRate() + "fps");
            resolutionText.setText(SRConfig.getResolution() + "P");
            bitrateText.setText(SRConfig.getBitrate() + "Mbps");
            qualityText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.sr_mode_custom, 0, R.drawable.sr_open, 0);
        }
    }

    /**
     * With overlay permission, the switch turns on and the float window attaches. Without it, the
     * permission dialog opens with floatPermissionRequestCode and the switch stays off until
     * onActivityResult sees the grant.
     */
    private void toggleFloatWindow() {
        if (FloatPermissionHelper.getInstance().hasOverlayPermission(getContext())) {
            updateFloatSwitch(true);
            FloatWindowUtils.getInstance().attach(getContext());
        } else {
            showFloatPermissionDialog(floatPermissionRequestCode);
            updateFloatSwitch(false);
        }
    }

    /**
     * An exact match on Build.MODEL; onCreateView uses it to tighten margins for that model.
     */
    public boolean isRedmi6Device() {
        return Build.MODEL.equals("Redmi 6");
    }

    /**
     * Returns an empty list below API 23 or when CAMERA is already granted; otherwise the list
     * holds only CAMERA.
     */
    private List<String> getMissingCameraPermissions() {
        List<String> reqPermList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                reqPermList.add(Manifest.permission.CAMERA);
            }
        }
        return reqPermList;
    }

    /**
     * Depends only on API levels, not on what is already granted. Below API 29 it returns
     * WRITE_EXTERNAL_STORAGE. On API 29–32 it returns READ_EXTERNAL_STORAGE. On API 33+ it returns
     * READ_EXTERNAL_STORAGE only if the app targets below 33, and otherwise an empty list.
     */
    private List<String> getStoragePermissions() {
        List<String> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 13+ apps targeting API 33+ need no storage permission here
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || CoreUtils.getAppTargetApi() < Build.VERSION_CODES.TIRAMISU) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        } else {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        return permissions;
    }

    /**
     * Also redraws the pause button, which in turn sets the volume control from the recording
     * state.
     */
    private void showRecordingLayout() {
        findView(R.id.recStartLayout).setVisibility(View.GONE);
        findView(R.id.recStartIngLayout).setVisibility(View.VISIBLE);
        updatePauseButton();
    }

    /**
     * Swaps the right arrow to sr_close while the popup is open; the popup's callback calls
     * updateOrientationLabel, which restores sr_open. An orientation outside 0–2 leaves res at 0,
     * which clears the left icon.
     */
    private void showOrientationPopup() {
        int orientation = SRConfig.getOrientation();
        int res = 0;
        if (orientation == 0) {
            res = R.drawable.sr_automatic_recognition;
        } else if (orientation == 1) {
            res = R.drawable.sr_automatic_recognition_hengpin;
        } else if (orientation == 2) {
            res = R.drawable.sr_automatic_recognition_shupin;
        }
        orientationText.setCompoundDrawablesRelativeWithIntrinsicBounds(res, 0, R.drawable.sr_close, 0);
        PopOrientationHandler popHandler = new PopOrientationHandler(getActivity(), () -> {
            updateOrientationLabel();
        });
        popHandler.show(orientationText);
    }

    /**
     * Text and icon both follow RecSdkManager.isPaused(), showing "resume" while paused and
     * "pause" while running.
     */
    private void updatePauseButton() {
        pauseButton.setText(RecSdkManager.isPaused() ? R.string.sr_record_resume : R.string.sr_record_pause);
        pauseButton.setCompoundDrawablesWithIntrinsicBounds(RecSdkManager.isPaused() ? R.drawable.sr_main_resume :
                R.drawable.sr_main_pause, 0, 0, 0);
        updateVolumeButton(RecSdkManager.isRecording());
    }

    /**
     * Writes the shared RecordViewModel first, so the observer from onViewCreated re-syncs the
     * switch, then hands the model to FloatWindowUtils. LiveData.setValue requires the main
     * thread. Disabling releases the float window; enabling goes through toggleFloatWindow, which
     * checks permission.
     */
    private void setFloatWindowEnabled(boolean enabled) {
        recordViewModel.getRecordings().setValue(enabled);
        FloatWindowUtils.getInstance().setViewModel(recordViewModel);
        if (enabled) {
            toggleFloatWindow();
        } else {
            FloatWindowUtils.getInstance().release();
        }
    }

    /**
     * Same arrow swap as the orientation popup. Quality 3 (custom) has no icon here, so the left
     * icon is cleared while the popup is open.
     */
    private void showQualityPopup() {
        int quality = SRConfig.getQuality();
        int res = 0;
        if (quality == 0) {
            res = R.drawable.sr_recording_mode_biaoqing;
        } else if (quality == 1) {
            res = R.drawable.sr_recording_mode_gaoqing;
        } else if (quality == 2) {
            res = R.drawable.sr_recording_mode_chaoqing;
        }
        qualityText.setCompoundDrawablesRelativeWithIntrinsicBounds(res, 0, R.drawable.sr_close, 0);
        PopQualityHandler popHandler = new PopQualityHandler(getActivity(), () -> {
            updateQualityLabel();
        });
        popHandler.show(qualityText);
    }


    /**
     * The ViewModel is scoped to the activity, so other screens share it. Both launchers and the
     * PermissionHandler are created before initViews, because initViews can reach
     * permissionLauncher through setAudioSource. They are also registered before the fragment
     * starts, as registerForActivityResult requires.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recordViewModel = new ViewModelProvider(requireActivity()).get(RecordViewModel.class);
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> {
                    if (Boolean.TRUE.equals(result.get(Manifest.permission.RECORD_AUDIO))) {
                        RecSdkManager.setAudioSource(getContext(), Utils.mapCodecType(SRConfig.getAudioSource()));
                    }
                }
        );
        // onSuccess moves to the microphone step after a storage grant (recordPending true), and
        // otherwise verifies and starts recording. onCancel is empty, so a refusal ends the chain
        // without feedback.
        permissionHandler = new PermissionHandler(requireActivity(), this, new PermissionHandler.Callback() {
            @Override
            public void onSuccess() {
                if (recordPending) {
                    recordPending = false;
                    requestAudioPermission();
                } else {
                    SdkEntry.verifyAndRecord(getContext());
                }
            }

            @Override
            public void onCancel() {

            }
        });
        rootView = inflater.inflate(R.layout.sr_fragment_record_layout, container, false);
        vipLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        updateOrientationLabel();
                        updateQualityLabel();
                    }
                }
        );
        initViews();

        // The switch shows whether a float window is actually visible, not the stored
        // floatWindowOn.
        syncFloatWindowState();

        // Posted so the views are laid out and their LayoutParams attached before they are edited.
        // The margins are raw pixel values.
        if (isRedmi6Device()) {
            durationText.post(() -> {
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) specialItemLayout.getLayoutParams();
                rlp.rightMargin = 8;
                rlp.leftMargin = 8;
                rlp.topMargin = 8;
                rlp.bottomMargin = 8;
                specialItemLayout.setLayoutParams(rlp);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) resolvingLinearLayout.getLayoutParams();
                lp.rightMargin = 8;
                lp.leftMargin = 8;
                lp.topMargin = 8;
                lp.bottomMargin = 8;
                resolvingLinearLayout.setLayoutParams(lp);
                LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) resolvingRelativeLayout.getLayoutParams();
                lp1.topMargin = 12;
                resolvingRelativeLayout.setLayoutParams(lp1);
                LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) frameRateText.getLayoutParams();
                lp2.bottomMargin = 4;
                frameRateText.setLayoutParams(lp2);
                LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) bitrateText.getLayoutParams();
                lp3.bottomMargin = 4;
                bitrateText.setLayoutParams(lp3);
                LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) resolutionText.getLayoutParams();
                lp4.bottomMargin = 4;
                resolutionText.setLayoutParams(lp4);
                durationText.setTextSize(28f);
            });
        }
        return rootView;
    }

    /**
     * Pairs with onViewCreated: FloatWindowUtils drops its ViewModel reference, and the receiver
     * stops updating views that no longer exist.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FloatWindowUtils.getInstance().setViewModel(null);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(recordReceiver);
    }


    /**
     * Hidden fragments can miss float-window changes, so the switch is re-synced whenever the
     * fragment is shown again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            syncFloatWindowState();
        }
    }

    /**
     * 606 returns from app settings after a camera refusal and shows the float camera if it is now
     * granted. 607 re-checks storage. cameraPermissionRequestCode, floatPermissionRequestCode and
     * recordPermissionRequestCode re-check overlay permission. 101 re-checks notifications.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 606) {
            if (getMissingCameraPermissions().isEmpty()) {
                SdkEntry.showFloatCamera(getContext());
            } else {
                showToast(getString(R.string.permission_camera_error));
            }
        }else if(requestCode == 607){
            // The list comes from API levels alone, so an empty list means this device needs no
            // storage permission and the external callback runs. A READ_EXTERNAL_STORAGE entry
            // shows a toast and closes the activity.
            List<String> permissions = getStoragePermissions();
            if (permissions.isEmpty()) {
                invokePermissionCallback();
            } else {
                if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions.get(0))) {
                    showToast(getString(R.string.permission_write_exteranal_error));
                    getActivity().finish();
                }else if(Manifest.permission.RECORD_AUDIO.equals(permissions.get(0))){
                    showToast(getString(R.string.permission_audio_error));
                }
            }
        } else if (requestCode == cameraPermissionRequestCode) {
            if (!FloatPermissionHelper.getInstance().hasOverlayPermission(getContext())) {
                showToastRes(R.string.permission_failed);
                floatPermissionGranted = false;
                return;
            }
            floatPermissionGranted = true;
            showMainLayout();
        } else if (requestCode == floatPermissionRequestCode) {
            if (FloatPermissionHelper.getInstance().hasOverlayPermission(getContext())) {
                if (floatWindowSwitch != null) {
                    updateFloatSwitch(true);
                }
                FloatWindowUtils.getInstance().attach(getContext());
            } else {
                showToastRes(R.string.permission_failed);
                if (floatWindowSwitch != null) {
                    updateFloatSwitch(false);
                }
            }
        } else if (requestCode == recordPermissionRequestCode) {
            if (!FloatPermissionHelper.getInstance().hasOverlayPermission(getContext())) {
                showToastRes(R.string.permission_failed);
                return;
            }
            if (floatWindowSwitch != null) {
                updateFloatSwitch(true);
            }
            FloatWindowUtils.getInstance().attach(getContext());
            // With overlay permission in place, the start chain is retried from the beginning.
            startRecording();
        } else if (requestCode == 101) {
            // On API 33+ the runtime POST_NOTIFICATIONS permission is checked; below that, the
            // system-wide notification toggle is checked instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS)
                        == PackageManager.PERMISSION_DENIED) {
                    showToastRes(R.string.sr_post_notifications);
                }
            } else if (!NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()) {
                showToastRes(R.string.sr_post_notifications);
            }
        }
    }

    /**
     * Only 605 (camera) is handled. The first denied entry opens an alert whose confirm button
     * opens app settings for result 606, and the method returns. When no entry is denied, the
     * float camera is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Arrays.toString(permissions);
        Arrays.toString(grantResults);
        switch (requestCode) {
            case 605:
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        //用户点击拒绝后，弹出提示框
                        showAlertDialog(Utils.getPermissionAlertMessage(getContext(), permissions), getString(R.string.sr_sure),
                                (dialog, which) -> Utils.openAppSettingsForResult(getContext(), getContext().getPackageName(), 606), getString(R.string.sr_cancel),
                                (dialog, which) -> {

                                });
                        return;
                    }
                }
                SdkEntry.showFloatCamera(getContext());
                break;
        }
    }

    /**
     * The switch listener is installed on every resume and replaces the previous one. Each click
     * flips floatWindowOn, redraws the switch and then enables or releases the float window.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (floatWindowSwitch != null) {
            floatWindowSwitch.setOnClickListener((v) -> {
                floatWindowOn = !floatWindowOn;
                updateFloatSwitch(floatWindowOn);
                setFloatWindowEnabled(floatWindowOn);
            });
        }
    }

    /**
     * The observer is bound to the view lifecycle, so it stops with the view. The receiver is
     * unregistered before registering, so a rebuilt view never holds two registrations. The filter
     * lists the same actions onReceive handles.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recordViewModel.getRecordings().observe(getViewLifecycleOwner(), enabled -> {
            if (enabled != null) {
                syncFloatWindowState();
            }
        });
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(recordReceiver);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_record_begin");
        filter.addAction("action_record_end");
        filter.addAction("action_record_end_process_start");
        filter.addAction("action_record_end_process_end");
        filter.addAction("action_record_end_process_progress");
        filter.addAction("action_record_status");
        filter.addAction("action_record_failed");
        filter.addAction("action_record_pause");
        filter.addAction("action_camera_permission");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(recordReceiver, filter);
    }

    
    /**
     * The null guard covers calls before initViews has found the switch. Posting defers the
     * visibility check until the switch's queued work runs, after the current frame.
     */
    private void syncFloatWindowState() {
        if (floatWindowSwitch == null) {
            return;
        }
        floatWindowSwitch.post(() -> {
            boolean visible = FloatWindowUtils.getInstance().isVisible();
            updateFloatSwitch(visible);
        });
    }

    /**
     * Keeps floatWindowOn and the switch icon in step; it needs floatWindowSwitch to be non-null.
     */
    private void updateFloatSwitch(boolean enabled) {
        floatWindowOn = enabled;
        int res = enabled ? R.drawable.sr_sw_p : R.drawable.sr_sw_n;
        floatWindowSwitch.setCompoundDrawablesRelativeWithIntrinsicBounds(res, 0, 0, 0);
    }

    /**
     * Goes through vipLauncher so a RESULT_OK can refresh the orientation and quality labels.
     */
    private void openVipActivity() {
        Intent intent = new Intent(getContext(), SRVipActivity.class);
        vipLauncher.launch(intent);
    }

    private void updateDurationText() {
        durationText.setText(DateTimeUtils.formatDuration(recordDuration));
    }

    /**
     * Resets the duration to 0 before showing the start controls, so the next recording starts
     * from zero, and greys out the volume control.
     */
    private void showStartLayout() {
        recordDuration = 0;
        updateDurationText();
        findView(R.id.recStartLayout).setVisibility(View.VISIBLE);
        findView(R.id.recStartIngLayout).setVisibility(View.GONE);
        updateVolumeButton(false);
    }

    /**
     * Bright text with the sr_volume icon while recording; grey text with sr_volume_p otherwise,
     * when the volume dialog will not open.
     */
    public void updateVolumeButton(boolean isRecording) {
        //录制中
        if (isRecording) {
            //明亮字体
            volumeText.setTextColor(getResources().getColor(R.color.sr_cccccc));
            volumeText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.sr_volume, 0, 0, 0);
        } else {
            //灰色字体
            volumeText.setTextColor(getResources().getColor(R.color.sr_3c3d3d));
            volumeText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.sr_volume_p, 0, 0, 0);
        }
    }
}
