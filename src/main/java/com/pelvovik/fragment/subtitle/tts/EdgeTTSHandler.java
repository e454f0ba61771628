/*
 * Drives the Edge TTS panel: it picks a language and voice, synthesizes the host's text with that
 * voice, previews the result and can save it, with a speed change if one is set. The constructor
 * wires the view-model LiveData, so a posted language list triggers a default language pick, which
 * in turn loads that language's voices into the adapter. Clicking a voice updates the host's
 * TTSItem and then either plays it, from the text_shortName cache or from a new request, or opens
 * the adjust panel on a repeated click. audioPath holds the current playable file, and audioPlayer
 * holds the single live preview, which stop2 ends before each new one. release stops playback,
 * deletes every recorded temp file and sets tempFiles to null, which later results read as a sign
 * to discard their file.
 */
package com.pelvovik.fragment.subtitle.tts;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.VoiceAdapter;
import com.pelvovik.fragment.subtitle.tts.language.MoreCallback;
import com.pelvovik.fragment.subtitle.tts.language.MoreLanguageHelper;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.tts.TTSItem;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualAudio;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.AudioConfig;
import com.alvaza.tts.TTSService;
import com.alvaza.tts.model.SSML;
import com.dalrivio.api.manager.ChangeLanguageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 负责 EDGE TTS 面板的加载、事件分发、播放与资源清理等功能。
 */
public class EdgeTTSHandler extends TTSHandler {

    public interface SaveCallback {
        void onSaved(String audioPath);
    }

    public HashMap<String, ItemCache> audioCache; // key: text_shortName
    /**
     * Holds each synthesized file that arrived before release; it is null after release.
     */
    public List<String> tempFiles;
    public EdgeTTSViewModel viewModel;
    public ISortApi currentLanguage;
    public ItemVoice currentVoice;
    public com.alvaza.tts.constant.Error lastError;
    public VirtualAudio audioPlayer;
    /**
     * Path of the synthesized file to preview or save. It is null when the current selection has
     * none, and addMusicToAudio then falls back to searchKeyword.
     */
    public String audioPath;

    /**
     * When this is non-empty and audioPath is empty, addMusicToAudio plays it as a media path
     * instead of synthesized audio.
     */
    public String searchKeyword;
    public VoiceAdapter voiceAdapter;
    public MoreLanguageHelper languageHelper;

    // 缓存本次生效的源语言 Id
    public String sortId;
    // 缓存本次生效的语音 Locale
    public String voiceLocale;

    public View contentView;
    public ViewGroup parentView;
    public View rootView;
    public ViewStub languageStub;
    public ViewStub adjustStub;

    public View languageView;
    public View adjustView;

    public RecyclerView voiceList;
    public EditText searchEdit;
    public Fragment fragment;

    public TextView languageText;

    /**
     * Picks the source for a player: the keyword path only when there is no synthesized audio,
     * otherwise audioPath.
     */
    public final void addMusicToAudio(VirtualAudio audioPlayer) {
        Music music;
        if (TextUtils.isEmpty(audioPath) && !TextUtils.isEmpty(searchKeyword)) {
            // 未合成语音时播放传入的音频
            music = BaseVirtual.createMusic(searchKeyword);
        } else {
            // 正常播放文字语音
            music = BaseVirtual.createMusic(audioPath);
            // Only synthesized speech gets the TTSItem speed; keyword audio plays at its own
            // speed.
            music.setSpeed(callback.getTTSItem().getSpeed(), true);
        }
        try {
            audioPlayer.addMusic(music);
        } catch (InvalidArgumentException e) {
            // A rejected music item is rethrown unchecked, so the preview or export that called
            // this does not continue.
            throw new RuntimeException(e);
        }
    }

    /**
     * Hides at most one panel per call, checking the language panel first. It returns -1 when it
     * hid a panel and 0 when neither was showing.
     */
    public int dismissPanels() {
        if (hideLanguagePanel() != 0) {
            return -1;
        }
        return hideAdjustPanel();
    }

