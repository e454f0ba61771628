/*
 * Lets the user pick a background sound from cloud categories or from local audio, and hands the
 * chosen clip on as a SoundInfo. Local audio can come from a device query, from a document picker,
 * or from audio extracted from a video. onAttach reads the arguments and the host listener.
 * onCreateView then registers the result launchers and the permission handler and runs initViews,
 * initLocalMusic and setupSortList in that order. Opening a category shows a CloudSoundFragment in
 * ll_fragment. A cloud pick, a local list click, a picked file and an extraction result all end in
 * selectAudio, which builds the SoundInfo, delivers it, resets the screen to the cloud tab and
 * closes. What onBackPressed does depends on whether ll_fragment and rvLocalMusic are visible.
 */
package com.pelvovik.fragment.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.pelvovik.R;
import com.pelvovik.adapter.MusicSortAdapter;
import com.pelvovik.adapter.SoundAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.contracts.ExtractMusicContract;
import com.pelvovik.contracts.SAFContract;
import com.pelvovik.contracts.SAFRequst;
import com.pelvovik.demo.recorder.activity.ExtractAudioActivity;
import com.pelvovik.fragment.CloudSoundFragment;
import com.pelvovik.listener.OnSelectionListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.AudioMusicInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.WebMusicInfo;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.AudioUtils;
import com.pelvovik.utils.ResultHelper;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.helper.UriUtils;
import com.dalrivio.permission.PermissionHandler;

import java.io.File;
import java.util.ArrayList;

/**
 * onAttach decides who receives results. A host activity that implements VideoHandlerListener is
 * used unless enableCallback is set; in that case only the listener given to setMusicListener is
 * called.
 */
public class MusicFragment extends BaseFragment {

    public TextView tvName, tvSelectedMusic, tvLocalMusic, tvTitle, tvNoMusic;
    public AppBarLayout appBarLayout;
    /**
     * sortAdapter always receives this one list, which is cleared and refilled in place on each
     * load.
     */
    public final ArrayList<ISortApi> sortList = new ArrayList<>();
    /**
     * type and data both come from the arguments, and both must be non-empty before cloud
     * categories are requested; data is also passed as the query to CloudSoundFragment.
     */
    public String type;
    public String data;
    public RecyclerView rvSortSound;
    public MusicSortAdapter sortAdapter;
    public SortModel sortModel;
    public VideoHandlerListener videoHandlerListener;
    public OnMusicListener musicListener;

    /**
     * Set in onCreateView from the SDK UI config. It picks the layout and the grid column count,
     * and decides whether selectAudio also selects the new sound by id.
     */
    public boolean isPad = false;
    public CloudSoundFragment cloudSoundFragment;
    /**
     * Takes the id of the first category opened and is not replaced by later ones; only loads
     * reported for this id hide loadingView.
     */
    public String selectedApiId = null;

    public boolean isLocalVideo = false;

    /**
     * Both launchers are registered in onCreateView; the path returned through extractLauncher is
     * passed on through importLauncher.
     */
    public ActivityResultLauncher importLauncher;
    public ActivityResultLauncher extractLauncher;

    /**
     * When true, tvNoMusic is shown so the user can choose no music at all.
     */
    public boolean cancelBackgroundMusic = false;
    /**
     * Replaced on a worker by loadLocalMusic; while it is empty, showLocalMusic asks for the audio
     * permission again.
     */
    public ArrayList<WebMusicInfo> localMusicList = new ArrayList<>();
    public ActivityResultLauncher safLauncher;
    public SoundAdapter soundAdapter;
    public LoadingDialog loadingDialog;
    public PermissionHandler permissionHandler;
    public CustomLoadingView loadingView;
    public TextView tvExtract, tvImportFromFile;
    public LinearLayout llLocal;
    public RecyclerView rvLocalMusic;
    /**
     * When true, selectAudio still delivers the sound but neither resets the tabs nor closes the
     * screen.
     */
    public boolean skipCallbackUi = false;

    /**
     * Neither direct callback nor the no-music button.
     */
    public static MusicFragment newInstance(String type, String data) {
        return newInstanceWithOptions(type, data, false, false);
    }

    public static MusicFragment newInstance(String type, String data, boolean cancelBackgroundMusic) {
        return newInstanceWithOptions(type, data, false, cancelBackgroundMusic);
    }

