/*
 * Provides a screen where the user types or imports up to 1000 characters of text, picks a voice,
 * background sound and voice settings, previews the synthesized speech and then saves it as audio
 * or hands it on to TextAnimActivity. TextToSpeechActivityViewModel does the synthesis and the
 * final save, TTSViewModel holds the selected voice, and ExtTextHelper plays the preview and
 * reports playback time. That time drives a highlight over the spoken part of the text. The flags
 * needsRegenerate and soundSelected record what changed since the last synthesis, so audition and
 * next-step clicks either synthesize again, rebuild the player or just play and pause. Bottom
 * panels (voices, copywriting, sound settings, music) share one container and are swapped through
 * showFragment and closeFragmentPanel.
 */
package com.pelvovik.demo.textToSpeech.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.contracts.SAFContract;
import com.pelvovik.contracts.SAFRequst;
import com.pelvovik.demo.text.TextAnimActivity;
import com.pelvovik.demo.text.bean.MusicInfo;
import com.pelvovik.demo.textToSpeech.Util;
import com.pelvovik.demo.textToSpeech.fragment.AnchorListFragment;
import com.pelvovik.demo.textToSpeech.fragment.CopywritingMaterialsFragment;
import com.pelvovik.demo.textToSpeech.fragment.SoundSettingFragment;
import com.pelvovik.demo.textToSpeech.listener.SoftKeyBoardListener;
import com.pelvovik.demo.textToSpeech.listener.TTSListener;
import com.pelvovik.demo.textToSpeech.player.ExtTextHelper;
import com.pelvovik.demo.textToSpeech.player.PlayerCallback;
import com.pelvovik.demo.textToSpeech.vm.Callback;
import com.pelvovik.demo.textToSpeech.vm.TTSViewModel;
import com.pelvovik.demo.textToSpeech.vm.TextToSpeechActivityViewModel;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.edit.MusicFragment;
import com.pelvovik.fragment.subtitle.tts.EdgeHelper;
import com.pelvovik.fragment.subtitle.tts.ItemText;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.TextNode;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.utils.KeyboardUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.ResultHelper;
import com.pelvovik.utils.glide.GlideUtils;
import com.pelvovik.utils.helper.AudioResultHelper;
import com.alvaza.BaseVirtual;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualAudio;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.InputUtls;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.AudioConfig;
import com.dalrivio.api.manager.ChangeLanguageHelper;
import com.dalrivio.helper.ServiceHelper;
import com.dalrivio.music.api.MusicContract;

import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * 文本转语音
 *
 */
public class TextToSpeechActivity extends BaseActivity implements TTSListener {
    /**
     * Voice-setting values that updateRange overwrites from the settings panel. The PlayerCallback
     * built in onCreate hands each of them to ExtTextHelper under a different getter name.
     */
    public int pitchLevel = 10;
    public float speedScale = 1.0F;
    public float volumeScale = 0.5F;
    public int volumeLevel = 10;
    public int toneLevel = 0;
    public int emphasisLevel = 0;
    /** True when text or voice changed and TTS audio must be regenerated. */
    public boolean needsRegenerate = true;
    /** True when the background sound changed and the player must be rebuilt. */
    public boolean soundSelected = false;
    /** True while code is programmatically updating the text (suppresses TextWatcher). */
    public boolean updatingText = false;
    /**
     * Set by the keyboard listener. It keeps a repeated shown callback from resizing the layout
     * again, and it makes import wait until the keyboard is hidden.
     */
    public boolean keyboardShowing = false;
    /**
     * Last keyboard top reported by onKeyBoardShown. It stays 0 until the keyboard has opened
     * once, and showTextInput resizes the editor with it only when it is non-zero.
     */
    public int keyboardTop = 0;
    /** True when a text import was requested while the keyboard was open; launched once it hides. */
    public boolean pendingImport = false;

    // Views
    public TextView backButton;
    public TextView importCopyButton;
    public ShapeableImageView voiceIcon;
    public TextView singerName;
    public TextView singerDetails;
    public EditText textEdit;
    public RelativeLayout emptyLayout;
    public RelativeLayout textLayout;
    public TextView textCountView;
    public TextView auditionButton;
    public LinearLayout pauseSetLayout;
    public TextView pauseTimeText;
    public ExtSeekBar2 pauseTimeSeekBar;

    // UI configuration from SDK host
    public UIConfiguration uiConfig;

    // Fragments (lazy-created)
    public BaseFragment currentFragment;
    public AnchorListFragment anchorFragment;
    public CopywritingMaterialsFragment copywritingFragment;
    public SoundSettingFragment settingFragment;

    public LoadingDialog loadingDialog;

    // Previous state for restore
    public float emptyLayoutY;
    public float textLayoutY;

    // Activity result: SAF import
    public ActivityResultLauncher<SAFRequst> importLauncher;