    public final int hideAdjustPanel() {
        if (adjustView != null && adjustView.getVisibility() == View.VISIBLE) {
            // After inflation a ViewStub forwards setVisibility to the inflated view, so this
            // hides adjustView.
            adjustStub.setVisibility(View.GONE);
            return -1;
        }
        return 0;
    }

    public final int hideLanguagePanel() {
        if (languageView != null && languageView.getVisibility() == View.VISIBLE) {
            languageHelper.hideKeyboard();
            languageHelper.detach();
            languageStub.setVisibility(View.GONE);
            return -1;
        }
        return 0;
    }

    /**
     * Adapter position of the last clicked voice, or -1 before any click. A second click on the
     * same position opens the adjust panel instead of replaying.
     */
    public int selectedPosition = -1;

    public EdgeTTSHandler(Fragment fragment, View rootView,
                          ViewGroup parentView, Callback callback) {
        super(fragment.requireContext(), callback);
        this.fragment = fragment;
        this.contentView = fragment.requireActivity().findViewById(android.R.id.content);
        this.parentView = parentView;
        this.audioCache = new HashMap<>();
        this.tempFiles = new ArrayList<>();
        this.rootView = rootView;

        // 初始化ViewModel
        viewModel = new ViewModelProvider(fragment).get(EdgeTTSViewModel.class);

        // 观察语言列表变化
        viewModel.getLanguagesLiveData().observe(fragment, languages -> {
            // A null or empty list, which loadLanguages posts on failure, leaves the current
            // selection unchanged.
            if (languages != null && languages.size() > 0) {
                // The default is the first language whose lowercased name contains chinese for a
                // Chinese UI, or english otherwise. With no match, index stays 0 and the first
                // entry is used.
                String filter = ChangeLanguageHelper.isZh(fragment.requireContext()) ? "chinese" : "english";
                int index = 0;
                int size = languages.size();
                for (int i = 0; i < size; i++) {
                    ISortApi item = languages.get(i);
                    if (item.getName().toLowerCase().contains(filter)) {
                        index = i;
                        break;
                    }
                }
                selectLanguage(languages, index);
            }
        });

        // Seeds currentVoice from the host's TTSItem before any voices arrive, so the voice
        // observer can preselect that short name.
        applyTTSItem(callback.getTTSItem());

        // 观察声音列表变化
        viewModel.getVoicesLiveData().observe(fragment, voices -> {
            // The adapter marks the entry matching currentVoice's short name. selectedPosition
            // copies that choice, so the first click on it counts as a repeat.
            voiceAdapter.setData(voices, currentVoice != null ? currentVoice.getShortName() : null);
            selectedPosition = voiceAdapter.getSelectedPosition();
        });

        // Views must be bound before setupVoiceList, which sets the adapter on voiceList.
        bindViews();
        setupVoiceList();
        // 请求服务状态和加载语言列表
        viewModel.requestServiceStatus();
        viewModel.loadLanguages(context);
        callback.setLanguageKey("edge_tts_language");

        languageText = rootView.findViewById(R.id.tvMore);
        languageText.setOnClickListener(v -> showLanguagePanel());
    }

