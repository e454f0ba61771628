/*
 * Records camera clips over a video that is playing in the host's editor, so each clip can be
 * placed back as a collage at the time it began. After camera and audio permissions are granted,
 * initRecorder configures RecorderCore and adds a square preview plus a draggable frame to the
 * host container. Taps start a three-second countdown and long presses record at once, and
 * recording stops when the user taps again, lifts a long press, or playback pauses or ends. Each
 * finished clip goes into records with its start position and a rectangle scaled to the container,
 * and onBackPressed turns these into collages and tears the preview down.
 */
package com.pelvovik.fragment.edit;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.handler.analyzer.CameraDrawListener;
import com.pelvovik.listener.PreviewListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.RecordData;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.utils.CheckSDSizeUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.BaseVirtual;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.recorder.api.IRecorderCallBack;
import com.alvaza.recorder.api.RecorderConfig;
import com.alvaza.recorder.api.RecorderCore;
import com.dalrivio.camera.ui.AppConfiguration;
import com.dalrivio.permission.PermissionFailDialog;
import com.dalrivio.permission.SettingHelper;

import java.util.ArrayList;
import java.util.List;

public class RecordFragment extends BaseFragment implements PreviewListener {
    /**
     * 录制按钮
     */
    public RadioButton recordButton, resetButton;
    /**
     * 不同阶段的提示
     */
    public TextView tipText;
    /**
     * 倒计时文本
     */
    public TextView countDownText;
    /**
     * 承载预览的布局
     */
    public RelativeLayout recordLayout;
    /**
     * Countdown value shown next; every tap that starts a countdown resets it to 3 first.
     */
    public int countDown = 3;
    /**
     * True while countDownRunnable is still scheduled; the runnable checks it so a cancelled
     * countdown cannot start recording.
     */
    public boolean isCounting = false;
    public VideoHandlerListener videoHandler;
    /**
     * Clips finished in this session, oldest first; the reset button removes from the end, and
     * onBackPressed converts and then clears the list.
     */
    public final ArrayList<RecordData> records = new ArrayList<>();
    /**
     * Preview square in container pixels, set by initPreviewLayout and updated while dragging;
     * onRecordEnd scales it by the container size.
     */
    public final RectF previewRect = new RectF();
    public GestureDetector gestureDetector;
    /**
     * Temp file of the clip being recorded; set in startRecord and cleared once the clip ends or
     * fails.
     */
    public String recordPath;
    /**
     * Editor position taken in onRecordBegin, used to place the clip and as the seek target when
     * it fails or is removed.
     */
    public int recordStartPosition;
    public EditDragMediaView dragView;
    public CheckBox cutoutCheckBox;
    /**
     * True when the current recording came from a long press, so lifting the finger on the record
     * button stops it.
     */
    public boolean touchRecording = false;

