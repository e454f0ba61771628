/*
 * Lets the user pick a music track from three sources and reports it through OnMusicListener: a
 * grid of cloud sound sorts that opens a CloudSoundFragment overlay, a list of scanned device
 * audio, and files chosen in a document picker or extracted from media and trimmed. onCreateView
 * builds the permission handler and then calls initViews. initViews wires the views, registers the
 * picker launcher and starts loading sorts through MoreMusicModel, whose callback fills musicList
 * and sortNames for the grid. The visibility of the R.id.ll_fragment container is the overlay
 * state that showCloudSound and onBackPressed share. Every pick ends as an AudioMusicInfo carrying
 * path, name, start, end and total duration.
 */
package com.dalrivio.lite.fragment;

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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.lite.R;
import com.dalrivio.lite.adapter.MusicSortAdapter;
import com.dalrivio.lite.adapter.SoundAdapter;
import com.dalrivio.lite.utils.AudioUtils;
import com.dalrivio.permission.PermissionHandler;
import com.dalrivio.publik.SelectMediaActivity;
import com.pelvovik.activity.TrimMediaActivity;
import com.dalrivio.publik.contracts.SAFContract;
import com.dalrivio.publik.contracts.SAFRequst;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.model.AudioMusicInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.WebMusicInfo;
import com.dalrivio.publik.mvp.model.MoreMusicModel;
import com.dalrivio.helper.UriUtils;
import com.dalrivio.publik.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicFragment extends BaseFragment {
    public RecyclerView sortRecyclerView;

    public MusicSortAdapter sortAdapter;

    /**
     * Sort names matched by position to the grid's items; showCloudSound reads it at the clicked
     * position, and onSortAndIdsLoaded replaces it whole.
     */
    public ArrayList sortNames = new ArrayList();

    public MoreMusicModel musicModel;

    /**
     * Sorts shown in the grid, refilled by musicCallBack on each load.
     */
    public ArrayList musicList = new ArrayList();
    /**
     * Device audio from AudioUtils.scanLocalAudio; while it is empty, opening the local tab
     * requests audio permission.
     */
    public ArrayList localMusicList = new ArrayList();

    public LinearLayout localMusicLayout;
    public RecyclerView localMusicRecyclerView;
    public TextView selectedMusicTab;
    public TextView localMusicTab;
    public TextView extractButton;
    public TextView importFromFileButton;

    public CloudSoundFragment cloudSoundFragment;

    public PermissionHandler permissionHandler;
    public SoundAdapter soundAdapter;

    public TextView cancelView;
    public TextView titleView;
    public TextView nameView;
    public AppBarLayout appBarLayout;
    public OnMusicListener musicListener;

    /**
     * Registered in initViews and null until then, which openFilePicker checks.
     */
    public ActivityResultLauncher safLauncher = null;

    public interface OnMusicListener {
        void onAudioSelected(AudioMusicInfo audioMusicInfo);

        void onCancel();
    }

    /**
     * Builds a selection covering the whole file: start 0, with end and total both set to the
     * duration of a SoundInfo pointed at the path, passed through Utils.s2ms.
     */
    private void selectAudioPath(String audioPath) {
        SoundInfo soundInfo = new SoundInfo();
        soundInfo.setPath(audioPath);
        File audioFile = new File(audioPath);

        int duration = Utils.s2ms(soundInfo.getDuration());

        AudioMusicInfo audioMusicInfo = new AudioMusicInfo(audioPath, audioFile.getName(),
                0, duration, duration);

        musicListener.onAudioSelected(audioMusicInfo);
    }

    private void initViews() {
        // registerForActivityResult has to run before the fragment is started; initViews is called
        // from onCreateView, which meets that.
        safLauncher = registerForActivityResult(new SAFContract(), result -> {
            Context context = getContext();
            if (result != null && context != null) {
                // Only the first returned Uri is used.
                Uri uri = (Uri) result.getUris().get(0);
                try {
                    // Keeps only the read and write grant bits of the result flags; for example,
                    // flags holding read plus a prefix grant leave just read for
                    // takePersistableUriPermission.
                    final int mFlags = (result.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                    context.getContentResolver().takePersistableUriPermission(uri, mFlags);

                    // A file path that exists is preferred; otherwise the Uri itself is resolved
                    // by parseAudioUri.
                    String path = UriUtils.getLegacyPath(context, uri);
                    if (!TextUtils.isEmpty(path) && FileUtils.isExist(path)) {
                        selectAudioPath(path);
                    } else {
                        parseAudioUri(uri);
                    }
                } catch (Exception e) {
                    parseAudioUri(uri);
                }
            }
        });

        // musicCallBack is a field initializer, so it is already set when the model is built here.
        musicModel = new MoreMusicModel(musicCallBack);
        cancelView = (TextView) getChildView(R.id.tvCancel);
        titleView = (TextView) getChildView(R.id.tvTitle);
        nameView = (TextView) getChildView(R.id.tv_name);
        appBarLayout = (AppBarLayout) getChildView(R.id.app_bar);
        // The title is shown once the bar has scrolled to or past the name view's bottom
        // edge. Any smaller offset hides it.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, i) -> {
            // Example: nameView at y 40 with height 60 needs an offset of -100 or lower; -99 keeps
            // the title hidden.
            if (Math.abs(i) >= nameView.getHeight() + nameView.getY()) {
                titleView.setVisibility(View.VISIBLE);

            } else {
                titleView.setVisibility(View.GONE);
            }
        });
        sortRecyclerView = (RecyclerView) getChildView(R.id.rv_sort_sound);
        localMusicRecyclerView = (RecyclerView) getChildView(R.id.rv_local_music);
        selectedMusicTab = (TextView) getChildView(R.id.tv_selected_music);
        localMusicTab = (TextView) getChildView(R.id.tv_local_music);
        selectedMusicTab.setSelected(true);
        localMusicLayout = (LinearLayout) getChildView(R.id.ll_local);
        extractButton = (TextView) getChildView(R.id.tv_extract);
        importFromFileButton = (TextView) getChildView(R.id.tv_import_from_file);
        extractButton.setOnClickListener(v -> {
            // Request code 201 is handled in onActivityResult, which sends the chosen media on to
            // trimming.
            SelectMediaActivity.startForResult(context, 201);
        });
        importFromFileButton.setOnClickListener(v -> {
            openFilePicker();
        });

        cancelView.setOnClickListener(v -> {
            musicListener.onCancel();
        });

        // Switches to the cloud sort grid and hides the local list together with its extract and
        // import bar.
        selectedMusicTab.setOnClickListener(v -> {
            selectedMusicTab.setSelected(true);
            localMusicTab.setSelected(false);
            sortRecyclerView.setVisibility(View.VISIBLE);
            localMusicRecyclerView.setVisibility(View.GONE);
            titleView.setText(getString(R.string.velite_selected_music));
            nameView.setText(getString(R.string.velite_selected_music));
            localMusicLayout.setVisibility(View.GONE);

        });
        localMusicTab.setOnClickListener(v -> {
            // Permission is asked only when no local audio was found; a granted request rescans in
            // the handler's onSuccess.
            if (localMusicList == null || localMusicList.isEmpty()) {
                permissionHandler.requestPermissions(permissionHandler.getMediaAudioPermissions());
            }
            selectedMusicTab.setSelected(false);
            localMusicTab.setSelected(true);
            sortRecyclerView.setVisibility(View.GONE);
            localMusicRecyclerView.setVisibility(View.VISIBLE);
            localMusicLayout.setVisibility(View.VISIBLE);

            titleView.setText(getString(R.string.veliteuisdk_local_music));
            nameView.setText(getString(R.string.veliteuisdk_local_music));

        });

        // Two-column grid of sorts; a click opens the cloud overlay for that position.
        sortRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false));
        sortAdapter = new MusicSortAdapter(Glide.with(this), context);
        sortRecyclerView.setAdapter(sortAdapter);
        sortAdapter.setOnItemClickListener((pos, ob) -> {
            showCloudSound(pos);
        });
        // Results arrive through musicCallBack.
        musicModel.loadSorts(BaseSdkEntry.getSdkService().getUIConfig().soundTypeUrl, "cloud_music");

        soundAdapter = new SoundAdapter(context, Glide.with(this));
        localMusicRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        localMusicRecyclerView.setAdapter(soundAdapter);
        // Scanned here so the list is already filled before the local tab is opened.
        localMusicList = AudioUtils.scanLocalAudio(context);
        soundAdapter.setMusicInfos(localMusicList);
        soundAdapter.setOnItemClickListener((pos, ob) -> {
            WebMusicInfo info = (WebMusicInfo) ob;
            AudioMusicInfo audioMusicInfo;
            // An end position of -1 means no end was chosen, so the full duration becomes the end.
            // Example: duration 180000 and start offset 5000 give start 5000, end 180000, total
            // 180000; an end position of 60000 gives end 60000 with the total still 180000.
            if (soundAdapter.getEndPosition() == -1) {
                audioMusicInfo = new AudioMusicInfo(info.getLocalPath(), info.getMusicName(), soundAdapter.getStartOffset(),
                        (int) info.getDuration(), (int) info.getDuration());
            } else {
                audioMusicInfo = new AudioMusicInfo(info.getLocalPath(), info.getMusicName(), soundAdapter.getStartOffset(),
                        soundAdapter.getEndPosition(), (int) info.getDuration());
            }
            musicListener.onAudioSelected(audioMusicInfo);
        });
    }

    public void setOnMusicListener(OnMusicListener onMusicListener) {
        this.musicListener = onMusicListener;
    }

    /**
     * Asks the picker for audio MIME types only, and does nothing before the launcher is
     * registered.
     */
    private void openFilePicker() {
        if (safLauncher != null) {
            safLauncher.launch(new SAFRequst(new String[]{"audio/*"}, false));
        }
    }

    /**
     * Used when the Uri gives no usable legacy path: resolves it to an audio path, or shows a
     * parsing-error toast when none comes back.
     */
    private void parseAudioUri(Uri uri) {
        String audioPath = UriUtils.getPathFromUri(getContext(),uri,"audio");
        if (!TextUtils.isEmpty(audioPath)) {
            selectAudioPath(audioPath);
        } else {
            Toast.makeText(getContext(), getString(com.dalrivio.common.R.string.vecommon_error_parsing), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 显示云音效
     */
    public final void showCloudSound(int pos) {
        // The overlay fragment is created and attached to R.id.ll_fragment only once, and later
        // clicks reuse it. Its selection and its cancel both hide the container, but only a
        // selection is forwarded to musicListener.
        if (cloudSoundFragment == null) {
            cloudSoundFragment = new CloudSoundFragment();
            getChildFragmentManager().beginTransaction().
                    replace(R.id.ll_fragment, cloudSoundFragment)
                    .commitAllowingStateLoss();
            cloudSoundFragment.setOnSelectionListener(new CloudSoundFragment.OnSelectionListener() {
                @Override
                public void onSelected(AudioMusicInfo audioMusicInfo) {
                    getChildView(R.id.ll_fragment).setVisibility(View.GONE);
                    musicListener.onAudioSelected(audioMusicInfo);
                }

                @Override
                public void onCancel() {
                    getChildView(R.id.ll_fragment).setVisibility(View.GONE);
                }
            });
        }
        // Each call resets the overlay's search to the sort name at pos, titles it from the
        // adapter's sort at the same position, then shows the container.
        cloudSoundFragment.resetSearch(((String) sortNames.get(pos)),
                BaseSdkEntry.getSdkService().getUIConfig().soundUrl, "cloud_music");
        cloudSoundFragment.setTitle(sortAdapter.getSort(pos).getName());
        getChildView(R.id.ll_fragment).setVisibility(View.VISIBLE);
    }

    public int onBackPressed() {
        // With the cloud overlay open, back only closes it and returns -1; otherwise the listener
        // is told to cancel and the base class result is returned.
        if (getChildView(R.id.ll_fragment).getVisibility() == View.VISIBLE) {
            getChildView(R.id.ll_fragment).setVisibility(View.GONE);
            return -1;
        }
        musicListener.onCancel();
        return super.onCancel4();
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        localMusicList.clear();
        musicList.clear();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 201 comes from the extract button: the first selected path becomes a MediaObject and
            // goes to TrimMediaActivity with request code 300, started from the host activity.
            if (requestCode == 201) {
                try {
                    ArrayList<String> dataList = data.getStringArrayListExtra("album_result");
                    MediaObject mediaObject = new MediaObject(getContext(), dataList.get(0));
                    ((Activity) getContext()).startActivityForResult(TrimMediaActivity.getStartIntent(getContext(), mediaObject, false), 300);
                } catch (InvalidArgumentException e) {
                    // A MediaObject that rejects the path ends this flow with only a printed stack
                    // trace.
                    e.printStackTrace();
                }
            } else if (requestCode == 300) {
                // 300 is the trim result: the first media of the returned scene supplies the path
                // and its trim start, trim end and intrinsic duration, each passed through
                // Utils.s2ms.
                Scene scene = data.getParcelableExtra("intent_extra_scene");
                if (scene != null) {
                    MediaObject mediaObject = (MediaObject) scene.getAllMedia().get(0);
                    if (mediaObject != null) {
                        String audioPath = mediaObject.getMediaPath();
                        // Name after the last slash: "/music/a.mp3" gives "a.mp3"; with no slash
                        // lastIndexOf is -1, so the whole path is kept.
                        String audioName = audioPath.substring(audioPath.lastIndexOf("/") + 1);
                        AudioMusicInfo audioMusicInfo = new AudioMusicInfo(audioPath, audioName,
                                Utils.s2ms(mediaObject.getTrimStart()), Utils.s2ms(mediaObject.getTrimEnd()),
                                Utils.s2ms(mediaObject.getIntrinsicDuration()));
                        musicListener.onAudioSelected(audioMusicInfo);
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.velite_fragment_edit_music, container, false);
        // Created before initViews so the local tab's click handler can use it; onSuccess rescans
        // device audio and stores it in both localMusicList and the adapter.
        permissionHandler = new PermissionHandler(requireActivity(), this, new PermissionHandler.Callback() {
            @Override
            public void onSuccess() {
                soundAdapter.setMusicInfos(localMusicList = AudioUtils.scanLocalAudio(context));

            }

            @Override
            public void onCancel() {

            }
        });
        initViews();
        return rootView;
    }

    /**
     * Receives MoreMusicModel results; each sort load replaces musicList and shows it with
     * setSorts(musicList, 0).
     */
    public MoreMusicModel.IMusicCallBack musicCallBack = new MoreMusicModel.IMusicCallBack() {
        @Override
        public void onSortLoaded(ArrayList webDataInfos) {
            musicList.clear();
            musicList.addAll(webDataInfos);
            sortAdapter.setSorts(musicList, 0);
        }

        @Override
        public void onSortAndIdsLoaded(ArrayList webDataInfos, ArrayList list) {
            musicList.clear();
            // The first list replaces sortNames, which showCloudSound indexes by grid position;
            // the second list fills the grid.
            sortNames = webDataInfos;
            musicList.addAll(list);
            sortAdapter.setSorts(musicList, 0);

        }

        @Override
        public void onMusicLoaded(List apiMusicData) {
        }

        @Override
        public void onFailed() {

        }
    };
}