    /**
     * @param type                  资源分类
     * @param enableCallback        回调音频至{@link OnMusicListener}
     * @param cancelBackgroundMusic 取消背景音
     */
    public static MusicFragment newInstanceWithOptions(String type, String data, boolean enableCallback, boolean cancelBackgroundMusic) {
        // These keys must match the ones onAttach reads back; "_local_video" is left unset, so it
        // reads as false.
        MusicFragment fragment = new MusicFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("data", data);
        args.putBoolean("enableCallback", enableCallback);
        args.putBoolean("cancel_background_music", cancelBackgroundMusic);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens on the local tab and asks for the audio permission at once; the no-music button is
     * always hidden here.
     */
    public static MusicFragment newLocalVideoInstance(String type, String data, boolean isLocalVideo, boolean enableCallback) {
        MusicFragment fragment = new MusicFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("data", data);
        args.putBoolean("_local_video", isLocalVideo);
        args.putBoolean("cancel_background_music", false);
        args.putBoolean("enableCallback", enableCallback);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The click handlers call soundAdapter, rvLocalMusic and llLocal, which initLocalMusic creates
     * right after this method in onCreateView.
     */
    private void initViews() {
        rvSortSound = (RecyclerView) findView(R.id.rv_sort_sound);
        appBarLayout = (AppBarLayout) findView(R.id.app_bar);
        tvName = (TextView) findView(R.id.tv_name);
        tvTitle = (TextView) findView(R.id.tvTitle);
        appBarLayout.addOnOffsetChangedListener((appBarLayout1, verticalOffset) -> {
            // The collapsed title is shown once the bar has scrolled past the bottom edge of
            // tvName.
            if (Math.abs(verticalOffset) >= tvName.getHeight() + tvName.getY())
                findView(R.id.tvTitle).setVisibility(View.VISIBLE);
            else
                findView(R.id.tvTitle).setVisibility(View.GONE);
        });
        tvSelectedMusic = (TextView) findView(R.id.tv_selected_music);
        tvLocalMusic = (TextView) findView(R.id.tv_local_music);
        loadingView = (CustomLoadingView) findView(R.id.loading);
        tvSelectedMusic.setSelected(true);
        // Going back to the cloud tab pauses any local preview that is still playing.
        tvSelectedMusic.setOnClickListener((v) -> {
            tvSelectedMusic.setSelected(true);
            tvLocalMusic.setSelected(false);
            rvLocalMusic.setVisibility(View.GONE);
            rvSortSound.setVisibility(View.VISIBLE);
            llLocal.setVisibility(View.GONE);
            tvName.setText(getResources().getText(R.string.vemultitrack_selected_music));
            tvTitle.setText(getResources().getText(R.string.vemultitrack_selected_music));
            if (soundAdapter != null)
                soundAdapter.pausePlayback();
        });
        tvLocalMusic.setOnClickListener((v) -> {
            showLocalMusic();
        });
        loadingView.setHideCancel(true);
        // Retry re-requests categories from the existing SortModel, and reports false when none
        // was made, which happens when type or data is empty.
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                onBackPressed();
            }

            @Override
            public boolean reloadLoading() {
                if (sortModel != null) {
                    sortModel.getApiSort();
                    return true;
                }
                return false;
            }
        });
        // Cancel and confirm both only pause and go back; the sound was already delivered in
        // selectAudio.
        findView(R.id.tvCancel).setOnClickListener((v) -> {
            soundAdapter.pausePlayback();
            onBackPressed();
        });
        findView(R.id.btnSure).setOnClickListener((v) -> {
            soundAdapter.pausePlayback();
            onBackPressed();
        });

