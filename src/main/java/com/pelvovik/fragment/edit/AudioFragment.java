/*
 * Records voice-over takes against the video preview that the host activity supplies through
 * VideoHandlerListener. Touches on the record button go through onTouchRecord into a
 * GestureDetector. A long press starts a take that ends when the finger is released, and a tap
 * either starts a three-step countdown or stops a running take. Before a take starts, the fragment
 * checks permission and checks the position against the head and ending sections, then mutes the
 * music stream and records into a new temp file. When a take stops, it goes to the param handler
 * unless it is too short, and a switch shows or hides a prompter overlay.
 */
package com.pelvovik.fragment.edit;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.helper.AudioTipHelper;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.AudioInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.ui.AudioTipView;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.AudioTipInputHelper;
import com.alvaza.BaseVirtual;
import com.alvaza.utils.AudioRecorder;
import com.dalrivio.permission.PermissionHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Record fragment: press-and-hold recording mode
 */
public class AudioFragment extends BaseFragment implements PreviewPositionListener {
    //是否录制了
    public boolean recording = false;
    //手势是否按了
    public boolean gestureActive = false;
    /**
     * Created fresh for each take in prepareRecorder, and set back to null once that take is
     * stopped.
     */
    public AudioRecorder recorder = null;
    /**
     * Target file of the current take; stopRecording deletes it when the take is too short.
     */
    public File recordFile = null;
    /**
     * Latest take with its start and end positions on the timeline; it is not cleared after
     * stopping, so onBackPressed can still select it by id.
     */
    public AudioInfo recordInfo = null;
    /**
     * False only between a successful start and the next stop; onGetPosition skips timer updates
     * while it is true.
     */
    public boolean recordIdle = true;
    /**
     * Taken from the context in onAttach and used only by setMicMuted to mute and unmute the music
     * stream.
     */
    public AudioManager audioManager;
    //是否静音了媒体音量
    public boolean micMuted;
    //倒计时文字
    public TextView countDownText;
    //时间文字
    public TextView timeText;
    //提示文字
    public TextView promptText;
    //录音按钮
    public ImageView audioButton;
    //撤销按钮
    public ImageView revokeButton;

    public Switch tipSwitch;//提词开关
    /**
     * Holds the prompter text while the overlay is removed, so showTip can put it back.
     */
    public String tipText;//提词内容

    public PermissionHandler permissionHandler;//权限处理
    public AudioTipHelper tipHelper;//提词辅助类
    public GestureDetector gestureDetector;//手势监听器

    /**
     * The host activity, cast in onAttach; the timeline, the position and the audio list are all
     * read through it.
     */
    public VideoHandlerListener videoListener;
    /**
     * Read from the SDK UI config in onCreateView; picks the layout, the prompt view, prompter
     * editing and selection on exit.
     */
    public boolean isPad = false;

    /**
     * 创建实例
     *
     * @return 实例
     */
    public static AudioFragment newInstance() {
        return new AudioFragment();
    }


    /**
     * Finishing the screen takes the same path as the back key, so a running take is stopped and
     * kept first.
     */
    private void onSureClick(View view) {
        onBackPressed();

    }

    /**
     * Undoes the newest take; if one was removed, the preview seeks to where it began and is
     * redrawn. The button stays enabled only while takes remain.
     */
    public final void onRevokeClick(View v) {
        SoundInfo soundInfo = videoListener.getParamHandler().removeLastAudio();
        if (soundInfo != null) {
            videoListener.onSeekTo(soundInfo.getStart(), true);
            videoListener.refreshPreview();
        }
        revokeButton.setEnabled(!videoListener.getParamHandler().getAudioList().isEmpty());
    }