    public CameraDrawListener cameraDrawListener;
    public ActivityResultLauncher<String[]> permissionLauncher;
    /**
     * Runs when the user comes back from the system settings screen. It checks every permission
     * again and starts the recorder only if none is still denied; otherwise it leaves through
     * onBackPressed.
     */
    public ActivityResultLauncher<Intent> settingsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                ArrayList<String> permissions = getPermissions();
                ArrayList<String> denied = new ArrayList<>();
                // Below API 23 the list from getPermissions is empty, so nothing counts as denied.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    for (String permission : permissions) {
                        if (getActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                            denied.add(permission);
                        }
                    }
                }
                if (denied.isEmpty()) {
                    initRecorder();
                    return;
                }
                onBackPressed();
            }
    );

    /**
     * Takes no arguments; the fragment gets its state from the host it attaches to.
     */
    public static RecordFragment newInstance() {
        return new RecordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The pad layout skips applyTopMenuHeight; the phone layout applies it.
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_record, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_record, container, false);
            applyTopMenuHeight();
        }
        // The layout must be inflated first, because init looks up its views through findView.
        init();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement VideoHandlerListener, otherwise this cast throws.
        videoHandler = (VideoHandlerListener) context;
    }

    @Override
    public int onBackPressed() {
        // While a clip is recording, back only stops it and the fragment stays open.
        if (RecorderCore.isRecording()) {
            stopRecord();
            return -1;
        }
        // Only clips that return a collage are passed on; the last one becomes the selected item
        // in the editor.
        if (records.size() > 0) {
            ArrayList<CollageInfo> draws = new ArrayList<>();
            for (RecordData recordData : records) {
                CollageInfo draw = recordData.getCollageInfo();
                if (draw != null) {
                    draws.add(draw);
                }
            }
            videoHandler.getParamHandler().setCollages(draws);
            DataManager.updateCollage(videoHandler.getEditorVideo(), draws);
            videoHandler.selectDataById(draws.get(draws.size() - 1).getId());
        }
        // Tear-down: the button is disabled, clips are dropped and every view in the host
        // container is removed, including the preview and drag frame added by initPreviewLayout.
        recordButton.setEnabled(false);
        records.clear();
        videoHandler.getContainer().removeAllViews();

        videoHandler.unregisterPositionListener(this);
        videoHandler.onSure(false);
        // RecorderCore is reset and released last, after the host has been told the editing is
        // done.
        RecorderCore.resetPrepared();
        RecorderCore.onDestory();

        return -1;
    }

    private void init() {
        // Handles the reply to the request in checkPermissions, which asks only for permissions
        // that were missing.
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> {
                    boolean allPermissionsGranted = true;
                    // An empty reply map leaves allPermissionsGranted true, so the recorder
                    // starts.
                    if (!result.isEmpty()) {
                        for (Boolean isGranted : result.values()) {
                            if (!isGranted) {
                                allPermissionsGranted = false;
                                break;
                            }
                        }
                    }

                    if (allPermissionsGranted) {
                        initRecorder();
                    } else {
                        showPermissionFailDialog();
                    }
                }
        );
        // Runs every touch on the record button; onDown returns true so that later long-press and
        // tap events are still delivered.
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // A long press cancels a countdown that is running but leaves countDown as it is;
                // the next tap resets it.
                if (isCounting) {
                    isCounting = false;
                    handler.removeCallbacks(countDownRunnable);
                    countDownText.setVisibility(View.GONE);
                }
                // Toggles: a long press while recording stops, otherwise it starts at once with no
                // countdown.
                if (RecorderCore.isRecording()) {
                    stopRecord();
                } else {
                    startRecord();
                }
                touchRecording = true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A confirmed tap stops a recording, cancels a countdown, or starts a new
                // countdown, checked in that order.
                if (RecorderCore.isRecording()) {
                    stopRecord();
                } else if (isCounting) {
                    isCounting = false;
                    handler.removeCallbacks(countDownRunnable);
                    countDown = 3;
                    countDownText.setVisibility(View.GONE);
                } else {
                    // The post only runs on a later pass of the looper, so countDown and
                    // isCounting are set before the runnable first reads them.
                    handler.post(countDownRunnable);
                    countDown = 3;
                    isCounting = true;
                    countDownText.setVisibility(View.VISIBLE);
                }
                touchRecording = false;
                return true;
            }
        });
        initView();
        checkPermissions();
    }

    public PermissionFailDialog permissionDialog;

    private void showPermissionFailDialog() {

        // Does nothing if the dialog is already open, so repeated denials do not stack dialogs.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        String title = getString(com.dalrivio.camera.R.string.vecamera_authorization);
        permissionDialog = new com.dalrivio.permission.PermissionFailDialog.Builder(getContext(), getString(com.permission.R.string.permission_record_audio_permission_msg), title)
                .setListener(new com.dalrivio.permission.PermissionFailDialog.OnClickItemListener() {
                    @Override
                    public void onCancel() {
                        // Cancel leaves the screen; confirm opens the settings screen, and
                        // settingsLauncher re-checks the permissions on return.
                        permissionDialog.dismiss();
                        onBackPressed();
                    }

                    @Override
                    public void onSure() {
                        permissionDialog.dismiss();
                        openPermissionSettings();
                    }
                }).create();
        permissionDialog.show();
    }

    /**
     * Serves only to post and cancel countDownRunnable; the callback handles no messages.
     */
    public Handler handler = new Handler(Looper.myLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            return false;
        }
    });

    private void openPermissionSettings() {
        // The result comes back to settingsLauncher, not to permissionLauncher.
        Intent intent = SettingHelper.getSettingIntent(getContext());
        settingsLauncher.launch(intent);
    }

    /**
     * 倒计时结束后开始录制
     */
    public final Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isCounting) {
                return;
            }
            // Shows the value first and then decrements it. Starting from 3 the text reads 3, 2, 1
            // and then 0, one second apart, and on that last run the check 0 < 1 starts the
            // recording.
            countDownText.setText(String.valueOf(countDown));
            if (countDown-- < 1) {
                startRecord();
                isCounting = false;
                countDownText.setVisibility(View.GONE);
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private ArrayList<String> getPermissions() {
        ArrayList<String> permissions = new ArrayList<>();
        // The list stays empty below API 23, where these permissions are granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissions.add(Manifest.permission.RECORD_AUDIO);
            permissions.add(Manifest.permission.CAMERA);
        }

        return permissions;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops any pending countdown so it cannot reach startRecord after the views are gone.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    /**
     * 拉取录音和相机权限
     */
    public final void checkPermissions() {
        Activity ac = getActivity();
        if (ac == null) return;

        // Below API 23 no request is made and the recorder starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> res = new ArrayList<>();
            if (ac.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                res.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ac.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                res.add(Manifest.permission.CAMERA);
            }

            if (!res.isEmpty()) {
                String[] permissionsToRequest = new String[res.size()];
                for (int i = 0; i < res.size(); i++) {
                    permissionsToRequest[i] = res.get(i);
                }
                // The recorder starts later, from the launcher callback, only when the reply
                // grants everything.
                permissionLauncher.launch(permissionsToRequest);
                return;
            }
        }

        // Also runs each time the fragment is shown again with the permissions already held, so
        // the preview views are added again.
        initRecorder();
    }

    public final void initRecorder() {
        // The cutout drawer follows the checkbox state from the moment it is created.
        cameraDrawListener = new CameraDrawListener(getContext().getApplicationContext());
        cameraDrawListener.setEnabled(cutoutCheckBox.isChecked());
        // Registering lets this fragment stop recording when playback pauses or completes;
        // onBackPressed unregisters it.
        videoHandler.registerPositionListener(this);
        initPreviewLayout();

        recordButton.setEnabled(true);
        resetButton.setEnabled(false);
        records.clear();
        tipText.setText(getString(R.string.edit_pip_start));
        // Output size comes from AppConfiguration, and the configured bitrate is multiplied by
        // 1000 before it is passed on.
        BaseVirtual.Size size = AppConfiguration.getVideoSize(1);
        RecorderConfig config = new RecorderConfig()
                .setVideoSize(size.getWidth(), size.getHeight())
                .setVideoFrameRate(24)
                .setVideoBitrate(AppConfiguration.getBitrate() * 1000)
                .setEnableFront(true)
                .setEnableBeautify(true)
                .setBeauitifyLevel(5)
                .setKeyFrameTime(1);
        RecorderCore.setRecorderConfig(config);
        RecorderCore.setMicFactor(AppConfiguration.getMaxPercent());

        IRecorderCallBack callBack = new IRecorderCallBack() {

            @Override
            public void onGetRecordStatus(int totalTime, int interval, int status) {
                // The tip text shows the elapsed recording time while a clip is running.
                tipText.setText(Utils.formatDuration(totalTime, false, false));
            }

            @Override
            public void onRecordBegin(int code, String msg) {
                videoHandler.onVideoStart();
                // Video playback starts with the recording, and the position taken here marks
                // where the clip belongs in the edit.
                recordStartPosition = videoHandler.getCurrentPosition();
            }

            @Override
            public void onRecordEnd(int code, String msg) {
                resetButton.setEnabled(true);
                dragView.setVisibility(View.VISIBLE);
                recordButton.setButtonDrawable(R.drawable.ic_pip_recorder_start);
                View container = videoHandler.getContainer();
                // The rectangle is stored as fractions of the container. For a 1000x600 container
                // with a 240-pixel square at 380,180 the stored values are 0.38, 0.3, 0.62 and
                // 0.7.
                RecordData data = new RecordData(recordPath, recordStartPosition,
                        new RectF(previewRect.left / container.getWidth(),
                                previewRect.top / container.getHeight(),
                                previewRect.right / container.getWidth(),
                                previewRect.bottom / container.getHeight()));
                // A clip taken with cutout enabled carries the green chroma key from getChromaKey.
                if (cutoutCheckBox.isChecked()) {
                    data.setChromaKey(getChromaKey());
                }
                records.add(data);

                recordPath = null;
            }

            @Override
            public void onRecordFailed(int code, String msg) {
                // A lack of free space in the temp directory picks the storage message; any other
                // failure shows the error code.
                if (!CheckSDSizeUtils.isEnoughSpace(PathUtils.getTempDir())) {
                    showToast2(getString(R.string.sd_not_enough_record));
                } else {
                    showToast2(getString(R.string.error_code, code));
                }
                recordPath = null;
                resetButton.setEnabled(records.size() > 0);
                dragView.setVisibility(View.VISIBLE);
                recordButton.setButtonDrawable(R.drawable.ic_pip_recorder_start);
                // The video seeks back to where the failed clip began, and reset is enabled only
                // if earlier clips remain.
                videoHandler.onSeekTo(recordStartPosition, true);
                tipText.setText(getString(R.string.edit_pip_start));
            }

            @Override
            public void onPrepared(int code, String msg) {
                // Any prepare code other than 1 is reported to the user with the recorder's
                // message.
                if (code != 1) {
                    showToast2(msg);
                }
            }

            @Override
            public void onPermissionFailed(int code, String msg) {
                showToast2(msg);
            }

            @Override
            public void onCamera(int cameraExtral, String path) {
                // Only code -2 is shown, using the path argument as the message text.
                if (cameraExtral == -2) {
                    showToast2(path);
                }
            }
        };
        // The preview is drawn into recordLayout, so initPreviewLayout must run before this call.
        RecorderCore.prepare(recordLayout, true, callBack);
        RecorderCore.setMute(false);

        // Registered here, after prepare, with the listener created at the start of initRecorder.
        RecorderCore.setCameraExtraDrawListener(cameraDrawListener, false);
    }

    public final VisualFilterConfig.ChromaKey getChromaKey() {
        // Keys on pure green; the mode, threshold and shadow values go to VisualFilterConfig
        // unchanged.
        VisualFilterConfig.ChromaKey chromaKey = new VisualFilterConfig.ChromaKey(Color.GREEN);
        chromaKey.setMode(3);
        chromaKey.setThreshold(1.0f);
        chromaKey.setShadow(0.1f);
        return chromaKey;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Showing the fragment again repeats the permission check, which leads to initRecorder
        // when everything is granted.
        if (!hidden) {
            checkPermissions();
        }
    }

    public final void initPreviewLayout() {
        View container = videoHandler.getContainer();
        // The side is 40% of the shorter container edge, centred. For 1000x600 this gives width
        // 240, left 380 and top 180.
        int width = (int) Math.min(container.getWidth() * 0.4f, container.getHeight() * 0.4f);
        int left = (container.getWidth() - width) / 2;
        int top = (container.getHeight() - width) / 2;
        int right = left + width;
        int bottom = top + width;
        previewRect.set(left, top, right, bottom);
        recordLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
        params.width = width;
        params.height = width;
        params.leftMargin = left;
        params.topMargin = top;
        recordLayout.setLayoutParams(params);
        ((FrameLayout) container).addView(recordLayout);

        dragView = new EditDragMediaView(getContext(), null);
        // The drag frame cannot rotate and stays inside the container, and it starts on the same
        // square as the preview.
        dragView.setLockAngle(true);
        dragView.setLimitArea(true);
        dragView.setData(new RectF(left, top, right, bottom), 0);
        dragView.setListener(new EditDragMediaView.OnDragListener() {

            FrameLayout.LayoutParams layoutParams;

            @Override
            public float getWidth() {
                return videoHandler.getContainer().getWidth();
            }

            @Override
            public float getHeight() {
                return videoHandler.getContainer().getHeight();
            }

            @Override
            public void onDown() {
                // Taken on each touch down so that onRectChange resizes the preview's current
                // params; before the first touch down layoutParams is null and changes are
                // ignored.
                layoutParams = (FrameLayout.LayoutParams) recordLayout.getLayoutParams();
            }

            @Override
            public boolean onRectChange(RectF rectF, float v) {
                if (layoutParams != null) {
                    previewRect.set(rectF);
                    layoutParams.width = (int) rectF.width();
                    // The height is also set from the width, so the preview stays square whatever
                    // the drag frame reports.
                    layoutParams.height = (int) rectF.width();
                    layoutParams.leftMargin = (int) rectF.left;
                    layoutParams.topMargin = (int) rectF.top;

                    recordLayout.setLayoutParams(layoutParams);
                }
                return true;
            }

            @Override
            public boolean onPointFChange(ArrayList<PointF> arrayList, float v) {
                return false;
            }

            @Override
            public void onClick(float v, float v1) {

            }

            @Override
            public void onTouchUp() {

            }

            @Override
            public void onDelete() {

            }
        });

        videoHandler.getContainer().addView(dragView);
    }

    public final void startRecord() {
        recordButton.setButtonDrawable(R.drawable.ic_pip_recorder_pause);
        recordPath = PathUtils.createTempPath("record", "mp4");
        dragView.setVisibility(View.GONE);

        // Recording goes ahead only if the editor accepts a clip at the current position;
        // otherwise the UI goes back to idle.
        if (videoHandler.canAddAt(videoHandler.getCurrentPosition())) {
            // The orientation is set to 0 before each start.
            RecorderCore.setOrientation(0);
            try {
                // Start failures are logged and the idle state is restored, and no onRecordBegin follows.
                RecorderCore.startRecord(recordPath, null, 1.0);
            } catch (Exception e) {
                e.printStackTrace();
                resetRecordUi();
            }
        } else {
            resetRecordUi();
        }
    }

    /**
     * Returns the button, drag frame and recordPath to their idle state without touching records.
     */
    private void resetRecordUi() {
        recordPath = null;
        recordButton.setButtonDrawable(R.drawable.ic_pip_recorder_start);
        dragView.setVisibility(View.VISIBLE);
    }

    private void initView() {
        recordButton = (RadioButton) findView(R.id.btnRecord);
        resetButton = (RadioButton) findView(R.id.btnReset);
        tipText = (TextView) findView(R.id.tvTip);
        countDownText = (TextView) findView(R.id.tvCountDown);
        resetButton.setOnClickListener(v -> {
            if (records.size() > 0) {
                // Undo removes only the newest clip: its file is deleted and the video seeks back
                // to where it started.
                RecordData data = records.remove(records.size() - 1);
                PathUtils.deleteFile(data.getPath());
                int start = data.getStart();
                videoHandler.onSeekTo(start, true);
            }
            resetButton.setEnabled(records.size() > 0);
            tipText.setText(getString(R.string.edit_pip_start));
        });
        // Save leaves the screen the same way back does, which turns the clips into collages.
        findView(R.id.btnSave).setOnClickListener(v -> {
            onBackPressed();
        });
        recordButton.setOnTouchListener((v, event) -> {
            // 长按录制时松手结束录制
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // Stops only recordings started by a long press; a recording started by a tap
                // stops on the next tap.
                if (touchRecording) {
                    if (RecorderCore.isRecording()) {
                        stopRecord();
                    }
                }
            }
            // Each event, including the up event handled above, still reaches the gesture
            // detector.
            return gestureDetector.onTouchEvent(event);
        });

        cutoutCheckBox = (CheckBox) findView(R.id.sw_cutout);
        cutoutCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Toggling the box both enables the drawer and attaches or detaches it from the
            // recorder; the change affects clips recorded after it.
            cameraDrawListener.setEnabled(isChecked);
            if (isChecked) {
                RecorderCore.setCameraExtraDrawListener(cameraDrawListener, false);
            } else {
                RecorderCore.setCameraExtraDrawListener(null, false);
            }
        });
    }

    public final void stopRecord() {
        // Playback pauses first; the clip is finished through the onRecordEnd callback.
        videoHandler.onVideoPause();
        RecorderCore.stopRecord();
    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {
        // Stopping playback while recording ends the clip, so a clip never runs past paused video.
        if (!isPlaying) {
            if (RecorderCore.isRecording()) {
                RecorderCore.stopRecord();
                videoHandler.onVideoPause();
            }
        }
    }

    @Override
    public void onGetPosition(int currentPosition) {

    }

    @Override
    public void onCompletion() {
        // When the video reaches its end, a recording still in progress is stopped and playback
        // paused.
        if (RecorderCore.isRecording()) {
            RecorderCore.stopRecord();
            videoHandler.onVideoPause();
        }
    }

    @Override
    public void onPrepared() {

    }
}