    // Preview player helper
    public ExtTextHelper textHelper;

    public ActivityResultLauncher<Intent> saveLauncher;

    /**
     * Colour for the spoken part of the text during preview, read from resources in onCreate.
     */
    public int highlightColor;

    public TextToSpeechActivityViewModel viewModel;
    public TTSViewModel ttsViewModel;

    /**
     * Read from the "_text_anim" intent extra. When true, the next step always synthesizes and
     * opens TextAnimActivity instead of exporting an mp3.
     */
    public boolean fromTextAnim;
    public ActivityResultLauncher<Intent> textAnimLauncher;
    /** Last known cursor position in the text input. */
    public int cursorPosition;

    // Background music selection launcher
    public ActivityResultLauncher<Void> musicLauncher;

    // SDK MusicFragment for background music selection
    public MusicFragment musicFragment;

    // Exported audio path
    public String exportPath;

    /**
     * Runs when the next-step button is clicked with non-empty text. Stale or text-anim output
     * goes through generateAudio(true), whose onComplete then opens TextAnimActivity or calls
     * exportAudio. Otherwise the already synthesized audio is exported at full weight (1), so
     * export progress runs from 0% to 100%.
     */
    private void onNextStep() {
        // Playback is stopped first so the preview does not keep running under the loading dialog
        // or the next screen.
        if (textHelper != null && textHelper.isPlaying()) {
            pause();
        }

        if (textEdit.getText().length() == 0)
            return;

        if (needsRegenerate || fromTextAnim) {
            if (textEdit.getText().length() > 0)
                generateAudio(true);
            else {
                if (fromTextAnim)
                    openTextAnim();
                else
                    exportAudio(1);
            }
        } else {
            if (fromTextAnim) {
                openTextAnim();
            } else {
                exportAudio(1);
            }
        }
    }

