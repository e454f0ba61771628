/*
 * Edits the in, out and loop animations of one clip, either a main-track MediaObject or the
 * MediaObject inside a CollageInfo, and previews them in the host player. The view model's
 * category list fills a tab strip and a ViewPager of item pages. Picking an item runs
 * applySelectedAnim, which stores the AnimInfo through updateAnimInfo and writes it to the clip
 * and its VideoOb tag through applyAnimToMedia. The double-headed drag bar edits timing: its two
 * ends set the in and out durations, and its reverse range sets the loop's begin time and length.
 * animType, currentIndex, selectedPosition and selectedId are shared by tabs, pages and drag bar.
 * On confirm, confirmEditInternal hands all three animations to the view model.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.vm.MediaAnimFragmentViewModel;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.listener.paint.ChangePaintListener;
import com.pelvovik.listener.paint.PaintCallback;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.AnimPaint;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.ui.edit.DoubleHeadedDragBar;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.AnimMergeHelper;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.VideoObHelper;
import com.alvaza.models.MediaObject;
import com.alvaza.models.internal.SimpleAnimation;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体动画编辑 Fragment（进场/出场/循环）
 *
 * 动画变化入口
 * applySelectedAnim —— 选中动画
 * applyAnimToMedia —— 调整时间
 * 对 MediaObject 或 CollageInfo 的 MediaObject 设置动画
 * 没有编辑目标时默认显示 3 秒。
 */
public class MediaAnimFragment extends BaseFragment implements ChangePaintListener
{

    // 主视图状态
    /** 当前选中的动画种类（1=进场 2=出场 3=循环） */
    public int animType = 1;
    /** 进场动画条目 */
    public AnimInfo inAnim;
    /** 出场动画条目 */
    public AnimInfo outAnim;
    /** 循环动画条目 */
    public AnimInfo groupAnim;

    // 状态标志
    public final float minDuration = 0.1F;
    /**
     * Set on the first drag or item pick so showAnimMenu records one undo step per showing;
     * onHiddenChanged clears it when the fragment is shown again.
     */
    public boolean isEditing = false;
    public boolean isPad = false;
    /**
     * Both are chosen in onCreateView from isPad: pad uses a 4-column grid, phone a single column.
     * Both are passed to EditDataPageAdapter.
     */
    public boolean phoneLayout;
    public int spanCount;

    // 视图引用
    public TextView inTimeText;
    public TextView outTimeText;
    public ViewGroup inOutLayout;
    public ViewGroup animHintLayout;
    public DoubleHeadedDragBar dragBar;
    public CustomLoadingView loadingView;
    public RecyclerView sortRecycler;
    public ViewPager2 viewPager;
    public CheckBox applyAllBox;

    /**
     * Length of the edited clip, used as the drag bar maximum; initViews and loadObjectAnim fall
     * back to 3 when there is no clip.
     */
    public float totalDuration;

    /**
     * The attached host; onAttach casts the context to this type.
     */
    public VideoHandlerListener videoHandler;
    /** 普通模式的编辑目标 */
    public MediaObject mediaObject;
    /** 分镜模式的编辑目标 */
    public CollageInfo collageInfo;
    /**
     * Called when an already selected paint-mode in animation is tapped again, instead of
     * reapplying it.
     */
    public PaintCallback paintCallback;

    /**
     * Index of the current tab and page. Positions 0, 1 and 2 are mapped to types 1, 2 and 3, and
     * the index also addresses viewModel.animApplied.
     */
    public int currentIndex = 0;
    /**
     * Item position inside the current page. Position 0 is treated as "no animation":
     * updateAnimInfo stores null and applyAnimToObject clears that type.
     */
    public int selectedPosition;
    /**
     * Id of the selected category, compared with the tapped sort's id to detect a repeated click.
     */
    public String selectedId;

    public SortAdapter sortAdapter;
    public EditDataPageAdapter pageAdapter;
    /**
     * Built in the constructor so it exists before setupPageAdapter registers it.
     */
    public ViewPager2.OnPageChangeCallback pageChangeCallback;

    public MediaAnimFragmentViewModel viewModel;

    /**
     * AnimInfo objects that TemplateUtils accepted; findCachedAnim returns a copy of one with the
     * same code, so a registered item is reused instead of registered again.
     */
    public ArrayList<AnimInfo> animCache = new ArrayList<>();

    /**
     * Both URLs come from the UI config; initSortList only loads the list when both are non-empty.
     */
    public String resTypeUrl;
    public String effectUrl;



