/*
 * Lets the user pick background music from two sources: cloud categories shown in a two-column
 * grid, which open a CloudSoundFragment in the R.id.ll_fragment overlay, and local audio scanned
 * from the device or picked through the system document picker. Every path ends in applyMusic,
 * which passes the MusicData to OnMusicListener.onMusicSelected and then calls confirmSelection.
 * confirmSelection either closes the overlay or reports onSure. The "type" and "data" arguments
 * from newInstance are read in onAttach; if either is empty the category grid stays hidden and
 * nothing is requested. Local scanning only starts after the audio permission is granted, and the
 * scanned list then feeds the SoundAdapter.
 */
package com.dalrivio.camera.fragment;

import android.content.Context;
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
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.alvaza.Music;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.base.BaseFragment;
import com.dalrivio.bean.MusicData;
import com.dalrivio.camera.R;
import com.dalrivio.camera.adapter.MusicSortAdapter;
import com.dalrivio.camera.adapter.SoundAdapter;
import com.dalrivio.bean.ISortApi;
import com.dalrivio.camera.model.SortModel;
import com.dalrivio.helper.Utils;
import com.dalrivio.helper.UriUtils;
import com.dalrivio.music.utils.AudioUtils;
import com.dalrivio.permission.PermissionHandler;
import com.dalrivio.ui.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐选择fragment
 */
@Deprecated
public class MusicFragment extends BaseFragment {