    /**
     * Binds the views and wires the editor. The TextWatcher marks audio as stale on user edits and
     * enforces the 1000-character limit, and the pause-duration seek bar is also set up here. This
     * must run before anything touches textEdit or auditionButton, which onCreate ensures by
     * calling it right after reading the UI configuration.
     */
    private void initViews() {
        backButton = (TextView) findViewCast(R.id.tv_back);
        backButton.setOnClickListener(v -> {
            InputUtls.hideKeyboard(textEdit);
            onBackPressed();
        });
        importCopyButton = (TextView) findViewCast(R.id.tv_import_copy);
        importCopyButton.setVisibility(View.VISIBLE);
        voiceIcon = (ShapeableImageView) findViewCast(R.id.iv_icon);
        singerName = (TextView) findViewCast(R.id.tv_singer_name);
        singerDetails = (TextView) findViewCast(R.id.tv_singer_details);
        textEdit = (EditText) findViewCast(R.id.ed_text);
        emptyLayout = (RelativeLayout) findViewCast(R.id.rl_empty);
        textLayout = (RelativeLayout) findViewCast(R.id.rl_text);
        textEdit.setText(null);
        // Returning false lets the EditText still handle the touch normally (cursor placement,
        // focus). The listener only adds the resize and keyboard call when the keyboard is not yet
        // visible.
        textEdit.setOnTouchListener((v, event) -> {
            // 触摸输入框，显示键盘
            if (event.getAction() == MotionEvent.ACTION_UP) {
                boolean visible = KeyboardUtils.isSoftInputVisible(findViewById(android.R.id.content));
                if (!visible) {
                    showTextInput();
                }
            }
            return false;
        });
        // The cursor position is saved on focus loss because getSelectionStart can return -1
        // later. insertPauseTag falls back to this saved value when it does.
        textEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                cursorPosition = textEdit.getSelectionStart();
            }
        });
        textEdit.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Programmatic updates such as highlighting set updatingText, so they do
                        // not mark the audio stale. Only real insertions or deletions (before or
                        // count non-zero) reset the audition label and the white text colour.
                        if (!updatingText && (before > 0 || count > 0)) {
                            needsRegenerate = true;
                            auditionButton.setText(R.string.vemultitrack_tts_audition);
                            textEdit.setTextColor(Color.WHITE);
                        }
                        // Text longer than 1000 characters is cut to its first 1000. The nested
                        // setText fires this watcher again with exactly 1000 characters, and that
                        // pass takes the else branch. For example, pasting 1005 characters leaves
                        // 1000 and shows a count of 1000.
                        if ((s.toString()).length() > 1000) {
                            showToast(R.string.vemultitrack_max_text);
                            String sub = s.toString().substring(0, 1000);
                            textEdit.setText(sub);
                            setCursorPosition(sub.length());
                            textCountView.setText(getString(R.string.vemultitrack_tts_text_num, sub.length()));
                        } else {
                            textCountView.setText(getString(R.string.vemultitrack_tts_text_num, s.toString().length()));
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
        textCountView = (TextView) findViewCast(R.id.tv_number);
        textCountView.setText(getString(R.string.vemultitrack_tts_text_num, 0));
        auditionButton = (TextView) findViewCast(R.id.tv_audition);
        if (ChangeLanguageHelper.isEn(this)) {
            auditionButton.setPadding(CoreUtils.dpToPixel(4), 0, 0, 0);
        }
        iconCornerRadius = CoreUtils.dip2px(this, 4);
        pauseSetLayout = (LinearLayout) findViewCast(R.id.ll_show_set_pause);
        pauseSetLayout.setVisibility(View.GONE);
        pauseTimeText = (TextView) findViewCast(R.id.tv_pause_time);
        pauseTimeSeekBar = (ExtSeekBar2) findViewCast(R.id.sb_pause_time);
        pauseTimeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The seek bar works in tenths of a second. Progress 7 gives 0.7, rounded to
                    // two decimals as 0.7, shown as "0.7s". insertPauseTag later inserts this
                    // label text into the editor.
                    float second = roundTwoDecimals(progress * 1.0f / 10);
                    pauseTimeText.setText(second + "s");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // This is a programmatic change, so fromUser is false and the listener above does not
        // update pauseTimeText.
        pauseTimeSeekBar.setProgress(5);
        View ttsFragmentLayout = findViewCast(R.id.ll_tts_fragment);
        // Swallow clicks so they don't reach the views below the panel
        ttsFragmentLayout.setOnClickListener(v -> {

        });

        // Posted so it runs after the first layout pass, when getY returns real positions. The
        // editor height is first capped at the empty-button bar's Y, and both Y values are kept
        // for the keyboard resize math.
        emptyLayout.post(() -> {
            emptyLayoutY = emptyLayout.getY();
            textLayoutY = textLayout.getY();

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textEdit.getLayoutParams();
            layoutParams.height = (int) emptyLayoutY;
            textEdit.setLayoutParams(layoutParams);
        });
    }

    /**
     * The dialog is built once and reused until dismissLoading discards it. Cancelling it stops
     * the view model's current work. Each call replaces the shown message, for example "0%" at
     * export start.
     */
    private void showLoading(String message) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(this)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setListener(() -> {
                        dismissLoading();
                        viewModel.stop();
                    })
                    .create();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        loadingDialog.setProgress(message);
    }

    /**
     * Only one panel fragment is visible at a time: the current one is hidden and the new one is
     * added on first use or simply shown. State-loss-tolerant commit allows the switch even after
     * the activity state is saved. The container is then made visible and slides in from the
     * bottom.
     */
    private void showFragment(BaseFragment fragment) {
        if (fragment == null) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            ft.hide(currentFragment);
        }
        if (!fragment.isAdded()) {
            ft.remove(fragment);
            ft.add(R.id.ll_tts_fragment, fragment).show(fragment);
        } else {
            ft.show(fragment);
        }
        ft.commitAllowingStateLoss();

        View ttsFragmentView = findViewCast(R.id.ll_tts_fragment);
        ttsFragmentView.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
        findViewCast(R.id.ll_tts_fragment).startAnimation(animation);
        currentFragment = fragment;
    }

    /**
     * Rounds to two decimal places via hundredths. For example, 0.456 becomes 45.6, rounds to 46,
     * and returns 0.46.
     */
    private float roundTwoDecimals(float decimal) {
        float temp = decimal * 100.0f;
        long val = Math.round(temp);
        temp = val / 100.0f;
        return temp;
    }

    public int iconCornerRadius;

    /**
     * Nulling the field after dismissal makes the next showLoading build a new dialog. A dialog
     * that is not showing is kept.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Any voice change, including null, marks the audio as stale. A voice without a cover URL
     * falls back to the default gender icon. Progress updates from the view model are only shown
     * while a loading dialog exists; the value is a 0..1 fraction, so 0.37 shows as "37%".
     */
    private void observeViewModels() {
        ttsViewModel.getVoices().observe(this, itemVoice -> {
            needsRegenerate = true;
            String imageUrl = "";
            if (itemVoice == null) {
                singerName.setText("");
                singerDetails.setText("");
            } else {
                singerName.setText(itemVoice.getTitle());
                // Shows the short name without its first six characters.
                singerDetails.setText(itemVoice.getShortName().substring(6));
                imageUrl = itemVoice.getCover();
            }

            if (!TextUtils.isEmpty(imageUrl)) {
                GlideUtils.loadRoundedImage(Glide.with(this), voiceIcon, imageUrl, iconCornerRadius);
            } else {
                GlideUtils.loadRoundedResource(Glide.with(this), voiceIcon, R.drawable.vemultitrack_ic_tts_gender_nan, iconCornerRadius);
            }
        });

        viewModel.getProgressLiveData().observe(this, value -> {
            if (value != null) {
                if (loadingDialog != null) {
                    int progress = (int) (value * 100);
                    String progressText = getString(R.string.vemultitrack_tts_loading_progress, progress + "%");
                    loadingDialog.setProgress(progressText);
                }
            }
        });
    }

    /**
     * Besides pausing, it marks the audition button as unselected with the paused label, so the
     * button state follows playback.
     */
    private void pause() {
        if (textHelper != null) {
            textHelper.pause();
            auditionButton.setSelected(false);
            auditionButton.setText(R.string.vemultitrack_tts_paused);
        }
    }

    /**
     * Used when the synthesized audio or background sound changed. The player is reset, and
     * onPlayerPrepared in onCreate then clears soundSelected and starts playback.
     */
    private void restartPreview() {
        textHelper.reset();
    }

    /**
     * The voice list fragment is created once, from URLs in the host UI configuration, and kept
     * for later openings.
     */
    private void openAnchorList() {
        InputUtls.hideKeyboard(textEdit);
        if (anchorFragment == null) {
            anchorFragment = AnchorListFragment.newInstance(uiConfig.mResTypeUrl, uiConfig.filterUrl);
        }
        showFragment(anchorFragment);
    }

    /**
     * Colours the whole text, used when playback completes.
     */
    private void highlightAllText() {
        String text = textEdit.getText().toString();
        highlightText(text.length(), text);
    }

    /**
     * Built-in picker used when ServiceHelper reports music as not enabled. Both picking a sound
     * and choosing none set soundSelected, so the next audition rebuilds the player. The title
     * colour reflects whether a background sound is currently set.
     */
    private void openMusicPanel() {
        if (musicFragment == null) {
            musicFragment = MusicFragment.newInstance(uiConfig.soundTypeUrl, uiConfig.soundUrl, true);
            musicFragment.setMusicListener(new MusicFragment.OnMusicListener() {
                @Override
                public void onSelected(SoundInfo soundInfo) {
                    applySoundInfo(soundInfo);
                }

                @Override
                public void onNoMusic() {
                    soundSelected = true;
                    viewModel.setSoundInfo(null);
                }

                @Override
                public void onCancel() {
                    closeFragmentPanel();
                }
            });
        }
        musicFragment.setTitleColor(viewModel.getSoundInfo() != null);
        showFragment(musicFragment);
    }

    /**
     * Unlike the other panels, this one also shows the setting_bg backdrop, which
     * closeFragmentPanel hides again.
     */
    public final void showSoundSettings() {
        if (settingFragment == null) {
            settingFragment = SoundSettingFragment.newInstance();
        }
        findViewCast(R.id.setting_bg).setVisibility(View.VISIBLE);
        showFragment(settingFragment);
    }

    /**
     * Synthesizes the current text with the selected voice. It does nothing without a voice and
     * shows a toast when the network check returns 0. Preview mode (forExport false) shows a plain
     * loading message. Export mode starts at "0%", and its onComplete moves on to TextAnimActivity
     * or to exportAudio with the remaining progress share.
     */
    public final void generateAudio(boolean forExport) {
        ItemVoice itemVoice = ttsViewModel.getVoices().getValue();
        if (itemVoice == null) {
            return;
        }

        if (CoreUtils.checkNetworkInfo(this) == 0) {
            showToast(com.dalrivio.music.R.string.vemusic_please_check_network);
            return;
        }

        String locale = forExport ? getString(R.string.vemultitrack_tts_loading_progress, "0%") : getString(R.string.vemultitrack_tts_loading);
        showLoading(locale);
        viewModel.startSynthesis(
                forExport, forExport && fromTextAnim, textEdit.getText().toString(), ttsViewModel.getVoices().getValue(),
                new Callback() {
                    @Override
                    public void onSuccess() {
                        // Clearing needsRegenerate here lets later audition clicks just play and
                        // pause. The preview is reset to load the new audio.
                        needsRegenerate = false;
                        restartPreview();
                        updatingText = false;
                    }

                    @Override
                    public void onComplete() {
                        if (fromTextAnim) {
                            openTextAnim();
                        } else {
                            // The export gets the share of the progress bar that synthesis did not
                            // use. For example, if progressWeight were 0.4, export would start at
                            // 40% and fill the remaining 60%.
                            exportAudio(1 - viewModel.progressWeight);
                        }
                    }

                    @Override
                    public void onFailed(com.alvaza.tts.constant.Error errorType, String errorMsg) {
                        // On failure the dialog closes and needsRegenerate stays set, so the next
                        // attempt synthesizes again.
                        dismissLoading();
                        showToast(R.string.vemultitrack_tts_failed_to_generate_audio);
                        EdgeHelper.showErrorToast(TextToSpeechActivity.this, errorType);
                    }
                });
    }

    // ==================== Helper methods ====================

    public final void setCursorPosition(int position) {
        // Storing the position as well keeps insertPauseTag working when the editor later reports
        // no selection.
        cursorPosition = position;
        textEdit.setSelection(position);
    }

    /**
     * Shrinks the editor so it ends above the empty-button bar and the keyboard, with an 80-pixel
     * gap. For example, keyboard top 1500, textLayoutY 200 and a bar height of 120 give a height
     * of 1500 - (200 + 120 + 80) = 1100.
     */
    public final void resizeTextEdit(int yPos) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textEdit.getLayoutParams();
        layoutParams.height = (int) (yPos - (textLayoutY + emptyLayout.getHeight() + 80));
        textEdit.setLayoutParams(layoutParams);
    }

    // ==================== TTSListener interface implementation ====================

    @Override
    public ItemVoice getVoice() {
        return ttsViewModel.getVoices().getValue();
    }

    /**
     * Called by the settings panel with all six values at once. Any call marks the audio as stale,
     * even if the values are unchanged.
     */
    @Override
    public void updateRange(int pitchLevel, float speedScale, float volumeScale,
                            int volumeLevel, int toneLevel, int emphasisLevel) {
        this.needsRegenerate = true;
        this.pitchLevel = pitchLevel;
        this.speedScale = speedScale;
        this.volumeScale = volumeScale;
        this.volumeLevel = volumeLevel;
        this.toneLevel = toneLevel;
        this.emphasisLevel = emphasisLevel;
    }

    @Override
    public String getText() {
        return textEdit.getText().toString();
    }

    /**
     * Returns true when no background SoundInfo is set on the view model.
     */
    @Override
    public boolean isBackground() {
        return viewModel.getSoundInfo() == null;
    }

    /**
     * Called with the player's current time. The view model converts time and speedScale into the
     * number of characters spoken so far, and that prefix is coloured.
     */
    public final void highlightTextAt(float value) {
        String textStr = textEdit.getText().toString();
        int currentLength = viewModel.countTextLength(value, textStr, speedScale);
        highlightText(currentLength, textStr);
    }

    /**
     * Rebuilds the editor text with a colour span over the first currentLength characters.
     * updatingText is set around setText so the TextWatcher does not treat this as a user edit.
     * The cursor is moved to the end of the coloured part.
     */
    public final void highlightText(int currentLength, String textStr) {
        updatingText = true;
        SpannableString sp = new SpannableString(textStr);
        sp.setSpan(new ForegroundColorSpan(highlightColor), 0, currentLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textEdit.setText(sp);
        textEdit.setMovementMethod(LinkMovementMethod.getInstance());
        setCursorPosition(currentLength);
        updatingText = false;
    }

    // ==================== TTSListener implementation ====================

    @Override
    public void setVoice(ItemVoice voice) {
        // postValue delivers the voice asynchronously to the observer in observeViewModels, which
        // then marks the audio as stale.
        ttsViewModel.getVoices().postValue(voice);
    }

    /**
     * Export the TTS audio to file via VirtualAudio.
     */
    public final void exportAudio(float weight) {
        // weight is the share of the progress bar given to export, and start is where export
        // progress begins. With weight 1, progress 50 of 100 posts 0.5, shown as 50%.
        float start = 1 - weight;
        showLoading(getString(R.string.vemultitrack_tts_loading_progress,
                (int) (start * 100) + "%"));
        // The mp3 is written to a temporary path first. The saveLauncher result later hands this
        // path to the view model to store in the folder the user picked.
        exportPath = PathUtils.createTempPath("tts_export", "mp3");

        AudioConfig audioConfig = new AudioConfig();
        audioConfig.setAudioEncodingParameters(
                2, 44100, 128000);
        VirtualAudio va = new VirtualAudio(this);

        // The preview helper adds its audio to the export object, so the file contains what the
        // preview plays.
        textHelper.fillAudio(va);

        va.export(this, exportPath, audioConfig, new ExportListener() {
            @Override
            public void onExportStart() {
            }

            @Override
            public boolean onExporting(int progress, int max) {
                viewModel.getProgressLiveData().postValue(start + weight * progress / max);
                return true;
            }

            @Override
            public void onExportEnd(int result, int total, String id) {
                dismissLoading();
                // On success the user picks a destination folder through the system document tree
                // picker. The save itself happens in the saveLauncher callback.
                if (result >= BaseVirtual.RESULT_SUCCESS) {
                    saveLauncher.launch(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE));
                } else {
                    showToast(R.string.export_failed);
                }
            }
        });
    }

    /**
     * The empty list is passed to buildMusicInfo and then, together with the returned MusicInfo
     * and the current voice, to TextAnimActivity. textAnimLauncher forwards that activity's
     * result.
     */
    public final void openTextAnim() {
        ArrayList<TextNode> itemTexts = new ArrayList<>();
        MusicInfo musicInfo = textHelper.buildMusicInfo(itemTexts);
        dismissLoading();

        Intent intent = TextAnimActivity.createIntent(
                this,
                0,
                ttsViewModel.getVoices().getValue(), null, itemTexts, null, musicInfo);

        textAnimLauncher.launch(intent);
    }

    /**
     * Hides the backdrop, the current panel and its container. Clearing currentFragment means the
     * next showFragment has nothing to hide.
     */
    public void closeFragmentPanel() {
        findViewCast(R.id.setting_bg).setVisibility(View.GONE);
        if (currentFragment != null) {
            getSupportFragmentManager().beginTransaction().hide(currentFragment).commitAllowingStateLoss();
        }
        findViewCast(R.id.ll_tts_fragment).setVisibility(View.GONE);
        currentFragment = null;
    }

    // ==================== Activity result dispatch ====================

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 100 and 101 are passed to MusicFragment only when it has been created;
        // other codes go only to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
        // Forward music picker results to the music fragment
        if ((requestCode == 100 || requestCode == 101)) {
            if (musicFragment != null) {
                musicFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * While a panel is open, back is handed to that panel. Otherwise playback stops and the view
     * model collects pending texts before the screen closes.
     */
    @Override
    public void onBackPressed() {
        View ttsFragmentView = findViewById(R.id.ll_tts_fragment);
        if (ttsFragmentView.getVisibility() == View.VISIBLE) {
            currentFragment.onBackPressed();
        } else {
            pause();
            viewModel.collectPendingTexts();
            finish();
        }
    }

    /**
     * Any click other than audition pauses running playback first. The audition branch chooses
     * between synthesizing (stale audio with text), rebuilding the player (new background sound),
     * and toggling play and pause.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (textHelper != null && textHelper.isPlaying()
                && id != R.id.tv_audition) {
            pause();
        }
        if (id == R.id.tv_import_copy) {
            // Import: open Storage Access Framework to pick a text file
            if (keyboardShowing) {
                // Import is deferred while the keyboard is open: onKeyBoardHidden launches the
                // picker once the keyboard is down.
                pendingImport = true;
                InputUtls.hideKeyboard(textEdit);
            } else {
                importLauncher.launch(new SAFRequst(new String[]{"text/*"}, false));
            }
        } else if (id == R.id.tv_more_anchors) {
            openAnchorList();
        } else if (id == R.id.tv_empty) {
            // Empty: clear text
            textEdit.setText("");
            // Clearing the text sets needsRegenerate to false. The watcher fired by setText has
            // already set it to true, so this later assignment wins.
            needsRegenerate = false;
            auditionButton.setText(getResources().getString(R.string.vemultitrack_tts_audition));
            boolean visible = KeyboardUtils.isSoftInputVisible(findViewById(android.R.id.content));
            if (!visible) {
                textEdit.setHint(getResources().getString(R.string.vemultitrack_tts_edit_text));
            }
        } else if (id == R.id.tv_set_pause_time) {
            // Set Pause: show pause duration panel
            if (textEdit.getText().length() > 0) {
                // The pause panel opens only when there is text, because a pause tag is inserted
                // into existing text.
                InputUtls.hideKeyboard(textEdit);
                pauseSetLayout.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.iv_close_set_pause) {
            pauseSetLayout.setVisibility(View.GONE);
        } else if (id == R.id.tv_copywriting_materials) {
            // Copywriting Materials: open copywriting materials panel
            openCopywriting();
        } else if (id == R.id.tv_sound_settings) {
            // Sound Settings: open sound settings panel
            showSoundSettings();
        } else if (id == R.id.tv_background_music) {
            // Background Music: open the background music picker
            openBackgroundMusic();
        } else if (id == R.id.tv_audition) {
            // Audition: play or pause preview
            if (needsRegenerate && textEdit.getText().length() > 0) {
                generateAudio(false);
            } else {
                if (textEdit.getText().length() > 0) {
                    if (soundSelected) {
                        restartPreview();
                    } else {
                        if (textHelper.isPlaying()) {
                            pause();
                        } else {
                            playPreview();
                        }
                    }
                } else {
                    showToast(R.string.vemultitrack_asr_please_enter_text);
                }
            }
        } else if (id == R.id.tvNext) {
            // Next Step: save and proceed
            if (textEdit.getText().length() < 1) {
                showToast(R.string.vemultitrack_asr_please_enter_text);
            } else {
                onNextStep();
            }
        } else if (id == R.id.tv_add_pause_time) {
            insertPauseTag();
        }
    }

    /**
     * Sets up both view models, the voice list and observers, the result launchers, the views and
     * the preview helper, in that order. The saveLauncher, musicLauncher and textAnimLauncher
     * registrations come before initViews; importLauncher is registered after it. textHelper is
     * created last, so callbacks that use it are only usable after onCreate returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_to_speech);
        // -1 means no cursor position has been saved yet. insertPauseTag then inserts nothing
        // until focus has been lost once or setCursorPosition has run.
        cursorPosition = -1;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        viewModel = new ViewModelProvider(this).get(TextToSpeechActivityViewModel.class);
        ttsViewModel = new ViewModelProvider(this).get(TTSViewModel.class);
        ttsViewModel.loadVoiceList(this);
        observeViewModels();
        saveLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // The picked folder URI comes from the result intent's data. After handing it
                    // to the view model, the screen confirms with a toast and closes.
                    if (result.getResultCode() == Activity.RESULT_OK
                            && result.getData() != null) {
                        viewModel.exportAudio(
                                TextToSpeechActivity.this, result.getData().getData(), exportPath);
                        viewModel.collectPendingTexts();
                        Toast.makeText(this, getString(R.string.vemultitrack_tts_save_success), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });

        // Init activity result launcher for background music selection
        musicLauncher = registerForActivityResult(
                new MusicContract(),
                result -> {
                    if (result != null) {
                        SoundInfo soundInfo = AudioResultHelper.createSoundInfo(result);
                        applySoundInfo(soundInfo);
                    }
                });

        textAnimLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // A successful result from TextAnimActivity becomes this activity's result.
                    // The screen closes whether or not it succeeded.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        setResult(Activity.RESULT_OK, result.getData());
                    }
                    finish();
                }
        );

        // Read flag from intent
        fromTextAnim = getIntent().getBooleanExtra("_text_anim", false);

        // Get UIConfiguration from SDK host Application
        uiConfig = SdkEntry.getSdkService().getUIConfig();

        initViews();

        if (fromTextAnim) {
            ((TextView) findViewCast(R.id.tvNext)).setText(R.string.next_step);
        }

        importLauncher = registerForActivityResult(
                new SAFContract(),
                result -> {
                    if (result != null) {
                        // Only the first picked URI is used, and its permission is persisted
                        // before reading. A missing file is only logged and the editor keeps its
                        // text.
                        Uri uri = (Uri) result.getUris().get(0);
                        ResultHelper.persistUriPermission(this, result, uri);
                        try {
                            String importText = Util.readText(getContentResolver().openInputStream(uri));
                            textEdit.setText(importText);
                            setCursorPosition(textEdit.getText().length());
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });

        highlightColor = ContextCompat.getColor(this, R.color.vemultitrack_tts_synthesis_text_color);
        SoftKeyBoardListener.attach(this, keyboardListener);

        // Player time updates drive the text highlight. Completion pauses and colours everything.
        // Preparation clears soundSelected, closes the loading dialog and starts playback.
        textHelper = new ExtTextHelper(this, new PlayerControl.PlayerListener() {
            @Override
            public void onGetCurrentPosition(float time) {
                TextToSpeechActivity.this.highlightTextAt(time);
            }

            @Override
            public void onPlayerCompletion() {
                TextToSpeechActivity.this.pause();
                highlightAllText();
            }

            @Override
            public void onPlayerPrepared() {
                soundSelected = false;
                dismissLoading();
                playPreview();
            }
        }, viewModel, new PlayerCallback() {
            // Each getter returns the current field value at call time, so changes from
            // updateRange reach the player without rebuilding this callback.
            @Override
            public float getStartTime() {
                return toneLevel;
            }

            @Override
            public float getVolume() {
                return volumeLevel;
            }

            @Override
            public float getSpeed() {
                return speedScale;
            }

            @Override
            public int getMixFactor() {
                return pitchLevel;
            }

            @Override
            public float getBaseTime() {
                return emphasisLevel;
            }

            @Override
            public float getFilterStrength() {
                return volumeScale;
            }
        });
    }

    /**
     * The helpers are released and nulled after super.onDestroy. The null checks in pause,
     * playPreview and onPause then skip work that arrives later.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        anchorFragment = null;
        copywritingFragment = null;
        currentFragment = null;
        if (textHelper != null) {
            textHelper.release();
            textHelper = null;
        }
        if (viewModel != null) {
            viewModel.release();
            viewModel = null;
        }
    }

    /**
     * Playback is paused when the activity leaves the foreground, which also resets the audition
     * button label.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (textHelper != null && textHelper.isPlaying()) {
            pause();
        }
    }

    /**
     * For the sound-settings panel, confirming follows the same audition logic as the audition
     * button, so new settings are heard at once. Every panel is closed afterwards.
     */
    @Override
    public void onSure() {
        // Handle sure from modal fragments (e.g. sound setting panel)
        if (currentFragment instanceof SoundSettingFragment) {
            // Sound settings applied — regenerate and play
            if (needsRegenerate && textEdit.getText().length() > 0) {
                generateAudio(false);
            } else {
                if (textEdit.getText().length() > 0) {
                    if (soundSelected) {
                        restartPreview();
                    } else {
                        if (textHelper.isPlaying()) {
                            pause();
                        } else {
                            playPreview();
                        }
                    }
                } else {
                    showToast(R.string.vemultitrack_asr_please_enter_text);
                }
            }
        }
        closeFragmentPanel();
    }

    /**
     * Moves the empty-button bar and resizes the editor as the keyboard opens and closes. Hiding
     * restores the saved Y, makes the editor fill its parent, and launches any import deferred by
     * onClick.
     */
    public SoftKeyBoardListener.OnSoftKeyBoardChangeListener keyboardListener = new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
        @Override
        public void onKeyBoardHidden() {
            // Only acts when the keyboard was recorded as showing, so a repeated hidden callback
            // changes nothing.
            if (keyboardShowing) {
                keyboardShowing = false;
                emptyLayout.setY(emptyLayoutY);
                if (textEdit.getText().length() < 1)
                    textEdit.setHint(R.string.vemultitrack_tts_edit_text);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textEdit.getLayoutParams();
                layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                textEdit.setLayoutParams(layoutParams);
                if (pendingImport) {
                    importLauncher.launch(new SAFRequst(new String[]{"text/*"}, false));
                    pendingImport = false;
                }
            }
        }

        @Override
        public void onKeyBoardShown(int yPos) {
            // Pause playback when keyboard opens
            if (textHelper != null && textHelper.isPlaying()) {
                pause();
            }
            // Repeated shown events with the same top are ignored once the keyboard is known to be
            // open. A changed top, such as an input-method height change, lays the views out
            // again.
            if (yPos == keyboardTop && keyboardShowing) {
                return;
            }
            keyboardShowing = true;
            keyboardTop = yPos;

            resizeTextEdit(yPos);
            // Places the bar just above the keyboard. With top 1500, textLayoutY 200 and bar
            // height 120 its Y becomes 1180.
            emptyLayout.setY(yPos - textLayoutY - emptyLayout.getHeight());
        }
    };

    /**
     * A single-space hint hides the placeholder while typing. The last known keyboard top, if any,
     * sizes the editor before the keyboard animation finishes.
     */
    public final void showTextInput() {
        textEdit.setHint(" ");
        if (0 != keyboardTop) {
            resizeTextEdit(keyboardTop);
        }
        InputUtls.showInput(textEdit);
    }

    /**
     * A null content becomes an empty string. Text from a copywriting item replaces the editor
     * text, puts the cursor at the end and marks the audio as stale.
     */
    @Override
    public void applyText(ItemText itemText) {
        String content = itemText.getContent();
        if (content == null) {
            content = "";
        }
        textEdit.setText(content);
        setCursorPosition(textEdit.getText().length());
        needsRegenerate = true;
        auditionButton.setText(R.string.vemultitrack_tts_audition);
        textCountView.setText(getString(R.string.vemultitrack_tts_text_num, content.length()));
    }

    /**
     * Inserts the pause panel's label in brackets, for example "[0.5s]", at the selection or at
     * the saved cursor. Nothing is inserted when neither position is known (both -1). The insert
     * also fires the TextWatcher, which updates the character count.
     */
    public final void insertPauseTag() {
        int start = textEdit.getSelectionStart();
        if (start == -1) {
            start = cursorPosition;
        }
        if (start >= 0) {
            needsRegenerate = true;
            pauseSetLayout.setVisibility(View.GONE);
            Editable textEditable = textEdit.getText();
            textEditable.insert(start, "[" + pauseTimeText.getText().toString() + "]");
        }
    }

    /**
     * The check answers through a callback. When music is enabled the external picker contract is
     * used, and its result comes back through musicLauncher; otherwise the built-in MusicFragment
     * panel opens.
     */
    public final void openBackgroundMusic() {
        ServiceHelper.isMusicEnabled(value -> {
            if (value) {
                musicLauncher.launch(null);
            } else {
                openMusicPanel();
            }
        });
    }

    public final void openCopywriting() {
        if (copywritingFragment == null) {
            copywritingFragment = CopywritingMaterialsFragment.newInstance(uiConfig.mResTypeUrl, uiConfig.filterUrl);
        }
        showFragment(copywritingFragment);
    }

    /**
     * Stores a copy of the picked sound and sets soundSelected, so the next audition resets the
     * player instead of just resuming it.
     */
    public final void applySoundInfo(SoundInfo soundInfo) {
        soundSelected = true;
        viewModel.setSoundInfo(soundInfo.copy());
    }

    /**
     * Resumes the preview and shows the audition button as selected with the playing label. It
     * does nothing after onDestroy has released the helper.
     */
    public final void playPreview() {
        if (textHelper != null) {
            textHelper.resume();
            auditionButton.setSelected(true);
            auditionButton.setText(R.string.vemultitrack_tts_preview);
        }
    }
}
