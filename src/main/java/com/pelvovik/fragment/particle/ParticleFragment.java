/*
 * Lets the user pick a particle effect from category pages and then draw it over the video by
 * touch. SortModel loads the sorts, setupPageAdapter builds one page per sort, and tapping an item
 * turns it into selectedParticle through applyParticleConfig. A ParticleView added to the video
 * container turns touch down, move and up into a copy of selectedParticle that is emitted while
 * the video plays. messageHandler completes each emission and pushes it onto revokeHistory. On the
 * first back press an open settings panel is hidden; otherwise revokeHistory is handed to the
 * param handler and the fragment's state is cleared.
 */
package com.pelvovik.fragment.particle;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.ParticleManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.CategoryConfig;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.ParticleConfigInfo;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.edit.ParticleView;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.FileUtils;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ParticleFragment extends BaseFragment {
    public RecyclerView sortRecyclerView;   // 顶部一级分类滚动
    public View fragmentHost;              // 承载设置面板的容器

    public SortAdapter sortAdapter;
    public SortModel sortModel;  //模板加载
    /**
     * Filled only by onSortLoaded; an index into it matches both the ViewPager page position and
     * the sortAdapter position.
     */
    public final ArrayList<ISortApi> sortList = new ArrayList<>();
    /**
     * Page currently shown; set by page swipes, sort clicks, setupPageAdapter and
     * restoreSelection, and onItemsChanged reacts only to loads for this page.
     */
    public int sortIndex = 0;
    public RelativeLayout sortLayout;

    public RelativeLayout bottomMenuLayout;
    public TextView hintText, tipText;

    public CustomLoadingView loadingView;  // 加载失败提示

    /**
     * Set in onCreateView: the phone layout uses 1 column and the pad layout uses 4; both are
     * passed to the page adapter.
     */
    public boolean isPhoneLayout;
    public int columnCount;

    /**
     * The host activity, cast in onAttach; a host that does not implement VideoHandlerListener
     * throws ClassCastException there.
     */
    public VideoHandlerListener videoHandler;

    /**
     * Message codes for messageHandler; they only need to differ from each other.
     */
    public final int finishEmitMsg = 200;
    public final int resumeVideoMsg = 201;
    /**
     * selectedSortId follows every page or sort change, while currentSortId changes only on item
     * click and in restoreSelection and is used to reselect the sort after a reload.
     */
    public String selectedSortId;
    public String currentSortId;

    public LinearLayout settingLayout;
    public ExtSeekBar2 sizeSeekBar;   // 粒子大小
    public ExtSeekBar2 densitySeekBar;   // 粒子密度

    public static ParticleFragment newInstance() {
        return new ParticleFragment();
    }

    public String typeUrl;
    public String dataUrl;

    /**
     * Cleared by loadSortData and set by restoreSelection, so the restore runs once per load.
     */
    public boolean isInitialized = false;

    /**
     * Must run after rootView is inflated, because every findView call reads from it.
     */
    private void initViews() {
        View btnSave = findView(R.id.btnSure);
        btnSave.setOnClickListener(v -> onBackPressed());

        TextView tvTitle = findView(R.id.tvTitle);
        tvTitle.setText(R.string.edit_menu_particle);

        loadingView = findView(R.id.loading);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                onBackPressed();
            }

            @Override
            public boolean reloadLoading() {
                // sortModel is still null when loadSortData stopped on an empty URL, so a reload
                // is refused in that case.
                if (sortModel != null) {
                    sortModel.getApiSort();
                    return true;
                }
                return false;
            }
        });
        hintText = findView(R.id.tvHint);
        fragmentHost = findView(R.id.fragment);

        // 特效
        initSortList();

        // 设置面板组件
        settingLayout = findView(R.id.llSetting);
        sizeSeekBar = findView(R.id.bar_size);
        densitySeekBar = findView(R.id.bar_density);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags overwrite sizeValue; for example, with a max of 100, progress 30
                // gives 0.3.
                if (fromUser) {
                    float ratio = progress * 1.0f / seekBar.getMax();
                    sizeValue = ratio;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        densitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same ratio as the size bar, written to densityValue; neither bar touches
                // speedValue.
                if (fromUser) {
                    float ratio = progress * 1.0f / seekBar.getMax();
                    densityValue = ratio;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        sortLayout = findView(R.id.rlSort);
        bottomMenuLayout = findView(R.id.rlBottomMenu);
        tipText = findView(R.id.tvTip);

        // 撤销粒子
        findView(R.id.btnRevoke).setOnClickListener(v -> undoLastParticle());
        // 设置面板明确“完成”
        findView(R.id.ivSure).setOnClickListener(v -> onBackPressed());
    }

    /**
     * Set on touch down to a fresh copy and cleared once the finish message has been handled, or
     * immediately when nothing is selected.
     */
    public ParticleInfo editingParticle;      // 当前可编辑/可删除的粒子（内存引用）
    public ParticleInfo selectedParticle;     // 当前选择的粒子配置（给新发射用）

    /**
     * Shared values from the seek bars and the settings panel, in the range 0 to 1; they are
     * written into selectedParticle on each touch down.
     */
    public float sizeValue = 0.5f;
    public float speedValue = 0.5f;
    public float densityValue = 0.5f;

    /**
     * Holds only emissions that lasted at least 0.1 s, in order of creation; undo pops the last
     * one, and back press passes the whole list to addParticles.
     */
    public List revokeHistory = new ArrayList<ParticleInfo>();    // 历史记录（只存 ParticleInfo）

    public ViewPager2 viewPager;
    public EditDataPageAdapter pageAdapter;

    /**
     * Non-null while a child panel is shown; touch down and back press hide it first.
     */
    public BaseFragment currentFragment;
    public ParticleSettingFragment settingFragment;

    public int categoryIndex;

    /**
     * Hides the previous panel, adds the new one to the host only if it is not yet attached, then
     * shows it; commitAllowingStateLoss lets the commit go through even after state has been
     * saved.
     */
    private void showFragment(BaseFragment fragment) {
        if (fragment == null) return;
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (null != currentFragment)
            transaction.hide(currentFragment);
        if (!fragment.isAdded()) {
            transaction.remove(fragment);
            transaction.add(R.id.fragment, fragment);
        }
        transaction.show(fragment).commitAllowingStateLoss();
        fragmentHost.setVisibility(View.VISIBLE);
        currentFragment = fragment;
    }

    /**
     * The panel is created once and reused; its listener writes the same three shared values that
     * the seek bars write.
     */
    private void showSettingFragment() {
        if (settingFragment == null) {
            settingFragment = ParticleSettingFragment.newInstance();
            settingFragment.setListener(new ParticleSettingFragment.OnParticleSettingListener() {
                @Override
                public void onSizeChanged(float size) {
                    sizeValue = size;
                }

                @Override
                public void onSpeedChanged(float speed) {
                    speedValue = speed;
                }

                @Override
                public void onDensityChanged(float density) {
                    densityValue = density;
                }
            });
        }
        showFragment(settingFragment);
        hintText.setVisibility(View.VISIBLE);
    }

    /**
     * Clears currentFragment even when it was already null, so onBackPressed then takes the exit
     * path.
     */
    private void hideCurrentFragment() {
        if (currentFragment != null)
            getChildFragmentManager().beginTransaction().hide(currentFragment).commitAllowingStateLoss();
        currentFragment = null;
        hintText.setVisibility(View.GONE);
        fragmentHost.setVisibility(View.GONE);
    }

    // =======================  触摸监听 ========================== //
    private void addParticleView() {
        ParticleView particleView = new ParticleView(getContext());
        particleView.setListener(new ParticleView.ParticleTouchListener() {
            // Reset on each touch down so an emission is ended once, even when both the
            // end-of-video check in onTouchMove and onTouchUp call finishEmit.
            private boolean emitEnded = false;

            private void finishEmit() {
                // Playback stays disabled until resumeVideoMsg fires, which happens 500 ms after
                // the finish message has been handled, or 500 ms after this call when no particle
                // is being edited.
                videoHandler.setPreviewEnabled(false);
                videoHandler.onVideoPause();
                // The finish message is delayed 100 ms; removing any pending copy first keeps only
                // one queued.
                if (!emitEnded && editingParticle != null) {
                    emitEnded = true;
                    editingParticle.endEmit();

                    messageHandler.removeMessages(finishEmitMsg);
                    messageHandler.sendEmptyMessageDelayed(finishEmitMsg, 100);

                } else if (editingParticle == null) {
                    resumeVideoDelayed();
                }
            }

            @Override
            public void onTouchDown(float x, float y) {
                emitEnded = false;

                videoHandler.onVideoPause();

                if (currentFragment != null)
                    hideCurrentFragment();

                // Cleared before the selection check, so a touch with nothing selected leaves no
                // emission for move and up to act on.
                editingParticle = null;

                if (selectedParticle == null) return;

                // 用当前 UI 滑块参数覆盖到原粒子
                selectedParticle.getParticle().setSize(sizeValue);
                selectedParticle.getParticle().setSpeed(speedValue);
                selectedParticle.getParticle().setDensity(densityValue);

                // 创建新的粒子实例
                editingParticle = selectedParticle.copy();
                editingParticle.setId(Utils.getMillisSuffix());
                editingParticle.setConfig(selectedParticle.getConfig().copy());

                // 准备发射
                float currentTime = Utils.intMillisToSeconds(videoHandler.getCurrentPosition());
                PointF point = new PointF(x, y);
                editingParticle.preEmit(point, currentTime);

                // 添加到时间线
                videoHandler.getEditorVideo().updatePip(editingParticle.getPip(), true);

                // 立即发射
                editingParticle.doEmit(point);

                videoHandler.onVideoStart();
            }

            @Override
            public void onTouchMove(float x, float y) {
                if (editingParticle == null) return;

                int position = videoHandler.getCurrentPosition();
                int duration = videoHandler.getDuration();
                // Once playback reaches the end, the toast and finishEmit run once for this touch,
                // and later moves are ignored.
                if (position >= duration) {
                    if (!emitEnded) {
                        showToast2(getString(R.string.vemultitrack_max_limit));
                        finishEmit();
                    }
                } else {
                    editingParticle.emitPosition(new PointF(x, y));
                }
            }

            @Override
            public void onTouchUp() {
                finishEmit();
            }
        });
        videoHandler.getContainer().addView(particleView);
    }

    // =======================  发射结束与恢复播放 ========================== //
    public final Handler messageHandler = new Handler(Looper.myLooper(), msg -> {
        if (msg.what == finishEmitMsg) {
            if (editingParticle != null) {
                // The end time is 30 ms past the current position, capped at the duration; for
                // example, position 5000 and duration 5010 give min(5010, 5030) = 5010 ms.
                float currentTime = Utils.intMillisToSeconds(Math.min(videoHandler.getDuration(), videoHandler.getCurrentPosition() + 30));
                editingParticle.freshTime(currentTime);
                editingParticle.getParticle().refresh();

                // An emission shorter than 0.1 s is removed from the editor and never reaches
                // revokeHistory, so undo cannot see it.
                if (editingParticle.getDuration() < 0.1f) {
                    showToast2(getString(R.string.vemultitrack_partcle_duration_alert));
                    videoHandler.getEditorVideo().deletePIP(editingParticle.getParticle(), true);
                } else {
                    editingParticle.setName(getResources().getString(R.string.edit_menu_particle));
                    // 添加到历史记录
                    revokeHistory.add(editingParticle);
                    findView(R.id.btnRevoke).setEnabled(true);
                }
            }

            // Preview is re-enabled 500 ms later, and editingParticle is cleared so a late move or
            // up event cannot touch the finished particle.
            resumeVideoDelayed();

            editingParticle = null;
        } else if (msg.what == resumeVideoMsg) {
            videoHandler.setPreviewEnabled(true);
        }
        // Returning false lets the Handler also run its own handleMessage.
        return false;
    });

    /**
     * Removing the pending message first means repeated calls restart the 500 ms wait instead of
     * queueing several resumes.
     */
    public final void resumeVideoDelayed() {
        messageHandler.removeMessages(resumeVideoMsg);
        messageHandler.sendEmptyMessageDelayed(resumeVideoMsg, 500L);
    }

    /**
     * Removes the newest recorded particle from the editor, seeks to its start and refreshes; the
     * button is disabled once the list is empty.
     */
    private void undoLastParticle() {
        if (null != revokeHistory && revokeHistory.size() > 0) {
            ParticleInfo remove = (ParticleInfo) revokeHistory.remove(revokeHistory.size() - 1);
            videoHandler.getEditorVideo().deletePIP(remove.getParticle(), false);
            videoHandler.onSeekTo(remove.getStart(), true);
            videoHandler.getEditor().refresh();
            findView(R.id.btnRevoke).setEnabled(revokeHistory.size() > 0);
        }
    }

    /**
     * Reads the tapped item from the page at sortIndex and the slot at categoryIndex, so both must
     * be set before the call.
     */
    public final void applyParticleConfig(ISortApi sortApi) {
        // 当前页与当前条目
        ICategoryApi particle = (ICategoryApi) pageAdapter.getValueAt(sortIndex, categoryIndex);
        // The item with id "-1" clears the selection, so touches stop emitting.
        if ("-1".equals(particle.getId())) {
            selectedParticle = null;
            return;
        }
        // If the item's local file does not exist, the call returns without a message and the
        // previous selection stays.
        if (!FileUtils.isExist(particle.getLocalPath())) {
            return;
        }

        // 重复选择
        if (selectedParticle != null && selectedParticle.getCategoryApi().getId().equals(particle.getId()) && bottomMenuLayout.getVisibility() == View.GONE) {
            showSettingFragment();
            return;
        }

        // 配置文件路径
        String path = PathUtils.getParticlePath(particle.getFile() + particle.getLocalPath());
        // The package is extracted only when the target folder is missing, so later selections
        // reuse the extracted files.
        if (!FileUtils.isExist(path)) {
            try {
                FileUtils.unzip(particle.getLocalPath(), path);
            } catch (IOException e) {
                showToast2(e.toString());
                return;
            }
        }

        ParticleConfigInfo info = ParticleManager.getInstance().parsingConfig(path);
        if (info == null) {
            showToast2(getString(R.string.unknown_mistake));
            return;
        }

        // 选择时只记住配置（不立即加到编辑器）
        if (selectedParticle == null) {
            selectedParticle = new ParticleInfo(sortApi, particle);
        } else {
            selectedParticle.setParticle(sortApi, particle);
        }
        selectedParticle.setLocalPath(path);
        selectedParticle.setConfig(info.getConfig(null));
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        videoHandler = (VideoHandlerListener) context;
    }

    /**
     * Order matters: rootView must exist before initViews, initViews must create loadingView and
     * sortAdapter before loadSortData uses them, and addParticleView comes last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UIConfiguration config = SdkEntry.getSdkService().getUIConfig();
        if (config.isPad()) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_particle, container, false);
            isPhoneLayout = false;
            columnCount = 4;
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_particle, container, false);
            isPhoneLayout = true;
            columnCount = 1;
        }
        // Each new view starts with an empty undo history.
        revokeHistory.clear();
        visible = true;
        initViews();
        loadSortData();
        addParticleView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        visible = false;
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, a new ParticleView is added, since back press removed
        // the previous one.
        if (!hidden)
            addParticleView();
    }

    @Override
    public int onBackPressed() {
        if (currentFragment != null) {
            hideCurrentFragment();
            return -1;
        }
        if (revokeHistory.size() > 0) {
            // The history is handed over before it is cleared below.
            videoHandler.getParamHandler().addParticles(revokeHistory, true);
        }
        // Pending finish and resume messages are dropped so none fires after leaving.
        messageHandler.removeCallbacksAndMessages(null);
        videoHandler.getContainer().removeAllViews();
        videoHandler.onSure(true);
        editingParticle = null;
        revokeHistory.clear();
        return -1;
    }

    /**
     * Resets isInitialized so the next page load restores the selection again; an empty type or
     * data URL shows the error and creates no model.
     */
    public void loadSortData() {
        isInitialized = false;
        UIConfiguration config = SdkEntry.getSdkService().getUIConfig();
        typeUrl = config.mResTypeUrl;
        dataUrl = config.getEffectUrl();
        if (TextUtils.isEmpty(typeUrl) || TextUtils.isEmpty(dataUrl)) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
            return;
        }
        sortModel = new SortModel(getContext(), typeUrl, dataUrl, "particle", new SortModel.SortCallBack() {
            @Override
            public void onSortLoaded(ArrayList sorts) {
                // The list is replaced even when the result is null or empty, then the sort strip
                // is refreshed and the remembered sort reselected.
                sortList.clear();
                if (null != sorts && !sorts.isEmpty())
                    sortList.addAll(sorts);
                sortAdapter.setData(sortList, 0);
                sortAdapter.selectById(currentSortId);
                // visible is false after onDestroyView, so a late callback updates the data but
                // does not build pages.
                if (visible) {
                    // An empty result goes through onFailed, which calls back with one placeholder
                    // sort, so the second pass has one entry and does not loop.
                    if (sortList.isEmpty()) {
                        onFailed(getString(R.string.data_null));
                        return;
                    }
                    setupPageAdapter();
                }
            }

            @Override
            public void onFailed(String msg) {
                // The placeholder sort id "0" matches the id that onItemsChanged selects by
                // default.
                String key = "0";
                ArrayList<ISortApi> sorts = new ArrayList<>();
                sorts.add(new ISortApi(key, "new"));
                onSortLoaded(sorts);
            }
        });
        sortModel.getApiSort();
    }

    /**
     * Runs once per load and only after the page adapter exists.
     */
    private void restoreSelection() {
        if (isInitialized || pageAdapter == null) return;
        isInitialized = true;

        // With a selection, the pager moves to its sort and marks the item; otherwise the first
        // sort and first item are selected.
        if (null != selectedParticle) {
            currentSortId = selectedParticle.getSortApi().getId();
            sortAdapter.selectById(currentSortId);
            if (sortAdapter.getSelectedPosition() >= 0) {
                pageAdapter.movePage(sortIndex, sortAdapter.getSelectedPosition());
                sortIndex = sortAdapter.getSelectedPosition();
                sortRecyclerView.scrollToPosition(sortIndex);
            }
            viewPager.setCurrentItem(sortIndex, false);

            pageAdapter.setTextAt(sortIndex, selectedParticle.getCategoryApi().getId());
            categoryIndex = pageAdapter.indexOfAt(sortIndex, selectedParticle.getCategoryApi().getId());
        } else {
            sortAdapter.setSelected(0);
            sortRecyclerView.scrollToPosition(0);
            viewPager.setCurrentItem(0, true);
            pageAdapter.movePage(sortIndex, 0);
            selectedSortId = sortAdapter.getSelectedId();
            pageAdapter.findIndexOf(selectedSortId, -1);
            pageAdapter.setPageIndex(0, 0);
            sortIndex = 0;
        }
    }

    /**
     * One sort gives a single horizontal row with the inline seek bars and bottom menu; more sorts
     * give the sort strip and 4-column grids with the settings panel. The placeholder from
     * onFailed takes the single-sort path.
     */
    private void setupPageAdapter() {
        CategoryConfig config = new CategoryConfig();
        config.typeUrl = typeUrl;
        config.dataUrl = dataUrl;
        config.type = "particle";
        if (sortList.size() <= 1) {
            sortLayout.setVisibility(View.GONE);
            settingLayout.setVisibility(View.VISIBLE);
            bottomMenuLayout.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.VISIBLE);

            config.isHorizontal = true;
            config.isNone = false;
        } else {
            sortLayout.setVisibility(View.VISIBLE);
            settingLayout.setVisibility(View.GONE);
            bottomMenuLayout.setVisibility(View.GONE);
            tipText.setVisibility(View.GONE);

            config.spanCount = 4;
        }
        if (null != pageAdapter)
            pageAdapter.clearPages();

        // sortIndex follows the selected particle's sort; a sort not found gives a negative
        // position, which is clamped to 0.
        if (null != selectedParticle) {
            sortAdapter.selectById(selectedParticle.getSortApi().getId());
            sortIndex = sortAdapter.getSelectedPosition();
        }
        if (sortIndex < 0)
            sortIndex = 0;

        pageAdapter = new EditDataPageAdapter(this,
                sortList,
                dataUrl,
                "particle",
                isPhoneLayout,
                columnCount, new DataSelectionFragment.OnSelectionListener() {
            // Scoped to this adapter instance, so the default first-item selection happens once
            // per setupPageAdapter.
            private boolean selectionHandled = false;

            @Override
            public void onItemClick(int index, Object o, ISortApi sortEntity) {
                // The gate uses the selected particle's timeline start if one exists, otherwise
                // the current playback position; canAddAt decides whether the tap is applied.
                int position = null == selectedParticle ? videoHandler.getCurrentPosition() : Utils.floatToMillis(selectedParticle.getTimelineStart());
                if (videoHandler.canAddAt(position)) {
                    selectedSortId = sortEntity.getId();
                    currentSortId = selectedSortId;
                    categoryIndex = index;
                    applyParticleConfig(sortEntity);
                    pageAdapter.findIndexOf(selectedSortId, categoryIndex);
                }
            }

            @Override
            public void onItemsChanged(int sortIndex, ArrayList sortEntities) {
                // Only the load for the currently shown page hides the loading view and restores
                // the selection.
                if (sortIndex == ParticleFragment.this.sortIndex) {
                    loadingView.setVisibility(View.GONE);
                    selectedSortId = sortList.get(sortIndex).getId();
                    restoreSelection();
                    //默认选中第一项
                    if (!selectionHandled) {
                        selectionHandled = true;
                        pageAdapter.findIndexOf("0", 0);
                        applyParticleConfig(sortList.get(0));
                    }
                }
            }
        });
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(sortIndex, false);
        // With only one page, swiping is disabled.
        viewPager.setUserInputEnabled(pageAdapter.getItemCount() == 1 ? false : true);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                sortIndex = position;
                selectedSortId = sortList.get(position).getId();

                sortAdapter.selectById(selectedSortId);
                sortRecyclerView.smoothScrollToPosition(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 特效列表
     */
    private void initSortList() {
        sortRecyclerView = findView(R.id.rv_sort);
        viewPager = findView(R.id.viewpager);
        sortRecyclerView.setLayoutManager(new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        sortAdapter = new SortAdapter(Glide.with(this), getContext());
        sortRecyclerView.setAdapter(sortAdapter);
        sortAdapter.setOnItemClickListener((position, key) -> {
            sortRecyclerView.smoothScrollToPosition(position);
            selectedSortId = (String) key;
            if (viewPager.getCurrentItem() != position)
                viewPager.setCurrentItem(position, true);

            if (null != pageAdapter) {
                pageAdapter.movePage(sortIndex, position);
                pageAdapter.setPageIndex(position, 0);
            }

            sortIndex = position;
        });
    }

}
