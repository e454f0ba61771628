/*
 * Lets the user either type lines of text to be synthesized into speech with a chosen voice (stage
 * 0), or record the microphone in pausable segments and convert them to text (stage 1). Either
 * result is passed to TextAnimActivity, and this activity finishes when that one returns,
 * forwarding its OK result. The stage value lives in the view model's LiveData and decides what
 * the record and confirm buttons do. Recording runs through a Handler whose tick message samples
 * amplitude into the waveform every 50 ms while recordState is 2. Each paused segment becomes a
 * Music entry placed end to end on a timeline. View-model results, errors and progress arrive
 * through the observers set in observeViewModel.
 */
package com.pelvovik.demo.text;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.api.TextCallback;
import com.pelvovik.demo.text.fragment.InscriptionLibraryFragment;
import com.pelvovik.demo.text.helper.Audio2TextHelper;
import com.pelvovik.demo.text.vm.AudioActivityViewModel;
import com.pelvovik.demo.text.widget.WaveformView;
import com.pelvovik.demo.textToSpeech.fragment.AnchorListFragment;
import com.pelvovik.demo.textToSpeech.listener.IAnchor;
import com.pelvovik.demo.textToSpeech.vm.TTSViewModel;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.TextNode;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.Utils;
import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.base.lib.utils.CoreUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 音频录制
 */
public class AudioActivity extends BaseActivity implements IAnchor {

    /**
     * Shows the elapsed recorded time, which the waveform listener set up in onCreate reports.
     */
    public TextView durationView;
    public TextView tvAuthor;
    public TextView audioTypeView;
    public WaveformView waveformView;
    //录音
    public ImageView recordView;
    //删除
    public View deleteView;
    //确定
    public TextView sureView;
    //字说
    public EditText subtitleEditText;
    //容器
    public ViewGroup containerView;
    //主播列表
    public AnchorListFragment anchorListFragment;
    //文字库
    public InscriptionLibraryFragment inscriptionFragment;
    //开始录制
    public final int MSG_START_RECORD = 500;
    //正在录
    public final int MSG_TICK = 501;
    //录制阶段
    public int recordPhase = 3;
    //刷新计数
    public int tickCount = 0;
    //音量
    public AudioManager audioManager;
    //当前状态
    public int recordState = 0;//0未录制，1暂停，2录制中

    /**
     * Wall-clock time at which the current segment's recorder started; stopRecord subtracts it
     * from the stop time to get the segment length.
     */
    public long recordStartTime;

    /**
     * Created in initHandler at the end of onCreate; onDestroy clears its queue so the tick loop
     * cannot outlive the activity.
     */
    public Handler handler;
    /**
     * Mirrors the last value sent to setStreamMute so that repeated calls with the same value do
     * nothing.
     */
    public boolean muted;
    /**
     * Non-null only while a segment is being recorded; stopRecord, the startRecord failure path
     * and onDestroy release it and set it back to null.
     */
    public MediaRecorder mediaRecorder = null;

