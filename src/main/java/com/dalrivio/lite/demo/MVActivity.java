/*
 * Runs an album-style MV editor screen: each media item from the intent becomes its own scene, and
 * those scenes are combined with a registered MV template, optional picked music, a filter and
 * subtitles into one VirtualVideo that plays in the preview view. The same assembly method,
 * addScenesToVideo, also fills the editor used for export, so preview and export share one recipe.
 * Bottom tabs swap panels for the MV template, subtitles, album order, music, filter and volume
 * mix. Playback position flows from the player listener to the seek bar, the time text, registered
 * position listeners and the album strip highlight. Most edits end in reload(false), which resets
 * the preview and rebuilds it from sceneList, regenerating layerInfos and the adapter contents.
 */
package com.dalrivio.lite.demo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MVInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.Trailer;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.api.manager.UIConfiguration;
import com.dalrivio.helper.ServiceHelper;
import com.dalrivio.lite.ExportHandler;
import com.dalrivio.lite.adapter.AESortMediaAdapter;
import com.dalrivio.lite.base.LiteBaseActivity;
import com.dalrivio.lite.demo.fragment.MusicFactorFragment;
import com.dalrivio.lite.fragment.MusicFragment;
import com.dalrivio.lite.model.LayerInfo;
import com.dalrivio.lite.utils.AudioResultHelper;
import com.dalrivio.music.api.MusicContract;
import com.dalrivio.publik.IVideoEditorHandler;
import com.dalrivio.publik.MoreMusicActivity;
import com.dalrivio.publik.SelectMediaActivity;
import com.dalrivio.publik.TempVideoParams;
import com.dalrivio.publik.adapter.MVAEAdapter;
import com.dalrivio.publik.database.FilterData;
import com.pelvovik.database.SubData;
import com.dalrivio.publik.database.TTFData;
import com.dalrivio.publik.fragment.FilterFragmentLookup;
import com.dalrivio.publik.fragment.FilterFragmentLookupBase;
import com.dalrivio.publik.fragment.MVFragment;
import com.dalrivio.publik.fragment.SubtitleFragment;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.dalrivio.publik.listener.IPlayerCallBack;
import com.dalrivio.publik.listener.RecycItemTouchHelperCallback;
import com.dalrivio.publik.listener.VideoHandleListener;
import com.dalrivio.publik.model.AudioMusicInfo;
import com.dalrivio.publik.model.MVWebInfo;
import com.dalrivio.publik.net.TTFUtils;
import com.dalrivio.publik.ui.VoisePlayingIcon;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.listener.CoverCallback;
import com.pelvovik.utils.CoverUtils;
import com.pelvovik.utils.DateTimeUtils;
import com.dalrivio.publik.utils.IParamData;
import com.dalrivio.publik.utils.IParamDataImp;
import com.dalrivio.publik.utils.IParamHandler;
import com.dalrivio.publik.utils.IMediaParamImp;
import com.dalrivio.publik.utils.PathUtils;
import com.dalrivio.publik.utils.RecyclerUtil;
import com.pelvovik.utils.SysAlertDialog;
import com.dalrivio.publik.utils.Utils;
import com.pelvovik.utils.cache.ThumbNailCache;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Acts as the editor host for the shown fragments and adapters: it exposes the player, the param
 * objects, the subtitle container and play/pause/seek through the implemented interfaces.
 */