    /**
     * Release or cancel ends a take only after a long press, because gestureActive is set there
     * and cleared by taps; every event is then passed on to the gesture detector.
     */
    private boolean onTouchRecord(MotionEvent event) {
        if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && gestureActive) {
            //当是当开始录制的时候
            if (recording) {
                stopRecording();
            }
        }
        return gestureDetector.onTouchEvent(event);
    }

    //权限允许后进行录制
    private void startRecord() {
        int current = videoListener.getCurrentPosition();
        int headduration = videoListener.getParamHandler().getHeadDuration();
        // A take cannot begin inside the head section or the ending section, and each refusal
        // restores the revoke button that checkPermissionAndRecord disabled.
        if (current < headduration) {
            revokeButton.setEnabled(!videoListener.getParamHandler().getAudioList().isEmpty());
            showErrorDialog(getString(R.string.add_head_failed));
            return;
        }
        int endduration = videoListener.getParamHandler().getEndingDuration();
        if (current > (videoListener.getDuration() - endduration)) {
            revokeButton.setEnabled(!videoListener.getParamHandler().getAudioList().isEmpty());
            showErrorDialog(getString(R.string.add_end_failed));
            return;
        }
        int timeLine = videoListener.getDuration() - headduration - endduration;
        // Leaves a margin before the ending section: with duration 20000, head 2000 and ending
        // 3000, timeLine is 15000 and the margin is min(750, 500) = 500, so starts after 16500 are
        // refused.
        if (current > headduration + (timeLine - Math.min(timeLine / 20, 500))) {//剩余时间需不少于时间线的1/20（最多0.5s）
            revokeButton.setEnabled(!videoListener.getParamHandler().getAudioList().isEmpty());
            showErrorDialog(getString(R.string.add_failed));//剩余时间小于开始添加的最小时间，因此不能录音
            return;
        }
        // Playback is muted before the recorder starts, and the failure path below lifts the mute
        // again.
        setMicMuted(true);//静音播放
        try {
            prepareRecorder();
            if (recorder != null) {
                recorder.start();
            }
        } catch (Exception e) {
            showErrorResDialog(R.string.error_record_audio_retry);
            revokeButton.setEnabled(!videoListener.getParamHandler().getAudioList().isEmpty());
            recording = false;
            setMicMuted(false);
            return;
        }
        recording = true;
        // The take's id comes from Utils.getMillisSuffix, and its start is the current preview
        // position; the timer text and the stored range are measured from it.
        recordInfo = new AudioInfo(Utils.getMillisSuffix(), PathUtils.getCanonicalPath(recordFile));
        recordInfo.setStartRecordTime(videoListener.getCurrentPosition());
        videoListener.refreshScene();
        recordIdle = false;
        updateRecordButton();
    }

    /**
     * Synchronized and guarded by micMuted, so repeated calls with the same value leave the stream
     * alone.
     */
    private synchronized void setMicMuted(boolean mute) {
        if (micMuted == mute)
            return;
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
        micMuted = mute;
    }

    /**
     * The revoke button is disabled up front and re-enabled by startRecord's refusals, by the
     * permission cancel callback, or when the take stops. On API 23 and up, a missing RECORD_AUDIO
     * permission is requested, and startRecord then runs from the permission callback instead of
     * here.
     */
    private void checkPermissionAndRecord() {
        revokeButton.setEnabled(false);
        Activity activity = getActivity();
        if (activity == null)
            return;
        //判断录音权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission = activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            List<String> permissions = new ArrayList<>();
            if (permission != PackageManager.PERMISSION_GRANTED) {//录音权限
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (!permissions.isEmpty()) {
                permissionHandler.requestPermissions(permissions);
                return;
            }
        }
        startRecord();
    }

    private void stopRecording() {
        // The timer is reset even when no take is running.
        timeText.setText(Utils.formatDuration(0, false, false));
        // recordIdle is set before stopping, so the body runs once per take even when touch-up, a
        // tap and onBackPressed all call this.
        if (recorder != null && !recordIdle) {
            recordIdle = true;
            try {
                recording = false;
                recorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }

            videoListener.onVideoPause();
            if (recordFile != null) {
                // A missing file counts as length 0; any value from getMediaInfo at or below 0.1
                // counts as too short, and the file is deleted without adding a take.
                float duration = recordFile.exists() ? BaseVirtual.getMediaInfo(PathUtils.getCanonicalPath(recordFile), null) : 0;
                if (duration <= 0.1f) {
                    showErrorResDialog(R.string.record_audio_too_short_retry);
                    recordFile.delete();
                } else {
                    // The end is the preview position when the take stops; the take is handed to
                    // the param handler, whose audio list the revoke button reads.
                    recordInfo.setEndRecordTime(videoListener.getCurrentPosition());
                    videoListener.getParamHandler().addAudioInfo(recordInfo);
                    videoListener.onVideoPause();
                }
                revokeButton.setEnabled(!videoListener.getParamHandler().getAudioList().isEmpty());
            }
            // The recorder is dropped and the mute lifted whether or not the take was kept.
            recorder = null;
            setMicMuted(false);

            updateRecordButton();
        }
    }

    /**
     * Each take gets its own new temp path with an mp3 suffix.
     */
    private void prepareRecorder() {
        //创建对应的文件
        recordFile = new File(PathUtils.createTempPath("recording", "mp3"));
        recorder = new AudioRecorder(recordFile);
    }

    //刷新录音按钮
    private void updateRecordButton() {
        // Returns quietly once onDestroyView has cleared the button.
        if (audioButton == null)
            return;
        audioButton.setImageResource(recording ? R.drawable.voice_text_btn_recording_pause : R.drawable.voice_text_btn_recording);
        promptText.setText(recording ? R.string.edit_audio_end : R.string.edit_audio_start);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_audio, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_audio, container, false);
            applyTopMenuHeight();
        }

        recording = false;
        // Granting the permission leads straight to startRecord, and cancelling restores the
        // revoke button.
        permissionHandler = new PermissionHandler(requireActivity(), this, new PermissionHandler.Callback() {
            @Override
            public void onSuccess() {
                startRecord();
            }

            @Override
            public void onCancel() {
                revokeButton.setEnabled(!videoListener.getParamHandler().getAudioList().isEmpty());
            }
        });
        // The prompter overlay is attached to the host activity's rl_video container, not to this
        // fragment's own layout.
        tipHelper = new AudioTipHelper((ViewGroup) getActivity().findViewById(R.id.rl_video));
        tipSwitch = findView(R.id.swAudioTip);
        tipSwitch.setOnCheckedChangeListener(checkedListener);
        findView(R.id.btnSure).setOnClickListener(this::onSureClick);
        // onDown returns true so the detector keeps getting the rest of the gesture and can report
        // long presses and taps.
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // A long press toggles: it stops a running take or goes straight to the permission
                // check with no countdown. gestureActive then lets the release end the take.
                if (recording)
                    stopRecording();
                else
                    checkPermissionAndRecord();
                gestureActive = true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (recording)
                    stopRecording();
                else {
                    // A tap during the countdown cancels it and restores the revoke button;
                    // otherwise it shows the countdown text and starts from 3.
                    if (countingDown) {
                        countingDown = false;
                        handler.removeCallbacks(countDownRunnable);
                        countDown = 3;
                        countDownText.setVisibility(View.GONE);
                        revokeButton.setEnabled(!videoListener.getParamHandler().getAudioList().isEmpty());
                    } else {
                        countDownText.setVisibility(View.VISIBLE);
                        countingDown = true;
                        countDown = 3;
                        handler.post(countDownRunnable);
                    }
                }
                // Cleared so that a later release does not end a take that the countdown started.
                gestureActive = false;
                return true;
            }
        });

        if (isPad) {
            // On pad the prompt has its own view; on phone the title view doubles as the
            // start/stop prompt.
            promptText = (TextView) findView(R.id.tv_prompt);
            TextView titleTextView = (TextView) findView(R.id.tvTitle);
            titleTextView.setText(R.string.edit_menu_record);
        } else {
            promptText = (TextView) findView(R.id.tvTitle);
        }
        promptText.setText(R.string.edit_audio_start);
        audioButton = findView(R.id.btn_audio);
        audioButton.setOnTouchListener((v, event) -> onRecordTouch(v, event));
        countDownText = findView(R.id.tvCountDown);
        timeText = findView(R.id.tvTime);
        revokeButton = findView(R.id.ivRevoke);
        revokeButton.setEnabled(!videoListener.getParamHandler().getAudioList().isEmpty());
        revokeButton.setOnClickListener(v -> onRevokeClick(v));

        // Registered so onGetPosition can update the timer; onDestroy unregisters it.
        videoListener.registerPositionListener(this);
        return rootView;
    }

    // 开始前3秒倒计时，显示“3”“2”“1”后开始录音；
    //倒计时中再次点击则取消倒计时
    public boolean countingDown = false;
    //倒计时时间
    public int countDown = 3;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending countdown step so it cannot fire after the fragment is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (videoListener != null) {
            videoListener.unregisterPositionListener(this);
        }
        recordFile = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the overlay from the activity's container, which outlives this fragment's view.
        if (tipHelper != null) {
            tipHelper.removeTip();
            tipHelper = null;
        }
        audioButton = null;
        promptText = null;
        tipSwitch = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        permissionHandler = null;
        gestureDetector = null;

        checkedListener = null;
        tipCallback = null;
        videoListener = null;

        handler = null;

        audioManager = null;
    }

    @Override
    public void onGetPosition(int position) {
        // Shows elapsed time only while a take runs: with a start of 5000 and a position of 7300,
        // the timer shows 2300 formatted.
        if (recordInfo == null || recordIdle)
            return;
        position = position - recordInfo.getStartRecordTime();
        timeText.setText(Utils.formatDuration(position, false, false));
    }

    /**
     * Kept in a field so onHiddenChanged can detach and reattach the same listener.
     */
    public CompoundButton.OnCheckedChangeListener checkedListener = (buttonView, isChecked) -> onTipSwitchChanged(buttonView, isChecked);

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (tipSwitch != null) {
            // The listener is removed before unchecking so the change does not reach
            // onTipSwitchChanged, and refreshTip is called directly to save the text and drop the
            // overlay. The switch stays off when the fragment is shown again.
            if (hidden) {
                tipSwitch.setOnCheckedChangeListener(null);
                tipSwitch.setChecked(false);
                refreshTip();
            } else {
                tipSwitch.setOnCheckedChangeListener(checkedListener);
            }
        }
        super.onHiddenChanged(hidden);
    }

    public final void onTipSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            showTip();
        } else {
            refreshTip();
        }
    }

    /**
     * Editing from the overlay is offered only on phone, and the edit is posted to the main
     * handler instead of running inside the callback.
     */
    public AudioTipView.Callback tipCallback = new AudioTipView.Callback() {
        @Override
        public void onEdit() {
            if (!isPad)
                handler.post(() -> showAndEdit());
        }
    };

    /**
     * While the input dialog is open, the overlay is removed and its text saved; a confirmed text
     * is stored and the overlay is shown again with it.
     */
    private void showAndEdit() {
        refreshTip();
        tipInputHelper = new AudioTipInputHelper();
        tipInputHelper.show(getActivity());
        tipInputHelper.setCallback(tipText -> onTipChanged(tipText));
    }

    private void onTipChanged(String tipText) {
        AudioFragment.this.tipText = tipText;
        showTip();
    }

    public final void refreshTip() {
        // Saves the overlay's current text into tipText before removing the overlay.
        tipText = tipHelper.getText();
        tipHelper.removeTip();
    }

    public AudioTipInputHelper tipInputHelper;

    /**
     * Main-looper handler used to post the countdown steps and the edit action; onDestroy clears
     * its queue.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            }
        }
    };

    public final boolean onRecordTouch(View v, MotionEvent event) {
        return onTouchRecord(event);
    }

    @Override
    public int onBackPressed() {
        // A pending countdown step is dropped and a running take is stopped and kept; on phone,
        // the last take is then selected in the host by id. Returns -1 where the base class
        // returns 0.
        handler.removeCallbacks(countDownRunnable);
        if (recording) {
            stopRecording();
        }
        videoListener.onSure(false);
        if (recordInfo != null && !isPad) {
            videoListener.selectDataById(recordInfo.getId());
        }
        return -1;
    }

    public final void applyTipText() {
        tipHelper.setText(tipText);
    }

    /**
     * Gives the same elapsed-time text as onGetPosition, but from a float converted by
     * Utils.floatToMillis and without the recordIdle check.
     */
    public void updateRecordTime(float millSecond) {
        if (recordInfo == null) {
            return;
        }
        int duration = Utils.floatToMillis(millSecond) - recordInfo.getStartRecordTime();
        timeText.setText(Utils.formatDuration(duration, false, false));
    }

    public final void showTip() {
        tipHelper.showTip(isPad, tipCallback);
        // Applying the text is posted to the switch's queue, so it runs after showTip returns.
        tipSwitch.post(() -> applyTipText());
    }

    /**
     * Each run shows countDown, decrements it and reposts itself one second later, so it shows 3,
     * 2, 1 and 0. On the run where countDown was 0 it calls cancelCountDown, about three seconds
     * after the first post. Runs after countingDown is cleared do nothing.
     */
    public Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            revokeButton.setEnabled(false);
            if (countingDown) {
                countDownText.setText(Integer.toString(countDown));
                if (countDown-- < 1) {
                    cancelCountDown();
                } else {
                    handler.postDelayed(countDownRunnable, 1000);
                }
            }
        }
    };

    /**
     * Ends a countdown that has finished: the text is hidden and recording starts through the
     * permission check.
     */
    private void cancelCountDown() {
        countingDown = false;
        handler.removeCallbacks(countDownRunnable);
        countDownText.setVisibility(View.GONE);
        checkPermissionAndRecord();
    }

    /**
     * Public entry for the host to end a take; when no take is running it only resets the timer.
     */
    public void forceStopRecording() {
        stopRecording();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement VideoHandlerListener, or this cast throws
        // ClassCastException.
        videoListener = (VideoHandlerListener) context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The background is set after onCreateView has bound audioButton, with pad and phone
        // variants.
        if (isPad) {
            audioButton.setBackgroundResource(R.drawable.pad_voice_text_btn_recording);
        } else {
            audioButton.setBackgroundResource(R.drawable.voice_text_btn_recording);
        }
    }

}