    public MediaAnimFragment() {
        // Swipe handler that keeps the tab strip, the highlighted page item, animType and the drag
        // bar in step with the visible page.
        pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                // Reads the loaded category list directly, so it expects the list to hold an entry
                // at this position.
                List<ISortApi> sorts = viewModel.getAnimListLiveData().getValue();
                selectedId = sorts.get(position).getId();
                sortAdapter.selectById(selectedId);
                sortRecycler.scrollToPosition(position);
                ISortApi sort = sortAdapter.getSelectedItem();
                if (sort != null) {
                    // The sort's type string is the animation type number used by findAnimOfType.
                    final int type = Integer.parseInt(sort.getType());
                    AnimInfo animInfo = findAnimOfType(type);
                    if (animInfo != null) {
                        // If the tag already holds an animation of this type, its resource is
                        // located and highlighted on the page; otherwise the page selects item 0
                        // under the current sort id.
                        selectedPosition = pageAdapter.indexOfAt(currentIndex, animInfo.getResourceId());
                        pageAdapter.setTextAt(currentIndex, animInfo.getResourceId());
                    } else {
                        pageAdapter.findIndexOf(selectedId, 0);
                    }
                }
                // Same 0/1/2 to in/out/loop mapping as the tab click listener; any other position
                // leaves animType unchanged but still refreshes the bar.
                if (position == 0) {
                    animType = 1;
                    updateAnimInfo(inAnim);
                } else if (position == 1) {
                    animType = 2;
                    updateAnimInfo(outAnim);
                } else if (position == 2) {
                    animType = 3;
                    updateAnimInfo(groupAnim);
                }
                updateDragBar();
            }
        };
    }

    /**
     * The arguments Bundle is set but left empty; targets are supplied later through
     * setCollageInfo or refreshView.
     */
    public static MediaAnimFragment newInstance() {
        MediaAnimFragment fragment = new MediaAnimFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }


    // Overrides

    @Override
    public void onAttach(Context context) {
        // Reads the device class and both resource URLs once, before onCreateView uses isPad to
        // choose a layout.
        super.onAttach(context);
        // The host activity must implement VideoHandlerListener, or this cast throws
        // ClassCastException.
        this.videoHandler= (VideoHandlerListener) context;
        UIConfiguration config = SdkEntry.getSdkService().getUIConfig();
        isPad = config.isPad();
        resTypeUrl = config.mResTypeUrl;
        effectUrl = config.getEffectUrl();
    }

    /**
     * Builds the view in a fixed order: layout, view model, text views, observer, checkbox,
     * confirm button, drag bar and loading view, then the sort list. initViews must run before
     * initSortList, whose error branch uses loadingView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_sticker_anim, viewGroup, false);
            phoneLayout = false;
            spanCount = 4;
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_sticker_anim, viewGroup, false);
            phoneLayout = true;
            spanCount = 1;
        }

        viewModel = new ViewModelProvider(this).get(MediaAnimFragmentViewModel.class);
        // Clears the per-tab "apply to all" flags each time a view is created.
        viewModel.resetAppliedFlags();

        bindViews();

        // 观察排序列表与动画数据
        viewModel.getAnimListLiveData().observe(getViewLifecycleOwner(), data -> {
            // The loading view is shown on every emission and is hidden only in onItemsChanged,
            // once the current page reports its items.
            loadingView.setVisibility(View.VISIBLE);
            if (data == null) return;

            // The adapter gets the list before the empty check, so an empty list still clears the
            // strip before the error is shown.
            sortAdapter.setData((ArrayList) data, 0);
            if (data.isEmpty()) {
                loadingView.loadError();
                loadingView.setVisibility(View.VISIBLE);
                return;
            }

            // A non-empty list rebuilds the pager from scratch.
            setupPageAdapter((ArrayList<ISortApi>) data);
        });

        // 应用全部复选框
        applyAllBox = findView(R.id.cbApplyAll);
        applyAllBox.setVisibility(View.VISIBLE);

        // The checked state is read 50 ms after the click and stored as the flag for the current
        // tab. The bounds check skips an index outside the flags array.
        applyAllBox.setOnClickListener(v -> applyAllBox.postDelayed(() -> {
            if (currentIndex >= 0 && currentIndex < viewModel.animApplied.length) {
                viewModel.animApplied[currentIndex] = applyAllBox.isChecked();
            }
        }, 50));

        // 确定按钮
        findView(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        ((TextView) findView(R.id.tvTitle)).setText(R.string.edit_menu_media_anim);

        initViews();
        initSortList();

        return rootView;
    }

    /**
     * Drops the cache and every non-view reference once the fragment itself is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (animCache != null) {
            animCache.clear();
            animCache = null;
        }
        sortAdapter = null;
        paintCallback = null;
        pageAdapter = null;
        pageChangeCallback = null;
        videoHandler = null;

        applyAllBox = null;
        viewModel = null;
        inAnim = null;
        outAnim = null;
        groupAnim = null;
    }

    /**
     * Only view references are cleared here, since the fragment can outlive its view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dragBar = null;
        loadingView = null;
        viewPager = null;
        sortRecycler = null;
    }

    /**
     * Each reshow starts from the first tab with fresh flags. resetState then restores tab, page
     * and bar from whatever animations the current target holds.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            viewModel.resetAppliedFlags();
            // 每次重新显示时清空编辑标志，下次编辑时重新调用 showAnimMenu
            isEditing = false;
            animType = 1;
            resetState();
        }
    }

    /**
     * 确认编辑：补齐 VideoOb Tag，把动画交给 ViewModel 应用到各片段，并通知宿主
     */
    @Override
    public int onBackPressed() {
        // 确保编辑目标带有 VideoOb Tag
        ensureVideoOb(collageInfo == null ? mediaObject : collageInfo.getMediaObject());
        // Order matters: the tag is ensured first so the view model finds a VideoOb, then the
        // animations are applied, then the host is told to close with onSure(false).
        confirmEditInternal();
        videoHandler.onSure(false);
        return -1;
    }
    /**
     * 传入 collageInfo 进入分镜视频动画编辑模式
     *
     * @param collageInfo 要编辑动画的分镜片段
     */
    public void setCollageInfo(CollageInfo collageInfo) {
        // Switches to collage mode. All three animations are cleared first, then reloaded only
        // when the clip's tag is a VideoOb; only then are totalDuration and the drag bar updated.
        this.collageInfo = collageInfo;
        inAnim = null;
        outAnim = null;
        groupAnim = null;
        Object tag = this.collageInfo.getMediaObject().getTag();
        if (tag instanceof VideoOb) {
            VideoOb videoOb = (VideoOb) tag;
            inAnim = videoOb.getInAnimInfo();
            outAnim = videoOb.getOutAnimInfo();
            groupAnim = videoOb.getGroupAnimInfo();
            totalDuration = this.collageInfo.getMediaObject().getDuration();
            syncDragBar();
        }
        if (applyAllBox != null) {
            // The checkbox shows the stored flag for the current tab.
            applyAllBox.setChecked(viewModel.animApplied[currentIndex]);
        }
    }

    /**
     * Holds the listener that receives the animation when a paint-mode in animation is tapped
     * again.
     */
    public void setPaintCallback(PaintCallback paintCallback){
        this.paintCallback = paintCallback;
    }

    /**
     * 处理画笔数据改变
     * @param paint
     */
    @Override
    public void onPaintChanged(AnimPaint paint) {
        // Works on a copy of the selected page item so the page's own AnimInfo stays unchanged. A
        // non-null paint is merged into a new AnimInfo through AnimMergeHelper; if registration
        // fails nothing changes. A null paint removes the custom paint. Only fragment state and
        // the bar are updated here; the clip is not touched.
        if (mediaObject == null && collageInfo == null) {
            return;
        }
        AnimInfo animInfo = (AnimInfo) pageAdapter.getValueAt(currentIndex, selectedPosition);
        if (animInfo == null) {
            return;
        }
        AnimInfo current = animInfo.copy();
        current.setAnimType(animType);
        if (paint != null) {
            AnimInfo paintAnim = AnimMergeHelper.createAnimInfo(getContext(), paint, current, 101);
            if (!registerAnim(paintAnim)) {
                return;
            }

            current.setCustomPaint(paintAnim);
        } else {
            current.setCustomPaint(null);
        }
        updateAnimInfo(current);
    }

    // 内部方法

    private void initViews() {
        // Without a target the bar spans 3 seconds; otherwise it spans the main clip or the
        // collage clip.
        if (mediaObject == null && collageInfo == null) {
            totalDuration = 3f;
        } else {
            totalDuration = (mediaObject != null ? mediaObject : collageInfo.getMediaObject()).getDuration();
        }
        loadingView = findView(R.id.loading);
        // Cancelling the loading view confirms and exits like the back button; retry requests the
        // category list again and reports that it was handled.
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                // 加载被取消时直接确认退出
                onBackPressed();
            }

            @Override
            public boolean reloadLoading() {
                // 重试：重新加载分类数据
                viewModel.loadAnimList(getContext(), resTypeUrl);
                return true;
            }
        });
        sortRecycler = findView(R.id.rv_sort);
        viewPager = findView(R.id.viewpager);
        dragBar = findView(R.id.dbar_time);
        // Limits run from 0.1 to totalDuration. An end whose animation is missing is hidden rather
        // than placed.
        dragBar.setMinValue(minDuration);
        dragBar.setMaxValue(totalDuration);
        if (inAnim == null) {
            dragBar.setIsDrawLeft(false);
        } else {
            dragBar.setLeftProgress(inAnim.getAnimDuration());
        }
        if (outAnim == null) {
            dragBar.setIsDrawRight(false);
        } else {
            dragBar.setRightProgress(outAnim.getAnimDuration());
        }
        // 拖动循环动画区间：更新循环动画的开始时间与时长
        dragBar.setReverseListener(new DoubleHeadedDragBar.OnDoubleDragListener() {
            @Override
            public void onDown() {
                videoHandler.onVideoPause();
                if (!isEditing) {
                    isEditing = true;
                    showAnimMenu();
                }
            }

            @Override public void onUp() {
                applyReverse();
                applyAnimToMedia(3, groupAnim);
            }

            @Override public void onLeft(float value) { applyReverse(); }
            @Override public void onRight(float value) { applyReverse(); }

            private void applyReverse() {
                // The begin time is the left range value and the length is what lies between the
                // two range values. Example: bar 10 s, left 2, right 3 gives begin 2 and length 5.
                groupAnim.setBeginTime(dragBar.getReverseLeftValue());
                groupAnim.setAnimDuration(computeCycleDuration());
                groupAnim.setCycleDuration(computeCycleDuration());
                updateDragBar();
            }
        });
        // 拖动进场/出场两端：更新对应 AnimInfo 的时长
        dragBar.setDoubleListener(new DoubleHeadedDragBar.OnDoubleDragListener() {
            // Remembers which end moved last, so onUp applies type 1 after a left drag and type 2
            // after a right drag.
            private boolean draggingLeft = false;

            @Override
            public void onDown() {
                videoHandler.onVideoPause();
                if (!isEditing) { isEditing = true; showAnimMenu(); }
            }

            // Durations change live while dragging; the clip is updated only on release.
            @Override public void onLeft(float value) {
                draggingLeft = true;
                if (inAnim != null) inAnim.setAnimDuration(value);
            }

            @Override public void onRight(float value) {
                draggingLeft = false;
                if (outAnim != null) outAnim.setAnimDuration(value);
            }

            @Override
            public void onUp() {
                applyAnimToMedia(draggingLeft ? 1 : 2,
                        draggingLeft ? inAnim : outAnim);
            }
        });

    }

    /**
     * Sets up the horizontal category strip and its click handler, then starts loading categories.
     * If either URL is empty, an error is shown instead.
     */
    private void initSortList() {
        sortAdapter = new SortAdapter(Glide.with(this), getContext());
        sortRecycler.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        sortRecycler.setAdapter(sortAdapter);
        // Tab 点击 → 同步 ViewPager
        sortAdapter.setOnItemClickListener((position, sortApi) -> {
            // The listener's second argument is used as the sort id string.
            this.selectedId = (String) sortApi;
            this.currentIndex = position;
            // The pager only moves when it is on another page; moving it also fires the page
            // callback.
            if (viewPager.getCurrentItem() != position) {
                viewPager.setCurrentItem(position, true);
            }
            // 切换动画类型，刷新对应进度条与时间
            if (position == 0) {
                // Reverse mode, where the bar edits the loop range, is turned on only for the loop
                // tab.
                dragBar.setReverse(false);
                animType = 1;
                updateAnimInfo(inAnim);
            } else if (position == 1) {
                dragBar.setReverse(false);
                animType = 2;
                updateAnimInfo(outAnim);
            } else if (position == 2) {
                animType = 3;
                dragBar.setReverse(true);
                updateAnimInfo(groupAnim);
            }
            updateDragBar();
            if (pageAdapter != null) {
                // Switching tabs resets that page's highlighted item to 0.
                pageAdapter.setPageIndex(position, 0);
            }
            if (applyAllBox != null) {
                applyAllBox.setChecked(viewModel.animApplied[currentIndex]);
            }
        });

        if (!TextUtils.isEmpty(resTypeUrl) && !TextUtils.isEmpty(effectUrl)) {
            viewModel.loadAnimList(getContext(), resTypeUrl);
        } else {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
        }
    }

    /**
     * Grabs the timing texts and layouts that updateAnimInfo and updateDragBar write to; the group
     * layout is always hidden.
     */
    private void bindViews() {
        inTimeText = findView(R.id.tvIn);
        outTimeText = findView(R.id.tvOut);
        inOutLayout = findView(R.id.layoutInOut);
        animHintLayout = findView(R.id.layoutAnimHint);
        findView(R.id.layoutGroup).setVisibility(View.GONE);
    }

    /**
     * Does nothing before the view exists. Each end is placed from its animation's duration or
     * hidden when that animation is missing.
     */
    public final void syncDragBar() {
        if (dragBar == null) return;
        dragBar.setMaxValue(totalDuration);
        dragBar.setMinValue(minDuration);
        if (inAnim == null) dragBar.setIsDrawLeft(false);
        else dragBar.setLeftProgress(inAnim.getAnimDuration());
        if (outAnim == null) dragBar.setIsDrawRight(false);
        else dragBar.setRightProgress(outAnim.getAnimDuration());
    }

    /**
     * Stores anim as the animation of the current type, or null when selectedPosition is 0, and
     * takes its duration from the drag bar. An end at or below 0.1 falls back to 1 second: left
     * progress 0.1 gives 1.0, while 2.5 gives 2.5.
     */
    public final void updateAnimInfo(AnimInfo anim) {
        switch (animType) {
            case 1:
                // The duration below is set on anim even when position 0 stores null.
                inAnim = (selectedPosition != 0) ? anim : null;
                if (anim != null) {
                    anim.setAnimDuration(dragBar.getLeftProgress() <= minDuration ?
                            1f : dragBar.getLeftProgress());
                }
                inOutLayout.setVisibility(View.VISIBLE);
                syncRightProgress(outAnim);
                syncLeftProgress(inAnim);
                inTimeText.setText(formatInDuration(inAnim));
                outTimeText.setText(formatInDuration(outAnim));
                if (groupAnim == null) dragBar.clearReverseValue();
                break;
            case 2:
                inOutLayout.setVisibility(View.VISIBLE);
                outAnim = (selectedPosition != 0) ? anim : null;
                if (anim != null) {
                    anim.setAnimDuration(dragBar.getRightProgress() <= minDuration ?
                            1f : dragBar.getRightProgress());
                }
                syncRightProgress(outAnim);
                syncLeftProgress(inAnim);
                inTimeText.setText(formatInDuration(inAnim));
                outTimeText.setText(formatInDuration(outAnim));
                if (groupAnim == null) dragBar.clearReverseValue();
                break;
            case 3:
                // The loop tab hides the in/out timing layout and shows only the cycle length.
                inOutLayout.setVisibility(View.GONE);
                groupAnim = (selectedPosition != 0) ? anim : null;
                if (groupAnim == null) {
                    dragBar.clearReverseValue();
                    inTimeText.setText("");
                    outTimeText.setText("");
                } else {
                    // A negative left value means no loop range exists yet. The first range is
                    // taken from the in and out durations, and a missing side uses 0.1 and moves
                    // that end too. Example: in 1.0 and no out gives a range of 1.0 to 0.1.
                    if (dragBar.getReverseLeft() < 0) {
                        // 首次创建循环动画：拿当前进场/出场的时长作为初始反向区间，缺少的一侧用最小值
                        float leftRange;
                        if (inAnim == null) {
                            dragBar.setLeftProgress(minDuration);
                            leftRange = minDuration;
                        } else {
                            leftRange = inAnim.getAnimDuration();
                        }
                        float rightRange;
                        if (outAnim == null) {
                            dragBar.setRightProgress(minDuration);
                            rightRange = minDuration;
                        } else {
                            rightRange = outAnim.getAnimDuration();
                        }
                        dragBar.setReverseRange(leftRange, rightRange);
                    }
                    // The loop begins at the left range value and its length and cycle both fill
                    // the space between the range values.
                    anim.setBeginTime(dragBar.getReverseLeftValue());
                    anim.setCycleDuration(computeCycleDuration());
                    anim.setAnimDuration(computeCycleDuration());
                    outTimeText.setText(formatCycleDuration(groupAnim));
                }
                break;
        }
        // The hint is shown only when none of the three animations is set.
        animHintLayout.setVisibility(inAnim == null && outAnim == null &&
                groupAnim == null ? View.VISIBLE : View.GONE);
    }

    // ─── 数据加载 ──────────────────────────────────────────────────────────────

    /** 从编辑器的首个媒体加载动画数据（分镜模式下不处理） */
    @Override
    public void refreshView() {
        // Main-track mode only. Before the target is replaced, the old one gets a tag. The target
        // is the first media of the editor when display mode is 1; otherwise it is null and
        // nothing is loaded.
        if (collageInfo != null) return;
        ensureVideoOb(mediaObject);
        if (videoHandler != null && videoHandler.getParamHandler().getDisplayMode() == 1) {
            mediaObject = videoHandler.getEditorVideo().getAllMedia().get(0);
        } else {
            mediaObject = null;
        }
        if (mediaObject == null) return;
        totalDuration = mediaObject.getDuration();
        // The tag is read through VideoObHelper, unlike loadObjectAnim, which casts the tag
        // directly.
        VideoOb videoOb = VideoObHelper.getVideoOb(mediaObject);
        inAnim = videoOb.getInAnimInfo();
        outAnim = videoOb.getOutAnimInfo();
        groupAnim = videoOb.getGroupAnimInfo();
        syncDragBar();
        // loadObjectAnim reads the same three values again and highlights the matching page item.
        loadObjectAnim(mediaObject);
    }

    /**
     * 从 MediaObject 的 VideoOb Tag 读取动画数据，更新内部状态与 UI。
     * 在页面中选中当前类型对应的条目。
     */
    public final void loadObjectAnim(MediaObject obj) {
        // totalDuration falls back to 3 when obj is null. The highlighted item follows animType:
        // when there is no animation of that type, item 0 is selected under the strip's sort id;
        // otherwise its resource is located under selectedId.
        AnimInfo selected = null;
        totalDuration = 3f;
        if (obj != null) {
            VideoOb videoOb = (VideoOb) obj.getTag();
            if (videoOb != null) {
                inAnim = videoOb.getInAnimInfo();
                outAnim = videoOb.getOutAnimInfo();
                groupAnim = videoOb.getGroupAnimInfo();
                if (animType == 1)
                    selected = videoOb.getInAnimInfo();
                else if (animType == 2)
                    selected = videoOb.getOutAnimInfo();
                else if (animType == 3)
                    selected = videoOb.getGroupAnimInfo();
            }
            totalDuration = obj.getDuration();
        }

        if (pageAdapter != null) {
            if (selected == null) {
                pageAdapter.findIndexOf(sortAdapter.getSelectedId(), 0);
            } else {
                pageAdapter.findIndexOfText(selectedId, selected.getResourceId());
            }
        }
        updateDragBar();
    }

    /** 重新显示时按当前编辑目标恢复 Tab、页面与进度条 */
    private void resetState() {
        // Looks for an animation to show in the order in, out, loop. With none, everything returns
        // to the first tab and its item 0. Otherwise the tab of the first one found is selected.
        if (collageInfo == null) {
            refreshView();
        } else {
            loadObjectAnim(collageInfo.getMediaObject());
        }
        AnimInfo anim = inAnim;
        if (anim == null) {
            anim = outAnim;
        }
        if (anim == null) {
            anim = groupAnim;
        }
        if (anim == null) {
            sortAdapter.setSelected(0);
            sortRecycler.scrollToPosition(0);
            viewPager.setCurrentItem(0, true);
            String sortId = selectedId = sortAdapter.getSelectedId();
            if (pageAdapter != null) {
                pageAdapter.findIndexOf(sortId, 0);
                pageAdapter.setPageIndex(0, 0);
            }
            currentIndex = 0;
            animType = 1;
            selectedPosition = 0;
        } else {
            selectAnimType(anim);
        }
        updateDragBar();
    }

    // ─── 刷新 ──────────────────────────────────────────────────────────────────

    public final void refreshAnimState() {
        // Runs when the current page reports its items. The type is derived from the selected tab
        // before the target is reloaded.
        animType = getAnimTypeFromTab();
        if (collageInfo == null) {
            refreshView();
        } else {
            loadObjectAnim(collageInfo.getMediaObject());
        }
        AnimInfo anim = getCurrentAnim();
        if (anim != null) {
            selectAnimType(anim);
        }
        updateDragBar();
    }

    /**
     * 根据当前 Tab 选中位置返回对应的动画类型常量，供分发逻辑使用。
     */
    public final int getAnimTypeFromTab() {
        // Tab 0 maps to 1 and tab 1 to 2; any other position, including a negative one, maps to 3.
        int selTab = sortAdapter.getSelectedPosition();
        if (selTab == 0) {
            return 1;
        } else if (selTab == 1) {
            return 2;
        }
        return 3;
    }

    /**
     * 按动画类型切换 Tab，并在页面中选中该动画。
     */
    public final void selectAnimType(AnimInfo anim) {
        // The tab follows the animation's own type. Math.max keeps currentIndex at 0 if the
        // adapter reports no selection.
        animType = anim.getAnimType();
        if (animType == 1) {
            sortAdapter.setSelected(0);
        } else if (animType == 2) {
            sortAdapter.setSelected(1);
        } else if (animType == 3) {
            sortAdapter.setSelected(2);
        }
         currentIndex = Math.max(0, sortAdapter.getSelectedPosition());
        sortRecycler.scrollToPosition(currentIndex);
        viewPager.setCurrentItem(currentIndex, false);
        if (pageAdapter != null) {
            // The item position is found by resource id, and the page's options are set from the
            // animation's flags and ids.
            selectedPosition = pageAdapter.indexOfAt(currentIndex, anim.getResourceId());
            pageAdapter.setTextAt(currentIndex, anim.getResourceId());
            pageAdapter.applyOptions(currentIndex, anim.getResourceId(), anim.getAnimId(),
                    anim.isKok(), anim.isPaintMode(), anim.getWriteMode());
        } else {
            // Without pages, falls back to the "no animation" slot.
            selectedPosition = 0;
        }
    }

    /**
     * Returns the stored animation for animType, or null for any type other than 1 to 3.
     */
    public final AnimInfo getCurrentAnim() {
        if (animType == 1) return inAnim;
        if (animType == 2) return outAnim;
        if (animType == 3) return groupAnim;
        return null;
    }

    /**
     * 从 Tag 中按 type 重新读取 AnimInfo（切换 Tab 时调用）。
     */
    public final AnimInfo findAnimOfType(int type) {
        // The main-track target takes precedence over the collage target. Besides returning the
        // value, this overwrites the matching field with what the tag holds; an unknown type
        // returns null and changes nothing.
        VideoOb videoOb = null;
        if (mediaObject != null) {
            Object tag = mediaObject.getTag();
            if (tag instanceof VideoOb) videoOb = (VideoOb) tag;
        } else if (collageInfo != null) {
            Object tag = collageInfo.getMediaObject().getTag();
            if (tag instanceof VideoOb) videoOb = (VideoOb) tag;
        }
        if (videoOb == null) return null;
        if (type == 1) {
            inAnim = videoOb.getInAnimInfo();
            return inAnim;
        } else if (type == 2) {
            outAnim = videoOb.getOutAnimInfo();
            return outAnim;
        } else if (type == 3) {
            groupAnim = videoOb.getGroupAnimInfo();
            return groupAnim;
        }
        return null;
    }

    // ─── ViewPager ─────────────────────────────────────────────────────────────

    public final void setupPageAdapter(final ArrayList<ISortApi> data) {
        // The strip is hidden when there is only one category. Old pages are cleared before the
        // new adapter replaces them.
        sortRecycler.setVisibility(data.size() <= 1 ? View.GONE : View.VISIBLE);
        if (pageAdapter != null) pageAdapter.clearPages();
        pageAdapter = new EditDataPageAdapter(this, data, effectUrl, "animate2"
        , phoneLayout, spanCount, new DataSelectionFragment.OnSelectionListener() {
            @Override
            public void onItemClick(int position, Object data, ISortApi sort) {
                // A repeat click is the same position under the same sort. Only a repeat on the
                // paint-mode in animation that is already stored opens the painter; every other
                // click is recorded and applied.
                if (selectedPosition == position && Objects.equals(selectedId, sort.getId())) {
                    // 重复点击已选中的画笔进场动画时只打开画板，不重新应用动画
                    AnimInfo animInfo = (AnimInfo) pageAdapter.getValueAt(currentIndex, selectedPosition);
                    if (animType == 1 && inAnim != null &&
                            TextUtils.equals(inAnim.getResourceId(), animInfo.getResourceId())
                            && animInfo.isPaintMode()) {
                        if (paintCallback != null) {
                            AnimInfo anim = getCurrentAnim();
                            // The callback gets the stored animation, or the page item if none is
                            // stored.
                            paintCallback.onAnimChanged(anim != null ? anim : animInfo);
                        }
                        return;
                    }
                }
                pageAdapter.findIndexOf(sort.getId(), position);
                selectedId = sort.getId();
                // The tapped sort's type string sets animType before applySelectedAnim uses it.
                animType = Integer.parseInt(sort.getType());
                selectedPosition = position;
                applySelectedAnim();
            }

            @Override
            public void onItemsChanged(int type, ArrayList items) {
                // Only the current page's load hides the loading view and refreshes the state.
                if (type == currentIndex) {
                    loadingView.setVisibility(View.GONE);
                    selectedId = data.get(type).getId();
                    refreshAnimState();
                }
            }
        });

        // Returns to the first page. The offscreen limit equals the page count, so every page
        // stays alive. Unregistering before registering keeps one copy of the callback across
        // rebuilds.
        currentIndex = 0;
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(currentIndex, false);
        viewPager.setOffscreenPageLimit(data.size());
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        viewPager.registerOnPageChangeCallback(pageChangeCallback);
    }

    /**
     * Records an undo step before the first change; collage mode uses the variant with mode 5.
     */
    private void showAnimMenu() {
        if (collageInfo == null) {
            videoHandler.getParamHandler().recordUndo(getString(R.string.edit_menu_anim));
        } else {
            videoHandler.getParamHandler().recordUndoWithMode(getString(R.string.edit_menu_anim), 5);
        }
    }

    // ─── 时间文本 ──────────────────────────────────────────────────────────────

    public final String formatInDuration(AnimInfo inAnim) {
        // Formats to one decimal with an "s" suffix, for example 1.5 becomes "1.5s". Null gives an
        // empty string.
        return inAnim == null ? "" : String.format("%.1fs", inAnim.getAnimDuration());
    }

    public final String formatCycleDuration(AnimInfo anim) {
        return anim == null ? "" : String.format("%.1fs", anim.getCycleDuration());
    }

    /** 计算循环动画的单次周期时长（总时长减去左右反向显示区间） */
    public final float computeCycleDuration() {
        // Loop length is the bar duration minus both reverse range values, floored at 0.01.
        // Example: bar 8, left 1.5, right 2 gives 4.5.
        float leftProgress = dragBar.getReverseLeftValue();
        float rightProgress = dragBar.getReverseRightValue();
        return Math.max(0.01f, dragBar.getDuration() - rightProgress - leftProgress);
    }

    /**
     * Redraws the bar and texts from the three stored animations, but only when there is a target
     * and a view. The loop range is rebuilt as begin and the space left after the loop, the
     * inverse of computeCycleDuration: bar 10, begin 2, length 5 gives a range of 2 to 3.
     */
    private void updateDragBar() {
        if (dragBar != null && (mediaObject != null || collageInfo != null)) {
            if (inAnim != null) {
                dragBar.setLeftProgress(inAnim.getAnimDuration());
            } else {
                dragBar.setIsDrawLeft(false);
            }
            if (outAnim != null) {
                dragBar.setRightProgress(outAnim.getAnimDuration());
            } else {
                dragBar.setIsDrawRight(false);
            }
            if (inAnim == null && outAnim == null && groupAnim == null) {
                inOutLayout.setVisibility(View.GONE);
                inTimeText.setText("");
                outTimeText.setText("");
                animHintLayout.setVisibility(View.VISIBLE);
            } else {
                animHintLayout.setVisibility(View.GONE);
                inOutLayout.setVisibility(View.VISIBLE);
                inTimeText.setText(formatInDuration(inAnim));
                outTimeText.setText(formatInDuration(outAnim));
            }
            if (groupAnim != null) {
                float start = groupAnim.getBeginTime();
                dragBar.setReverseRange(
                        start,
                        dragBar.getDuration() - start - groupAnim.getAnimDuration()
                );
            } else {
                dragBar.clearReverseValue();
            }
            // On the loop tab only the cycle length is shown, in the out text.
            if (animType == 3) {
                dragBar.setReverse(true);
                inTimeText.setText("");
                if (groupAnim != null) {
                    outTimeText.setText(formatCycleDuration(groupAnim));
                } else {
                    outTimeText.setText("");
                }
            } else {
                dragBar.setReverse(false);
            }
            if (applyAllBox != null) {
                applyAllBox.setChecked(viewModel.animApplied[currentIndex]);
            }
        }
    }

    // ─── 视频预览联动 ──────────────────────────────────────────────────────────

    /**
     * 将指定动画应用到 mediaObject（主视图模式下预览效果）。
     */
    public final void applyAnimToMedia(int type, AnimInfo anim) {
        // Does nothing while the fragment's visible flag is false. It pauses playback, then writes
        // the animation to the active clip. It returns without refreshing the bar when there is no
        // target or when applyAnimToObject reports that the item is not downloaded.
        if (!visible) return;
        videoHandler.onVideoPause();
        if (collageInfo == null) {
            // On a pad in display mode 1 with no target yet, the first media becomes the target;
            // its animations are reloaded on the next frame through post.
            if (isPad && videoHandler.getParamHandler().getDisplayMode() == 1) {
                if (mediaObject == null) {
                    mediaObject = videoHandler.getEditorVideo().getAllMedia().get(0);
                    totalDuration = mediaObject.getDuration();
                    rootView.post(() -> loadObjectAnim(mediaObject));
                }
            }
            if (mediaObject == null || applyAnimToObject(type, anim, mediaObject)) {
                return;
            }
        } else {
            if (applyAnimToObject(type, anim, collageInfo.getMediaObject())) {
                return;
            }
        }
        updateDragBar();
    }

    /**
     * 将动画设置到具体的 MediaObject 上并更新 VideoOb Tag。
     * 返回 true 表示动画尚未下载，暂不应用。
     */
    public final boolean applyAnimToObject(int type, AnimInfo anim, MediaObject mObj) {
        // Position 0 or a null anim clears that type by setting id 0 with zero times; the tag is
        // then also cleared for that type.
        if (selectedPosition == 0 || anim == null) {
            // 选中「无动画」：清除对应类型的动画
            if (type == 1) {
                mObj.setAnimation(1, 0, 0);
            } else if (type == 2) {
                mObj.setAnimation(2, 0, 0);
            } else if (type == 3) {
                mObj.setAnimation(3, 0, 0);
            }
        } else {
            // 选中了动画：按类型更新时长，并同步循环动画区间
            if (type == 1) {
                // In animation: the duration comes from the left end, and a value below 0.1
                // becomes 1 second. An existing loop is pushed to start no earlier than the in
                // animation ends, then its length is recomputed and reapplied. Example: in 2 and
                // loop begin 1 give a range start of 2.
                float duration = dragBar.getLeftProgress() < minDuration ? 1f : dragBar.getLeftProgress();
                anim.setAnimDuration(duration);
                if (groupAnim != null) {
                    float begin = Math.max(duration, groupAnim.getBeginTime());
                    float end = Math.max(dragBar.getRightProgress(), dragBar.getDuration() - groupAnim.getAnimDuration() - groupAnim.getBeginTime());
                    dragBar.setReverseRange(begin, end);
                    resetAnimDuration(groupAnim);
                    applyAnimTiming(groupAnim, mObj);
                }
            } else if (type == 2) {
                // Out animation: this value only bounds the loop range. The out AnimInfo keeps the
                // duration set by its drag callback or by updateAnimInfo.
                float duration = dragBar.getRightProgress() < minDuration ? 1f : dragBar.getRightProgress();
                if (groupAnim != null) {
                    float begin = groupAnim.getBeginTime();
                    float end = Math.max(dragBar.getDuration() - begin - groupAnim.getCycleDuration(), duration);
                    dragBar.setReverseRange(begin, end);
                    resetAnimDuration(groupAnim);
                    applyAnimTiming(groupAnim, mObj);
                }
            } else if (type == 3) {
                resetAnimDuration(anim);
            }

            // Timing is updated before this check, but the clip and the tag are left unchanged,
            // and true tells applyAnimToMedia to skip the bar refresh.
            if (!anim.isDownloaded()) { // 尚未下载时暂不应用（等待下载完成）
                return true;
            }

            // 有自定义画笔动画时使用其动画 ID，否则使用资源原 ID
            if (type == 1) {
                AnimInfo inCustomPaint = anim.getCustomPaint();
                int customPaint = inCustomPaint != null ? inCustomPaint.getAnimId() : anim.getAnimId();
                mObj.setAnimation(1, customPaint, 0, anim.getAnimDuration());
            } else if (type == 2) {
                AnimInfo outCustomPaint = anim.getCustomPaint();
                int customPaint = outCustomPaint != null ? outCustomPaint.getAnimId() : anim.getAnimId();
                mObj.setAnimation(2, customPaint,
                        mObj.getDuration() - anim.getAnimDuration(),
                        mObj.getDuration());
            } else if (type == 3) {
                applyAnimTiming(anim, mObj);
            }
        }

        // 写回 VideoOb Tag（空值表示清除）
        VideoOb videoOb = (VideoOb) mObj.getTag();
        if (videoOb == null) {
            videoOb = VideoObHelper.getVideoOb(mObj);
        }
        if (type == 1) videoOb.setInAnimInfo(selectedPosition == 0 ? null : anim);
        else if (type == 2) videoOb.setOutAnimInfo(selectedPosition == 0 ? null : anim);
        else if (type == 3) videoOb.setGroupAnimInfo(selectedPosition == 0 ? null : anim);

        // The clip is refreshed so the preview shows the change.
        mObj.setBlendEnabled(true);
        mObj.refresh();

        // 选中动画后 seek 到对应位置预览效果
        if (selectedPosition != 0) {
            seekToAnim(anim);
        }

        return false;
    }

    // ─── 播放控制 ───────────────────────────

    public final void seekToAnim(AnimInfo anim) {
        // Plays the part of the clip where the animation shows, in milliseconds. A null anim loops
        // the whole clip inside 50 ms margins: a range of 0 to 5000 plays from 50 up to 4850,
        // since playRange gets the end minus 100.
        int start;
        int end;
        int index = videoHandler.getCurrentPosition();
        if (anim == null) {
            videoHandler.onVideoPause();
            if (collageInfo == null) {
                int[] playRange = videoHandler.getCurrentSceneRange();
                start = playRange[0] + 50;
                end = playRange[1] - 50;
            } else {
                start = collageInfo.getStart();
                end = collageInfo.getEnd();
            }
            videoHandler.setLoopPlay(true);
            videoHandler.playRange(-1, start, end - 100);
            return;
        }
        if (collageInfo == null) {
            int[] playRange = videoHandler.getCurrentSceneRange();
            // In: from the range start for the animation's length. Example: start 2000 and 1.2 s
            // give 2000 to 3200, played up to 3100.
            if (anim.getAnimType() == 1) {
                start = playRange[0];
                end = Utils.floatToMillis(anim.getAnimDuration());
                end += start;
                index = start;
            } else if (anim.getAnimType() == 2) {
                end = playRange[1];
                start = end - Utils.floatToMillis(anim.getAnimDuration());
                index = start;
                end -= 50;
            } else if (anim.getAnimType() == 3) {
                start = playRange[0];
                index = start;
                SimpleAnimation groupAnimation = mediaObject
                        .getAnimation(3);
                if (groupAnimation != null) {
                    start += Utils.floatToMillis(groupAnimation.getStart());
                    // The loop's end value is added to the range start. The
                    // result is capped 50 ms before the range end.
                    end = Math.min(playRange[1] - 50, playRange[0]
                            + Utils.floatToMillis(groupAnimation.getEnd()));
                } else {
                    end = playRange[1] - 50;
                }
            } else {
                // For any other type start and end are equal.
                start = index;
                end = index;
            }
        } else {
            // Collage mode uses the collage clip's start and end the same way, except that out
            // subtracts 50 before computing start.
            if (anim.getAnimType() == 1) {
                start = collageInfo.getStart();
                end = Utils.floatToMillis(anim.getAnimDuration());
                end += start;
                index = start;
            } else if (anim.getAnimType() == 2) {
                end = collageInfo.getEnd() - 50;
                start = end - Utils.floatToMillis(anim.getAnimDuration());
                index = start;
            } else if (anim.getAnimType() == 3) {
                start = collageInfo.getStart();
                index = start;
                SimpleAnimation groupAnimation = collageInfo.getMediaObject()
                        .getAnimation(3);
                if (groupAnimation != null) {
                    start += Utils.floatToMillis(groupAnimation.getStart());
                    end = Math.min(collageInfo.getEnd() - 50, collageInfo.getStart()
                            + Utils.floatToMillis(groupAnimation.getEnd()));
                } else {
                    end = collageInfo.getEnd();
                }
            } else {
                start = index;
                end = index;
            }
        }
        // Every typed path plays up to 100 ms before its computed end.
        videoHandler.playRange(-1, start, end - 100);
    }

    /**
     * 确定/退出时把三类动画交给 ViewModel 应用到各片段。
     */
    private void confirmEditInternal() {
        // Applies in, out and loop in that order to all scenes or to all collage children; only
        // the loop call passes true.
        if (collageInfo == null) {
            List scenes = videoHandler.getSceneList();
            if (scenes != null) {
                viewModel.applyAnimToScenes(scenes, 1, inAnim, mediaObject, false);
                viewModel.applyAnimToScenes(scenes, 2, outAnim, mediaObject, false);
                viewModel.applyAnimToScenes(scenes, 3, groupAnim, mediaObject, true);
            }
        } else {
            ArrayList<CollageInfo> collageInfos = videoHandler.getParamHandler().getPipList().getChildList(CollageInfo.class);
            if (collageInfos != null) {
                viewModel.applyAnimToCollages(collageInfos, 1, inAnim, mediaObject, false);
                viewModel.applyAnimToCollages(collageInfos, 2, outAnim, mediaObject, false);
                viewModel.applyAnimToCollages(collageInfos, 3, groupAnim, mediaObject, true);
            }
        }
    }

    /**
     * Ignored without a target or while the fragment's visible flag is false. An item that is not
     * downloaded is only marked as current on its page, and nothing is applied.
     */
    private void applySelectedAnim() {
        if (mediaObject == null && collageInfo == null) return;
        if (!visible) return;
        sortAdapter.selectById(selectedId);

        AnimInfo anim = (AnimInfo) pageAdapter.getValueAt(currentIndex, selectedPosition);
        if (anim == null) return;

        if (selectedPosition != 0 && !anim.isDownloaded()) {
            pageAdapter.setCurrentAt(currentIndex, selectedPosition);
            return;
        }

        if (!isEditing) {
            isEditing = true;
            showAnimMenu();
        }

        // A cached copy keeps an earlier registration. The anim is applied when it is the "no
        // animation" slot, already has an id other than -1, or registers now.
        anim = findCachedAnim(anim);
        anim.setAnimType(animType);
        if (selectedPosition == 0 || anim.getAnimId() != -1 || registerAnim(anim)) {
            updateAnimInfo(anim);
            applyAnimToMedia(animType, anim);
        }
    }

    /**
     * The first cache entry with the same code wins. Returning a copy keeps later changes out of
     * the cache.
     */
    private AnimInfo findCachedAnim(AnimInfo anim) {
        for (AnimInfo cache : animCache) {
            if (cache.getCode() == anim.getCode()) {
                return cache.copy();
            }
        }
        return anim;
    }

    /**
     * Creates a tag from the clip's trim start and end when none exists; an existing tag is kept
     * as is.
     */
    public final void ensureVideoOb(MediaObject object) {
        if (object == null) {
            return;
        }
        VideoOb videoOb = (VideoOb) object.getTag();
        if (videoOb == null) {
            videoOb = new VideoOb(object.getTrimStart(), object.getTrimEnd(), object.getTrimStart(), object.getTrimEnd(), object.getTrimStart(), object.getTrimEnd(), 0, null, 1);
            object.setTag(videoOb);
        }
    }

    /**
     * Only an animation that TemplateUtils registers is cached.
     */
    private boolean registerAnim(AnimInfo anim) {
        boolean registered = TemplateUtils.registeredAnim(anim);
        if (registered) {
            cacheAnim(anim);
        }
        return registered;
    }

    /**
     * Null is ignored. Duplicates can be added, and findCachedAnim uses the first match.
     */
    public final void cacheAnim(AnimInfo animInfo) {
        if (animInfo == null) {
            return;
        }
        animCache.add(animInfo);
    }

    /** 将循环动画限制在进场动画结束与出场动画开始之间 */
    public final void applyAnimTiming(AnimInfo anim, MediaObject object) {
        // Example: clip 10, in ends at 1.5, out starts at 8, loop begin 1 and length 4 give start
        // 1.5 and end min(8, 5.5), so 5.5. A custom paint's id takes precedence.
        AnimInfo custom = anim.getCustomPaint();
        int animId = custom != null ? custom.getAnimId() : anim.getAnimId();
        float duration = object.getDuration();
        SimpleAnimation inAnimation = object.getAnimation(1);
        float start = inAnimation != null ? inAnimation.getEnd() : 0;
        SimpleAnimation outAnimation = object.getAnimation(2);
        float end = outAnimation != null ? outAnimation.getStart() : duration;
        start = Math.max(start, anim.getBeginTime());
        end = Math.min(end, start + anim.getAnimDuration());
        object.setAnimation(3, animId, start, end);
    }


    /**
     * Sets both cycle and duration from the current reverse range, so the loop fills it.
     */
    public final void resetAnimDuration(AnimInfo animInfo) {
        animInfo.setCycleDuration(computeCycleDuration());
        animInfo.setAnimDuration(computeCycleDuration());
    }

    /**
     * Places the left end at the animation's duration, or hides it when there is none.
     */
    public final void syncLeftProgress(AnimInfo anim) {
        if (anim != null) {
            dragBar.setLeftProgress(anim.getAnimDuration());
        } else {
            dragBar.setIsDrawLeft(false);
        }
    }

    /**
     * Places the right end or hides it, based on whether an out animation is stored.
     */
    public final void syncRightProgress(AnimInfo anim) {
        if (outAnim != null) {
            dragBar.setRightProgress(anim.getAnimDuration());
        } else {
            dragBar.setIsDrawRight(false);
        }
    }

}