        tvNoMusic = (TextView) findView(R.id.tvNoMusic);
        // Only musicListener hears onNoMusic; with a VideoHandlerListener host the press just
        // closes through onSure(false) in onBackPressed.
        tvNoMusic.setOnClickListener((v) -> {
            if (musicListener != null)
                musicListener.onNoMusic();
            soundAdapter.pausePlayback();
            onBackPressed();
        });
    }

    /**
     * Registered during onCreateView, before the fragment starts, as the Activity Result API
     * requires.
     */
    public final void initLocalMusic() {
        safLauncher = registerForActivityResult(new SAFContract(), safResult -> {
            Context context = getContext();
            if (safResult == null || context == null) {
                return;
            }

            // Only the first returned Uri is used.
            Uri uri = safResult.getUris().get(0);

            try {
                // The grant is persisted first. A real file path is used when it exists;
                // otherwise, or on any exception, the Uri is resolved through parseAudioUri.
                ResultHelper.persistUriPermission(getContext(), safResult, uri);
                String path = UriUtils.getLegacyPath(context, uri);
                if (!TextUtils.isEmpty(path) && FileUtils.isExist(path)) {
                    loadLocalAudio(path);
                } else {
                    parseAudioUri(uri);
                }
            } catch (Exception e) {
                e.getMessage();
                parseAudioUri(uri);
            }
        });
        llLocal = (LinearLayout) findView(R.id.ll_local);
        tvExtract = (TextView) findView(R.id.tv_extract);
        tvImportFromFile = (TextView) findView(R.id.tv_import_from_file);
        rvLocalMusic = (RecyclerView) findView(R.id.rv_local_music);
        tvExtract.setOnClickListener(v -> {
            // The input is null; a returned path is opened in ExtractAudioActivity through
            // importLauncher.
            extractLauncher.launch(null); // 启动提取音频功能
        });
        tvImportFromFile.setOnClickListener(v -> {
            openSafPicker();
        });

        rvLocalMusic.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        soundAdapter = new SoundAdapter(getContext(), Glide.with(this));
        rvLocalMusic.setAdapter(soundAdapter);
        // An end position of -1 means no trim end was chosen in the adapter, so the track's full
        // duration is the end. Example: start 1000, no end, duration 30000 selects 1000..30000.
        soundAdapter.setOnItemClickListener((position, item) -> {
            WebMusicInfo webMusicInfo = (WebMusicInfo) item;
            if (soundAdapter.getEndPosition() == -1) {
                selectAudio(new AudioMusicInfo(webMusicInfo.getLocalPath(), webMusicInfo.getMusicName(), soundAdapter.getStartPosition(), webMusicInfo.getDuration(), webMusicInfo.getDuration()));
            } else {
                selectAudio(new AudioMusicInfo(webMusicInfo.getLocalPath(), webMusicInfo.getMusicName(), soundAdapter.getStartPosition(), soundAdapter.getEndPosition(), webMusicInfo.getDuration()));
            }
        });
    }

    /**
     * Without an activity it returns before any adapter is made; otherwise categories load at
     * once, in 3 columns on pads and 2 elsewhere.
     */
    private void setupSortList() {
        if (getActivity() == null) {
            return;
        }
        if (isPad) {
            rvSortSound.setLayoutManager(new GridLayoutManager(getContext(), 3, RecyclerView.VERTICAL, false));
        } else {
            rvSortSound.setLayoutManager(new GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false));
        }
        sortAdapter = new MusicSortAdapter(Glide.with(this));
        sortAdapter.setOnItemClickListener((position, item) -> {
            showCloudSound((ISortApi) item);
        });
        rvSortSound.setAdapter(sortAdapter);

        loadCloudSorts();
    }

    /**
     * The query runs in onBackground. onEnd passes the new list to the adapter and dismisses any
     * dialog shown by reloadLocalMusic.
     */
    private void loadLocalMusic() {
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                localMusicList = AudioUtils.queryLocalMusic(getContext());
            }

            @Override
            public void onEnd() {
                super.onEnd();
                dismissLoadingDialog();

                if (soundAdapter != null) {
                    soundAdapter.setMusicList(localMusicList);
                }
            }
        });
    }

    /**
     * This is the fallback when no direct file path was found; if it fails too, only an error
     * toast is shown and nothing is selected.
     */
    private void parseAudioUri(Uri uri) {
        String audioPath = UriUtils.getPathFromUri(getContext(), uri, "audio");
        if (!TextUtils.isEmpty(audioPath)) {
            loadLocalAudio(audioPath);
        } else {
            Toast.makeText(getContext(), getString(R.string.vecommon_error_parsing), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Delivery goes to the video host first, which adds the sound with undo and, off pads, selects
     * it by id; otherwise it goes to musicListener. With null data nothing is delivered, but the
     * screen still resets and closes.
     */
    public final void selectAudio(AudioMusicInfo data) {
        if (data != null) {
            SoundInfo soundInfo = buildSoundInfo(data);
            if (videoHandlerListener != null) {
                videoHandlerListener.getParamHandler().addMusicWithUndo(soundInfo, true);
                if (!isPad) {
                    videoHandlerListener.selectDataById(soundInfo.getId());
                }
            } else if (musicListener != null) {
                musicListener.onSelected(soundInfo);
            }
        }

        if (skipCallbackUi) {
            return;
        }
        // Same reset as tapping the cloud tab, so the next open starts on the category grid.
        if (rvLocalMusic.getVisibility() == View.VISIBLE) {
            tvSelectedMusic.setSelected(true);
            tvLocalMusic.setSelected(false);
            tvName.setText(getResources().getText(R.string.vemultitrack_selected_music));
            tvTitle.setText(getResources().getText(R.string.vemultitrack_selected_music));
            rvLocalMusic.setVisibility(View.GONE);
            llLocal.setVisibility(View.GONE);
            rvSortSound.setVisibility(View.VISIBLE);
        }
        if (findView(R.id.ll_fragment).getVisibility() == View.VISIBLE) {
            findView(R.id.ll_fragment).setVisibility(View.GONE);
        }
        // Drops the child so the next showCloudSound builds a fresh one.
        removeCloudSound();
        // Closes the screen through whichever listener is set; with neither, selection ends here.
        if (videoHandlerListener != null) {
            videoHandlerListener.onSure(false);
        } else if (musicListener != null) {
            musicListener.onCancel();
        }

    }

    /**
     * Does nothing until initLocalMusic has registered the launcher.
     */
    public final void openSafPicker() {
        if (safLauncher != null) {
            safLauncher.launch(new SAFRequst(new String[]{"audio/*"}, false));
        }
    }

    /**
     * Maps the picked clip onto the timeline at the current playhead and stops it at the video's
     * end. "duration" here is the timeline end, not a length. Example: playhead 2000, clip
     * 500..8000, video 6000 gives 8000+2000-500=9500, clamped to 6000. The trim end is then
     * 6000-2000+500=4500, so the sound covers 2000..6000. Without videoHandlerListener, start
     * stays 0 and the trim end is the clip's end.
     */
    public final SoundInfo buildSoundInfo(AudioMusicInfo data) {
        int start = 0;
        int end = data.getEnd();
        if (videoHandlerListener != null) {
            start = videoHandlerListener.getCurrentPosition();
            int duration = data.getEnd() + start - data.getStart();
            duration = Math.min(duration, videoHandlerListener.getDuration());
            end = duration - start + data.getStart();
        }
        String name = data.getName();
        SoundInfo soundInfo = new SoundInfo();
        soundInfo.setName(name);
        soundInfo.setTrimStart(data.getStart());
        soundInfo.setTrimEnd(end);
        soundInfo.setStart(start);
        // The end equals start plus the trimmed length; in the example above that is
        // 2000+4500-500=6000.
        soundInfo.setEnd(start + soundInfo.getTrimEnd() - soundInfo.getTrimStart());
        // This id is what selectAudio passes to selectDataById.
        soundInfo.setId(Utils.getMillisSuffix());
        soundInfo.setPath(data.getPath());
        return soundInfo;
    }

    /**
     * With empty type or data, every list area is hidden and the adapter gets an empty list.
     * Otherwise a new SortModel is built on each call and asked for categories.
     */
    public final void loadCloudSorts() {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(data)) {
            loadingView.setVisibility(View.GONE);
            rvSortSound.setVisibility(View.GONE);
            llLocal.setVisibility(View.GONE);
            sortList.clear();
            sortAdapter.setSortItems(sortList, 0);
            return;
        }

        sortModel = new SortModel(getContext(), type, data, "cloud_music", new SortModel.SortCallBack() {
            @Override
            public void onSortLoaded(ArrayList data) {
                sortList.clear();
                if (data != null && !data.isEmpty()) {

                    sortList.addAll(data);
                }
                sortAdapter.setSortItems(sortList, 1);
                // An empty result goes to onFailed with the data_null text; that is not the
                // network text, so loadingView shows it as an error.
                if (sortList.isEmpty()) {
                    String errorMsg = getString(R.string.data_null);
                    onFailed(errorMsg);
                }

            }

            @Override
            public void onFailed(String message) {
                // Matched by string. Trace: the list is hidden, then onSortLoaded(null) clears
                // sortList, which is empty, so onFailed(data_null) runs and the else branch shows
                // loadingView with the data_null text.
                if (getString(R.string.please_check_network).equals(message)) {
                    loadingView.setVisibility(View.GONE);
                    rvSortSound.setVisibility(View.GONE);
                    onSortLoaded(null);
                } else {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.loadError(message);
                }
            }
        });
        sortModel.getApiSort();

    }

    /**
     * -2: the cloud sound page was closed; -1: the back press was passed to a listener
     */
    @Override
    public int onBackPressed() {
        // Order matters: an open cloud panel is closed first and the screen stays; only otherwise
        // is the local tab reset and the host closed.
        if (findView(R.id.ll_fragment).getVisibility() == View.VISIBLE) {
            findView(R.id.ll_fragment).setVisibility(View.GONE);
            removeCloudSound();
            return -2;
        }
        if (rvLocalMusic.getVisibility() == View.VISIBLE) {
            tvSelectedMusic.setSelected(true);
            tvLocalMusic.setSelected(false);
            tvName.setText(getResources().getText(R.string.vemultitrack_selected_music));
            tvTitle.setText(getResources().getText(R.string.vemultitrack_selected_music));
            rvLocalMusic.setVisibility(View.GONE);
            llLocal.setVisibility(View.GONE);
            rvSortSound.setVisibility(View.VISIBLE);
        }
        if (videoHandlerListener != null) {
            videoHandlerListener.onSure(false);
            return -1;
        } else if (musicListener != null) {
            musicListener.onCancel();
            return -1;
        }
        // Reached only when neither listener is set.
        return super.onBackPressed();
    }

    /**
     * The tab switches right away whether or not permission is granted; the handler's onSuccess
     * reloads the list.
     */
    public final void showLocalMusic() {
        if (null == localMusicList || localMusicList.isEmpty()) {
            permissionHandler.requestPermissions(permissionHandler.getMediaAudioPermissions());
        }
        tvSelectedMusic.setSelected(false);
        tvLocalMusic.setSelected(true);
        rvLocalMusic.setVisibility(View.VISIBLE);
        rvSortSound.setVisibility(View.GONE);
        llLocal.setVisibility(View.VISIBLE);
        tvName.setText(getResources().getText(R.string.local_music));
        tvTitle.setText(getResources().getText(R.string.local_music));

    }

    /**
     * The child is created once and reused while it exists. Each call rewires its query, title and
     * listeners for the tapped category.
     */
    public final void showCloudSound(ISortApi data) {
        if (cloudSoundFragment == null) {
            cloudSoundFragment = new CloudSoundFragment();
            getChildFragmentManager().beginTransaction().replace(R.id.ll_fragment, cloudSoundFragment).commitAllowingStateLoss();
        }
        if (null == selectedApiId) {
            selectedApiId = data.getId();
        }
        // this.data is the fragment's query string, not the category argument.
        cloudSoundFragment.setQuery(data.getId(), this.data, "cloud_music");
        cloudSoundFragment.setTitle(data.getName());
        cloudSoundFragment.setListener(new OnSelectionListener() {
            @Override
            public void onSelected(AudioMusicInfo data) {
                selectAudio(data);
            }

            @Override
            public void onCancel() {
                // Only hides the panel; the child stays attached and is reused by the next
                // showCloudSound.
                findView(R.id.ll_fragment).setVisibility(View.GONE);

            }
        });
        // Loads reported for other categories leave loadingView as it is.
        cloudSoundFragment.setLoadingListener((apiId) -> {
            if (TextUtils.equals(apiId, selectedApiId)) {
                loadingView.setVisibility(View.GONE);
            }

        });
        findView(R.id.ll_fragment).setVisibility(View.VISIBLE);
    }

    /**
     * The duration is read from a SoundInfo that holds only the path and is converted with
     * Utils.floatToMillis. It serves as both end and total, so the whole file is selected from 0.
     */
    public final void loadLocalAudio(String audioPath) {
        SoundInfo soundInfo = new SoundInfo();
        soundInfo.setPath(audioPath);
        File file = new File(audioPath);

        int duration = Utils.floatToMillis(soundInfo.getDuration());
        AudioMusicInfo info = new AudioMusicInfo(audioPath, file.getName(), 0, duration, duration);
        selectAudio(info);
    }

    /**
     * Nulled after removal so showCloudSound adds a new child.
     */
    public final void removeCloudSound() {
        if (cloudSoundFragment != null) {
            getChildFragmentManager().beginTransaction().remove(cloudSoundFragment).commitAllowingStateLoss();
            cloudSoundFragment = null;
        }
    }

    /**
     * The dialog shown here is dismissed in loadLocalMusic's onEnd.
     */
    public final void reloadLocalMusic() {
        localMusicList.clear();
        showLoading(getString(R.string.vemultitrack_local_music_loading));
        loadLocalMusic();
    }

    public void setTitleColor(boolean isWhite) {
        // Does nothing before initViews has found the view.
        if (null != tvNoMusic) {
            tvNoMusic.setTextColor(isWhite ? getResources().getColor(R.color.white) : getResources().getColor(R.color.vemultitrack_recorder_new_727272));
        }
    }

    /**
     * Built lazily as non-cancelable and reused until dismissLoadingDialog nulls it.
     */
    public void showLoading(String status) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(getContext())
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setListener(null)
                    .create();
        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        loadingDialog.setProgress(status);
    }

    /**
     * Nulling it makes showLoading build a new dialog next time.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is taken from the context first; enableCallback then clears it, so results go
        // only to musicListener.
        if (context instanceof VideoHandlerListener) {
            videoHandlerListener = (VideoHandlerListener) context;
        }
        // Read here so type, data, isLocalVideo and cancelBackgroundMusic are set before
        // onCreateView uses them.
        Bundle args = getArguments();
        if (args != null) {
            type = args.getString("type");
            data = args.getString("data");
            isLocalVideo = args.getBoolean("_local_video");
            cancelBackgroundMusic = args.getBoolean("cancel_background_music");
            boolean enableCallback = args.getBoolean("enableCallback");
            if (enableCallback) {
                videoHandlerListener = null;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before inflation because it picks the layout and is later used by setupSortList and
        // selectAudio.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_music, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_music, container, false);
        }
        extractLauncher = registerForActivityResult(new ExtractMusicContract(), audioPath -> {
            if (!TextUtils.isEmpty(audioPath)) {
                Intent intent = ExtractAudioActivity.createIntent(getContext(), audioPath);
                importLauncher.launch(intent);
            }
        });
        importLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // The saved path comes from "album_result" and is turned into a whole-file
                    // clip the same way loadLocalAudio does it.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        String savePath = data.getStringExtra("album_result");
                        SoundInfo soundInfo = new SoundInfo();
                        soundInfo.setPath(savePath);
                        File file = new File(savePath);
                        int durational = Utils.floatToMillis(soundInfo.getDuration());
                        AudioMusicInfo info = new AudioMusicInfo(savePath, file.getName(), 0, durational, durational);
                        selectAudio(info);
                    }
                });
        // A grant reloads the local list behind a loading dialog; a refusal does nothing, so the
        // list stays as it was.
        permissionHandler = new PermissionHandler(requireActivity(), this, new PermissionHandler.Callback() {
            @Override
            public void onSuccess() {
                reloadLocalMusic();
            }

            @Override
            public void onCancel() {
            }
        });
        // initViews must come before setupSortList, whose loadCloudSorts uses loadingView.
        // initLocalMusic must also come before it, because loadCloudSorts can touch llLocal.
        initViews();
        initLocalMusic();
        setupSortList();
        // Same tab switch as showLocalMusic, except the permission is asked for whether or not the
        // list is empty.
        if (isLocalVideo) {
            permissionHandler.requestPermissions(permissionHandler.getMediaAudioPermissions());
            tvSelectedMusic.setSelected(false);
            tvLocalMusic.setSelected(true);
            rvLocalMusic.setVisibility(View.VISIBLE);
            rvSortSound.setVisibility(View.GONE);
            llLocal.setVisibility(View.VISIBLE);
            tvName.setText(getResources().getText(R.string.local_music));
            tvTitle.setText(getResources().getText(R.string.local_music));
        }
        tvNoMusic.setVisibility(cancelBackgroundMusic ? View.VISIBLE : View.GONE);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The model exists only when loadCloudSorts got a non-empty type and data.
        if (sortModel != null) {
            sortModel.recycle();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding stops and releases the preview player. Showing reloads categories only when the
        // grid is empty, and always queries local music again, without a dialog.
        if (hidden) {
            if (soundAdapter != null) {
                soundAdapter.stopPlayback();
                soundAdapter.releasePlayer();
            }
        } else {
            if (sortAdapter != null && sortAdapter.getItemCount() == 0) {
                loadCloudSorts();
            }
            loadLocalMusic();
        }
    }

    /**
     * Used when the host is not a VideoHandlerListener or enableCallback was set.
     */
    public void setMusicListener(OnMusicListener listener) {
        this.musicListener = listener;
    }


    /**
     * onSelected gets the built SoundInfo, onNoMusic comes from the no-music button, and onCancel
     * comes after a selection or a back press closes the screen.
     */
    public interface OnMusicListener {
        void onSelected(SoundInfo data);

        void onNoMusic();

        void onCancel();
    }

}
