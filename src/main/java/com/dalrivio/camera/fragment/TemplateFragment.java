/*
 * Hosts the camera's template picker: a strip of sorts above a pager with one page per sort, where
 * index 0 is a liked-templates entry built locally and the rest come from the server. Sort loading
 * fills the shared like-list data, builds the pager, and asks for the first server sort's
 * templates. A pick made on a page becomes currentInfo and is published as the camera view model's
 * exposure, which drives the like button and the none button. Selecting a template reads its
 * cached zip, or downloads it, parses it, then hands it to the recorder loader. Before publishing,
 * the first pre-process entry decides whether segmentation is switched on.
 */
package com.dalrivio.camera.fragment;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.base.BaseFragment;
import com.dalrivio.camera.R;
import com.dalrivio.camera.adapter.RVSortAdapter;
import com.dalrivio.camera.api.manager.NetWorkConfiguration;
import com.dalrivio.camera.model.AESortModel;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.camera.model.BeautyModel;
import com.dalrivio.bean.ISortApi;
import com.dalrivio.camera.model.PreProcessInfo;
import com.dalrivio.camera.model.SortModel;
import com.dalrivio.camera.utils.AETemplateUtils;
import com.dalrivio.camera.utils.RecorderAETemplateUtils;
import com.dalrivio.camera.viewmodel.CameraViewModel;
import com.dalrivio.camera.viewmodel.TemplateViewModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class TemplateFragment extends BaseFragment {
    /**
     * Set from outside through setListener and read without null checks in some callbacks, so it
     * must be attached before sorts and pages report back.
     */
    public TemplateListener listener;
    /**
     * currentUrl is set only when segment mode picks the first template of a sort; a finished
     * download compares against it to tell whether the file is still the one in view.
     */
    public String currentUrl, typeUrl;
    public TemplateViewModel templateViewModel;
    public AESortModel sortModel;
    public String appDataUrl;
    public ViewPager2 viewPager;
    /**
     * pendingInfo starts as the template passed to newInstance and is later overwritten by each
     * page pick; while hasPendingInfo is true it overrides currentInfo on every load.
     */
    public AETemplateInfo pendingInfo, currentInfo;
    public RecyclerView sortRecycler;
    public RVSortAdapter sortAdapter;
    public AudioManager audioManager;
    public ImageView likeIcon, noneView, voiceSwitchView;
    public TextView likeText;
    public NetWorkConfiguration configuration;
    /**
     * voiceMuted mirrors the mute this fragment put on the system music stream, so it can be
     * undone on destroy.
     */
    public boolean hasPendingInfo, voiceMuted = false;
    public CameraViewModel cameraViewModel;
    public String selectedSortId;
    public DataPageAdapter pageAdapter;
    public View likeView;
    /**
     * Keeps the sort strip in step with swipes; this works because sort positions and page
     * positions are the same list indexes.
     */
    public ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            sortAdapter.setChecked(position);
            sortRecycler.scrollToPosition(position);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both arguments come from newInstance; a missing bundle would fail here, so the factory
        // is the expected way to build the fragment.
        configuration = getArguments().getParcelable("configuration");
        pendingInfo = getArguments().getParcelable("aetemplateinfo");
        // Recorded once, so later clearing of pendingInfo alone does not turn the override off;
        // loadCurrentTemplate checks both.
        hasPendingInfo = pendingInfo != null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vecamera_preview_template_layout, container, false);
        templateViewModel = new ViewModelProvider(requireActivity()).get(TemplateViewModel.class);
        likeView = findViewById(R.id.likeView);
        likeIcon = (ImageView) findViewById(R.id.ivLike);
        likeText = (TextView) findViewById(R.id.tvLike);
        typeUrl = configuration.mTypeUrl;
        appDataUrl = configuration.mAppDataUrl;
        cameraViewModel = new ViewModelProvider(requireActivity()).get(CameraViewModel.class);
        // The liked state is read back from the label text rather than a field, so updateLikeState
        // must stay the only writer of that text.
        likeView.setOnClickListener(v -> {
            if (likeText.getText().toString().equals(getString(com.dalrivio.common.R.string.vecommon_like_p))) {
                //当前是收藏状态，取消收藏
                AETemplateInfo info = (AETemplateInfo) cameraViewModel.getExposure().getValue();
                if (info != null) {
                    templateViewModel.removeLike(info.getUrl());
                }
                // The UI is flipped even when no template is exposed, in which case only the icon
                // and text change.
                updateLikeState(false);
            } else {
                //当前是取消收藏状态，改为收藏
                updateLikeState(true);
                AETemplateInfo info = (AETemplateInfo) cameraViewModel.getExposure().getValue();
                if (info != null) {
                    templateViewModel.addLike(info.getUrl(), info.getName(), info.getIconPath(), info.getUpdatetime());
                }
            }
        });
        // Any change to liked data reloads page 0, the liked-templates page, so it shows the new
        // set.
        templateViewModel.getLikeData().observe(getViewLifecycleOwner(), sortApi -> {
            refreshPreview();
        });
        // The exposure value is the single source for the like button: it is hidden with nothing
        // exposed, and otherwise shown with the state looked up by template url.
        cameraViewModel.getExposure().observe(getViewLifecycleOwner(), aeTemplateInfo -> {
            if (aeTemplateInfo == null) {
                //未选择特效
                likeView.setVisibility(View.GONE);
                noneView.setBackgroundResource(R.drawable.vecamera_template_none_n);
            } else {
                //选择了特效
                noneView.setBackgroundResource(R.drawable.vecamera_template_none_p);
                boolean isLiked = templateViewModel.isLiked(aeTemplateInfo.getUrl());
                updateLikeState(isLiked);
                likeView.setVisibility(View.VISIBLE);
            }
        });
        // Views must exist before setupSortList, whose callbacks touch the pager and recycler.
        initViews();
        setupSortList();
        return rootView;
    }

    private void initViews() {
        sortRecycler = (RecyclerView) findViewById(R.id.rv_sort);
        viewPager = (ViewPager2) findViewById(R.id.view_pager_temp);
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        voiceSwitchView = (ImageView) findViewById(R.id.btnVoiceSwitch);
        voiceSwitchView.setOnClickListener(v -> {
            // The flag flips before toggleVoice so the mute call and the icon use the new value.
            voiceMuted = !voiceMuted;
            toggleVoice();
        });
        findViewById(R.id.btnTempClose).setOnClickListener(v -> {
            if (listener != null) {
                listener.onSure();
            }
        });
        noneView = (ImageView) findViewById(R.id.ivNone);
        // Clearing runs in this order: drop currentInfo, publish null (which also closes
        // segmentation because currentInfo is already null), tell the recorder to load nothing,
        // then clear the mark on the visible page.
        noneView.setOnClickListener(v -> {
            noneView.setBackgroundResource(R.drawable.vecamera_template_none_n);
            final int currentIndex = viewPager.getCurrentItem();
            currentInfo = null;
            setSelectedInfo(null);
            updateTemplateSelection(true);
            if (null != pageAdapter) {
                pageAdapter.updatePageInfo(currentIndex, null);
            }
        });
    }

    /**
     * Packs the configuration and an optional preselected template into arguments that survive
     * recreation; info may be null, which leaves hasPendingInfo false.
     */
    public static TemplateFragment newInstance(NetWorkConfiguration configuration, AETemplateInfo info) {
        final TemplateFragment fragment = new TemplateFragment();
        final Bundle bundle = new Bundle();
        bundle.putParcelable("configuration", configuration);
        bundle.putParcelable("aetemplateinfo", info);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Assumes page 0 is the liked-templates page, which holds because onSortLoaded always puts
     * that entry first.
     */
    private void refreshPreview() {
        ((RecorderTempFragment) pageAdapter.pageFragments.get(0)).loadTemplates();
    }

    public final void setupSortList() {
        sortAdapter = new RVSortAdapter();
        sortRecycler.setAdapter(sortAdapter);
        sortAdapter.setOnItemClickListener((position, item) -> viewPager.setCurrentItem(position));
        sortModel = new AESortModel(new SortModel.SortAndDataCallBack() {
            @Override
            public void onSuccess(List list) {
            }

            @Override
            public void onSortLoaded(ArrayList list) {
                // Drops late results after the fragment stopped running and ignores empty lists,
                // so a server with no sorts leaves the pager without an adapter.
                if (!isRunning || list == null || list.isEmpty()) {
                    return;
                }
                List<ISortApi> sortApis = new ArrayList<>();
                // The liked entry is prepended, so a server list of three sorts gives four pages
                // and server sort k sits at page k+1.
                sortApis.add(templateViewModel.createLikeSortApi(getContext()));
                sortApis.addAll(list);
                templateViewModel.getLikeListData().setValue(sortApis);
                // Opens page 1, the first server sort, rather than the liked page.
                setupPager(1);
                // Reads index 0 of the raw server list, the first server sort, which is the page
                // opened above.
                sortModel.loadTemplateInBackground(((ISortApi) list.get(0)).getId());
            }

            @Override
            public void onDataLoaded(List list, String id) {
                if (!isRunning || list == null || list.isEmpty()) {
                    return;
                }
                // Remembered for scrollToSelected and for refreshing the current page after a
                // download.
                selectedSortId = id;
                // Only segment mode auto-selects, taking the first template of the loaded sort.
                if (listener.isSegmentMode()) {
                    currentInfo = (AETemplateInfo) list.get(0);
                    currentUrl = currentInfo.getUrl();
                    startLoadSelected();
                }
            }

            @Override
            public void onFailed() {
            }
        }, typeUrl, appDataUrl, "recorderAE");
        sortModel.load();
    }

    /**
     * pagerIndex is both the checked sort and the page opened.
     */
    private void setupPager(int pagerIndex) {
        // Requires the like-list data to be set already, since DataPageAdapter's constructor reads
        // its size.
        sortAdapter.setItems(templateViewModel.getLikeListData().getValue(), pagerIndex);
        pageAdapter = new DataPageAdapter(this);
        viewPager.setAdapter(pageAdapter);
        // Unregistering first keeps a repeated setup from adding the callback twice.
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        // Registering in a post lets the jump to pagerIndex just below happen without firing
        // onPageSelected, since the strip was already checked through setItems.
        viewPager.post(() -> viewPager.registerOnPageChangeCallback(pageChangeCallback));
        viewPager.setCurrentItem(pagerIndex, false);
    }

    /**
     * Parsing a cached zip runs off the UI thread; loading always continues in onEnd whether or
     * not a cache was found.
     */
    public final void startLoadSelected() {
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            // Captured when the runnable is created, on the calling thread, so the background step
            // works on the pick made at that moment.
            private final AETemplateInfo source = currentInfo;
            private AETemplateInfo parsed;

            @Override
            public void onBackground() {
                // Takes currentInfo once; when a cached zip exists it is parsed, carrying over
                // name, icon, url, group id and update time from the list entry.
                AETemplateInfo info = source;
                String zipFile = RecorderTempFragment.getTemplateCachePath(info);
                File file = new File(zipFile);
                if (file.exists()) {
                    try {
                        AETemplateInfo parsedInfo = AETemplateUtils.parseAE(zipFile);
                        if (parsedInfo != null) {
                            parsedInfo.setName(info.getName());
                            parsedInfo.setIconPath(info.getIconPath());
                            parsedInfo.setZipFile(zipFile);
                            parsedInfo.setUrl(info.getUrl());
                            parsedInfo.setGroupId(info.getGroupId());
                            parsedInfo.setUpdatetime(info.getUpdatetime());
                            parsed = parsedInfo;
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onEnd() {
                if (!isRunning) {
                    return;
                }
                // Runs on the UI side after the background step; the parsed template replaces
                // currentInfo only if no other pick was made meanwhile.
                if (parsed != null && currentInfo == source) {
                    currentInfo = parsed;
                }
                // With no cache, currentInfo is still the list entry and loadCurrentTemplate falls
                // through to the download path.
                loadCurrentTemplate();
            }
        });
    }

    /**
     * Loads straight away when a data path is present, otherwise downloads the zip into the cache
     * when a network is reported, then parses and calls itself again; with no currentInfo, or no
     * network, nothing happens.
     */
    public void loadCurrentTemplate() {
        if (currentInfo != null) {
            // A preselected or last-picked template wins over whatever currentInfo holds.
            if (hasPendingInfo && pendingInfo != null) {
                currentInfo = pendingInfo;
            }
            if (!TextUtils.isEmpty(currentInfo.getDataPath())) {
                RecorderAETemplateUtils.loadTemplate(currentInfo, new RecorderAETemplateUtils.LoadListener() {
                    @Override
                    public void onLoaded(AETemplateInfo loadedInfo) {
                        // The load callback can arrive after the fragment stopped; publishing then
                        // is skipped.
                        if (!isRunning) {
                            return;
                        }
                        setSelectedInfo(loadedInfo);
                    }

                    @Override
                    public void onFailed(String error) {
                    }
                });
            } else if (CoreUtils.checkNetworkInfo(getContext()) != 0) {
                final String filePath = RecorderTempFragment.getTemplateCachePath(currentInfo);
                // The entry is captured so the callback works on this template even if currentInfo
                // changes during the download.
                final AETemplateInfo info = currentInfo;
                // The url's hashCode serves as the download id, so the same url always maps to the
                // same id.
                DownLoadUtils downloadUtils = new DownLoadUtils(getContext(), info.getUrl().hashCode(), info.getUrl(), filePath);
                downloadUtils.DownFile(new IDownListener() {
                    @Override
                    public void Finished(long id, String localPath) {
                        if (!isRunning) {
                            return;
                        }
                        File file = new File(filePath);
                        //判断一下下载的是不是当前选中的模板
                        if (TextUtils.equals(currentUrl, info.getUrl()) && pageAdapter != null &&
                                viewPager != null && !pageAdapter.pageFragments.isEmpty()) {
                            ((RecorderTempFragment) pageAdapter.pageFragments.get(viewPager.getCurrentItem())).onSortChanged(selectedSortId);
                        }
                        if (file.exists()) {
                            // A parse failure leaves currentInfo null, which ends the recursion
                            // below without loading.
                            currentInfo = parseAeTemplate(file.getAbsolutePath(), info);
                            if (currentInfo != null && pendingInfo == info) {
                                // Moves the pending override to the parsed copy; otherwise the
                                // override at the top would put back the entry without a data path
                                // and start another download.
                                pendingInfo = currentInfo;
                            }
                            // The parsed template is expected to carry a data path, so this second
                            // pass takes the direct load branch.
                            loadCurrentTemplate();
                        }
                    }

                    @Override
                    public void Canceled(long id) {
                    }

                    @Override
                    public void onFailed(long id, int error) {
                    }

                    @Override
                    public void onProgress(long id, int progress) {
                    }
                });
            }
        }
    }

    /**
     * Same field copying as the background step in startLoadSelected, except the group id; returns
     * null when parsing yields nothing or throws.
     */
    private AETemplateInfo parseAeTemplate(String zipFile, AETemplateInfo info) {
        try {
            AETemplateInfo parsedInfo = AETemplateUtils.parseAE(zipFile);
            if (parsedInfo != null) {
                parsedInfo.setName(info.getName());
                parsedInfo.setIconPath(info.getIconPath());
                parsedInfo.setZipFile(zipFile);
                parsedInfo.setUrl(info.getUrl());
                parsedInfo.setUpdatetime(info.getUpdatetime());
                return parsedInfo;
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void updateLikeState(boolean isLiked) {
        likeIcon.setImageResource(isLiked ? R.drawable.vecamera_like_p : R.drawable.vecamera_like_n);
        likeText.setText(isLiked ? com.dalrivio.common.R.string.vecommon_like_p : com.dalrivio.common.R.string.vecommon_like);
    }

    /**
     * fromClean tells the recorder to load nothing instead of reloading currentInfo.
     */
    public void updateTemplateSelection(boolean fromClean) {
        if (fromClean) {
            RecorderAETemplateUtils.loadTemplate(null, null);
            return;
        }
        loadCurrentTemplate();
    }

    /**
     * Posted so it runs after the strip has its items; the sort is found by the template's group
     * id, then the pager and that page's mark follow.
     */
    public void scrollToSelected() {
        if (currentInfo != null && selectedSortId != null && pageAdapter != null) {
            sortRecycler.post(() -> {
                sortAdapter.selectBySortId(currentInfo.getGroupId());
                viewPager.setCurrentItem(sortAdapter.getSelectedPosition());
                pageAdapter.updatePageInfo(sortAdapter.getSelectedPosition(), currentInfo);
            });
        }
    }

    /**
     * The mute applies to the device's whole music stream, not just this screen, which is why
     * onDestroy undoes it.
     */
    public final void toggleVoice() {
        if (audioManager != null) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, voiceMuted);
        }
        voiceSwitchView.setImageResource(voiceMuted ? R.drawable.vecamera_recorder_voice_no :
                R.drawable.vecamera_recorder_voice);
    }

    /**
     * Reads currentInfo, not the value being published, so callers set currentInfo first;
     * segmentation is wanted only when the first pre-process entry says so, and an empty or
     * missing list closes it.
     */
    public final void applyProcessMode() {
        List<PreProcessInfo> infos = currentInfo != null ? currentInfo.getProcessInfoList() : null;
        boolean needSegment = infos != null && !infos.isEmpty() && infos.get(0).isSegment();
        if (needSegment) {
            //切换模式
            listener.getBeautyModel().openSegment();
        } else {
            applyNonSegmentMode();
        }
    }

    public final void applyNonSegmentMode() {
        listener.getBeautyModel().closeSegment();
    }

    /**
     * Segmentation is switched before the exposure is published, so observers see the template
     * with the matching mode already applied.
     */
    public final void setSelectedInfo(AETemplateInfo info) {
        applyProcessMode();
        cameraViewModel.getExposure().setValue(info);
    }

    /**
     * Only valid between onCreateView and the view's teardown, since rootView must be inflated.
     */
    public final View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public void setListener(TemplateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only unmutes when this fragment muted, leaving a mute set elsewhere alone.
        if (audioManager != null && voiceMuted) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }
        audioManager = null;
        if (pageAdapter != null) {
            pageAdapter.clearPages();
            pageAdapter = null;
        }
        // Fragment-lifetime objects are released here, while view references are released in
        // onDestroyView.
        pageChangeCallback = null;
        sortAdapter = null;
        listener = null;
        currentInfo = null;
        sortModel = null;
        templateViewModel = null;
        configuration = null;
        cameraViewModel = null;
        pendingInfo = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters before nulling so the pager does not keep calling into a torn-down strip.
        if (viewPager != null) {
            viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
            viewPager = null;
        }
        sortRecycler = null;
        likeView = null;
        likeIcon = null;
        noneView = null;
        likeText = null;
        voiceSwitchView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relays lifecycle to the beauty model so it follows this fragment's resume and pause.
        if (listener != null) {
            listener.getBeautyModel().onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (listener != null) {
            listener.getBeautyModel().onPause();
        }
    }

    public interface TemplateListener {
        void onSure();

        boolean isSegmentMode();

        BeautyModel getBeautyModel();
    }

    /**
     * Inner class, so pages share this fragment's view models, adapters and selection fields.
     */
    public class DataPageAdapter extends FragmentStateAdapter {
        /**
         * Index-aligned with the like-list data; other code reads entries by page position and
         * casts them to RecorderTempFragment.
         */
        public ArrayList<Fragment> pageFragments = new ArrayList<>();

        public DataPageAdapter(Fragment fragment) {
            super(fragment);
            // Pages are built up front, one per sort entry, so list position equals page position;
            // createFragment replaces an entry with the page it builds.
            int size = templateViewModel.getLikeListData().getValue().size();
            for (int i = 0; i < size; i++) {
                pageFragments.add(createPageFragment(templateViewModel.getLikeListData().getValue().get(i)));
            }
        }

        @Override
        public Fragment createFragment(int position) {
            // A page the pager removed has been destroyed, so a fresh one takes its place.
            RecorderTempFragment fragment = createPageFragment(templateViewModel.getLikeListData().getValue().get(position));
            pageFragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getItemCount() {
            return pageFragments.size();
        }

        public RecorderTempFragment createPageFragment(ISortApi info) {
            RecorderTempFragment fragment = RecorderTempFragment.newInstance(appDataUrl, info.getId());
            fragment.setListener((templateInfo, groupId) -> {
                // Position 0 is the liked page, so the hint is shown only for a server sort whose
                // name equals the fixed literal.
                if (sortAdapter.getSelectedPosition() > 0 && sortAdapter.getItemOrNull(sortAdapter.getSelectedPosition()).getName().equals("绿幕")) {
                    showToast(getString(R.string.vecamera_green_screen));
                }
                // Setting pendingInfo too makes the pick survive the pending override in
                // loadCurrentTemplate.
                pendingInfo = currentInfo = templateInfo;
                currentInfo.setGroupId(groupId);
                setSelectedInfo(currentInfo);
                // postValue hands the group id to observers on the main thread even if this
                // listener is called from elsewhere.
                templateViewModel.getTemplateSelection().postValue(groupId);
            });
            return fragment;
        }

        /**
         * After this the list is null, so getItemCount and updatePageInfo must not run on this
         * adapter again.
         */
        public void clearPages() {
            if (pageFragments != null) {
                pageFragments.clear();
                pageFragments = null;
            }
        }

        /**
         * info null clears the page's mark, as the none button does.
         */
        public void updatePageInfo(int pageIndex, AETemplateInfo info) {
            ((RecorderTempFragment) pageFragments.get(pageIndex)).updateTemplateItem(info);
        }
    }
}