    /**
     * Registered in setupLocalMusicView while the view is created; launchFilePicker does nothing
     * if it is still null.
     */
    public ActivityResultLauncher pickAudioLauncher;
    public OnMusicListener musicListener;
    /**
     * Replaced as a whole by each background scan and cleared before a permission-triggered
     * reload; while it is empty, opening the local tab requests the permission again.
     */
    public ArrayList localMusic = new ArrayList<>();
    /**
     * Both come from the arguments and must be non-empty for loadSortMusic to request categories;
     * sortData is also forwarded to CloudSoundFragment.
     */
    public String sortType, sortData;
    public SortModel sortModel;
    public LoadingDialog loadingDialog;
    public SoundAdapter soundAdapter;
    public MusicSortAdapter sortAdapter;
    /**
     * The same final list is cleared and refilled on every load, so the adapter always receives
     * this one instance.
     */
    public final ArrayList sortResults = new ArrayList();
    public RecyclerView sortRecycler;
    public CloudSoundFragment cloudSoundFragment;
    /**
     * Keeps the id of the first category opened; later calls to showCloudSound leave it unchanged.
     */
    public String sortId = null;
    public TextView titleName;
    public TextView titleText;
    public AppBarLayout appBar;
    public TextView selectedMusicTab;
    public TextView localMusicTab;
    public LinearLayout localLayout;
    public TextView extractButton;
    public TextView importButton;
    public RecyclerView localRecycler;
    public PermissionHandler permissionHandler;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (bundle != null) {
            sortType = bundle.getString("type");
            sortData = bundle.getString("data");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vecamera_fragment_recorder_music, container, false);
        // A grant leads to reloadLocalMusic, which clears the list, shows the loading dialog and
        // rescans; a refusal only shows a toast.
        permissionHandler = new PermissionHandler(requireActivity(), this, new PermissionHandler.Callback() {
            @Override
            public void onSuccess() {
                reloadLocalMusic();
            }

            @Override
            public void onCancel() {
                Toast.makeText(getContext(), com.dalrivio.music.R.string.vemusic_permission_media_audio_failed, Toast.LENGTH_SHORT).show();
            }
        });
        // Order matters: setupLocalMusicView creates localRecycler, localLayout and soundAdapter,
        // which the tab listeners in initViews use, and initViews finds sortRecycler, which
        // setupSortList needs.
        setupLocalMusicView();
        initViews();
        setupSortList();
        return rootView;
    }

    private void setupLocalMusicView() {

        // The OpenDocument contract returns null when the picker is dismissed. The legacy path is
        // used only when it is non-empty and the file exists; in every other case, including any
        // exception, the pick falls back to handlePickedUri.
        pickAudioLauncher = registerForActivityResult(
                new ActivityResultContracts.OpenDocument(),
                uri -> {
                    Context context = getContext();
                    if (uri == null || context == null) {
                        return;
                    }
                    try {
                        String realPath = UriUtils.getLegacyPath(context, uri);
                        // 校验路径是否存在
                        if (!TextUtils.isEmpty(realPath) && FileUtils.isExist(realPath)) {
                            selectFilePath(realPath);
                        } else {
                            // 兜底处理
                            handlePickedUri(uri);
                        }

                    } catch (Exception e) {
                        e.getMessage();
                        handlePickedUri(uri);
                    }
                }
        );
        localLayout = findViewById(R.id.ll_local);
        extractButton = findViewById(R.id.tv_extract);
        importButton = findViewById(R.id.tv_import_from_file);
        localRecycler = findViewById(R.id.rv_local_music);
        extractButton.setOnClickListener(view -> {

        });
        importButton.setOnClickListener(view -> {
            launchFilePicker();
        });
        localRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        soundAdapter = new SoundAdapter(getContext(), Glide.with(this));
        localRecycler.setAdapter(soundAdapter);
        // Stops the preview first, then sets the clip range from the adapter's start and end in
        // milliseconds, converted with Utils.ms2s. An end of -1 means no end was chosen, so start
        // 5000 and end -1 give ms2s(5000) through music.getDuration(), while end 12000 gives
        // ms2s(5000) through ms2s(12000).
        soundAdapter.setOnItemClickListener((position, item) -> {
            soundAdapter.releasePlayer();
            int end = soundAdapter.getClipEnd();
            int start = soundAdapter.getClipStart();
            MusicData musicData = (MusicData) item;
            Music music = musicData.getMusic();
            if (end == -1) {
                music.setTimeRange(Utils.ms2s(start), music.getDuration());
            } else {
                music.setTimeRange(Utils.ms2s(start), Utils.ms2s(end));
            }
            applyMusic(musicData);
        });

    }

    private void launchFilePicker() {
        if (pickAudioLauncher != null) {
            pickAudioLauncher.launch(new String[]{"audio/*"});
        }
    }

    /**
     * Second attempt at resolving a path, restricted to the "audio" type; an empty result shows a
     * parsing-error toast and selects nothing.
     */
    private void handlePickedUri(Uri uri) {
        // 把 Uri 转换成文件路径
        String realPath = UriUtils.getPathFromUri(getContext(), uri, "audio");
        if (!TextUtils.isEmpty(realPath)) {
            selectFilePath(realPath);
        } else {
            Toast.makeText(getContext(), getString(com.dalrivio.common.R.string.vecommon_error_parsing), Toast.LENGTH_SHORT).show();
        }
    }

    private void selectFilePath(String path) {
        applyMusic(new MusicData(path));
    }

    private void setupSortList() {
        // Without an activity the grid is left unset and no categories are loaded.
        if (getActivity() == null) {
            return;
        }
        sortRecycler.setLayoutManager(new GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false));
        sortAdapter = new MusicSortAdapter(Glide.with(this), getContext());
        sortAdapter.setOnItemClickListener((position, item) -> showCloudSound((ISortApi) item));
        sortRecycler.setAdapter(sortAdapter);
        loadSortMusic();
    }

    private void loadLocalMusic() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // The background scan is given the application context, so the work does not reference the
        // fragment's activity.
        final Context appContext = context.getApplicationContext();
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                localMusic = AudioUtils.scanLocalAudio(appContext);
            }

            // Runs after the scan; it closes any loading dialog and pushes the new list, with the
            // footer set to LOADING_NO because the list is complete.
            @Override
            public void onEnd() {
                super.onEnd();
                dismissLoading();
                if (soundAdapter != null) {
                    soundAdapter.setMusicList(localMusic);
                    soundAdapter.setFootState(SoundAdapter.FootLoading.LOADING_NO);
                }
            }
        });
    }

    private void loadSortMusic() {
        // Without both arguments, the grid is hidden and the adapter is given an empty list, so
        // getItemCount stays 0.
        if (TextUtils.isEmpty(sortType) || TextUtils.isEmpty(sortData)) {
            sortRecycler.setVisibility(View.GONE);
            sortResults.clear();
            sortAdapter.setItems(sortResults, 0);
            return;
        }
        sortModel = new SortModel(new SortModel.SortAndDataCallBack() {
            @Override
            public void onSuccess(List list) {

            }

            @Override
            public void onSortLoaded(ArrayList listData) {
                sortResults.clear();
                if (listData != null && listData.size() > 0) {
                    sortResults.addAll(listData);
                }
                sortAdapter.setItems(sortResults, 0);
                if (sortResults.size() <= 0) {
                    onFailed();
                }
            }

            @Override
            public void onDataLoaded(List data, String sortId) {

            }

            @Override
            public void onFailed() {
                sortRecycler.setVisibility(View.GONE);
            }
        }, sortType, sortData, "cloud_music");
        sortModel.load();
    }

    /**
     * The dialog reference is dropped after dismissal, so the next showLoading builds a new
     * dialog.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 初始化方法
     */
    public static MusicFragment newInstance(String type, String data) {
        MusicFragment fragment = new MusicFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("data", data);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void initViews() {
        findViewById(R.id.iv_sure).setOnClickListener(view -> confirmSelection());
        sortRecycler = findViewById(R.id.rv_sort_sound);
        appBar = findViewById(R.id.app_bar);
        titleName = findViewById(R.id.tv_name);
        titleText = findViewById(R.id.tvTitle);
        appBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            // The title shows once the offset reaches the name's height plus its Y.
            // For example, a height of 60 and a Y of 40 need an offset of -100 or beyond.
            if (Math.abs(verticalOffset) >= titleName.getHeight() + titleName.getY()) {
                findViewById(R.id.tvTitle).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.tvTitle).setVisibility(View.GONE);
            }
        });
        selectedMusicTab = findViewById(R.id.tv_selected_music);
        localMusicTab = findViewById(R.id.tv_local_music);
        // The cloud-music tab is the one selected on start; both tab listeners switch the same
        // three views and both titles.
        selectedMusicTab.setSelected(true);
        selectedMusicTab.setOnClickListener(view -> {
            selectedMusicTab.setSelected(true);
            localMusicTab.setSelected(false);
            localRecycler.setVisibility(View.GONE);
            sortRecycler.setVisibility(View.VISIBLE);
            localLayout.setVisibility(View.GONE);
            titleName.setText(getResources().getText(R.string.vecamera_selected_music));
            titleText.setText(getResources().getText(R.string.vecamera_selected_music));
        });
        localMusicTab.setOnClickListener(view -> {
            // The permission is requested only while no local audio is loaded; the tab still
            // switches immediately, and the list fills once the grant callback finishes scanning.
            if (localMusic == null || localMusic.isEmpty()) {
                permissionHandler.requestPermissions(permissionHandler.getMediaAudioPermissions());
            }
            selectedMusicTab.setSelected(false);
            localMusicTab.setSelected(true);
            localRecycler.setVisibility(View.VISIBLE);
            sortRecycler.setVisibility(View.GONE);
            localLayout.setVisibility(View.VISIBLE);
            titleName.setText(getResources().getText(R.string.vecamera_local_music));
            titleText.setText(getResources().getText(R.string.vecamera_local_music));
        });
    }

    private void reloadLocalMusic() {
        localMusic.clear();
        showLoading(getString(R.string.vecamera_local_music_loading));
        loadLocalMusic();
    }

    public void setMusicListener(OnMusicListener listener) {
        musicListener = listener;
    }

    /**
     * A null data or a missing listener does nothing, and confirmSelection is not called either.
     */
    public final void applyMusic(MusicData data) {
        if (data != null && musicListener != null) {
            musicListener.onMusicSelected(data);
            confirmSelection();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sortModel != null)
            sortModel.recycle();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (sortAdapter != null && sortAdapter.getItemCount() == 0) {
                loadSortMusic();
            }
            loadLocalMusic();
        }
    }


    /**
     * Returns -2 when the category overlay was open; in that case it only closes the overlay, and
     * onSure is not called. Otherwise it reports onSure and returns 0. So a song picked inside the
     * overlay closes the overlay, while a local or imported pick finishes the selection.
     */
    public int confirmSelection() {
        soundAdapter.pausePlayback();
        if (findViewById(R.id.ll_fragment).getVisibility() == View.VISIBLE) {
            findViewById(R.id.ll_fragment).setVisibility(View.GONE);
            return -2;
        }
        if (musicListener != null) {
            musicListener.onSure();
        }
        return 0;
    }

    /**
     * 音乐库的音乐选中事件监听接口
     */
    public interface OnMusicListener {
        /**
         * 选中了一个数据
         */
        void onMusicSelected(MusicData data);

        /**
         * 确定
         */
        void onSure();
    }


    /**
     * 显示音乐分类中的音乐列表
     */
    public final void showCloudSound(ISortApi sortData) {
        // The child is added once with commitAllowingStateLoss, which does not throw if state was
        // already saved; later calls reuse it and only update its parameters and listener.
        if (cloudSoundFragment == null) {
            cloudSoundFragment = new CloudSoundFragment();
            getChildFragmentManager().beginTransaction().replace(R.id.ll_fragment, cloudSoundFragment).commitAllowingStateLoss();
        }
        if (sortId == null) {
            sortId = sortData.getId();
        }
        // this.sortData is the field from the arguments, because the parameter of the same name
        // hides it.
        cloudSoundFragment.updateParams(sortData.getId(), this.sortData, "cloud_music");
        cloudSoundFragment.setTitle(sortData.getName());
        cloudSoundFragment.setListener(new CloudSoundFragment.OnSelectionListener() {
            @Override
            public void onComplete() {
                findViewById(R.id.ll_fragment).setVisibility(View.GONE);
            }
            @Override
            public void onSelected(MusicData data) {
                applyMusic(data);
            }
        });
        findViewById(R.id.ll_fragment).setVisibility(View.VISIBLE);
    }

    public void showLoading(String msg) {
        // Built once as a non-cancelable dialog; later calls reuse it and only change the message.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(getContext())
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setCancelListener(null).create();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        loadingDialog.setMessage(msg);
    }

}