    /**
     * Linear search by id that returns -1 for a null list or no match; selectLanguage turns -1
     * into index 0.
     */
    public final int indexOfSortId(List<ISortApi> languages, String targetSortId) {
        if (languages != null) {
            int size = languages.size();
            for (int i = 0; i < size; i++) {
                ISortApi api = languages.get(i);
                if (TextUtils.equals(api.getId(), targetSortId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public final void selectLanguage(List<ISortApi> languages, int index) {
        if (!languages.isEmpty()) {
            // An out-of-range index, including -1, falls back to the first language.
            if (index >= languages.size() || index < 0) index = 0;
            // 设置默认语言
            currentLanguage = languages.get(index);

            viewModel.loadVoices(currentLanguage, "edge_tts_language");
            languageText.setText(currentLanguage.getName());
        }
    }

    /**
     * Example: text Hello with short name X gives Hello_X, so changing the text misses every
     * earlier entry.
     */
    public final String buildCacheKey(String shortName) {
        return callback.getText() + '_' + shortName;
    }

    public final void setupVoiceList() {
        voiceAdapter = new VoiceAdapter(context);
        voiceList.setAdapter(voiceAdapter);
        voiceAdapter.setOnItemClickListener((position, item) -> {
            ItemVoice itemVoice = (ItemVoice) item;
            // Position 0 with no locale is the no-voice item that loadVoices puts first. Clicking
            // it stops playback and clears the voice while keeping the language id in the TTSItem.
            if (position == 0 && itemVoice.getLocale() == null) {
                stop2();
                selectedPosition = position;
                // 无语音，停止播放
                currentVoice = null;
                audioPath = null;
                voiceLocale = null;
                callback.getTTSItem().setTTS(currentLanguage != null ? currentLanguage.getId() : null, null, voiceLocale);
            } else {
                // 点击了具体语音
                currentVoice = itemVoice;
                voiceLocale = itemVoice.getLocale();
                // 更新 TTSItem 的语音信息
                callback.getTTSItem().setTTS(currentLanguage != null ? currentLanguage.getId() : null, itemVoice.getShortName(), voiceLocale);

                // selectedPosition still holds the previous click at this point; it is updated
                // only after this branch.
                if (selectedPosition == position) {
                    showAdjustPanel();
                } else {
                    // 若已有缓存音频则直接播放，无需重复请求
                    playVoice(itemVoice);
                    hideAdjustPanel();
                }
            }
            selectedPosition = position;
        });
    }

    public final void bindViews() {
        voiceList = rootView.findViewById(R.id.rvData);
        searchEdit = rootView.findViewById(R.id.etSearch);
    }

    /**
     * The stub is inflated on first use and only re-shown afterwards. The button listeners are set
     * again on every show.
     */
    public final void showAdjustPanel() {
        if (adjustStub == null) {
            adjustStub = rootView.findViewById(R.id.vStubEdgeAdjust);
            adjustView = adjustStub.inflate();
        } else
            adjustStub.setVisibility(View.VISIBLE);

        initPitchBar(rootView, false);

        View resetButton = rootView.findViewById(R.id.btnReset); //重置
        resetButton.setOnClickListener(v -> resetSettings());

        View nextButton = rootView.findViewById(R.id.ivNext); //完成
        nextButton.setOnClickListener(v -> dismissPanels());
    }

    public final void showLanguagePanel() {
        if (languageStub == null) {
            languageStub = rootView.findViewById(R.id.vStubEdgeLanguage);
            languageView = languageStub.inflate();
        } else
            languageStub.setVisibility(View.VISIBLE);

        if (languageHelper == null) {
            // Built once, with the list value present at the first opening.
            languageHelper = new MoreLanguageHelper(rootView, viewModel.getLanguagesLiveData().getValue());
        }

        languageHelper.show(contentView, parentView, new MoreCallback() {
            @Override
            public void onItemSelected(int index, ISortApi item) {
                languageText.setText(item.getName());
                viewModel.loadVoices(item, "edge_tts_language");
                currentLanguage = item;
            }

            @Override
            public void cancel() {
                dismissPanels();
            }

            @Override
            public ISortApi getCurrent() {
                return currentLanguage;
            }
        });
    }


    /**
     * Plays from the cache when a file for this text and voice still exists on disk. Otherwise it
     * requests synthesis into a new temp file and plays the result when it arrives.
     */
    public final void playVoice(ItemVoice itemVoice) {
        ItemCache itemCache = audioCache.get(buildCacheKey(itemVoice.getShortName()));
        if (itemCache != null && !TextUtils.isEmpty(itemCache.getPath()) && FileUtils.isExist(itemCache.getPath())) {
            audioPath = itemCache.getPath();
            // 缓存信息
            sortId = currentLanguage != null ? currentLanguage.getId() : null;
            voiceLocale = itemVoice.getLocale();
            // 更新 TTSItem 的语音信息
            callback.getTTSItem().setTTS(sortId, itemVoice.getShortName(), voiceLocale);
            playPreview();
            return;
        }

        // Cleared before the request, so speak and saveAudio see no audio until a result arrives.
        audioPath = null;

        // A result of 0 is treated as no network: the alert is shown and no request is sent.
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            Utils.showAlertResId(context, R.string.please_check_network);
            return;
        }

        // 缓存信息
        sortId = currentLanguage != null ? currentLanguage.getId() : null;

        String path = PathUtils.createTempPath("temp_tts", "mp3");
        String text = callback.getText();
        TTSService ttsService = TTSService.builder().outPath(path).build();
        SSML ssml = SSML.builder().synthesisText(text).voice(itemVoice.getShortName(), itemVoice.getLocale())
                .wordBoundaryEnabled(false)
                .build();

        // onSuccess uses the sortId and locale captured here at request time, so a voice clicked
        // before the response arrives does not lend its locale to this result.
        voiceLocale = itemVoice.getLocale();
        final String requestSortId = sortId;
        final String requestLocale = itemVoice.getLocale();

        ttsService.sendText(ssml, new com.alvaza.tts.Callback() {

            @Override
            public void onSuccess(String pathSrc, String shortName) {
                LogUtil.i("EdgeTTSHandler", "onSuccess: src:" + callback.getTTSItem());
                // release has already run, so the file is deleted at once and nothing else
                // happens.
                if (tempFiles == null) {
                    new File(pathSrc).delete();
                    return;
                }
                // Records the new file for deletion in release().
                tempFiles.add(pathSrc);
                // While the fragment is hidden, the file stays recorded for deletion but is
                // neither cached nor played.
                if (fragment.isHidden()) {
                    return;
                }
                ItemCache itemCache = new ItemCache(pathSrc, requestSortId, shortName, requestLocale);
                audioCache.put(buildCacheKey(shortName), itemCache);
                // The result is cached either way but played only if the user is still on that
                // voice. Example: clicking A and then B before A returns caches A and leaves
                // playback to B's request.
                if (currentVoice == null || !TextUtils.equals(currentVoice.getShortName(), shortName)) {
                    return;
                }
                callback.getTTSItem().setTTS(itemCache.getSortId(), itemCache.getShortName(), itemCache.getLocale());
                // Makes the new file the current audio.
                audioPath = pathSrc;
                playPreview();
            }

            @Override
            public void onFailed(com.alvaza.tts.constant.Error error, String message) {
                if (fragment.isHidden()) {
                    return;
                }
                // Failures are ignored while hidden; otherwise the error is kept in lastError and
                // shown as an alert.
                lastError = error;
                EdgeHelper.showErrorToast(context, lastError);
            }

            @Override
            public void onText(List list, String key) {
            }
        }, itemVoice.getShortName());
    }

    @Override
    public void speak() {
        // 试听音频
        if (TextUtils.isEmpty(audioPath) && currentVoice != null) {
            playVoice(currentVoice);
        } else if (!TextUtils.isEmpty(searchKeyword)) {
            playPreview();
        } else {
            playPreview();
        }
    }

    public final void playPreview() {
        // Only one preview player exists at a time; the previous one is stopped and dropped first.
        stop2();
        audioPlayer = new VirtualAudio(context);
        addMusicToAudio(audioPlayer);
        audioPlayer.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onGetCurrentPosition(float v) {
                // Playback stops on the next position update once the fragment is hidden.
                if (fragment.isHidden()) {
                    if (audioPlayer != null && audioPlayer.isPlaying())
                        audioPlayer.stop();
                }
            }

            @Override
            public void onPlayerCompletion() {
                LogUtil.d("EdgeTTSHandler", "onPlayerCompletion: " + audioPlayer.getDuration());
            }

            @Override
            public void onPlayerPrepared() {
                LogUtil.d("EdgeTTSHandler", "onPlayerPrepared: " + audioPlayer.getDuration());

            }
        });
        // The player must be built after its music and listener are set, and before start.
        audioPlayer.build();
        audioPlayer.start();
    }

    @Override
    public void release() {
        stop2();
        if (tempFiles != null) {
            for (String path : tempFiles) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
            tempFiles.clear();
            // A null tempFiles marks the handler as released for any onSuccess still pending.
            tempFiles = null;
        }
        audioCache.clear();
    }

    @Override
    public void stop2() {
        // Stops, resets and drops the preview player; calling it with no player does nothing.
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.reset();
            audioPlayer = null;
        }
    }

    public void clearVoiceSelection() {
        if (this.voiceAdapter != null)
            this.voiceAdapter.setSelectedPosition(-1);

    }

    /**
     * Switches the preview to an externally supplied audio path and restores the language that
     * matches the host's sort id.
     */
    public void setSearchKeyword(String keyword) {
        if (searchEdit != null) searchEdit.setText("");
        if (TextUtils.isEmpty(keyword)) {
            callback.setLanguageKey("edge_tts_language");
        }
        this.searchKeyword = keyword;
        // Drops any synthesized audio so that addMusicToAudio plays the keyword path.
        this.audioPath = null;
        if (!TextUtils.isEmpty(keyword)) {
            playPreview();
        }
        List<ISortApi> list = viewModel.getLanguagesLiveData().getValue();
        if (list != null) {
            // An id with no match gives -1, which selectLanguage turns into the first language.
            int index = indexOfSortId(list, callback.getSortId());
            selectLanguage(list, index);
            if (index >= 0 && index < list.size()) {
                ISortApi iSortApi = list.get(index);
                viewModel.loadVoices(iSortApi, "edge_tts_language");
            }
        }
    }

    // 根据传入的 TTSItem 同步到当前选择状态
    public void applyTTSItem(TTSItem item) {
        if (item != null) {
            // The short name is also used as the display name, because matching in the adapter
            // uses only the short name.
            ItemVoice voice = new ItemVoice(item.getShortName(), item.getShortName(), item.getLocale());
            currentVoice = voice;
        } else
            currentVoice = null;
    }

    /**
     * Reports a saved copy of the current audio through saveCallback, or null when there is none
     * or the export fails.
     */
    public void saveAudio(SaveCallback saveCallback) {
        if (TextUtils.isEmpty(audioPath)) {
            saveCallback.onSaved(null);
            return;
        }
        // This local shadows the field: it is the destination, and this.audioPath remains the
        // source.
        String audioPath = PathUtils.createTempPath("tts", "mp3");
        // 保存语音
        if (callback.getTTSItem().getSpeed() == 1) {
            FileUtils.syncCopyFile(new File(this.audioPath), new File(audioPath), null);
            saveCallback.onSaved(audioPath);
        } else {
            // With any other speed, the preview is stopped and the audio is re-encoded with the
            // speed that addMusicToAudio applies.
            stop2();
            // 使用 VirtualAudio 进行变速导出
            VirtualAudio virtualMediaOpt = new VirtualAudio(context);
            addMusicToAudio(virtualMediaOpt);
            AudioConfig config = new AudioConfig();
            final String path = audioPath;
            int sampleRate = 44100;
            int bitrate = 128000;
            // The export uses 2 as the first encoding parameter, a 44100 Hz sample rate and a
            // 128000 bit/s bitrate.
            config.setAudioEncodingParameters(2, sampleRate, bitrate);
            virtualMediaOpt.export(context, path, config, new ExportListener() {
                @Override
                public void onExportStart() {
                }

                @Override
                public void onExportEnd(int resultValue, int canceled, String desc) {
                    // Any result at or above RESULT_SUCCESS counts as success; anything lower
                    // reports null.
                    if (resultValue >= BaseVirtual.RESULT_SUCCESS) {
                        saveCallback.onSaved(path);
                    } else {
                        saveCallback.onSaved(null);
                    }
                    // The export player is reset after the callback has run.
                    virtualMediaOpt.reset();
                }

                @Override
                public boolean onExporting(int progress, int total) {
                    return true;
                }
            });
        }

    }
}