    /**
     * One Music per kept segment, with contiguous timeline ranges: if the converted lengths are
     * 2.5 and 1.0, the ranges are 0 to 2.5 and 2.5 to 3.5.
     */
    public final ArrayList<Music> musicList = new ArrayList<>();
    /**
     * Holds every segment file, including ones that never became a Music, so that resetRecording
     * can delete them all.
     */
    public final ArrayList<File> fileList = new ArrayList<>();
    /**
     * Output file of the segment being recorded; prepareRecorder replaces it for each new segment.
     */
    public File currentFile = null;
    /**
     * Wires the buttons. In stage 0, confirm synthesizes the typed text and record opens the
     * anchor list; in stage 1, confirm converts the recording to text and record starts, pauses or
     * resumes.
     */
    private void initViews() {
        containerView = (ViewGroup) findViewCast(R.id.ll_inscription);
        findViewCast(R.id.btnClose).setOnClickListener(view -> onBackPressed());
        deleteView = findViewCast(R.id.ivDelete);
        deleteView.setOnClickListener(view -> onDeleteClick());

        sureView = (TextView) findViewCast(R.id.ivSure);
        sureView.setOnClickListener(view -> {
            int stage = viewModel.getStageLiveData().getValue();
            if (stage == 0) {
                submitText();
            } else {
                convertAudioToText();
            }
        });
        recordView = (ImageView) findViewCast(R.id.ivRecord);
        recordView.setOnClickListener(view -> {
            Integer stage = viewModel.getStageLiveData().getValue();
            if (stage == 0) {
                showAnchorList();
            } else {
                // A fresh recording starts from state 0; paused (1) and recording (2) both go
                // through toggleRecording, which resumes or pauses.
                if (recordState == 0) {
                    startRecording();
                } else if (recordState == 1) {
                    toggleRecording();
                } else if (recordState == 2) {
                    toggleRecording();
                }
            }
        });

        subtitleEditText = (EditText) findViewCast(R.id.subtitle_et);
        subtitleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only the typing stage ties confirm to the text: one non-whitespace character is
                // enough to enable it.
                if (viewModel.getStageLiveData().getValue() == 0) {
                    sureView.setEnabled(subtitleEditText.getText().toString().trim().length() >= 1);
                }
            }
        });
        durationView = (TextView) findViewCast(R.id.tvDuration);
        waveformView = (WaveformView) findViewCast(R.id.wave);
        findViewCast(R.id.btnExport).setOnClickListener(view -> {
            // When text exists, a second tap dismisses the open options dialog instead of opening
            // another; empty text goes straight to the library.
            if (!subtitleEditText.getText().toString().trim().isEmpty()) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                } else {
                    showTextOptionsDialog();
                }
            } else {
                showInscriptionLibrary();
            }
        });
        tvAuthor = (TextView) findViewCast(R.id.tvTTSAuthor);
        audioTypeView = (TextView) findViewCast(R.id.tvAudioType);
        audioTypeView.setOnClickListener(view -> {
            int stage = viewModel.getStageLiveData().getValue();
            // Flips the stage between 0 and 1; postValue runs the stage observer on a later
            // main-thread turn.
            viewModel.getStageLiveData().postValue(stage == 0 ? 1 : 0);
        });

    }

    public ActivityResultLauncher resultLauncher;
    public AudioActivityViewModel viewModel;

    /**
     * Deletes every segment file, empties both lists and returns to the not-recording state.
     * Reposting the current stage reruns the stage observer so the buttons match the stage again,
     * for example making confirm visible in stage 0.
     */
    public final void resetRecording(){
        for (File file : fileList) {
            if (file.exists()) {
                file.delete();
            }
        }
        fileList.clear();
        musicList.clear();
        currentFile = null;
        waveformView.reset();
        recordState = 0;
        deleteView.setVisibility(View.GONE);
        sureView.setVisibility(View.GONE);
        audioTypeView.setVisibility(View.VISIBLE);
        viewModel.getStageLiveData().postValue(viewModel.getStageLiveData().getValue());
    }

    /**
     * 初始化handle
     */
    private void initHandler() {
        // Returning false lets the Handler's own handleMessage run after this callback.
        handler = new Handler(message -> {
            switch (message.what) {
                case MSG_START_RECORD: {
                    recordPhase = 3;
                    startRecord();
                    tickCount = 1;
                    break;
                }
                case MSG_TICK: {
                    // The loop ends on the first tick after a pause; startRecord sends a new tick
                    // when recording resumes.
                    if (recordState != 2) {
                        break;
                    }
                    // Rescheduled before sampling so the next sample is queued about 50 ms later
                    // whatever happens below.
                    handler.sendEmptyMessageDelayed(MSG_TICK, 50);
                    if (null != mediaRecorder) {
                        int max = mediaRecorder.getMaxAmplitude();
                        // getMaxAmplitude returns the peak since its previous call, so each value
                        // covers one tick. A peak of 1000 gives 20 × log10(1000) = 60, and a peak
                        // of 0 maps to 0 instead of log10(0), which is negative infinity.
                        int db = max > 0 ? (int) (20 * Math.log10(max)) : 0;
                        waveformView.addDecibel(db);
                    }
                    if (tickCount == 20) {
                        tickCount = 0;
                    } else {
                        tickCount++;
                    }
                    break;
                }
            }
            return false;
        });
    }

    public LoadingDialog loadingDialog;

    /**
     * Builds the dialog once and reuses it while it lives. Both the builder listener and the
     * cancel listener release the view model's work and drop the reference, so the next call
     * builds a new dialog.
     */
    private void showLoading(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(this)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(true)
                    .setListener(() -> {
                        viewModel.release();
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    })
                    .create();
        }
        // Avoids calling show on a dialog that is already showing when only the message changes.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        loadingDialog.setProgress(msg);
        loadingDialog.setOnCancelListener(dialogInterface -> {
            viewModel.release();
            loadingDialog = null;
        });
    }

    public Dialog dialog;

    public TTSViewModel ttsViewModel;

    private void init() {
        // Kept for setMuted, which mutes the music stream during recording.
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next showLoading starts from a new
        // dialog.
        loadingDialog = null;
    }

    @Override
    public ItemVoice getVoice() {
        return ttsViewModel.getVoices().getValue();
    }

    /**
     * 开始录制
     */
    public final void startRecording() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.RECORD_AUDIO);
            }
            if (!permissionList.isEmpty()) {
                requestPermissions(permissionList.toArray(new String[0]), 1);
                resetRecording();
                return;
            }
        }
        if (recordState == 0) {
            recordPhase = 3;
            handler.sendEmptyMessage(MSG_START_RECORD);
            recordState = 2;
        }
    }

    /**
     * 显示文字库
     */
    public final void showInscriptionLibrary() {
        if (inscriptionFragment == null) {
            inscriptionFragment = new InscriptionLibraryFragment();
            inscriptionFragment.setInscriptionListener(new InscriptionLibraryFragment.InscriptionListener() {
                @Override
                public void onSelected(ArrayList texts) {
                    subtitleEditText.setText("");
                    int size = texts.size();
                    for (int i = 0; i < size; i++) {
                        subtitleEditText.append((CharSequence) texts.get(i));
                        if (i != size - 1) {
                            subtitleEditText.append("\n");
                        }
                    }
                    AudioActivity.this.onBackPressed();
                }

            });
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.ll_inscription, inscriptionFragment);
            ft.commitAllowingStateLoss();
        }
        findViewById(R.id.ll_inscription).setVisibility(View.VISIBLE);
    }

    /**
     * 获取设置的时长
     */
    public final int getDurationLimit() {
        int checkId = durationGroup.getCheckedRadioButtonId();
        if (checkId == R.id.rbDuration15) {
            return 15 * 1000;
        } else if (checkId == R.id.rbDuration30) {
            return 30 * 1000;
        } else if (checkId == R.id.rbDuration60) {
            return 60 * 1000;
        } else {
            return 5 * 60 * 1000;
        }
    }

    //录制时长多少秒
    public RadioGroup durationGroup;

    /**
     * Each segment gets a new temporary file, written as AAC in an MPEG-4 container at 44.1 kHz
     * and 96 kbps. MediaRecorder requires the source before the format and the format before the
     * encoder, and the output file must be set before prepare.
     */
    public final void prepareRecorder() {
        currentFile = new File(PathUtils.createTempPath
                ("tts", "aac"));
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setAudioSamplingRate(44100);
        mediaRecorder.setAudioEncodingBitRate(96000);
        mediaRecorder.setOutputFile(currentFile.getAbsolutePath());
    }

    /**
     * Both view models are scoped to this activity, and the voice list starts loading here. The
     * observers touch views, so this must run after initViews.
     */
    public final void observeViewModel() {
        viewModel = new ViewModelProvider(this).get(AudioActivityViewModel.class);
        ttsViewModel = new ViewModelProvider(this).get(TTSViewModel.class);
        ttsViewModel.loadVoiceList(this);
        // Carries the recognized nodes from convertAudioToText; a null or empty list means
        // recognition failed, and otherwise the recorded segments go to TextAnimActivity with
        // them.
        viewModel.getLoadingLiveData().observe(this, it -> {
            dismissLoading();
            if (it == null || it.isEmpty()) {
                showToast(R.string.vemultitrack_ai_recognition_failed);
                return;
            }
            resultLauncher.launch(TextAnimActivity
                    .createIntent(AudioActivity.this,
                            0,
                            ttsViewModel.getVoices().getValue(),
                            musicList,
                            it,null,null));
        });
        viewModel.getVoiceLiveData().observe(this, it -> {
            dismissLoading();
            if (!TextUtils.isEmpty(it)) {
                showMessage(it);
            }
        });
        // Carries the synthesis result started by submitText; it is passed together with the
        // textNodes that submitText built.
        viewModel.getFinishedLiveData().observe(this, nodes -> {
            dismissLoading();
            resultLauncher.launch(TextAnimActivity
                    .createIntent(AudioActivity.this,
                            0, ttsViewModel.getVoices().getValue(),
                            nodes, textNodes,null,null));
        });
        viewModel.getErrorLiveData().observe(this, errorMsg -> {
            if (errorMsg != null) {
                dismissLoading();
                showMessage(errorMsg);
            }
        });

        // Stage 1 shows the recording controls and keeps confirm hidden until a segment is paused.
        // Any other value restores text mode, with confirm enabled by the current text.
        viewModel.getStageLiveData().observe(this, stage -> {
            if (stage == 1) {
                audioTypeView.setText(R.string.vemultitrack_text_anim_audio_record);
                tvAuthor.setVisibility(View.INVISIBLE);
                recordView.setImageResource(R.drawable.vemultitrack_text_anim_rec_start);
                sureView.setVisibility(View.GONE);
            } else {
                audioTypeView.setText(R.string.vemultitrack_text_anim_audio_zishuo);
                tvAuthor.setVisibility(View.VISIBLE);
                recordView.setImageResource(R.drawable.vemultitrack_text_anim_type_zishuo);
                sureView.setEnabled(subtitleEditText.getText().toString().trim().length() >= 1);
                sureView.setVisibility(View.VISIBLE);
            }

        });
        ttsViewModel.getVoices().observe(this, voiceItem -> {
            // The voice title is shown only in the typing stage.
            if (viewModel.getStageLiveData().getValue() == 0) {
                tvAuthor.setText(getString(R.string.vemultitrack_text_text_anchor,
                        voiceItem != null ? voiceItem.getTitle() : ""));
                tvAuthor.setVisibility(View.VISIBLE);
                sureView.setEnabled(subtitleEditText.getText().toString().trim().length() >= 1);
                sureView.setVisibility(View.VISIBLE);
            }
        });
        // The value is a fraction: 0.429 becomes (int) 42.9 = 42, shown as "42%".
        viewModel.getProgressValueLiveData().observe(this, it -> {
            if (it != null) {
                updateProgress(it);
            }
        });
    }


    /**
     * 文字库选项
     */
    public final void showTextOptionsDialog() {
        dialog = SysAlertDialog.showListDialog(this, null, getResources().getStringArray(R.array.vemultitrack_text_anim_inscription_library),
                (dialogInterface, itemIndex) -> {
                    dialogInterface.dismiss();
                    if (itemIndex == 0) {
                        showInscriptionLibrary();
                    } else if (itemIndex == 1) {
                        subtitleEditText.setText("");
                    }
                });
        dialog.setOnDismissListener(dialog -> this.dialog = null);

    }

    /**
     * 显示主播列表
     */
    public final void showAnchorList() {
        if (anchorListFragment == null) {
            UIConfiguration configuration = SdkEntry.getSdkService().getUIConfig();
            anchorListFragment = AnchorListFragment.newInstance(configuration.mResTypeUrl, configuration.filterUrl);
        }
        containerView.setVisibility(View.VISIBLE);
        replaceFragment(containerView.getId(), anchorListFragment);
    }

   public final void onDeleteClick(){
       confirmDiscard();
   }

   /**
    * Only the positive button discards the recording; cancel and an outside touch leave everything
    * as it was.
    */
   public final void confirmDiscard(){
       Dialog dialog = SysAlertDialog.showAlertDialog(this, getString(R.string.cancel_all_changed), getString(com.dalrivio.common.R.string.cancel),
               (dialogInterface, i) -> {

               }, getString(R.string.sure), (dialog1, i) -> {
           resetRecording();
       });
       dialog.setCanceledOnTouchOutside(true);
       dialog.show();
   }

    /**
     * 开始或暂停
     */
    public final void toggleRecording() {
        if (recordPhase != 3) {
            return;
        }
        if (recordState == 1) {
            long duration = waveformView.getDuration();
            if (duration < getDurationLimit()) {
                recordState = 2;
                startRecord();
            }
        } else if (recordState == 2) {
            recordView.setImageResource(R.drawable.vemultitrack_text_anim_rec_pause);
            deleteView.setVisibility(View.VISIBLE);
            sureView.setEnabled(true);
            sureView.setVisibility(View.VISIBLE);
            recordState = 1;
            stopRecord();
        }
    }

    /**
     * 设置静音
     *
     * @param mute 是否静音
     */
    public synchronized void setMuted(boolean mute) {
        // The guard keeps muted in step with the last call, so unmuting twice touches the audio
        // manager only once.
        if (muted == mute) {
            return;
        }
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
        muted = mute;
    }

    /**
     * 开始录音
     */
    public final void startRecord() {
        audioTypeView.setVisibility(View.GONE);
        //静音
        setMuted(true);

        recordView.setImageResource(R.drawable.vemultitrack_text_anim_rec_stop);
        deleteView.setVisibility(View.GONE);
        sureView.setVisibility(View.GONE);

        try {
            prepareRecorder();
            mediaRecorder.prepare();
            mediaRecorder.start();
            // Taken after start, so the time spent in prepare is not counted in the segment
            // length.
            recordStartTime = System.currentTimeMillis();
            // Callers set recordState to 2 before this runs; otherwise the first tick would end
            // the loop at once.
            handler.sendEmptyMessage(MSG_TICK);
        } catch (Exception e) {
            e.printStackTrace();
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
            setMuted(false);
            if (musicList.isEmpty()) {
                resetRecording();
            } else {
                recordState = 1;
                recordView.setImageResource(R.drawable.vemultitrack_text_anim_rec_pause);
                deleteView.setVisibility(View.VISIBLE);
                sureView.setVisibility(View.VISIBLE);
            }
            showToast(R.string.vemultitrack_error_record_audio_retry);
            return;
        }
        // Reached only after a successful start.
        waveformView.setRecordingPause(false);
    }

    /**
     * 停止录音
     */
    public final void stopRecord() {
        if (mediaRecorder == null) {
            return;
        }
        boolean stopped = true;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
            stopped = false;
        }
        long recordEndTime = System.currentTimeMillis();
        mediaRecorder.release();
        mediaRecorder = null;
        fileList.add(currentFile);
        // A silent first segment discards the whole recording. Once one segment exists, later ones
        // are kept unless they could not be stopped.
        if (stopped && (waveformView.hasContent() || (musicList.size() > 0))) {
            Music music = BaseVirtual.createMusic(currentFile.getAbsolutePath());
            // A segment starts where the previous Music ends, or at 0 for the first one.
            float inPoint = musicList.size() > 0 ? musicList.get(musicList.size() - 1).getTimelineEnd() :
                    0;
            music.setTimelineRange(inPoint, inPoint + Utils.longMillisToSeconds(recordEndTime - recordStartTime));
            musicList.add(music);
        } else if (musicList.size() > 0) {
            // The segment could not be stopped; the earlier segments are kept.
        } else {
            showToast(R.string.vemultitrack_text_anim_text_null);
            setMuted(false);
            resetRecording();
            return;
        }

        setMuted(false);
        waveformView.setRecordingPause(true);
    }

    /**
     * Built by submitText and handed to TextAnimActivity with the synthesis result.
     */
    public ArrayList<TextNode> textNodes;

    /**
     * 合成文字语音
     */
    public final void submitText() {
        String text = subtitleEditText.getText().toString().trim();
        if (text.isEmpty()) {
            showToast(R.string.vemultitrack_text_anim_word_empty);
            return;
        }
        if(CoreUtils.checkNetworkInfo(this)==0){
            showToast(com.dalrivio.music.R.string.vemusic_please_check_network);
            return;
        }
        String[] words = text.split("\n");
        int length = words.length;
        showLoading(getString(R.string.vemultitrack_text_text_processing, "0%"));
        List<String> list = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            list.add(words[i]);
        }
        textNodes = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            String word = list.get(i);
            if (i == 0) {
                viewModel.splitIntoNodes(textNodes, word, 0);
            } else {
                if (textNodes.size() > 0) {
                    viewModel.splitIntoNodes(textNodes, word, textNodes.get(textNodes.size() - 1).getEnd());
                } else {
                    viewModel.splitIntoNodes(textNodes, word, 0);
                }
            }
        }
        viewModel.startSynthesis(textNodes, ttsViewModel.getVoices().getValue());
    }


    public final void updateProgress(float progress) {
        // Progress is shown only while a loading dialog exists.
        if (loadingDialog != null) {
            loadingDialog.setProgress(getString(R.string.vemultitrack_text_text_processing,
                    (int) (progress * 100) + "%"));
        }
    }

    /**
     * Does nothing without kept segments. The callbacks post to LiveData, so the observers run on
     * the main thread whichever thread calls back: failures go to the voice message observer and
     * successes, copied into a new list, to the loading observer.
     */
    public final void convertAudioToText() {
        if (musicList.size() == 0) {
            return;
        }
        Audio2TextHelper audio2TextHelper = new Audio2TextHelper(this,
                musicList, new TextCallback() {
            @Override
            public void onFailed(String msg) {
                viewModel.getVoiceLiveData().postValue(msg);
            }

            @Override
            public void onSuccess(List<TextNode> textNodes) {
                viewModel.getLoadingLiveData().postValue(new ArrayList<>(textNodes));
            }


        }, true);
        audio2TextHelper.process(true);
    }

    @Override
    public String getText() {
        String inputText = subtitleEditText.getText().toString().trim();
        if (TextUtils.isEmpty(inputText)) {
            return getString(R.string.vemultitrack_text_text_anchor_preview);
        }
        return inputText;
    }

    @Override
    public void setVoice(ItemVoice voiceItem) {
        // postValue, so the voice observer updates the author label on a later main-thread turn.
        ttsViewModel.getVoices().postValue(voiceItem);
    }

    @Override
    public void onBackPressed() {
        // While the container is shown, back goes first to the open fragment, and a non-zero
        // return means it handled the event. Otherwise both fragments are removed and the
        // container hidden. Outside the container, the activity finishes only after the user
        // confirms.
        if (containerView.getVisibility() == View.VISIBLE) {
            if (anchorListFragment != null && (anchorListFragment.onBackPressed() != 0)) {
                return;
            }
            if (inscriptionFragment != null && (inscriptionFragment.onBackPressed() != 0)) {
                return;
            }
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            if (anchorListFragment != null) {
                fragmentTransaction.remove(anchorListFragment);
                anchorListFragment = null;
            }
            if (inscriptionFragment != null) {
                fragmentTransaction.remove(inscriptionFragment);
                inscriptionFragment = null;
            }
            fragmentTransaction.commitAllowingStateLoss();
            containerView.setVisibility(View.GONE);
        } else {
            Dialog dialog = SysAlertDialog.showAlertDialog(this, getString(R.string.cancel_all_changed), getString(com.dalrivio.common.R.string.cancel),
                    (dialogInterface, i) -> {

                    }, getString(R.string.sure), (dialog1, i) -> {
                finish();
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vemultitrack_text_anim_record_layout);
        durationGroup = (RadioGroup) findViewCast(R.id.rgDuration);
        init();
        initViews();
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        setResult(Activity.RESULT_OK, result.getData());
                    }
                    finish();
                });
        observeViewModel();
        // Reports the elapsed time; reaching the limit while recording pauses through
        // toggleRecording.
        waveformView.setListener(new WaveformView.WaveListener() {
            @Override
            public void onTime(long msec) {
                durationView.setText(DateTimeUtils.formatDuration(msec));
                if (msec >= getDurationLimit()) {
                    toggleRecording();
                }
            }

            @Override
            public void onCanRecording(boolean recording) {

            }

            @Override
            public void onDrag() {

            }
        });
        initHandler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
        setMuted(false);
        if (viewModel != null) {
            viewModel.clearCacheFiles();
            viewModel = null;
        }
    }

    @Override
    public void onSure() {
        if (anchorListFragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(anchorListFragment).commitAllowingStateLoss();
            anchorListFragment = null;
        }
        containerView.setVisibility(View.GONE);
    }
}
