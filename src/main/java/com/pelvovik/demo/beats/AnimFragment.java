/*
 * Lets the user choose an in, out or repeating animation for the first media object of each scene,
 * and set its timing. A horizontal category list and a ViewPager2 of item pages stay in step, and
 * each category carries type 1, 2 or 3. A picked item goes through applySelected and applyAnimInfo
 * to setAnimOnMedia, which stores it on the media's VideoOb tag and calls setAnimation. The random
 * and apply-to-all paths may first download and unzip a package, then collect results in applyAnim
 * until every target scene has one. The fields inAnimInfo, outAnimInfo and groupAnimInfo mirror
 * what is on the current media, and onAttach must have set listener before any of this runs.
 */
package com.pelvovik.demo.beats;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.demo.beats.listener.AnimListener;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.edit.DoubleHeadedDragBar;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.ui.ExtTextView;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class AnimFragment extends BaseFragment {
    /**
     * Lower bound set on the double-headed duration bar, in seconds.
     */
    private static final float MIN_ANIM_DURATION = 0.1f;
    private AnimListener listener;
    /**
     * Working copies of the current media's in, out and repeating animations. A repeating one
     * excludes the other two, so applyAnimInfo and setAnimOnMedia clear the opposite side.
     */
    private AnimInfo inAnimInfo, outAnimInfo, groupAnimInfo;

    /**
     * Also picks which VideoOb slot setAnimOnMedia writes to, and is reset to 1 by
     * refreshSelection.
     */
    private int animType;//1:in,2:out,3:repeat
    private ViewPager2 viewPager;
    private ExtTextView randomButton;
    private CustomLoadingView loadingView;

    private final ArrayList<ISortApi> sortList = new ArrayList<>();
    private RecyclerView recyclerView;
    private DoubleHeadedDragBar dragBar;
    private ExtSeekBar2 cycleSeekBar;
    private SortAdapter sortAdapter;
    private EditDataPageAdapter pageAdapter;
    private SortModel sortModel;
    private String currentSortId;//当前选中的分类ID
    /**
     * Id of the category last picked; onItemClick compares it with the clicked item's category to
     * ignore a repeated tap.
     */
    private String selectedTypeId;
    /**
     * Index of the chosen item within the current page. Index 0 is treated as the "none" entry
     * that clears an animation.
     */
    private int selectedPosition;
    /**
     * Set by the random button and cleared by a normal item click. When true, applyToAll picks a
     * separate random item for each scene.
     */
    private boolean randomSelect = false;
    /**
     * Current ViewPager page. updateSeekBars treats 0 as in, 1 as out and 2 as repeating when
     * choosing which bar to show.
     */
    private int pageIndex = 0;
    /**
     * Scale for the cycle seek bar, the smaller of 5 seconds and the media duration. For example,
     * a 3-second clip gives 3.0, so progress 50 of 100 means 1.5 s.
     */
    private float maxAnimDuration = 5.0f;
    /**
     * Item lists per page index, filled by onItemsChanged. The random and apply-to-all paths read
     * the current page from here.
     */
    private final HashMap<Integer, ArrayList<AnimInfo>> pageInfoLists = new HashMap<>();
    /**
     * Downloads in flight, keyed by the AnimInfo hashCode that is also passed as the download id,
     * so callbacks can map cid back to the item.
     */
    private final HashMap<Long, AnimInfo> downloadingInfos = new HashMap<>();
    /**
     * Results gathered for a multi-scene apply. Entry i goes to scene i once the list size reaches
     * sceneCount.
     */
    private final ArrayList<AnimInfo> pendingInfos = new ArrayList<>();
    /**
     * Number of scenes the current apply targets. A value of 1 makes applyAnim and applyNone act
     * on the current scene at once instead of queuing.
     */
    private int sceneCount = 0;
    /**
     * AnimInfos that registered successfully; findRegisteredCopy reuses them by code.
     */
    private final ArrayList<AnimInfo> registeredInfos = new ArrayList<>();

    public static AnimFragment newInstance() {
        return new AnimFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_beats_anim;
    }

    @Override
    public void initView(View view) {
        TextView title = (TextView) findViewById(R.id.tvTitle);
        title.setText(getText(R.string.transition));
        // Confirm goes through getDefaultLayoutId, which tells the host via onSure.
        findViewById(R.id.btnSure).setOnClickListener(v -> getDefaultLayoutId());

        // Order matters: initViews binds the views, initSortList needs recyclerView, loadSortData
        // needs sortAdapter, and loadFromScene needs dragBar and cycleSeekBar.
        initViews();
        initSortList();
        loadSortData();
        loadFromScene();
    }

    /**
     * Used as the close action by both the confirm button and the loading view's cancel. It
     * notifies the listener and returns RESULT_OK.
     */
    @Override
    public int getDefaultLayoutId() {
        listener.onSure();
        return Activity.RESULT_OK;
    }

    private void initViews() {
        loadingView = (CustomLoadingView) findViewById(R.id.loading);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                getDefaultLayoutId();
            }

            @Override
            public boolean reloadLoading() {
                // Retry re-requests the categories with the configured minimum transition version.
                // It reports false while no SortModel exists yet.
                if (sortModel != null) {
                    sortModel.getApiSort(SdkEntry.getSdkService().getUIConfig().mMinVerTransition);
                    return true;
                }
                return false;
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.sort_transition);
        viewPager = (ViewPager2) findViewById(R.id.viewpager);
        randomButton = (ExtTextView) findViewById(R.id.btn_random);
        // Clears the page highlight with -1, then applies a random item from the current page to
        // the current scene only.
        randomButton.setOnClickListener(v -> {
            randomButton.setSelected(true);
            randomSelect = true;
            pageAdapter.setCurrentAt(pageIndex, -1);
            applyRandomAnim();
        });
        findViewById(R.id.btnApplyAll).setOnClickListener(v -> applyToAll());

        dragBar = (DoubleHeadedDragBar) findViewById(R.id.bar_time);
        dragBar.setDoubleListener(new DoubleHeadedDragBar.OnDoubleDragListener() {
            // Remembers which head moved last, so onUp re-applies only that side.
            private boolean leftSide = false; // true -> inAnim, false -> outAnim

            @Override
            public void onDown() {
                // Playback pauses as soon as a head is touched.
                listener.onVideoPause();
            }

            @Override
            public void onLeft(float value) {
                leftSide = true;
                if (inAnimInfo != null) {
                    // Only the stored duration changes while dragging; nothing reaches the media
                    // until onUp.
                    inAnimInfo.setAnimDuration(value);
                }
            }

            @Override
            public void onRight(float value) {
                leftSide = false;
                if (outAnimInfo != null) {
                    outAnimInfo.setAnimDuration(value);
                }
            }

            @Override
            public void onUp() {
                // The release re-applies the animation, and applyAnimInfo reads the bar's progress
                // again to set the final duration.
                if (leftSide) {
                    applyAnimInfo(inAnimInfo, 1);
                } else {
                    applyAnimInfo(outAnimInfo, 2);
                }
            }
        });
        cycleSeekBar = (ExtSeekBar2) findViewById(R.id.bar_cycle_duration);
        cycleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Maps progress to seconds as progress / max × maxAnimDuration. For example,
                    // progress 25 of 100 with maxAnimDuration 4 gives 1.0 s; 0 is raised to 0.01
                    // so the duration stays positive.
                    float value = 1.0f * progress / cycleSeekBar.getMax() * maxAnimDuration;
                    if (value <= 0)
                        value = 0.01f;
                    if (groupAnimInfo != null) {
                        groupAnimInfo.setCycleDuration(value);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The repeating animation is pushed to the media only when the finger lifts.
                if (groupAnimInfo != null) {
                    applyAnimInfo(groupAnimInfo, 3);
                }
            }
        });
    }

    private void initSortList() {
        WrapContentLinearLayoutManager manager = new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        sortAdapter = new SortAdapter(Glide.with(this), getContext());
        recyclerView.setAdapter(sortAdapter);
        // A tab click scrolls the pager to the matching page, moves the page adapter from the old
        // page to the new one and takes that category's type as animType.
        sortAdapter.setOnItemClickListener((position, id) -> {
            selectedTypeId = (String) id;
            if (viewPager.getCurrentItem() != position) {
                viewPager.setCurrentItem(position, true);
            }
            if (pageAdapter != null) {
                pageAdapter.movePage(pageIndex, position);
                pageAdapter.setPageIndex(position, 0);
            }
            pageIndex = position;
            //更新动画类型
            animType = Integer.parseInt(sortAdapter.getItem(position).getType());
            updateSeekBars();
        });
    }

    /**
     * 从接口获取Sort数据
     */
    private void loadSortData() {
        // A local "none" placeholder shown with mode 1 until the server list arrives; onSortLoaded
        // clears it.
        this.sortList.add(0, new ISortApi("0", Integer.toString(R.drawable.none_p), Integer.toString(R.drawable.none_n)));
        sortAdapter.setData(this.sortList, 1);
        UIConfiguration config = SdkEntry.getSdkService().getUIConfig();
        // Requests the "animate2" resource type from the configured URLs; the results arrive in
        // the callbacks below.
        sortModel = new SortModel(getContext(), config.mResTypeUrl, config.transitionUrl, "animate2", new SortModel.SortCallBack() {
            @Override
            public void onSortLoaded(ArrayList sortList) {
                AnimFragment.this.sortList.clear();
                if (sortList != null)
                    AnimFragment.this.sortList.addAll(sortList);
                //将类型名称替换成文字类型标记
                for (ISortApi sortApi : AnimFragment.this.sortList) {
                    if (getString(R.string.edit_menu_in).equals(sortApi.getName())) {
                        sortApi.setName(getString(R.string.edit_menu_anim_in));
                        sortApi.setType(String.valueOf(1));
                    } else if (getString(R.string.edit_menu_out).equals(sortApi.getName())) {
                        sortApi.setName(getString(R.string.edit_menu_anim_out));
                        sortApi.setType(String.valueOf(2));
                    } else if (getString(R.string.edit_menu_group).equals(sortApi.getName())) {
                        sortApi.setName(getString(R.string.edit_menu_anim_repeat));
                        sortApi.setType(String.valueOf(3));
                    } else {
                        sortApi.setType(String.valueOf(1));
                    }
                }
                // Swaps in the loaded list and restores the highlight from currentSortId.
                sortAdapter.setData(AnimFragment.this.sortList, 0);
                sortAdapter.selectById(currentSortId);
                // An empty result is reported as a failure; otherwise the pages are built.
                if (AnimFragment.this.sortList.size() <= 0) {
                    onFailed(getString(R.string.data_null));
                } else {
                    initPageAdapter();//初始化分页显示
                }
            }

            @Override
            public void onFailed(String msg) {
                // The error is shown in the loading view, whose retry calls reloadLoading.
                loadingView.setVisibility(View.VISIBLE);
                loadingView.loadError(msg);
            }
        });
        sortModel.getApiSort();
    }

    /**
     * 显示信息
     */
    private void showMessage(String msg) {
        SysAlertDialog.showAutoHideDialog(getContext(), "", msg, Toast.LENGTH_SHORT);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host Activity must implement AnimListener, or this cast throws ClassCastException.
        listener = (AnimListener) context;
    }

    /**
     * 初始化分页显示
     */
    private void initPageAdapter() {
        // Old pages are cleared before a fresh adapter replaces them.
        if (pageAdapter != null) {
            pageAdapter.clearPages();
        }
        if (pageIndex < 0) {
            pageIndex = 0;
        }
        UIConfiguration config = SdkEntry.getSdkService().getUIConfig();
        pageAdapter = new EditDataPageAdapter(this, sortList, config.transitionUrl, "animate2", true, 1, new DataSelectionFragment.OnSelectionListener() {
            @Override
            public void onItemClick(int position, Object item, ISortApi sortApi) {
                // A repeated tap on the same item of the same category is ignored when that item
                // reports paint mode.
                if (selectedTypeId == sortApi.getId() && position == selectedPosition && ((AnimInfo) pageAdapter.getValueAt(pageIndex, selectedPosition)).isPaintMode()) {
                    return;
                }
                pageAdapter.setCurrentAt(pageIndex, position);
                currentSortId = selectedTypeId = sortApi.getId();
                selectedPosition = position;
                randomSelect = false;
                randomButton.setSelected(false);
                // The clicked item's category type decides whether it becomes an in, out or
                // repeating animation.
                animType = Integer.parseInt(sortApi.getType());
                applySelected();
            }

            @Override
            public void onItemsChanged(int pageIndex, ArrayList dataList) {
                // Pages load on their own. Only the current page's arrival hides the loading view
                // and resets the selection.
                pageInfoLists.put(pageIndex, (ArrayList<AnimInfo>) dataList);
                if (pageIndex == AnimFragment.this.pageIndex) {//当前页面的数据加载成功
                    loadingView.setVisibility(View.GONE);
                    selectedTypeId = sortList.get(pageIndex).getId();
                    refreshSelection();
                }
            }
        });
        // The pager always starts on the first page.
        pageIndex = 0;
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(pageIndex, false);
        viewPager.setOffscreenPageLimit(1);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                pageIndex = position;
                selectedTypeId = sortList.get(position).getId();
                sortAdapter.selectById(selectedTypeId);
                // Keeps the tab list in view of the page. Pages 0 and 1 scroll to their own index,
                // and later pages scroll one past, so page 3 scrolls to tab 4.
                if (position <= 1) {
                    recyclerView.scrollToPosition(position);
                } else {
                    recyclerView.scrollToPosition(position + 1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Applies the item at selectedPosition on the current page. Index 0 applies straight away as
     * "none"; an item not yet downloaded is only highlighted and not applied.
     */
    private void applySelected() {
        sortAdapter.selectById(selectedTypeId);
        AnimInfo animInfo = (AnimInfo) pageAdapter.getValueAt(pageIndex, selectedPosition);
        if (animInfo == null) {
            return;
        }
        boolean hasAnim = selectedPosition == 0 || animInfo.isDownloaded();
        if (!hasAnim) {
            pageAdapter.setCurrentAt(pageIndex, selectedPosition);
            return;
        }
        applyAnimInfo(animInfo, animType);
    }

    /**
     * 注册动画，注册失败时返回true
     */
    private boolean isUnregisteredAnim(AnimInfo ao) {
        boolean result = TemplateUtils.registeredAnim(ao);
        if (result) {
            registeredInfos.add(ao);
        }
        return !result;
    }

    /**
     * 设置信息
     */
    public void loadFromScene() {
        // Works only when attached; it reads the first media of the listener's current scene.
        if (listener != null && isAdded()) {
            MediaObject mo = listener.getScene().getAllMedia().get(0);
            VideoOb ob = (VideoOb) mo.getTag();
            if (ob == null) {
                // A media object without a tag gets a VideoOb spanning its trim range, and no
                // animation is restored.
                ob = new VideoOb(mo.getTrimStart(), mo.getTrimEnd(), mo.getTrimStart(), mo.getTrimEnd(), mo.getTrimStart(), mo.getTrimEnd(), 0, null, 1);
                mo.setTag(ob);
                //新的VideoOb，动画数据置空
                inAnimInfo = null;
                outAnimInfo = null;
                groupAnimInfo = null;
            } else {
                //从播放内容上恢复动画数据
                inAnimInfo = ob.getInAnimInfo();
                outAnimInfo = ob.getOutAnimInfo();
                groupAnimInfo = ob.getGroupAnimInfo();
            }
            float duration = mo.getDuration();
            // For example, a 3.2 s clip gives maxAnimDuration 3.2 and an 8 s clip gives 5.0; the
            // drag bar still spans the full duration.
            maxAnimDuration = Math.min(5.0f, duration);
            dragBar.setMinValue(MIN_ANIM_DURATION);
            dragBar.setMaxValue(duration);
            if (inAnimInfo == null) {
                dragBar.setIsDrawLeft(false);
            } else {
                dragBar.setLeftProgress(inAnimInfo.getAnimDuration());
            }
            if (outAnimInfo == null) {
                dragBar.setIsDrawRight(false);
            } else {
                dragBar.setRightProgress(outAnimInfo.getAnimDuration());
            }
            if (groupAnimInfo != null) {
                float value = groupAnimInfo.getCycleDuration();
                // This is the inverse of the seek bar mapping. With no repeating animation the bar
                // shows 1 s, so with max 100 and maxAnimDuration 5 it shows progress 20.
                int _value = (int) (value / maxAnimDuration * cycleSeekBar.getMax());
                cycleSeekBar.setProgress(_value);
            } else {
                cycleSeekBar.setProgress((int) (1.0f / maxAnimDuration * cycleSeekBar.getMax()));
            }
            refreshSelection();
        }
    }

    /**
     * 设置动画到MediaObject上
     */
    @SuppressLint("NotifyDataSetChanged")
    private void applyAnimInfo(AnimInfo info, int animType) {
        // When an item with the same code has already been registered, its copy() is used in place
        // of the passed object.
        info = findRegisteredCopy(info);
        info.setAnimType(animType);
        // An animId of -1 at a non-"none" position means the item is not registered yet. It is
        // registered first, and the apply stops if that fails.
        if (selectedPosition != 0 && info.getAnimId() == -1) {
            if (isUnregisteredAnim(info)) {
                return;
            }
            pageAdapter.notifyDataSetChanged();
        }
        if (animType == 1) {
            // Duration comes from the drag bar, and values at or below 0.1 become 1.0: 0.05 gives
            // 1.0, while 2.3 stays 2.3. Position 0 stores null, which clears the slot.
            info.setAnimDuration(dragBar.getLeftProgress() <= 0.1f ? 1.0f : dragBar.getLeftProgress());
            if (selectedPosition == 0) {
                info = null;
            }
            inAnimInfo = info;
            // Setting in or out drops the repeating animation; setting repeating drops both in and
            // out.
            groupAnimInfo = null;
        } else if (animType == 2) {
            info.setAnimDuration(dragBar.getRightProgress() <= 0.1f ? 1.0f : dragBar.getRightProgress());
            if (selectedPosition == 0) {
                info = null;
            }
            outAnimInfo = info;
            groupAnimInfo = null;
        } else if (animType == 3) {
            inAnimInfo = null;
            outAnimInfo = null;
            if (selectedPosition == 0) {
                info = null;
            }
            groupAnimInfo = info;
        }
        // Only the first media of the current scene receives the result here.
        MediaObject mo = listener.getScene().getAllMedia().get(0);
        setAnimOnMedia(mo, info, animType);
        listener.setPlaying(false);
        updateSeekBars();
    }

    /**
     * Applies the current page's choice to every scene. In random mode each scene gets its own
     * pick, either applied at once or downloaded first, and applyAnim gathers them. Otherwise the
     * current slot's AnimInfo, which may be null, is set on each scene's first media.
     */
    private void applyToAll() {
        ArrayList<AnimInfo> adapterData = pageInfoLists.get(pageIndex);
        if (adapterData != null && adapterData.size() > 0) {
            sceneCount = listener.getSceneList().size();
            pendingInfos.clear();
            if (randomSelect) {//随机选择
                for (int i = 0; i < sceneCount; i++) {
                    // Picks an index from 1 to size-1, skipping "none" at 0. With 5 items,
                    // Math.random()×4 truncates to 0–3, and adding 1 gives 1–4.
                    selectedPosition = (int) (Math.random() * (adapterData.size() - 1)) + 1;//避开第1个None项
                    AnimInfo info = adapterData.get(selectedPosition);
                    boolean hasTrans = info.isDownloaded();
                    if (hasTrans) {
                        applyAnim(info);
                    } else {
                        downloadAnim(info);
                    }
                }
            } else {
                AnimInfo info = null;
                if (animType == 1) {
                    info = inAnimInfo;
                } else if (animType == 2) {
                    info = outAnimInfo;
                } else if (animType == 3) {
                    info = groupAnimInfo;
                }
                for (Scene scene : listener.getSceneList()) {
                    MediaObject mo = scene.getAllMedia().get(0);
                    setAnimOnMedia(mo, info, animType);
                }
                listener.setPlaying(true);
            }
        }
    }

    /**
     * 应用一个非动画
     */
    private void applyNone() {
        // On a failed download, a single-scene apply shows an error and closes the dialog. A
        // multi-scene apply queues a downloaded "none" item instead, so pendingInfos can still
        // reach sceneCount.
        if (sceneCount == 1) {
            showMessage(getString(R.string.download_failed));
            SysAlertDialog.cancelLoadingDialog();
        } else {
            AnimInfo info = new AnimInfo(getString(R.string.anim_none), null, Integer.toString(R.drawable.none_gray));
            info.setDownloaded(true);
            applyAnim(info);
        }
    }

    /**
     * With one target the item is applied and its label shown on the page. With several, it waits
     * in pendingInfos, whose order follows completion order and not scene order.
     */
    private void applyAnim(AnimInfo info) {
        if (sceneCount == 1) {
            SysAlertDialog.cancelLoadingDialog();
            applyAnimInfo(info, animType);
            pageAdapter.setTextAt(pageIndex, info.getResourceId());
        } else {
            pendingInfos.add(info);
            if (pendingInfos.size() >= sceneCount) {
                ArrayList<Scene> scenes = listener.getSceneList();
                // Guards against the scene list being shorter than sceneCount when the batch
                // completes.
                int count = Math.min(scenes.size(), sceneCount);
                for (int i = 0; i < count; i++) {
                    MediaObject mo = scenes.get(i).getAllMedia().get(0);
                    AnimInfo anim = pendingInfos.get(i);
                    // Items still at animId -1 are registered first; any that fail registration
                    // are left off their scene.
                    if (anim.getAnimId() != -1 || !isUnregisteredAnim(anim)) {
                        setAnimOnMedia(mo, anim, animType);
                    }
                }
                listener.setPlaying(true);
                SysAlertDialog.cancelLoadingDialog();
            }
        }
    }

    /**
     * 解压并应用
     */
    private void unzipAndApply(AnimInfo info, String file) {
        try {
            String outTmpFile = info.getLocalFilePath();
            FileUtils.unzip(file, outTmpFile);
            FileUtils.deleteAll(file);
        } catch (IOException e) {
            applyNone();
            return;
        }
        info.setDownloaded(true);
        applyAnim(info);
    }

    /**
     * 查找已注册的动画
     */
    private AnimInfo findRegisteredCopy(AnimInfo ao) {
        // Matches by code, and the first match wins. Without a match the argument itself is
        // returned.
        AnimInfo result = ao;
        for (AnimInfo anim : registeredInfos) {
            if (anim.getCode() == ao.getCode()) {
                result = anim.copy();
                break;
            }
        }
        return result;
    }

    /**
     * 下载动画转场
     */
    private void downloadAnim(AnimInfo info) {
        // Asking for an item already downloading yields "none" for that request. In a random
        // batch, a second pick of the same undownloaded item gets "none".
        if (downloadingInfos.containsValue(info)) {
            applyNone();
            return;
        }
        SysAlertDialog.showLoadingDialog(getContext(), getString(R.string.loading));
        // The hashCode is widened to long and serves as both the map key and the download id.
        long id = info.hashCode();
        downloadingInfos.put(id, info);
        // The temporary zip path comes from the MD5 of the item name.
        String tmp = PathUtils.getZipPath(MD5.getMD5(info.getName()));
        DownLoadUtils down = new DownLoadUtils(getContext(), id, info.getInternetFile(), tmp);
        down.DownFile(new IDownListener() {
            @Override
            public void Finished(long cid, String path) {
                // A missing entry means the id was already removed, so "none" is used.
                AnimInfo ai = downloadingInfos.remove(cid);
                if (ai == null) {
                    applyNone();
                } else {
                    unzipAndApply(ai, path);
                }
            }

            @Override
            public void onFailed(long cid, int iRes) {
                // Failure and cancel both drop the entry and fall back to applyNone.
                downloadingInfos.remove(cid);
                applyNone();
            }

            @Override
            public void onProgress(long cid, int progress) {

            }

            @Override
            public void Canceled(long cid) {
                downloadingInfos.remove(cid);
                applyNone();
            }
        });
    }

    /**
     * 设置动画
     */
    private void setAnimOnMedia(MediaObject mo, AnimInfo info, int animType) {
        // Slot 1 on the media holds in or repeating, and slot 2 holds out. Null writes id 0 with
        // duration 0 to clear a slot, and refresh runs after every change.
        VideoOb ob = (VideoOb) mo.getTag();
        if (ob == null) {
            ob = new VideoOb(mo.getTrimStart(), mo.getTrimEnd(), mo.getTrimStart(), mo.getTrimEnd(), mo.getTrimStart(), mo.getTrimEnd(), 0, null, 1);
            mo.setTag(ob);
        }
        if (animType == 1) {//入场
            ob.setGroupAnimInfo(null);
            ob.setInAnimInfo(info);
            if (info == null) {
                mo.setAnimation(1, 0, 0f);
            } else {
                mo.setAnimation(1, info.getAnimId(), info.getAnimDuration());
            }
        } else if (animType == 2) {//出场
            ob.setGroupAnimInfo(null);
            ob.setOutAnimInfo(info);
            if (info == null) {
                mo.setAnimation(2, 0, 0f);
            } else {
                mo.setAnimation(2, info.getAnimId(), info.getAnimDuration());
            }
        } else if (animType == 3) {//循环
            ob.setInAnimInfo(null);
            ob.setOutAnimInfo(null);
            // A repeating animation occupies slot 1, so slot 2 is cleared first.
            mo.setAnimation(2, 0, 0f);
            ob.setGroupAnimInfo(info);
            if (info == null) {
                mo.setAnimation(1, 0, 0f);
            } else {
                mo.setAnimation(1, info.getAnimId(), info.getAnimDuration());
            }
        }
        mo.refresh();
    }

    private void applyRandomAnim() {
        ArrayList<AnimInfo> adapterData = pageInfoLists.get(pageIndex);
        if (adapterData != null && adapterData.size() > 0) {
            // Only the current scene is targeted, so applyAnim, or the download callback, applies
            // the pick directly.
            sceneCount = 1;
            selectedPosition = (int) (Math.random() * (adapterData.size() - 1)) + 1;
            AnimInfo info = adapterData.get(selectedPosition);
            boolean hasTrans = info.isDownloaded();
            if (hasTrans) {
                applyAnim(info);
            } else {
                downloadAnim(info);
            }
        }
    }

    /**
     * Returns to the first category and page with animType 1. It clears the highlight when there
     * is no in animation, otherwise it shows that animation's label.
     */
    private void refreshSelection() {
        if (recyclerView != null && pageAdapter != null) {
            sortAdapter.setSelected(0);
            pageAdapter.movePage(pageIndex, 0);
            currentSortId = sortAdapter.getItem(0).getId();
            pageIndex = 0;
            animType = 1;
            if (inAnimInfo == null) {
                pageAdapter.setCurrentAt(pageIndex, -1);
            } else {
                pageAdapter.setTextAt(0, inAnimInfo.getResourceId());
            }
        }
        updateSeekBars();
    }

    private void updateSeekBars() {
        if (dragBar != null) {
            // Heads without an animation are hidden, and the stored durations are shown.
            if (inAnimInfo != null) {
                dragBar.setLeftProgress(inAnimInfo.getAnimDuration());
            } else {
                dragBar.setIsDrawLeft(false);
            }
            if (outAnimInfo != null) {
                dragBar.setRightProgress(outAnimInfo.getAnimDuration());
            } else {
                dragBar.setIsDrawRight(false);
            }
            // Page 0 and page 1 show the drag bar when either in or out is set, and hide the cycle
            // bar.
            if (pageIndex == 0) {
                cycleSeekBar.setVisibility(View.GONE);
                if (inAnimInfo == null) {
                    dragBar.setVisibility(outAnimInfo == null ? View.GONE : View.VISIBLE);
                } else {
                    dragBar.setVisibility(View.VISIBLE);
                }
            } else if (pageIndex == 1) {
                cycleSeekBar.setVisibility(View.GONE);
                if (outAnimInfo == null) {
                    dragBar.setVisibility(inAnimInfo == null ? View.GONE : View.VISIBLE);
                } else {
                    dragBar.setVisibility(View.VISIBLE);
                }
            } else if (pageIndex == 2) {
                dragBar.setVisibility(View.GONE);
                if (groupAnimInfo == null) {
                    cycleSeekBar.setVisibility(View.GONE);
                } else {
                    cycleSeekBar.setVisibility(View.VISIBLE);
                    float value = groupAnimInfo.getCycleDuration();
                    // A near-zero cycle duration is shown as 1 s.
                    if (value <= 0.0001f) {
                        value = 1.0f;
                    }
                    int _value = (int) (value / maxAnimDuration * cycleSeekBar.getMax());
                    cycleSeekBar.setProgress(_value);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the sort model release its resources when the fragment is destroyed.
        if (sortModel != null)
            sortModel.recycle();
    }
}
