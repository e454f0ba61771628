/*
 * Lets the user turn the text of one caption, PAG caption or word into speech audio and attach it
 * to the timeline as a TTS sound. bindData supplies the item and any existing sound, and
 * onCreateView starts with the Edge panel, falling back to the system engine if the Edge service
 * reports unavailable or no languages. The confirm button runs applySpeech, which writes an audio
 * file to audioPath and, with apply-all checked, also loops startSynthesis and synthesizeItem over
 * the other items of the same list. Each route ends by posting message what to mainHandler, whose
 * onBackPressed measures the file and either saves a new SoundInfo or asks whether to replace the
 * existing one.
 */
package com.pelvovik.fragment.subtitle;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelProvider;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.subtitle.tts.Callback;
import com.pelvovik.fragment.subtitle.tts.EdgeTTSHandler;
import com.pelvovik.fragment.subtitle.tts.EdgeTTSViewModel;
import com.pelvovik.fragment.subtitle.tts.SysTTSHandler;
import com.pelvovik.fragment.subtitle.tts.TTSHandler;
import com.pelvovik.listener.ILoading;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.WordBaseExt;
import com.pelvovik.model.WordCaptionInfoExt;
import com.pelvovik.model.WordPagCaptionInfoExt;
import com.pelvovik.model.tts.TTSItem;
import com.pelvovik.ui.dialog.DubbingDialog;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.SoundHelper;
import com.alvaza.VirtualAudio;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionItem;
import com.alvaza.models.caption.CaptionPagObject;
import com.alvaza.models.caption.ReplaceableText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the Callback that the panel handlers read text and TTS settings from, and as the click
 * listener for the audition and confirm buttons.
 */
public class TextToSpeechFragment extends BaseFragment implements View.OnClickListener, Callback {
    private VideoHandlerListener listener;
    private CheckBox applyAllCheckBox;
    /**
     * Position in the caption, PAG caption or word list during batch synthesis; restartSynthesis
     * sets it to 0 and each finished, skipped or failed item advances it by one.
     */
    private int index = 0;
    /**
     * Size of the list walked by startSynthesis, refreshed on every step; saveSoundInfo compares
     * index against it.
     */
    private int totalCount = 0;

    // trimmed from the end of the synthesized audio, in milliseconds
    private final int tailTrim = 100;
    /**
     * Message code handled by mainHandler; every synthesis path sends it to finish through
     * onBackPressed.
     */
    private final int what = 1;
    private ViewGroup container;
    private boolean isPad = false;
    // edge tts
    private boolean edgeMode = true;
    private EdgeTTSViewModel edgeViewModel;
    private ViewStub edgeStub;
    private ViewStub sysStub;
    private SoundInfo soundInfo;

    private WordBaseExt wordInfo;
    private String text;
    private Dialog loadingDialog;
    /**
     * Settings being edited in the panel; bindData replaces it, and applyInfo writes it into the
     * saved SoundInfo.
     */
    private TTSItem ttsItem = new TTSItem();
    /**
     * Set from bindData's flag; only read in the Edge fallback failure path.
     */
    private boolean replaceExisting = false;
    /**
     * Panel controller for the active engine, either EdgeTTSHandler or SysTTSHandler; null after
     * onDestroy or briefly during fallback.
     */
    private TTSHandler handler;
    /**
     * File produced for the bound item; an empty value makes onBackPressed close without saving.
     */
    private String audioPath;
    /**
     * Engine used for the Edge fallback path and for batch items; each new one replaces the
     * previous instance.
     */
    private com.pelvovik.utils.TTSHandler synthesizer;
    private ILoading iLoading;

    /**
     * Milliseconds of the bound item's audio, computed in onBackPressed and used as end and trim
     * end of the saved sound.
     */
    private int duration = 0;

    public static TextToSpeechFragment newInstance() {
        return new TextToSpeechFragment();
    }

    private void initViews() {
        // The apply-all button is reused as an audition button that calls reset, but it starts
        // hidden.
        TextView view = findView(R.id.btnApplyAll);
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_audition, null);
        if (drawable != null) {
            // setCompoundDrawables needs explicit bounds, otherwise the icon would not be drawn.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        view.setCompoundDrawables(drawable, null, null, null);
        view.setText(R.string.audition);
        ((TextView) findView(R.id.tvTitle)).setText(R.string.sub_menu_text_to_speech);
        view.setOnClickListener(this);
        view.setVisibility(View.GONE);
        findView(R.id.btnSure).setOnClickListener(this);

        applyAllCheckBox = findView(R.id.cbApplyAll);
        applyAllCheckBox.setText(R.string.apply_all_text);
        applyAllCheckBox.setVisibility(View.VISIBLE);
    }