public class MVActivity extends LiteBaseActivity implements IVideoEditorHandler,
        IParamHandler, VideoHandleListener, IPlayerCallBack {
    /**
     * View id of the active bottom tab, compared against the R.id.rb_* ids; setupAlbumSection sets
     * it to rb_lottie before the first build.
     */
    public int selectedTabId;
    /**
     * Media from the "extra_media_list" intent extra; init wraps each entry in its own scene, and
     * later edits work on sceneList rather than on this list.
     */
    public List<MediaObject> mediaList;
    public RelativeLayout editorMenuLayout;
    public VoisePlayingIcon playingIcon;
    public TextView defaultTabText;
    public TextView networkTabText;
    public TextView localTabText;
    public TextView albumTabText;
    public TextView musicTabText;
    public PreviewFrameLayout previewContainer;
    public String musicTypeLabel;
    public TextView musicNameText;
    public TextView musicTypeText;
    public TextView playTimeText;
    public MusicFragment musicFragment;
    public SubtitleFragment subtitleFragment;
    public FilterFragmentLookupBase filterFragment;
    public TextView totalTimeText;
    public VirtualVideoView previewView;
    public MVFragment mvFragment;
    /**
     * The four music-source labels (default, network, local, video), in the order
     * highlightMusicSource walks them.
     */
    public TextView[] tabTexts;
    public FrameLayout wordsContainer;
    public SeekBar seekBar;
    /**
     * Editor bound to previewView; rebuildPreview resets and rebuilds it, and onDestroy releases
     * and nulls it.
     */
    public VirtualVideo editorVideo;
    /**
     * User-picked music; while null, addScenesToVideo uses the MV template via setMV and the audio
     * slider goes to setMVFactor instead.
     */
    public Music backgroundMusic;
    public ImageView playButton;
    /**
     * Position in ms at which playRange's ranged playback is paused by the player listener.
     */
    public int stopPosition;
    public RecyclerView albumRecyclerView;
    public AESortMediaAdapter albumAdapter;
    public LinearLayoutManager layoutManager;
    public ImageView lottieIcon;
    public TextView lottieTabText;
    public ImageView wordIcon;
    public TextView wordTabText;
    public ImageView albumIcon;
    public ImageView musicIcon;
    public ImageView filterIcon;
    public TextView filterTabText;
    public ImageView soundIcon;
    public TextView soundTabText;
    /**
     * 总时长
     */
    public int totalDuration;
    /**
     * Request code for appending media from the picker; onActivityResult matches it to append
     * scenes.
     */
    public final int mediaRequestCode = 20;


    /**
     * Keyed by each listener's hashCode, so two listeners with equal hash codes share one slot and
     * the later one replaces the earlier; unregister removes whatever sits under that key.
     */
    public SparseArray<EditorPreviewPositionListener> positionListeners =
            new SparseArray<>();
    public ExportConfiguration exportConfig;
    public UIConfiguration uiConfig;

    @Override
    public void registerPositionListener(EditorPreviewPositionListener listener) {
        positionListeners.append(listener.hashCode(), listener);
    }

    @Override
    public void unregisterPositionListener(EditorPreviewPositionListener listener) {
        positionListeners.remove(listener.hashCode());
    }

    /**
     * Index of the selected album item into both sceneList and layerInfos; -1 means nothing is
     * selected yet.
     */
    public int selectedIndex = -1;
    /**
     * One entry per scene, in sceneList order, recomputed from scratch on every addScenesToVideo
     * call, including the one made for export.
     */
    public List<LayerInfo> layerInfos = new ArrayList<>();
    /**
     * Aspect ratio last applied by rebuildPreview; it stays 0 until the first build, and reload
     * treats 0 as "no subtitle rescaling needed".
     */
    public float previewAspectRatio;

    @Override
    public List getSceneList() {
        return null;
    }

    public List<Scene> sceneList = new ArrayList<>();
    /**
     * Opens the media picker in append mode; the picked items come back through onActivityResult
     * with mediaRequestCode.
     */
    public View.OnClickListener addMediaClickListener = v -> SelectMediaActivity.appendMedia(this, true,
            false, 0, 0, mediaRequestCode);
    /**
     * Default MV entry created by prepareMvTemplate and handed to MVFragment; it stays null if the
     * template could not be registered.
     */
    public MVWebInfo mvWebInfo;

    @Override
    public Scene getCurrentScene() {
        return null;
    }

    /**
     * Filter kept across rebuilds: onSure stores it from the filter panel and addScenesToVideo
     * applies it to every new build.
     */
    public VisualFilterConfig filterConfig;
    /**
     * Seconds added in front of the running scene start in layerInfos; with scenes of 3 s and 2 s
     * the offset starts come out as 0.05 and 3.05.
     */
    public float timelineOffset = 0.05f;
    /**
     * Last index passed to changeFilterLookup; nothing in this class reads it back.
     */
    public int filterIndex;

    public void onSpeedChanged(float speed) {

    }

    public MusicFactorFragment musicFactorFragment;

    /**
     * Before showing the mix panel, it copies mvVolume into musicVolume and sceneVolume into
     * savedSceneVolume. The callback reports those copies as the starting slider values and writes
     * live changes to mvVolume and sceneVolume, so onCancel can restore the copies.
     */
    private void showMusicFactorFragment() {
        getViewById(com.dalrivio.lite.R.id.fragmentParent).setVisibility(View.VISIBLE);
        musicFactorFragment = MusicFactorFragment.newInstance(true);
        musicVolume = mvVolume;
        savedSceneVolume = sceneVolume;
        musicFactorFragment.setCallback(new MusicFactorFragment.FactorCallback() {
            @Override
            public int getMusicFactor() {
                return musicVolume;
            }

            @Override
            public int getVideoFactor() {
                return savedSceneVolume;
            }

            @Override
            public int getBgFactor() {
                return -1;
            }

            @Override
            public void setAudioFactor(int factor) {
                // Sends the audio factor to the picked music when there is one, otherwise to the
                // MV template's own track.
                mvVolume = factor;
                if (backgroundMusic != null) {
                    backgroundMusic.setMixFactor(factor);
                } else {
                    editorVideo.setMVFactor(factor);
                }
            }

            @Override
            public void setVideoFactor(int factor) {
                sceneVolume = factor;
                // Applies the factor to the first media of every scene, so each scene must hold at
                // least one media; all code paths here add exactly one per new scene.
                for (Scene scene : sceneList) {
                    scene.getAllMedia().get(0).setMixFactor(factor);
                }
            }

            @Override
            public void setBgFactor(int factor) {

            }

            @Override
            public void onFactorChangeEnd() {
                // Restarts playback once a slider is released so the new mix can be heard.
                start();
            }

            @Override
            public void onSure() {
                hideFactorLayout();
            }

            @Override
            public void onCancel() {
                hideFactorLayout();
                // Hides the panel first, then puts back the factors saved when it opened.
                applyMixFactors();
            }
        });
        replaceFragment(com.dalrivio.lite.R.id.audioVolumeParent, musicFactorFragment);
    }

    /**
     * Restores the saved scene and music factors, clamping negatives to 0; a saved value of -1 is
     * applied as 0.
     */
    private void applyMixFactors() {
        for (Scene scene : sceneList) {
            scene.getAllMedia().get(0).setMixFactor(Math.max(0, savedSceneVolume));
        }
        if (backgroundMusic != null) {
            backgroundMusic.setMixFactor(Math.max(0, musicVolume));
        } else {
            editorVideo.setMVFactor(Math.max(0, musicVolume));
        }
    }

    /**
     * Removes the mix fragment with commitAllowingStateLoss so it also works late in the
     * lifecycle. Nulling the field lets onBackPressed and applyMusicInfo see that the panel is
     * closed.
     */
    public final void hideFactorLayout() {
        if (musicFactorFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(musicFactorFragment)
                    .commitAllowingStateLoss();
            musicFactorFragment = null;
        }

        getViewById(com.dalrivio.lite.R.id.fragmentParent).setVisibility(View.GONE);
    }

    /**
     * Holds the MV id and ratio and the remove-MV-music flag; fragments reach it through
     * getParamData.
     */
    public IParamDataImp paramData = new IParamDataImp();
    /**
     * Registered in onCreate; tv_replace launches it when the music service reports it is enabled.
     */
    public ActivityResultLauncher musicLauncher;

    /**
     * Drops the picked music and clears the remove flag so the MV template's own music is used
     * again, then rebuilds and plays from 0.
     */
    public View.OnClickListener defaultMusicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            backgroundMusic = null;
            musicNameText.setText(com.dalrivio.lite.R.string.veliteuisdk_default_music);
            musicTypeText.setText("");
            pause();
            paramData.setRemoveMVMusic(false);
            reload(false);
            seekTo(0);
            start();
            highlightMusicSource(defaultTabText);
            showToast(com.dalrivio.lite.R.string.veliteuisdk_defaulted_music);
        }
    };

    /**
     * Clears the editor's music first so repeated calls replace the track instead of adding to it,
     * then applies the music with the remove-MV flag and musicVolume.
     */
    public final void applyBackgroundMusic(VirtualVideo video, Music music) {
        video.clearMusic();
        com.dalrivio.publik.utils.ExportHandler.applyMusicSettings(video, music, new ArrayList<>(), paramData.isRemoveMVMusic(),
                paramData, musicVolume);
    }

    public View.OnClickListener networkMusicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A network check result of 0 stops here with a prompt to turn on the network.
            if (CoreUtils.checkNetworkInfo(MVActivity.this) == 0) {
                showToast(com.dalrivio.publik.R.string.please_open_wifi);
                return;
            }
            UIConfiguration uiConfig = BaseSdkEntry.getSdkService().getUIConfig();
            String newCloudMusicTypeUrl = uiConfig.soundTypeUrl;
            String newCloudMusicUrl = uiConfig.soundUrl;
            // The label and tab view stored next are read later, when the chosen music is applied,
            // to fill musicTypeText and highlight the source tab.
            MoreMusicActivity.onCloudMusic(MVActivity.this, true, newCloudMusicTypeUrl,
                    newCloudMusicUrl);
            musicTypeLabel = getString(com.dalrivio.lite.R.string.veliteuisdk_add_network_music);
            musicSourceView = networkTabText;
        }
    };
    public View.OnClickListener localMusicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The static source type is set before launching; the result returns with request code
            // 1000, which onActivityResult handles.
            MoreMusicActivity.musicSourceType = 0;
            MoreMusicActivity.onLocalMusic(MVActivity.this, true, 1000);
            musicTypeLabel = getString(com.dalrivio.lite.R.string.veliteuisdk_local_music);
            musicSourceView = localTabText;
        }
    };
    public View.OnClickListener videoMusicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same flow as the local listener but with source type 1 and the video-music label.
            MoreMusicActivity.musicSourceType = 1;
            MoreMusicActivity.onLocalMusic(MVActivity.this, true, 1000);
            musicTypeLabel = getString(com.dalrivio.lite.R.string.veliteuisdk_local_video_music);
            musicSourceView = videoTabText;
        }
    };
    public TextView videoTabText;
    /**
     * Switches bottom tabs. Tapping the current tab does nothing. Leaving the word tab restores
     * the title bar, bottom menu, time row and editor groups that showSubtitleFragment hid, and
     * removes the subtitle fragment. Leaving the sound tab only hides its container and keeps the
     * fragment reference.
     */
    public View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (selectedTabId == id) {
                return;
            }
            // Hide the panel of the tab being left
            if (selectedTabId == com.dalrivio.lite.R.id.rb_music) {
                setViewVisible(com.dalrivio.lite.R.id.ll_music, false);
            } else if (selectedTabId == com.dalrivio.lite.R.id.rb_lottie) {
                setViewVisible(com.dalrivio.lite.R.id.fl_ae, false);
            } else if (selectedTabId == com.dalrivio.lite.R.id.rb_filter) {
                setViewVisible(com.dalrivio.lite.R.id.fllter_fragment_container, false);
            } else if (selectedTabId == com.dalrivio.lite.R.id.rb_word) {
                setViewVisible(com.dalrivio.lite.R.id.titlebar_layout, true);
                setViewVisible(com.dalrivio.lite.R.id.fl_fragment_container, false);
                setViewVisible(com.dalrivio.lite.R.id.rlPlayerBottomMenu, true);
                getViewById(com.dalrivio.lite.R.id.rlTime).setVisibility(View.VISIBLE);
                setViewVisible(com.dalrivio.lite.R.id.llEditorGroups, true);
                removeFragment(subtitleFragment);
            } else if (selectedTabId == com.dalrivio.lite.R.id.rb_album) {
                setViewVisible(com.dalrivio.lite.R.id.ll_album, false);
            } else if (selectedTabId == com.dalrivio.lite.R.id.rb_sound) {
                setViewVisible(com.dalrivio.lite.R.id.fragmentParent, false);
            }
            // The new id is stored before its panel is shown, then every tab icon is cleared so
            // only the new pair ends up selected.
            selectedTabId = id;
            clearTabSelection();
            if (id == com.dalrivio.lite.R.id.rb_lottie) {
                showAELayer();
                lottieIcon.setSelected(true);
                lottieTabText.setSelected(true);
            } else if (id == com.dalrivio.lite.R.id.rb_word) {
                showSubtitleFragment();
                wordIcon.setSelected(true);
                wordTabText.setSelected(true);
            } else if (id == com.dalrivio.lite.R.id.rb_album) {
                showAlbumLayer();
                albumIcon.setSelected(true);
                albumTabText.setSelected(true);
            } else if (id == com.dalrivio.lite.R.id.rb_music) {
                showMusicPanel();
                musicIcon.setSelected(true);
                musicTabText.setSelected(true);
            } else if (id == com.dalrivio.lite.R.id.rb_filter) {
                showFilterFragment();
                filterIcon.setSelected(true);
                filterTabText.setSelected(true);
            } else if (id == com.dalrivio.lite.R.id.rb_sound) {
                showMusicFactorFragment();
                soundIcon.setSelected(true);
                soundTabText.setSelected(true);
            }
        }
    };

    public final void showAlbumLayer() {
        setViewVisible(com.dalrivio.lite.R.id.ll_album, true);
    }


    /**
     * True while playRange is running, until the player reports a position at or past
     * stopPosition.
     */
    public boolean seekInProgress = false;
    /**
     * Position in ms to seek back to when a ranged play ends, set only when playRange gets a
     * non-negative first argument.
     */
    public int musicStartTime;
    public boolean replacingScene = false;

    private void setSeekInProgress(boolean seeking) {
        this.seekInProgress = seeking;
    }


    /**
     * Player callbacks; positions come in seconds and are converted to ms before use.
     */
    public PlayerControl.PlayerListener playerListener = new PlayerControl.PlayerListener() {
        @Override
        public void onGetCurrentPosition(float msec) {
            int ms = Utils.s2ms(msec);
            // Ends a ranged play: optionally jumps back to musicStartTime, then pauses.
            if (seekInProgress && ms >= stopPosition) {
                setSeekInProgress(false);
                if (replacingScene) {
                    seekToPosition(musicStartTime);
                    replacingScene = false;
                }
                pause();
            }
            updateProgressDisplay(ms);
            notifyPositionChanged(ms);
            // Highlights the first album item whose converted start time lies within 15 ms of the
            // position; a start of 3050 ms matches positions 3036 through 3064.
            for (int i = 0; i < layerInfos.size(); i++) {
                float t = Utils.s2ms(layerInfos.get(i).getStartTime());
                if (t < ms + 15 && t > ms - 15) {
                    albumAdapter.selectItem(i, true, true);
                    break;
                }
            }
        }

        @Override
        public boolean onPlayerError(int what, int extra) {
            SysAlertDialog.cancelLoadingDialog();
            showToast(com.dalrivio.lite.R.string.veliteuisdk_preview_error);
            return false;
        }

        // On completion it rewinds to 0, clears the album highlight, scrolls the strip back to the
        // start and notifies every position listener.
        @Override
        public void onPlayerCompletion() {
            pause();
            updateProgressDisplay(0);
            seekTo(0);
            refreshAlbumList();
            RecyclerUtil.scrollToPosition(0, layoutManager, MVActivity.this, false);
            for (int i = 0; i < positionListeners.size(); i++) {
                EditorPreviewPositionListener listener = positionListeners.valueAt(i);
                listener.onEditorPreviewComplete();
            }
        }

        // Publishes the new duration to the SDK and TempVideoParams and sets the seek bar max in
        // ms, so progress equals the position in ms. Subtitle preview size comes from the words
        // container. Only the MV tab starts playback automatically after prepare.
        @Override
        public void onPlayerPrepared() {
            BaseSdkEntry.setEditDuration(previewView.getDuration());
            totalDuration = Utils.s2ms(previewView.getDuration());
            TempVideoParams.getInstance().setEditingVideoDuration(totalDuration);
            totalTimeText.setText(formatTimeText(totalDuration));
            seekBar.setMax(totalDuration);

            for (int i = 0; i < positionListeners.size(); i++) {
                EditorPreviewPositionListener listener = positionListeners.valueAt(i);
                listener.onEditorPrepared();
            }
            CommonStyleUtils.setPreviewSize(wordsContainer.getWidth(), wordsContainer.getHeight());
            int position = getCurrentPosition();
            notifyPositionChanged(position);
            seekTo(0);
            if (selectedTabId == com.dalrivio.lite.R.id.rb_lottie) {
                hideLoading();
                start();
            } else {
                hideLoading();
            }
        }
    };
    /**
     * Separate editor over the same Scene objects, built lazily by getSnapshotVideo and released
     * by releaseSnapshotVideo or onDestroy.
     */
    public VirtualVideo coverVideo;
    /**
     * Tab label to highlight once picked music is applied; set by the source listeners and by the
     * request-1000 result.
     */
    public TextView musicSourceView;

    /**
     * Progress is written in ms, matching the max set in onPlayerPrepared.
     */
    private void updateProgressDisplay(int position) {
        seekBar.setProgress(position);
        playTimeText.setText(formatTimeText(position));
    }

    private String formatTimeText(int time) {
        return DateTimeUtils.stringForMillisecondTime(time, true, true);
    }

    /**
     * Reports the position together with totalDuration to every registered listener.
     */
    private void notifyPositionChanged(int position) {
        for (int i = 0; i < positionListeners.size(); i++) {
            positionListeners.valueAt(i).onEditorGetPosition(position, totalDuration);
        }
    }

    @Override
    public void seekTo(int playTime) {
        // Clamps to [0, totalDuration]: with 10000 ms, 12000 becomes 10000 and -5 becomes 0.
        // Before the first prepare totalDuration is 0, so every seek lands on 0.
        int clamped = Math.min(totalDuration, Math.max(0, playTime));
        previewView.seekTo(Utils.ms2s(clamped));
        updateProgressDisplay(clamped);
    }

    /**
     * Plain forward to seekTo, used by the ranged play path.
     */
    private void seekToPosition(int personTime) {
        seekTo(personTime);
    }


    @Override
    public com.pelvovik.manager.ExportConfiguration getExportConfig6() {
        return exportConfig;
    }


    /**
     * Finishes right away if the SDK is not initialized or the intent carries no media. The MV
     * template is registered before any build so the first preview includes it. initViews must run
     * before init and setupAlbumSection, because the first reload needs previewView, editorVideo,
     * uiConfig and sceneList.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logTag = "MVActivity";
        if (!AlvaZa.isInitialized()) {
            finish();
            return;
        }
        setContentView(com.dalrivio.lite.R.layout.veliteuisdk_activity_mv_album);
        mediaList = getIntent().getParcelableArrayListExtra("extra_media_list");
        if (mediaList == null || mediaList.size() <= 0) {
            finish();
            return;
        }
        musicLauncher = registerForActivityResult(new MusicContract(), result -> {
            // A null result or one without music data is ignored.
            if (result == null || result.getMusicData() == null) {
                return;
            }
            AudioMusicInfo musicInfo = AudioResultHelper.toAudioMusicInfo(result);
            applyMusicInfo(musicInfo);
        });
        prepareMvTemplate();
        initViews();
        init();
        setupAlbumSection();
    }

    /**
     * 添加mv模板
     */
    public final void prepareMvTemplate() {
        // Copies the template zip from assets into the MV directory once, named by the MD5 of its
        // asset path, and registers it. The second existence check skips registration when the
        // copy failed. Errors are only logged, leaving mvWebInfo null and paramData unset.
        String type = "mv/bofangqi.zip";
        String zipFile = new File(PathUtils.getMVPath(),
                MD5.getMD5(type) + ".zip").getAbsolutePath();
        if (!FileUtils.isExist(zipFile)) {
            CoreUtils.assetRes2File(getAssets(), type, zipFile);
        }
        if (FileUtils.isExist(zipFile)) {
            try {
                MVInfo mvInfo = AlvaZa.registerMV(zipFile);
                if (mvInfo != null) {
                    mvWebInfo = new MVWebInfo(type, "file:///android_asset/mv/cover.png",
                            getString(com.dalrivio.lite.R.string.velite_mv_default), 0);
                    paramData.setMV(mvInfo.getId(), mvInfo.getAspectRatio());
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Changes only the live editor and never touches filterConfig, so the next rebuild goes back
     * to filterConfig; the call is skipped once previewView is gone.
     */
    public void changeFilterLookup(VisualFilterConfig config, int index, String name) {
        filterIndex = index;
        if (previewView != null) {
            try {
                editorVideo.changeFilter(config);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void cancel() {

    }


    /**
     * Must run before any selection change, since clearTabSelection and the tab listener use these
     * views without null checks.
     */
    public final void bindTabIcons() {
        lottieIcon = (ImageView) getViewById(com.dalrivio.lite.R.id.iv_lottie);
        lottieTabText = (TextView) getViewById(com.dalrivio.lite.R.id.tv_lottie);
        wordIcon = (ImageView) getViewById(com.dalrivio.lite.R.id.iv_word);
        wordTabText = (TextView) getViewById(com.dalrivio.lite.R.id.tv_word);
        albumIcon = (ImageView) getViewById(com.dalrivio.lite.R.id.iv_album);
        albumTabText = (TextView) getViewById(com.dalrivio.lite.R.id.tv_album);
        musicIcon = (ImageView) getViewById(com.dalrivio.lite.R.id.iv_music);
        musicTabText = (TextView) getViewById(com.dalrivio.lite.R.id.tv_music);
        filterIcon = (ImageView) getViewById(com.dalrivio.lite.R.id.iv_filter);
        filterTabText = (TextView) getViewById(com.dalrivio.lite.R.id.tv_filter);
        soundIcon = (ImageView) getViewById(com.dalrivio.lite.R.id.iv_sound);
        soundTabText = (TextView) getViewById(com.dalrivio.lite.R.id.tv_sound);
    }

    /**
     * Copy of sceneVolume taken when the mix panel opens, used by onCancel through
     * applyMixFactors.
     */
    public int savedSceneVolume = 100;

    /**
     * Looks up and wires all views and creates editorVideo. The MV tab starts out selected,
     * matching selectedTabId in setupAlbumSection.
     */
    private void initViews() {
        getViewById(com.dalrivio.lite.R.id.btn_add).setOnClickListener(addMediaClickListener);
        editorMenuLayout = (RelativeLayout) getViewById(com.dalrivio.lite.R.id.rlEditorMenuAndSubLayout);

        defaultTabText = (TextView) getViewById(com.dalrivio.lite.R.id.tv_default);
        networkTabText = (TextView) getViewById(com.dalrivio.lite.R.id.tv_network);
        localTabText = (TextView) getViewById(com.dalrivio.lite.R.id.tv_local);
        videoTabText = (TextView) getViewById(com.dalrivio.lite.R.id.tv_video);
        tabTexts = new TextView[]{defaultTabText, networkTabText, localTabText, videoTabText};
        musicTypeText = (TextView) getViewById(com.dalrivio.lite.R.id.music_type);
        musicNameText = (TextView) getViewById(com.dalrivio.lite.R.id.tv_music_name);

        previewContainer = (PreviewFrameLayout) getViewById(com.dalrivio.lite.R.id.rlPreviewLayout);
        previewLayout = (PreviewFrameLayout) findViewById(com.dalrivio.lite.R.id.rlPreview);
        playingIcon = (VoisePlayingIcon) getViewById(com.dalrivio.lite.R.id.voise_playint_icon);
        previewContainer.setAspectRatio(0.0);
        TextView title = (TextView) getViewById(com.dalrivio.lite.R.id.tvTitle);
        title.setText(com.dalrivio.lite.R.string.veliteuisdk_mv_album);

        bindTabIcons();
        lottieIcon.setSelected(true);
        lottieTabText.setSelected(true);
        getViewById(com.dalrivio.lite.R.id.rb_music).setOnClickListener(tabClickListener);
        getViewById(com.dalrivio.lite.R.id.rb_lottie).setOnClickListener(tabClickListener);
        getViewById(com.dalrivio.lite.R.id.rb_filter).setOnClickListener(tabClickListener);
        getViewById(com.dalrivio.lite.R.id.rb_word).setOnClickListener(tabClickListener);
        getViewById(com.dalrivio.lite.R.id.rb_album).setOnClickListener(tabClickListener);
        getViewById(com.dalrivio.lite.R.id.rb_sound).setOnClickListener(tabClickListener);
        setupTitleBar(com.dalrivio.lite.R.string.veliteuisdk_mv_album);
        ((TextView) getViewById(com.dalrivio.lite.R.id.btnRight)).setText(com.dalrivio.lite.R.string.veliteuisdk_one_key_filming);

        playTimeText = (TextView) getViewById(com.dalrivio.lite.R.id.tvPlayTime);
        totalTimeText = (TextView) getViewById(com.dalrivio.lite.R.id.tvTotalTime);
        // Measures the total time label and gives the play time label that width plus 5 dp.
        totalTimeText.measure(0, 0);
        int width = totalTimeText.getMeasuredWidth();
        playTimeText.setWidth(width + CoreUtils.dpToPixel(5.0F));
        wordsContainer = (FrameLayout) getViewById(com.dalrivio.lite.R.id.linear_words);
        playButton = (ImageView) getViewById(com.dalrivio.lite.R.id.btnPlay);
        playButton.setOnClickListener(v -> {
            if (isPlaying()) {
                pause();
            } else {
                start();
            }
        });

        seekBar = (SeekBar) getViewById(com.dalrivio.lite.R.id.seekBarTime);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Remembers whether playback was running when the drag began, so it only resumes after
            // a drag that interrupted playback.
            public boolean isPlaying = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Maps progress to seconds in proportion to the max: a 12 s video with max
                    // 12000 and progress 3000 gives 3 s, then 3000 ms. Only user drags seek.
                    float timeS = previewView.getDuration() * progress;
                    timeS = timeS / seekBar.getMax();
                    seekTo(Utils.s2ms(timeS));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isPlaying = isPlaying();
                if (isPlaying)
                    pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (isPlaying)
                    start();
                // Selects the first scene whose converted start through start plus duration
                // contains the drop point, using at least 1 ms.
                int newPosition = Math.max(1, seekBar.getProgress());
                for (int i = 0; i < layerInfos.size(); i++) {
                    LayerInfo layer = layerInfos.get(i);
                    int startTime = Utils.s2ms(layer.getStartTime());
                    int duration = Utils.s2ms(layer.getDuration());
                    if (startTime <= newPosition && startTime + duration >= newPosition) {
                        albumAdapter.selectItem(i, true, true);
                        break;
                    }
                }
            }
        });
        editorVideo = new VirtualVideo();
        previewView = (VirtualVideoView) getViewById(com.dalrivio.lite.R.id.epvPreview);
        previewView.setOnPlaybackListener(playerListener);
        // Tapping the preview toggles playback on every tab except the word tab.
        previewView.setOnClickListener(v -> {
            if (selectedTabId != com.dalrivio.lite.R.id.rb_word) {
                if (isPlaying()) {
                    pause();
                } else {
                    start();
                }
            }
        });
    }

    public PreviewFrameLayout previewLayout;

    /**
     * Loads SDK configs and opens the subtitle and font data stores that onDestroy closes, then
     * builds one scene per intent media from mediaObject.copy().
     */
    private void init() {
        exportConfig = BaseSdkEntry.getSdkService().getExportConfig();
        uiConfig = BaseSdkEntry.getSdkService().getUIConfig();
        SubData.getInstance().init(this);
        TTFData.getInstance().init(this);
        sceneList.clear();
        for (MediaObject mediaObject : mediaList) {
            Scene scene = VirtualVideo.createScene();
            scene.addMedia(mediaObject.copy());
            sceneList.add(scene);
        }
    }

    /**
     * Information dialog with only an OK button that does nothing.
     */
    private void showRefuseDeleteDialog() {
        SysAlertDialog.createAlertDialog(this, null, getString(com.dalrivio.lite.R.string.veliteuisdk_refuse_delete_mat_text)
                , null, 0, null, getString(com.dalrivio.lite.R.string.veliteuisdk_album_dialog_ok), 0,
                (dialog, which) -> {
                }
                , false, null).show();
    }

    /**
     * After confirmation, removes the scene from both the list and the adapter, rebuilds, then
     * selects a neighbour and seeks to its scene start. With 3 scenes, deleting index 2 selects 1,
     * and deleting index 0 selects the new index 0. The delete callback calls this only when at
     * least two scenes exist, so one always remains.
     */
    public final void showDeleteDialog(int index) {
        SysAlertDialog.createAlertDialog(this, getString(com.dalrivio.lite.R.string.veliteuisdk_sure_delete_mat),
                getString(com.dalrivio.lite.R.string.veliteuisdk_sure_delete_img_text1)
                        + getString(com.dalrivio.lite.R.string.veliteuisdk_sure_delete_img_text2),
                getString(com.dalrivio.lite.R.string.veliteuisdk_cancel), 0, (dialog, which) -> {
                }, getString(com.dalrivio.lite.R.string.veliteuisdk_del), 0, (dialog, which) -> {
                    sceneList.remove(index);
                    albumAdapter.removeScene(index);
                    reload(false);
                    refreshAlbumList();
                    // Select the previous scene when the last one was removed
                    if (index == layerInfos.size()) {
                        selectedIndex = index - 1;
                    } else {
                        selectedIndex = index;
                    }
                    albumAdapter.setCheckedPosition(selectedIndex);
                    seekTo(Utils.s2ms(layerInfos.get(selectedIndex).getSceneStart()));
                    dialog.dismiss();
                }, false, null).show();
    }

    public final void refreshAlbumList() {
        // A checked position of -1 clears the highlight before the redraw.
        albumAdapter.checkedPosition = -1;
        // The adapter cannot be notified while the list is computing its layout
        if (albumRecyclerView.isComputingLayout()) {
            albumRecyclerView.post(() -> albumAdapter.notifyDataSetChanged());
            return;
        }
        albumAdapter.notifyDataSetChanged();
    }

    /**
     * Wires the music-source buttons, the static MV apply listener that onDestroy clears, and the
     * draggable album strip. It then selects the MV tab, builds the first preview and starts
     * playback.
     */
    public final void setupAlbumSection() {
        getViewById(com.dalrivio.lite.R.id.music_default).setOnClickListener(defaultMusicClickListener);
        getViewById(com.dalrivio.lite.R.id.music_network).setOnClickListener(networkMusicClickListener);
        getViewById(com.dalrivio.lite.R.id.music_local).setOnClickListener(localMusicClickListener);
        getViewById(com.dalrivio.lite.R.id.music_video).setOnClickListener(videoMusicClickListener);
        MVAEAdapter.setOnApplyListener(() -> {
            seekTo(0);
            start();
        });
        albumRecyclerView = (RecyclerView) getViewById(com.dalrivio.lite.R.id.rv_album);
        albumAdapter = new AESortMediaAdapter(Glide.with(this));
        layoutManager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        albumRecyclerView.setLayoutManager(layoutManager);
        albumAdapter.setEditable(true);
        albumAdapter.setOnItemClickListener(new AESortMediaAdapter.OnItemClickListener() {
            @Override
            public void onDelete(int position) {
                // A dialog is offered only when more than one scene exists and the position is
                // valid. The trailing add placeholder at sceneList.size() gets no dialog, and
                // other positions get the refusal dialog. The strip is then redrawn.
                if (sceneList.size() > 1 && position >= 0 && position < sceneList.size()) {
                    pause();
                    showDeleteDialog(position);
                    return;
                }
                if (position != sceneList.size()) {
                    showRefuseDeleteDialog();
                }
                albumAdapter.notifyDataSetChanged();
            }

            @Override
            public void onClick2(int position) {
            }

            @Override
            public void onDataChanged() {
                pause();
            }

            @Override
            public void onSelect(int position, boolean fromPlayer, boolean edit) {
                // Tapping the already selected item with edit set opens the clip editor on a copy
                // of the scene under request 713, and the result replaces the scene at
                // selectedIndex. A selection reported as coming from the player only updates
                // selectedIndex, so it does not seek the player it came from.
                Scene scene = sceneList.get(position);
                if (selectedIndex == position && !fromPlayer) {
                    if (edit) {
                        Scene editScene = scene.copy();
                        editScene.addMedia(editScene.getAllMedia().get(0));
                        ClipVideoImgActivity.launchForResult(MVActivity.this, 713, editScene);
                    }
                } else {
                    selectedIndex = position;
                    if (!fromPlayer) {
                        seekTo(Utils.s2ms(layerInfos.get(position).getSceneStart()));
                    }
                }
            }

            @Override
            public void onMove() {
                // Takes the adapter's new order as the scene order, rebuilds and seeks near the
                // start.
                pause();
                sceneList.clear();
                sceneList.addAll(albumAdapter.getScenes());
                // The adapter list ends with the placeholder of the add button
                sceneList.remove(sceneList.size() - 1);
                reload(false);
                refreshAlbumList();
                seekTo(1);
            }
        });
        albumRecyclerView.setAdapter(albumAdapter);
        // Drag reordering goes through the item touch helper, whose moves come back to onMove
        // above.
        RecycItemTouchHelperCallback callback = new RecycItemTouchHelperCallback(albumAdapter, false, false);
        callback.setDragEnabled(true);
        new ItemTouchHelper(callback).attachToRecyclerView(albumRecyclerView);
        selectedTabId = com.dalrivio.lite.R.id.rb_lottie;
        showAELayer();
        reload(false);
        start();
        // Does the same steps as defaultMusicClickListener.
        getViewById(com.dalrivio.lite.R.id.tvDefault).setOnClickListener(view -> {
            backgroundMusic = null;
            musicNameText.setText(com.dalrivio.lite.R.string.veliteuisdk_default_music);
            musicTypeText.setText("");
            pause();
            paramData.setRemoveMVMusic(false);
            reload(false);
            seekTo(0);
            start();
            highlightMusicSource(defaultTabText);
            showToast(com.dalrivio.lite.R.string.veliteuisdk_defaulted_music);
        });
        // Uses the external music picker when the service reports it enabled, otherwise the
        // in-activity MusicFragment.
        getViewById(com.dalrivio.lite.R.id.tv_replace).setOnClickListener(view ->
                ServiceHelper.isMusicEnabled(enabled -> {
                    if (enabled) {
                        musicLauncher.launch(null);
                        return;
                    }
                    showMusicFragment();
                }));
    }

    /**
     * Resets both player and editor, lets addScenesToVideo fill the editor and pick the aspect
     * ratio, applies that ratio to the view and its layout, then builds into the view. It does
     * nothing once onDestroy has nulled previewView, and a build failure is only logged.
     */
    public final void rebuildPreview() {
        if (previewView != null) {
            previewView.reset();
            editorVideo.reset();
            previewView.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
            float aspectRatio = addScenesToVideo(editorVideo);
            previewAspectRatio = aspectRatio;
            previewView.setPreviewAspectRatio(aspectRatio);
            previewLayout.setAspectRatio(aspectRatio);
            try {
                editorVideo.build(previewView);
            } catch (InvalidStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Frees the snapshot editor and thumbnail cache, hides the editing chrome, which the tab
     * listener restores on leaving, and pauses. The fragment receives a new list holding the
     * current scenes on each request, so changes to that list do not reach sceneList.
     */
    public final void showSubtitleFragment() {
        releaseSnapshotVideo();
        setViewVisible(com.dalrivio.lite.R.id.titlebar_layout, false);
        setViewVisible(com.dalrivio.lite.R.id.rlPlayerBottomMenu, false);
        setViewVisible(com.dalrivio.lite.R.id.llEditorGroups, false);
        getViewById(com.dalrivio.lite.R.id.rlTime).setVisibility(View.GONE);
        setViewVisible(com.dalrivio.lite.R.id.fl_fragment_container, true);
        pause();
        subtitleFragment = SubtitleFragment.newInstanceFromUrl(uiConfig.subUrl,
                uiConfig.fontUrl, false, true, 1003, null);
        subtitleFragment.setUseVirtualVideo(true);
        subtitleFragment.setExtractAudio(() -> {
            List<Scene> scenes = new ArrayList<>();
            scenes.addAll(sceneList);
            return scenes;
        });
        replaceFragment(com.dalrivio.lite.R.id.fl_fragment_container, subtitleFragment);
    }

    /**
     * Clears cached thumbnails and releases the snapshot editor so getSnapshotVideo builds a fresh
     * one.
     */
    public final void releaseSnapshotVideo() {
        ThumbNailCache.getInstance().clear();
        if (coverVideo != null) {
            coverVideo.release();
            coverVideo = null;
        }
    }

    @Override
    public void onRightButtonClick() {
        // Pauses before handing off to the export flow.
        pause();
        startExport();
    }

    public void onExport() {
        startExport();
    }

    /**
     * Adds the scenes to the video and returns the aspect ratio of the preview.
     */
    public final float addScenesToVideo(VirtualVideo editor) {
        layerInfos.clear();
        float time = timelineOffset;
        List<Scene> scenes = new ArrayList<>();
        float ms = 0;
        float totalMs = 0;
        for (Scene scene : sceneList) {
            MediaObject mediaObject = scene.getAllMedia().get(0);
            mediaObject.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
            scene.setBackground(createPreviewMedia(mediaObject));
            editor.addScene(scene);
            time += ms;
            totalMs += ms;
            ms = mediaObject.getDuration();
            layerInfos.add(new LayerInfo(ms, time, totalMs));
            scenes.add(scene);
        }
        // Placeholder for the add button at the end of the album
        scenes.add(null);
        // The adapter list is replaced on every build, so the strip always mirrors sceneList plus
        // the add placeholder.
        albumAdapter.replaceScenes(scenes);
        editor.setEnableTitlingAndSpEffectOuter(uiConfig.enableTitlingAndSpecialEffectOuter);
        if (filterConfig != null) {
            try {
                editor.changeFilter(filterConfig);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        int mvId = paramData.getMVId();
        float mvRatio = 1f;
        // An id of 0 means no MV: the ratio stays 1 and layerInfos are not passed to the adapter.
        // Picked music takes the place of the template's setMV call.
        if (mvId != 0) {
            mvRatio = paramData.getMVRatio();

            if (backgroundMusic != null) {
                applyBackgroundMusic(editor, backgroundMusic);
            } else {
                editor.setMV(mvId);
            }
            albumAdapter.setLayerInfos(layerInfos);
        }
        // Adds the subtitle items kept in TempVideoParams to the editor.
        DataManager.addPips(editor, TempVideoParams.getInstance().getWordInfos(), false);
        return mvRatio;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Picked media are appended as new scenes, using the returned objects directly. After the
        // rebuild, the previous selection is kept and re-sought only when it is still in range.
        if (requestCode == mediaRequestCode && resultCode == RESULT_OK) {
            List<MediaObject> select = data.getParcelableArrayListExtra("extra_media_list");
            int size = select.size();
            for (int i = 0; i < size; i++) {
                MediaObject mediaObject = select.get(i);
                Scene scene = VirtualVideo.createScene();
                scene.addMedia(mediaObject);
                sceneList.add(scene);
            }
            reload(false);
            albumAdapter.setCheckedPosition(selectedIndex);
            if (selectedIndex >= 0 && selectedIndex < layerInfos.size()) {
                seekTo(Utils.s2ms(layerInfos.get(selectedIndex).getSceneStart()));
            }
        } else if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                // A missing type extra (-1) keeps the label and tab set when the picker was
                // launched. Picked music also sets the remove-MV-music flag so the template's
                // track is not used.
                int type = data.getIntExtra("_local_music_type", -1);
                if (type == 0) {
                    musicTypeLabel = getString(com.dalrivio.lite.R.string.veliteuisdk_local_music);
                    musicSourceView = localTabText;
                } else if (type == 1) {
                    musicTypeLabel = getString(com.dalrivio.lite.R.string.veliteuisdk_local_video_music);
                    musicSourceView = videoTabText;
                }
                AudioMusicInfo musicInfo = data.getParcelableExtra("musicinfo.....");
                Music music = BaseVirtual.createMusic(musicInfo.getPath());
                music.setTimeRange(Utils.ms2s(musicInfo.getStart()), Utils.ms2s(musicInfo.getEnd()));
                musicNameText.setText(musicInfo.getName());
                musicTypeText.setText(musicTypeLabel);
                backgroundMusic = music;
                paramData.setRemoveMVMusic(true);
                reload(false);
                seekTo(0);
                highlightMusicSource(musicSourceView);
            }
        } else if (requestCode == 713) {
            // The clip editor's first result media replaces the scene at selectedIndex. The
            // preview is rebuilt whenever data comes back, even without RESULT_OK.
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    List<MediaObject> listMedias = data.getParcelableArrayListExtra("edit_result");
                    final MediaObject media = listMedias.get(0);
                    Scene scene = VirtualVideo.createScene();
                    scene.addMedia(media);
                    sceneList.set(selectedIndex, scene);
                }
                reload(false);
            }
        } else if (requestCode == 201 || requestCode == 300) {
            if (musicFragment != null) {
                musicFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Closing the mix panel does not consume the press. A visible music fragment does, and
     * otherwise the quit dialog is shown.
     */
    @Override
    public void onBackPressed() {
        if (musicFactorFragment != null) {
            hideFactorLayout();
        }

        if (musicFragment != null
                && getViewById(com.dalrivio.lite.R.id.ll_music_fragment).getVisibility() == View.VISIBLE) {
            hideMusicFragment();
            return;
        }
        onBackClick();
    }

    public void onBackClick() {
        createQuitDialog();
    }

    /**
     * The fragment is created and attached only once until hideMusicFragment nulls it; later calls
     * just show the container again.
     */
    private void showMusicFragment() {
        if (musicFragment == null) {
            musicFragment = new MusicFragment();
            musicFragment.setOnMusicListener(new MusicFragment.OnMusicListener() {
                @Override
                public void onAudioSelected(AudioMusicInfo musicInfo) {
                    applyMusicInfo(musicInfo);
                    hideMusicFragment();
                }

                @Override
                public void onCancel() {
                    hideMusicFragment();
                }
            });
            replaceFragment(com.dalrivio.lite.R.id.ll_music_fragment, musicFragment);
        }
        getViewById(com.dalrivio.lite.R.id.ll_music_fragment).setVisibility(View.VISIBLE);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Playback stops whenever the screen leaves the foreground.
        pause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // When focus returns, start or pause is called again to match the player's state, which
        // also resets the play button and playing icon.
        if (hasFocus) {
            if (isPlaying()) {
                start();
            } else {
                pause();
            }
        }
    }

    /**
     * Clears the static MV apply listener and position listeners, releases the preview and editor,
     * and clears shared singletons such as TempVideoParams, the font cache and the subtitle, font
     * and filter stores. The snapshot editor is released on a pool thread after super.onDestroy.
     */
    @Override
    public void onDestroy() {
        SysAlertDialog.cancelLoadingDialog();
        MVAEAdapter.setOnApplyListener(null);
        if (previewView != null) {
            previewView.cleanUp();
            previewView = null;
        }
        if (editorVideo != null) {
            editorVideo.release();
            editorVideo = null;
        }
        TempVideoParams.getInstance().clearAll();
        TTFUtils.clearCache();
        SubData.getInstance().close();
        TTFData.getInstance().close();
        FilterData.getInstance().close();
        if (positionListeners != null) {
            positionListeners.clear();
        }
        if (filterFragment != null) {
            filterFragment.onViewReady();
            filterFragment = null;
        }
        if (mvFragment != null) {
            mvFragment = null;
        }
        super.onDestroy();
        ThreadPoolUtils.executeEx(() -> {
            if (coverVideo == null) {
                return;
            }
            synchronized (coverVideo) {
                if (coverVideo != null) {
                    coverVideo.release();
                    coverVideo = null;
                }
            }
        });
    }

    @Override
    public FrameLayout getContainer() {
        return wordsContainer;
    }

    /**
     * True swaps only the music on the existing editor through updateMusic, pausing first if
     * playing. False rebuilds everything, first rescaling subtitles when the target ratio differs
     * from the current one: a preview at 1.0 with an MV at 1.5 rescales, while the very first
     * build at 0 does not.
     */
    @Override
    public void reload(boolean isPreviewChange) {
        if (isPreviewChange) {
            if (previewView.isPlaying()) {
                pause();
            }
            applyBackgroundMusic(editorVideo, backgroundMusic);
            editorVideo.updateMusic(previewView);
        } else {
            float mvRatio = 1f;
            int mvId = paramData.getMVId();
            if (mvId != 0) {
                mvRatio = paramData.getMVRatio();
            }
            if (mvRatio > 0 && mvRatio != previewAspectRatio && previewAspectRatio != 0) {
                updateSubtitleLayout(previewAspectRatio, mvRatio);
            }
            rebuildPreview();
        }
    }

    /**
     * Rescales the subtitles for a new preview aspect ratio.
     */
    public final void updateSubtitleLayout(float previewAspectRatio, float mvRatioS) {
        ArrayList list = TempVideoParams.getInstance().getWordInfos();
        if (list != null && list.size() != 0) {
            int limiList_w = previewView.getWidth();
            int limiList_h = previewView.getHeight();
            if (mvRatioS > 1) {
                limiList_h = (int) (limiList_w / mvRatioS);
            } else {
                limiList_w = (int) (limiList_h * mvRatioS);
            }
            int videoMaxWidth = Math.max(previewView.getVideoWidth(), previewView.getVideoHeight());
            int value_w = videoMaxWidth;
            int value_h = videoMaxWidth;
            if (mvRatioS > 1) {
                value_h = (int) (value_w / mvRatioS);
            } else {
                value_w = (int) (value_h * mvRatioS);
            }
            Utils.fixSubtitleSize(previewAspectRatio, value_w, value_h, limiList_w, limiList_h, list);
        }
    }

    /**
     * Deselects all six tab icon and label pairs; callers select the new pair afterwards.
     */
    public final void clearTabSelection() {
        lottieIcon.setSelected(false);
        lottieTabText.setSelected(false);
        wordIcon.setSelected(false);
        wordTabText.setSelected(false);
        albumIcon.setSelected(false);
        albumTabText.setSelected(false);
        musicIcon.setSelected(false);
        musicTabText.setSelected(false);
        filterIcon.setSelected(false);
        filterTabText.setSelected(false);
        soundIcon.setSelected(false);
        soundTabText.setSelected(false);
    }

    /**
     * Adds the same Scene objects held in sceneList to a new editor, with no copying here.
     */
    public final void buildPreviewVideo() {
        coverVideo = new VirtualVideo();
        for (Scene scene : sceneList) {
            coverVideo.addScene(scene);
        }
    }

    /**
     * The MV fragment is created once, preferring the new MV URL when it is non-empty, and
     * re-attached with the default MV on every show.
     */
    public final void showAELayer() {
        setViewVisible(com.dalrivio.lite.R.id.fl_ae, true);
        setViewVisible(com.dalrivio.lite.R.id.llEditorGroups, true);
        if (mvFragment == null) {
            boolean isNewMv = !TextUtils.isEmpty(uiConfig.newMvUrl);
            mvFragment = new MVFragment(isNewMv,
                    isNewMv ? uiConfig.newMvUrl : uiConfig.mvUrl, false);
        }
        mvFragment.setEmbedded(true);
        mvFragment.setDefaultMV(mvWebInfo);
        replaceFragment(com.dalrivio.lite.R.id.fl_ae, mvFragment);
    }

    /**
     * Colours the matching label white and the others with the ruler colour; a null argument
     * leaves all four in the ruler colour.
     */
    public final void highlightMusicSource(TextView selectedTabText) {
        for (int i = 0; i < tabTexts.length; i++) {
            if (tabTexts[i].equals(selectedTabText)) {
                selectedTabText.setTextColor(getResources().getColor(com.dalrivio.lite.R.color.veliteuisdk_white));
            } else {
                tabTexts[i].setTextColor(getResources().getColor(com.dalrivio.lite.R.color.veliteuisdk_ruler_text_color));
            }
        }
    }

    /**
     * The container is always shown, but the fragment is attached only when a filter URL is
     * configured, and it is created once.
     */
    private void showFilterFragment() {
        setViewVisible(com.dalrivio.lite.R.id.fllter_fragment_container, true);
        if (!TextUtils.isEmpty(uiConfig.filterUrl)) {
            if (filterFragment == null) {
                filterFragment = FilterFragmentLookup.newInstance(true);
            }
            replaceFragment(com.dalrivio.lite.R.id.fllter_fragment_container, filterFragment);
        }
    }

    @Override
    public void onSure() {
        // Confirming on the word tab rebuilds so subtitle edits reach the editor, then switches to
        // the MV tab through the tab listener, which also undoes the subtitle layout.
        if (selectedTabId == com.dalrivio.lite.R.id.rb_word) {
            pause();
            reload(false);
            lottieIcon.setSelected(true);
            lottieTabText.setSelected(true);
            tabClickListener.onClick(getViewById(com.dalrivio.lite.R.id.rb_lottie));
        } else if (selectedTabId == com.dalrivio.lite.R.id.rb_filter) {
            // Confirming on the filter tab stores the panel's config so later rebuilds keep it.
            if (filterFragment != null) {
                filterConfig = filterFragment.getConfig();
            }
            pause();
        } else {
            startExport();
        }
    }

    public void onExportReady() {
        pause();
        // The export editor is filled by addScenesToVideo plus an optional trailer from the export
        // config.
        ExportHandler exportHandler = new ExportHandler(this, editor -> {
            addScenesToVideo(editor);
            if (exportConfig.trailerPath != null) {
                editor.setTrailer(new Trailer(exportConfig.trailerPath,
                        exportConfig.trailerDuration, exportConfig.trailerFadeDuration));
            }
        });
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            public Bitmap cover = null;

            @Override
            public void onBackground() {
                // The cover is built on a pool thread from copies of every scene, at the preview's
                // video size.
                cover = CoverUtils.createCover(MVActivity.this,
                        previewView.getVideoWidth(), previewView.getVideoHeight(),
                        new CoverCallback() {
                            @Override
                            public void onCoverReady(VirtualVideo editor) {
                                for (Scene scene : sceneList) {
                                    editor.addScene(scene.copy());
                                }
                            }
                        });
            }

            @Override
            public void onEnd() {
                super.onEnd();
                exportHandler.setCoverBitmap(cover);
                // Exports at the preview video's width-to-height ratio, computed in float:
                // 1280x720 gives about 1.78.
                exportHandler.exportVideoDefault(previewView.getVideoWidth() * 1.0f / previewView.getVideoHeight(),
                        exportWithWatermark);
            }
        });
    }

    @Override
    public IParamData getParamData() {
        return paramData;
    }

    /**
     * Media parameters exposed to fragments through getMediaParam.
     */
    public IMediaParamImp mediaParam = new IMediaParamImp();

    @Override
    public IMediaParamImp getMediaParam() {
        return mediaParam;
    }

    /**
     * 显示音乐选择界面
     */
    public final void showMusicPanel() {
        // The music tab shows the source panel and opens the volume mix panel with it.
        setViewVisible(com.dalrivio.lite.R.id.ll_music, true);
        showMusicFactorFragment();
    }

    /**
     * Plays from time to endTime and pauses there; a non-negative index is the position to seek back to.
     */
    public void playRange(int index, int time, int endTime) {
        // The first argument is used as a position in ms. playRange(-1, 2000, 5000) plays from
        // 2000 and pauses at the first reported position of 5000 or more, while playRange(1000,
        // 2000, 5000) also seeks back to 1000 before pausing.
        pause();
        setSeekInProgress(true);
        if (index < 0) {
            replacingScene = false;
        } else {
            replacingScene = true;
            musicStartTime = index;
        }
        stopPosition = endTime;
        seekToPosition(time);
        start();
    }

    /**
     * Always reports non-muted mode.
     */
    public boolean isMuteMode() {
        return false;
    }

    /**
     * Builds the snapshot editor on first use and returns the same one until it is released.
     */
    public VirtualVideo getSnapshotVideo() {
        if (coverVideo == null) {
            buildPreviewVideo();
        }
        return coverVideo;
    }

    public void hideLoading() {
        SysAlertDialog.cancelLoadingDialog();
    }

    /**
     * Applies music from a picker result: the ms range becomes seconds, and reload(true) swaps the
     * music on the live editor without a rebuild. Unlike the request-1000 path, it leaves the type
     * label and remove-MV flag unchanged. musicVolume is then taken from the new music's mix
     * factor.
     */
    public final void applyMusicInfo(AudioMusicInfo musicInfo) {
        Music music = BaseVirtual.createMusic(musicInfo.getPath());
        music.setTimeRange(Utils.ms2s(musicInfo.getStart()), Utils.ms2s(musicInfo.getEnd()));
        musicNameText.setText(musicInfo.getName());
        backgroundMusic = music;
        reload(true);
        highlightMusicSource(musicSourceView);
        musicVolume = backgroundMusic.getMixFactor();
        // Shows the audio slider again when the mix panel is open.
        if (musicFactorFragment != null) {
            musicFactorFragment.setAudioFactorHidden(false);
        }
    }

    /**
     * Hides the container and removes and drops the fragment, so the next showMusicFragment
     * creates a new one.
     */
    public final void hideMusicFragment() {
        getViewById(com.dalrivio.lite.R.id.ll_music_fragment).setVisibility(View.GONE);
        if (musicFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(musicFragment).commitAllowingStateLoss();
            musicFragment.onViewReady();
            musicFragment = null;
        }
    }

    /**
     * musicVolume is the music factor passed to applyBackgroundMusic and restored on cancel.
     * sceneVolume and mvVolume hold the live slider values for scenes and audio.
     */
    public int musicVolume = 100;
    public int sceneVolume = 100;
    public int mvVolume = 100;

    @Override
    public int getDuration() {
        // Reports 1 rather than 0 when the preview view is gone.
        return previewView == null ? 1 : Utils.s2ms(previewView.getDuration());
    }

    @Override
    public VirtualVideoView getEditor() {
        return previewView;
    }

    @Override
    public VirtualVideo getEditorVideo() {
        if (editorVideo != null) {
            return editorVideo;
        }
        return null;
    }

    @Override
    public int getCurrentPosition() {
        // Player time in seconds converted to ms, or 0 after the preview is released.
        return previewView != null ? Utils.s2ms(previewView.getCurrentPosition()) : 0;
    }

    @Override
    public void start() {
        // Keeps the play button icon and the playing animation in step with the player.
        previewView.start();
        playButton.setImageResource(com.dalrivio.lite.R.drawable.veliteuisdk_tool_btn_edit_pause);
        playingIcon.start();
    }

    @Override
    public void pause() {
        // Stops the animation and switches the button back to the play icon along with pausing.
        playingIcon.stopAndRedraw();
        previewView.pause();
        playButton.setImageResource(com.dalrivio.lite.R.drawable.veliteuisdk_tool_btn_edit_play);
    }

    @Override
    public boolean isPlaying() {
        return previewView.isPlaying();
    }

    @Override
    public int getPlaybackPosition() {
        // Same position as getCurrentPosition, converted with MiscUtils.s2ms.
        return previewView != null ? MiscUtils.s2ms(previewView.getCurrentPosition()) : 0;
    }

    /**
     * Stores the flag for future rebuilds and applies it to the live editor when one exists.
     */
    public void onRemoveMVMusic(boolean remove) {
        paramData.setRemoveMVMusic(remove);
        VirtualVideo editor = getEditorVideo();
        if (editor != null) {
            editor.removeMVMusic(remove);
        }
    }

    /**
     * Muted copy of the media, filling the frame, used as the scene background.
     */
    public final MediaObject createPreviewMedia(MediaObject source) {
        // Copies the trim range, clip rect and angles, normalizing the shown angle, then applies a
        // fixed filter and mutes the audio. If the constructor throws, null is returned; if a
        // later step throws, the partly set copy is returned.
        MediaObject copied = null;
        try {
            copied = new MediaObject(this, source.getMediaPath());
            copied.setTimeRange(source.getTrimStart(), source.getTrimEnd());
            copied.setClipRectF(source.getClipRectF());
            copied.setAngle(source.getAngle());
            copied.setShowAngle(Utils.normalizeAngle(source.getShowAngle()));
            copied.changeFilter(65548, 0.2F);
            copied.setAudioMute(true);
            copied.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        return copied;
    }
}