    @Override
    public void setLanguageKey(String languageKey) {
        ttsItem.setTtsType(languageKey);
    }

    @Override
    public TTSItem getTTSItem() {
        return ttsItem;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    /**
     * Must run before confirming, because applySpeech, onBackPressed and the save methods all read
     * wordInfo, text and soundInfo from here. Clearing duration and audioPath keeps audio from a
     * previous binding from being saved for this item.
     */
    public void bindData(WordBaseExt wordBaseExt, SoundInfo sound, boolean b) {
        replaceExisting = b;
        duration = 0;
        audioPath = null;
        wordInfo = wordBaseExt;
        soundInfo = sound;
        if (wordInfo != null) {
            // PAG captions are read through their sparse text, other items through their caption
            // items; both give a comma-joined string.
            if (wordInfo instanceof WordPagCaptionInfoExt) {
                CaptionPagObject captionPagObject = ((WordPagCaptionInfoExt) wordInfo).getPagCaption();
                text = getSparseTextString(captionPagObject);
            } else {
                CaptionExtObject captionExtObject = wordInfo.getCaption();
                text = getCaptionString(captionExtObject);
            }
        }
        if (soundInfo == null) {
            ttsItem = new TTSItem();
        } else {
            // A copy is edited so that panel changes do not touch the stored sound until applyInfo
            // runs.
            ttsItem = soundInfo.getTTSItem().copy();
        }
        if (handler != null) {
            handler.refreshUi();
            if (handler instanceof EdgeTTSHandler) {
                ((EdgeTTSHandler) handler).setSearchKeyword(soundInfo != null ? soundInfo.getPath() : null);
                if (sound == null) ((EdgeTTSHandler) handler).clearVoiceSelection();
            }
        }
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement VideoHandlerListener and ILoading, or these casts throw
        // ClassCastException.
        listener = (VideoHandlerListener) context;
        iLoading = (ILoading) context;
        // The popup container is taken from the host when it offers one; otherwise setContainer
        // must supply it before the Edge handler is built.
        if (context instanceof IGlobalCallback) {
            container = ((IGlobalCallback) context).getPopupContainer();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnApplyAll) {
            reset();
        } else if (id == R.id.btnSure) {
            applySpeech();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Tablet and phone layouts are chosen here; both must contain the ids looked up in
        // initViews and the two view stubs.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_text_to_speech, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_text_to_speech, container, false);
        }
        initViews();
        edgeViewModel = new ViewModelProvider(this).get(EdgeTTSViewModel.class);
        if (edgeMode) {
            edgeStub = findView(R.id.vStubEdge);
            edgeStub.inflate();
            initEdgeHandler();

        } else {
            initSysHandler();
        }
        return rootView;
    }

    private void initEdgeHandler() {
        handler = new EdgeTTSHandler(this, rootView, container, TextToSpeechFragment.this);
        findView(R.id.btnSure).setVisibility(View.VISIBLE);
        // Each observer removes itself on its first value, so the availability check runs once per
        // view; a null or false service status triggers the fallback.
        edgeViewModel.getServiceLiveData().observe(getViewLifecycleOwner(), s -> {
            edgeViewModel.getServiceLiveData().removeObservers(getViewLifecycleOwner());
            if (s == null || !s) {
                resetEdgeState();
            }
        });
        // A null or empty language list also means the Edge voices cannot be used.
        edgeViewModel.getLanguagesLiveData().observe(getViewLifecycleOwner(), supported -> {
            edgeViewModel.getLanguagesLiveData().removeObservers(getViewLifecycleOwner());
            if (supported == null || supported.size() == 0) {
                resetEdgeState();
            }
        });
    }

    // falls back to the system tts when the edge service is unavailable
    private void resetEdgeState() {
        // edgeMode is cleared after the fallback, so onBackPressed does not subtract tailTrim from
        // the system engine's audio.
        edgeMode = false;
        // The Edge handler is dropped first so initSysHandler can install the system one in its
        // place.
        handler = null;
        edgeStub.setVisibility(View.GONE);
        initSysHandler();
        edgeViewModel.getLanguagesLiveData().removeObservers(getViewLifecycleOwner());
        // The dropped edge handler observes the languages with the fragment as owner.
        edgeViewModel.getLanguagesLiveData().removeObservers(TextToSpeechFragment.this);
        edgeViewModel.getServiceLiveData().removeObservers(getViewLifecycleOwner());
    }

    private void initSysHandler() {
        // A ViewStub can be inflated only once, so later fallbacks just show the already inflated
        // panel again.
        if (sysStub == null) {
            sysStub = findView(R.id.vStubSys);
            sysStub.inflate();
        } else {
            sysStub.setVisibility(View.VISIBLE);
        }
        // Apply-all is hidden for the system engine, and applySpeech's system branch never reads
        // the checkbox.
        applyAllCheckBox.setVisibility(View.GONE);
        findView(R.id.btnSure).setVisibility(View.VISIBLE);
        handler = new SysTTSHandler(this, rootView, TextToSpeechFragment.this);
    }


    private void applySpeech() {
        // Read once before the asynchronous callbacks, so later changes to the checkbox do not
        // alter this run.
        boolean allCheck = applyAllCheckBox.isChecked();
        if (handler instanceof EdgeTTSHandler) {
            // A non-zero result means an open panel was closed instead, and that tap does not
            // confirm.
            if (((EdgeTTSHandler) handler).dismissPanels() != 0) {
                return;
            }
            ((EdgeTTSHandler) handler).saveAudio(path -> {
                // A non-empty path means the Edge panel already produced the audio; with
                // apply-all, an undo point is recorded before the batch starts over the whole list
                // from index 0.
                if (!TextUtils.isEmpty(path)) {
                    audioPath = path;
                    if (allCheck) {
                        listener.getParamHandler().recordUndoWithMode(getString(R.string.prompt_add), 300);
                        showSynthesizingLoading();
                        restartSynthesis();
                    } else {
                        mainHandler.sendEmptyMessage(what);
                    }
                } else {
                    // With no path from the panel, the bound text is synthesized with the current
                    // ttsItem through the utility engine.
                    showSynthesizingLoading();
                    synthesizer = new com.pelvovik.utils.TTSHandler(ttsItem, new com.pelvovik.utils.TTSHandler.Callback() {
                        @Override
                        public void onSuccess(String path) {
                            audioPath = path;
                            if (allCheck) {
                                restartSynthesis();
                            } else {
                                iLoading.dismiss2();
                                mainHandler.sendEmptyMessage(what);
                            }
                        }

                        @Override
                        public void onFailed(com.alvaza.tts.constant.Error error) {
                            // A failure with a null error on a replacing bind, where the existing
                            // sound belongs to this item, removes that sound and reloads; the flow
                            // still ends through onBackPressed, which closes without saving when
                            // audioPath is empty.
                            if (replaceExisting && error == null && soundInfo != null && soundInfo.getId() == wordInfo.getId()) {
                                listener.getParamHandler().removeTts(soundInfo);
                                listener.reload(false);
                            }
                            iLoading.dismiss2();
                            mainHandler.sendEmptyMessage(what);
                        }

                        @Override
                        public void start() {

                        }
                    });
                    synthesizer.synthesize(requireContext(), getText());
                }
            });
        } else {
            if (soundInfo != null) {
                // Same speed, pitch and text as the existing sound means nothing to redo, so the
                // panel closes without synthesis.
                if (ttsItem.getSpeed() == soundInfo.getTTSItem().getSpeed() && ttsItem.getPitch() == soundInfo.getTTSItem().getPitch() && text.equals(soundInfo.getName())) {
                    listener.onSure(false);
                    return;
                }
            }
            showLoadingDialog();
            // The temp file name combines the text's hash code with the suffix from
            // Utils.getNanoSuffix and ends in ".mp3".
            audioPath = PathUtils.resolvePath(PathUtils.getTempDir(), text.hashCode() + Utils.getNanoSuffix() + ".mp3");
            SysTTSHandler sysHandler = (SysTTSHandler) handler;
            if (sysHandler != null) {
                sysHandler.saveToFile(audioPath, new SysTTSHandler.CallbackTask() {
                    @Override
                    public void onSuccess() {
                        mainHandler.removeMessages(what);
                        // Any pending finish message is replaced, so only one onBackPressed runs,
                        // and it waits one second after the save callback.
                        mainHandler.sendEmptyMessageDelayed(what, 1000);
                    }

                    @Override
                    public void onFailed(String error) {
                        // On failure audioPath is cleared, so a later back press closes without
                        // saving a missing file.
                        audioPath = null;
                        dismissLoadingDialog();
                        showToast2(getString(R.string.vemultitrack_tts_save_error));
                    }
                });
                return;
            }
            audioPath = null;
        }
    }

    /**
     * Batch runs always begin with the first list entry; the bound item is skipped inside
     * synthesizeItem.
     */
    private void restartSynthesis() {
        index = 0;
        startSynthesis();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Runs on the thread that created the fragment and ends the keep-screen-on period set by
     * showSynthesizingLoading before finishing through onBackPressed.
     */
    private Handler mainHandler = new Handler(msg -> {
        if (msg.what == what) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            onBackPressed();
        }
        return false;
    });

    @Override
    public int onBackPressed() {
        // While an Edge panel is open, back only closes that panel.
        if (handler instanceof EdgeTTSHandler) {
            if (((EdgeTTSHandler) handler).dismissPanels() != 0) {
                return -1;
            }
        }
        if (!TextUtils.isEmpty(audioPath)) {
            // The media length is scaled by 1000 to milliseconds; for a value of 2.35 that gives
            // 2350, and in Edge mode the tail trim leaves 2250.
            duration = (int) (VirtualAudio.getMediaInfo(audioPath, null) * 1000f);
            if (edgeMode) {
                duration = duration - tailTrim;
            }
            dismissLoadingDialog();
            // Zero or negative duration, such as an unreadable file, closes without saving; an
            // existing sound leads to the replace choice.
            if (duration > 0) {
                if (soundInfo != null) {
                    showReplaceDialog();
                } else {
                    saveSoundInfo();
                }
            } else {
                listener.onSure(false);
            }
        } else {
            listener.onSure(false);
        }
        // Always reports the back press as handled.
        return -1;
    }

    @Override
    public String getSortId() {
        return ttsItem.getSortId();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        edgeStub = null;
        if (mainHandler != null) {
            // Drops any pending finish message so onBackPressed cannot run after destruction.
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        listener = null;
        edgeViewModel = null;
        handler = null;
        iLoading = null;
        // The utility engine is torn down here, while the panel handler is released in
        // onDestroyView.
        if (synthesizer != null) {
            synthesizer.destroy();
            synthesizer = null;
        }
        ttsItem = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        soundInfo = null;
        wordInfo = null;
        if (handler != null) {
            handler.release();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Hiding the panel stops any playback, and showing it again unchecks apply-all so a
            // batch is never started by leftover state.
            if (handler != null) handler.stop2();
        } else {
            if (applyAllCheckBox != null) applyAllCheckBox.setChecked(false);
        }
    }

    @Override
    public void reset() {
        // Audition: the active panel handler plays the current settings.
        handler.speak();
    }

    private void applyInfo(SoundInfo sound) {
        // Both save paths finish the SoundInfo this way, so the saved sound carries the new file
        // and the edited settings.
        sound.setPath(audioPath);
        sound.updateTTS(ttsItem);
    }

    private void showReplaceDialog() {
        // With apply-all checked the existing sound is replaced without asking.
        if (applyAllCheckBox.isChecked()) {
            saveDubbing();
        } else {
            Dialog dialog = SysAlertDialog.createDubbingDialog(getContext(), (dialog1, which) -> {
                // The dialog's checkbox picks between replacing the existing sound and adding a
                // new one.
                boolean check = ((DubbingDialog) dialog1).isChecked();
                if (check) {
                    saveDubbing();
                } else {
                    saveSoundInfo();
                }
                dialog1.dismiss();
            }, (dialog12, which) -> {
                // Cancelling closes the panel without saving and deletes the freshly written audio
                // file.
                dialog12.dismiss();
                listener.onSure(false);
                if (FileUtils.isExist(audioPath)) {
                    new File(audioPath).delete();
                }
            });
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Joins the sparse texts with a trailing comma each, using the edit hint for null entries; for
     * entries "Hi" and null the result is "Hi," followed by the hint and a comma, and an empty or
     * null list gives "".
     */
    private String getSparseTextString(CaptionPagObject captionPagObject) {
        ArrayList<ReplaceableText> list = captionPagObject.getSparseText();
        StringBuilder builder = new StringBuilder();
        if (list != null && !list.isEmpty()) {
            for (ReplaceableText text : list) {
                String result = text.text;
                if (result == null) {
                    builder.append(getString(R.string.edit_hint));
                } else {
                    builder.append(result);
                }
                builder.append(",");
            }
        }
        return builder.toString();
    }

    /**
     * Same joining rule for ordinary captions, with a null text content replaced by the item's
     * hint content.
     */
    private String getCaptionString(CaptionExtObject captionExtObject) {
        ArrayList<CaptionItem> list = captionExtObject.getCaptionAll();
        StringBuilder builder = new StringBuilder();
        if (list != null && !list.isEmpty()) {
            for (CaptionItem text : list) {
                if (text.getTextContent() == null) {
                    builder.append(text.getHintContent());
                } else {
                    builder.append(text.getTextContent());
                }
                builder.append(",");
            }
        }
        return builder.toString();
    }

    private void onSure() {
        // Marks the bound item as voiced with the new file, then reloads, refreshes the editor and
        // clears the host container before reporting success.
        wordInfo.setSpeechPath(audioPath);
        wordInfo.setCV(true);
        listener.reload(false);
        listener.getEditor().refresh();
        try {
            listener.getContainer().removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        listener.onSure(true);
        if (soundInfo != null) {
            listener.onTrackChanged();
        }
        if (wordInfo != null) {
            listener.onTrackChanged();
        }
    }

    private void saveSoundInfo() {
        SoundInfo sound = buildSoundInfo();
        applyInfo(sound);
        // In a batch, the sound is added with the false flag, and the data-changed call runs only
        // once index has reached the end; with 3 captions the loop leaves index at 3, and 3 >= 2
        // holds.
        if (applyAllCheckBox.isChecked()) {
            listener.getParamHandler().addTtsAudio(sound, false);
            // The sounds are refreshed only when index has reached the last position of the list.
            if (index >= totalCount - 1) {
                listener.getParamHandler().onDataChanged(300, true);
            }
        } else {
            listener.getParamHandler().addTtsAudio(sound, true);
        }
        // soundInfo becomes a new SoundInfo built from the saved one, so a later confirm on this
        // binding compares against it.
        soundInfo = new SoundInfo(sound);
        onSure();
    }

    private void saveDubbing() {
        // The replacement keeps the existing sound's id and start and takes its end and trim end
        // from the new duration.
        SoundInfo sound = new SoundInfo();
        sound.setStart(soundInfo.getStart());
        sound.setEnd(soundInfo.getStart() + duration);
        sound.setTrimEnd(duration);
        sound.setId(soundInfo.getId());
        sound.setName(text);
        applyInfo(sound);
        listener.getParamHandler().updateTtsAudio(sound, true);
        soundInfo = new SoundInfo(sound);
        onSure();
    }

    private SoundInfo buildSoundInfo() {
        // A new sound starts where the bound item starts and lasts the measured duration, using
        // the item's id and text.
        int start = wordInfo.getStart();
        SoundInfo info = new SoundInfo();
        info.setStart(start);
        info.setEnd(start + duration);
        info.setTrimEnd(duration);
        info.setId(wordInfo.getId());
        info.setName(text);
        return info;
    }

    private void startSynthesis() {
        List<? extends WordBaseExt> list;
        WordBaseExt item = null;
        // The list walked is the one matching the bound item's type: captions, PAG captions or
        // words.
        if (wordInfo instanceof WordCaptionInfoExt) {
            list = listener.getParamHandler().getCaptions();
            totalCount = list.size();
            // Past the end of the list item stays null, which ends the batch below.
            if (index < totalCount) {
                item = list.get(index);
                // translated captions are skipped
                if (((WordCaptionInfoExt) item).nTranslateSourceId != 0) {
                    index++;
                    startSynthesis();
                    return;
                }
            }
        } else if (wordInfo instanceof WordPagCaptionInfoExt) {
            list = listener.getParamHandler().getPagCaptionList();
            totalCount = list.size();
            if (index < totalCount) {
                item = list.get(index);
            }
        } else {
            list = listener.getParamHandler().getWords();
            totalCount = list.size();
            if (index < totalCount) {
                item = list.get(index);
            }
        }

        if (item != null) {
            // Percent of items passed so far; with 4 items and index 1 it shows 25%.
            int progress = (int) (1f / totalCount * index * 100);
            iLoading.showDialogWithListener(getString(R.string.vemultitrack_tts_all) + " " + progress + "%", null);
            if (item instanceof WordPagCaptionInfoExt) {
                CaptionPagObject captionPagObject = ((WordPagCaptionInfoExt) item).getPagCaption();
                String content = getSparseTextString(captionPagObject);
                synthesizeItem(item.getId(), content, item.getStart(), item);
            } else {
                CaptionExtObject captionExtObject = item.getCaption();
                String content = getCaptionString(captionExtObject);
                synthesizeItem(item.getId(), content, item.getStart(), item);
            }
        } else {
            iLoading.dismiss2();
            // Posting, even with no delay, lets the current callback return before onBackPressed
            // saves the bound item's own audio.
            mainHandler.sendEmptyMessageDelayed(what, 0);
        }
    }

    private void showLoadingDialog() {
        loadingDialog = SysAlertDialog.createLoadingDialog(getContext(), R.drawable.vemultitrack_ic_loading_black);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    private void synthesizeItem(int id, String content, int start, WordBaseExt wordBaseExt) {
        // The bound item is skipped because its audio is already in audioPath and is saved by
        // onBackPressed after the loop.
        if (id == wordInfo.getId()) {
            index++;
            startSynthesis();
            return;
        }
        int totalDuration = listener.getDuration();
        // Each item is synthesized with its own TTSItem obtained from copy(), and any previous
        // utility engine is destroyed before the next one is created.
        TTSItem ttsItem = this.ttsItem.copy();
        if (synthesizer != null) synthesizer.destroy();
        synthesizer = new com.pelvovik.utils.TTSHandler(ttsItem, new com.pelvovik.utils.TTSHandler.Callback() {
            @Override
            public void onSuccess(String path) {
                // The length is read the same way as in onBackPressed; a non-positive value leaves
                // the list unchanged but still moves on.
                int duration = (int) (VirtualAudio.getMediaInfo(path, null) * 1000f);
                if (duration > 0) {
                    ArrayList<SoundInfo> list = listener.getParamHandler().getTtsList();
                    // An existing sound with this item's id is updated in place; otherwise a new
                    // one is added.
                    SoundInfo sound = list != null ? SoundHelper.findSoundById(list, id) : null;
                    boolean exists = true;
                    if (sound == null) {
                        exists = false;
                        sound = new SoundInfo();
                    }
                    // The line end is clipped to the project duration and then shortened by the
                    // tail trim; with start 2000, length 1500 and a total of 3000 it becomes 2900.
                    sound.setLineTime(start, Math.min(start + duration, totalDuration) - tailTrim);
                    sound.setTrimTime(0, duration);
                    sound.setName(content);
                    sound.setId(wordBaseExt.getId());
                    wordBaseExt.setSpeechPath(path);
                    wordBaseExt.setCV(true);
                    sound.setPath(path);
                    sound.setMusic(null);
                    sound.updateTTS(ttsItem);
                    if (exists) {
                        listener.getParamHandler().updateTtsAudio(sound, true);
                    } else if (applyAllCheckBox.isChecked()) {
                        listener.getParamHandler().addTtsAudio(sound, false);
                    } else {
                        listener.getParamHandler().addTtsAudio(sound, true);
                    }
                }
                index++;
                startSynthesis();
            }

            @Override
            public void onFailed(com.alvaza.tts.constant.Error error) {
                // A failed item is skipped so the loop still reaches the end and finishes.
                index++;
                startSynthesis();

            }

            @Override
            public void start() {

            }
        });
        synthesizer.synthesize(requireContext(), content);
    }

    private void showSynthesizingLoading() {
        // Keeps the screen on while the batch runs; the finish message or cancelling the dialog
        // clears the flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Cancelling the progress dialog hides it, clears the keep-screen-on flag and releases the
        // current utility engine.
        iLoading.showDialogWithListener(getString(R.string.vemultitrack_tts_all) + " 0%", () -> {
            iLoading.dismiss2();
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (synthesizer != null) {
                synthesizer.release();
                synthesizer = null;
            }
        });
    }
}
