/*
 * Lets the user pick a special effect from categorized lists, place it on the video timeline at
 * the playhead, and tune or confirm it. The host activity supplies editing through
 * VideoHandlerListener, and an activity-scoped view model loads the categories. Its "_success"
 * result fills the horizontal category list and builds one ViewPager2 page per category, and the
 * two are kept in step in both directions. Tapping an item in a page runs applyEffect, which
 * creates or updates the shared effectInfo and filterInfo. Tapping the same item again opens an
 * AdjustFragment in an overlay, and onBackPressed closes that overlay first before it confirms the
 * edit and resets the state.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.database.HistoryEffectData;
import com.pelvovik.fragment.AdjustFragment;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.EffectManager;
import com.pelvovik.model.AdjustMenu;
import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.ISortApi;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.EffectAdjustHelper;
import com.pelvovik.utils.helper.EffectTagHelper;
import com.pelvovik.vm.EffectFragmentViewModel;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import java.util.ArrayList;
import java.util.Objects;

public class EffectsFragment extends BaseFragment {
    public EffectFragmentViewModel viewModel;
    public RecyclerView sortRecycler;
    public ViewPager2 viewPager;
    public FrameLayout fragmentContainer;
    public CustomLoadingView loadingView;
    public SortAdapter sortAdapter;
    public EditDataPageAdapter pageAdapter;
    public ImageView sortNoneView;
    public String currentId;
    /**
     * Index of the page shown now, which also serves as the category position. The page click
     * handlers and applyEffect read it to look items up.
     */
    public int pageIndex = 1;
    public String typeUrl;

    public String dataUrl;
    public int minVersion;
    public boolean started = false;
    /**
     * Chooses the default category position: 2 when this is set and 1 otherwise, as computed in
     * onViewCreated.
     */
    public boolean collectMode =false;

    public ExtEffectInfo effectInfo;
    public EffectFilterInfo filterInfo;

    /**
     * 清除选中
     */
    private void clearSelection() {
        // Passing -1 for the current category id asks the page adapter to drop its item selection.
        if (pageAdapter != null) {
            pageAdapter.findIndexOf(currentId, -1);
        }
        filterInfo = null;
        if (effectInfo != null) {
            // Removes the applied effect from the timeline before the reference is dropped, so no
            // orphaned effect stays behind.
            handlerListener.getParamHandler().removeExtEffect(effectInfo,false);
            effectInfo = null;
        }
        onEffectChanged(null);
        sortNoneView.setEnabled(false);
    }

    /**
     * Called with the new effect once applyEffect has created it, and with null after
     * clearSelection.
     */
    public void onEffectChanged(ExtEffectInfo info) {
        Objects.toString(info);
    }

    /**
     * Unlike clearSelection, this only resets the selection bookkeeping and the "none" button. It
     * leaves effectInfo and the timeline untouched.
     */
    public void resetSelection() {

        this.appliedFilterId = -1;


        this.category = null;


        this.currentId = sortAdapter.getSelectedId();


        pageAdapter.findIndexOf(currentId, -1);


        sortNoneView.setEnabled(false);
    }

    private void showFragment(BaseFragment baseFragment) {
        if (baseFragment == null) {
            return;
        }
        // commitAllowingStateLoss lets the overlay be shown even after the activity has saved its
        // state, where a plain commit would throw.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment, baseFragment)
                .commitAllowingStateLoss();
        // The overlay's visibility is the flag that onBackPressed and the page click handler check
        // to tell whether the adjust panel is open.
        fragmentContainer.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化
     */
    private void initViews() {
        sortRecycler = (RecyclerView) findView(R.id.rv_sort);
        viewPager = (ViewPager2) findView(R.id.viewpager);
        fragmentContainer = (FrameLayout) findView(R.id.fragment);
        loadingView = (CustomLoadingView) findView(R.id.loading);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            /**
             * 正在重新加载
             */
            @Override
            public boolean reloadLoading() {
                if (viewModel != null) {
                    // Returning true tells the loading view that a reload is under way, which can
                    // only happen once the view model exists.
                    viewModel.reloadSorts();
                    return true;
                }
                return false;
            }

            @Override
            public void onCancel() {
                onBackPressed();
            }
        });
    }

    public int defaultIndex = 1;

    /**
     * 设置分类列表
     */
    private void setupSortList() {
        // The sort list must be set up after initViews, because the URL check below uses
        // loadingView.
        sortAdapter = new SortAdapter(Glide.with(this), getContext());
        sortRecycler.setLayoutManager(new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false,isPad));
        sortRecycler.setAdapter(sortAdapter);
        sortAdapter.setOnItemClickListener((pos, id) -> {
            sortRecycler.smoothScrollToPosition(pos);
            EffectsFragment.this.currentId = (String) id;
            // Moving the pager only when it is on another page avoids a redundant page change.
            // When the page does change, pageChangeCallback still fires and re-syncs the state.
            if (viewPager.getCurrentItem() != pos) {
                viewPager.setCurrentItem(pos, true);
            }
            if (pageAdapter != null)
                pageAdapter.setPageIndex(pos, 0);
            pageIndex = pos;
            // The collect and history pages mix items from several categories, so the chosen item
            // is marked again on them by the filter's file, or by the category id when nothing is
            // chosen.
            if ("_collect_id".equals(sortAdapter.getSelectedItem().getId()) ||
                    "_history_id".equals(sortAdapter.getSelectedItem().getId())) {
                pageAdapter.setSelectedAt(pageIndex, filterInfo != null ? (filterInfo.getFile() + "") : sortAdapter.getSelectedItem().getId());
            }
        });
        // Without both URLs no data can be loaded, so the error is shown at once and
        // loadEffectSorts is never called.
        if (TextUtils.isEmpty(typeUrl) || TextUtils.isEmpty(dataUrl)) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
            return;
        }
        // The outcome comes back through the view model's result LiveData, which is observed in
        // onViewCreated.
        viewModel.loadEffectSorts(typeUrl, dataUrl, minVersion, collectMode);
    }


    public static EffectsFragment newInstance(String typeUrl, String dataUrl, int ver) {
        EffectsFragment fragment = new EffectsFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read back in onAttach.
        args.putString("type_url", typeUrl);
        args.putString("data_url", dataUrl);
        args.putInt("param_min_ver", ver);
        fragment.setArguments(args);
        return fragment;
    }

    private void setupPages(int index) {
        if (pageAdapter != null)
            pageAdapter.clearPages();
        pageIndex = index;
        // When an existing effect is being edited, its tagged category overrides the requested
        // index so that the pager opens on that effect's category.
        if (effectInfo != null) {
            EffectsTag t = (EffectsTag) effectInfo.getTag();
            if (t != null && !TextUtils.isEmpty(t.getCategory())) {
                category = t.getCategory();
                sortAdapter.selectById(category);
                if (sortAdapter.getSelectedPosition() >= 0) {
                    pageIndex = sortAdapter.getSelectedPosition();
                    sortRecycler.scrollToPosition(pageIndex);
                }
            }
        }
        ArrayList<ISortApi> list = viewModel.getSortItems();
        pageAdapter = new EditDataPageAdapter(this, list,
                dataUrl,
                "specialeffects",
                false, 4, new DataSelectionFragment.OnSelectionListener() {
            @Override
            public void onItemClick(int pos, Object data, ISortApi sort) {
                // An empty slot (negative pos with no data) only re-marks the selection on the
                // collect page.
                if (pos >= 0 || (data != null)) {
                    // If nothing can be added at the playhead, the handler re-selects the current
                    // category instead of applying anything.
                    if (handlerListener.canAddAt(handlerListener.getCurrentPosition())) {
                        // The tap counts as a second tap only when it hits the already applied
                        // item in the same category. It then opens the adjust panel for adjustable
                        // effects instead of applying the effect again.
                        final boolean curEffect = sort.getId().equals(category) && (selectedIndex == pos);
                        if (curEffect && effectInfo != null && effectInfo.isAdjust()) {
                            handlerListener.onVideoPause();
                            if (fragmentContainer.getVisibility() == View.GONE) {

                                AdjustFragment adjustFragment = AdjustFragment.newInstance(false);
                                adjustFragment.setListener(new AdjustFragment.OnAdjustListener() {
                                    @Override
                                    public ArrayList getItems() {
                                        // A fresh list is built on each call. It stays empty when
                                        // no effect is applied.
                                        ArrayList<AdjustMenu> list = new ArrayList<>();
                                        if (effectInfo != null) {
                                            list.addAll(EffectManager.getAdjustMenuList(getContext(), effectInfo));
                                        }
                                        return list;
                                    }

                                    @Override
                                    public void onMenuChanged(AdjustMenu effectInfo1, boolean success) {
                                        handlerListener.onVideoPause();
                                        if (effectInfo != null) {
                                            // The menu values are copied into the effect, and
                                            // updatePip refreshes the preview with them.
                                            EffectAdjustHelper.applyMenuToEffect(effectInfo1, effectInfo);
                                            handlerListener.getEditorVideo().updatePip(effectInfo);
                                        }
                                    }

                                    @Override
                                    public void onSure() {
                                        hideFragment();
                                    }

                                    @Override
                                    public void onReset() {
                                        if (effectInfo != null) {
                                            EffectAdjustHelper.resetEffect(effectInfo);
                                            handlerListener.getEditorVideo().updatePip(effectInfo);
                                        }
                                    }
                                });
                                showFragment(adjustFragment);

                            }
                            return;
                        }
                        hideFragment();
                        // When the category changes, selectMatching is called with the previous
                        // category before the new one is recorded.
                        if (category != null && !TextUtils.equals(category, sort.getId()))
                            pageAdapter.selectMatching(category);
                        EffectsFragment.this.currentId = sort.getId();
                        category = currentId;
                        selectedIndex = pos;
                        applyEffect();
                    } else {
                        pageAdapter.selectMatching(sort.getId());
                    }
                } else {
                    if ("_collect_id".equals(sortAdapter.getSelectedItem().getId())) {
                        pageAdapter.setSelectedAt(pageIndex, filterInfo != null ? (filterInfo.getFile() + "") : sortAdapter.getSelectedItem().getId());
                    }
                }
            }

            @Override
            public void onItemsChanged(int pos, ArrayList ls) {
                // Only the page currently shown controls the loading view, so pages loading
                // off-screen do not hide it too early.
                if (pos == pageIndex) {
                    loadingView.setVisibility(View.GONE);
                    currentId = viewModel.getSortItems().get(pos).getId();
                }
            }
        });

        pageAdapter.setPlayer(handlerListener.getEditor(),handlerListener.getEditorVideo());
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(pageIndex, false);
        // The limit equals the number of categories, so every page stays alive. The list is not
        // empty here because onViewCreated only calls setupPages for a non-empty list, and
        // ViewPager2 rejects a limit of 0.
        viewPager.setOffscreenPageLimit(viewModel.getSortItems().size());
        // Unregistering first keeps the callback from being registered twice when setupPages runs
        // again after a reload.
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        viewPager.registerOnPageChangeCallback(pageChangeCallback);
    }

    /**
     * Position within the page of the applied item, or -1 when none is selected.
     */
    public int selectedIndex = -1;


    /**
     * Filter id that the effect had when restoreSelection ran. If the effect still has it at
     * confirm time, checkpointUndo is called.
     */
    public int appliedFilterId = -1;

    public String category;

    public boolean isEditing = false;


    public VideoHandlerListener handlerListener;

    private void hideFragment() {
        fragmentContainer.setVisibility(View.GONE);
    }

    public int getLayoutId() {
        return isPad ? R.layout.fragment_edit_pad_effects : R.layout.fragment_edit_effects;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement VideoHandlerListener, or this cast throws
        // ClassCastException.
        handlerListener = (VideoHandlerListener) context;
        Bundle bundle = getArguments();
        if (bundle != null) {
            typeUrl = bundle.getString("type_url");
            dataUrl = bundle.getString("data_url");
            minVersion = bundle.getInt("param_min_ver");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Scoping the model to the activity shares it with every other user of the activity's
        // provider.
        viewModel = new ViewModelProvider(requireActivity()).get(EffectFragmentViewModel.class);
        // isPad must be set before getLayoutId is called, because it picks the layout.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        rootView = inflater.inflate(getLayoutId(), container, false);
        if(!isPad) {
            applyTopMenuHeight();
        }
        sortNoneView = (ImageView) findView(R.id.sort_none);
        sortNoneView.setEnabled(false);
        sortNoneView.setOnClickListener(v -> clearSelection());
        findView(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        // An empty click listener makes the overlay clickable, so taps on it are consumed and do
        // not reach the pages underneath.
        findView(R.id.fragment).setOnClickListener(view -> {
        });
        ((TextView)findView(R.id.tvTitle)).setText(R.string.edit_menu_picture_effects);
        initViews();
        setupSortList();
        // This covers the case where setEffectInfo ran before attach, when handlerListener was
        // still null and no undo point was recorded.
        if (handlerListener != null && effectInfo != null) {
            handlerListener.getParamHandler().recordUndoWithMode(getString(R.string.prompt_cover), 6);
        }
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && pageAdapter != null) {
            // Posting delays the restore until the pager has handled its pending layout after
            // becoming visible.
            viewPager.post(this::restoreSelection);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel.getResultLiveData().observe(getViewLifecycleOwner(), result -> {
            if (result != null) {
                // The value is cleared because LiveData replays its last value to new observers,
                // and a recreated view would otherwise handle the same result again.
                viewModel.getResultLiveData().postValue(null);
                if ("_success".equals(result)) {
                    // The assignment inside the call also stores the default index that
                    // restoreSelection uses later.
                    sortAdapter.setData(viewModel.getSortItems(), defaultIndex= collectMode ? 2 : 1);
                    if (viewModel.getSortItems().isEmpty()) {
                        showError(getString(R.string.data_null));
                    } else {
                        setupPages(defaultIndex);
                    }
                } else {
                    // Any value other than "_success" is taken as the error text to show.
                    showError(result);
                }
            }
        });

    }

    public final void showError(String type) {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.loadError(type);
    }

    public ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            EffectsFragment.this.pageIndex = position;
            // Swiping the pager drives the sort list here, which mirrors the sort list's click
            // listener driving the pager.
            EffectsFragment.this.currentId = viewModel.getSortItems().get(position).getId();
            sortAdapter.selectById(currentId);
            sortRecycler.smoothScrollToPosition(position);
            if ("_collect_id".equals(sortAdapter.getSelectedItem().getId()) ||
                    "_history_id".equals(sortAdapter.getSelectedItem().getId())) {
                pageAdapter.setSelectedAt(pageIndex, filterInfo != null ? (filterInfo.getFile() + "") : sortAdapter.getSelectedItem().getId());
            }
        }
    };

    public void setEffectInfo(ExtEffectInfo info) {
        effectInfo = info;
        // Editing mode is turned on only by a non-null effect. onBackPressed turns it off again.
        isEditing = (info != null);
        if (handlerListener != null && info != null) {
            handlerListener.getParamHandler().recordUndoWithMode(getString(R.string.prompt_cover), 6);
        }
    }

    /**
     * 保存应用
     */
    public void saveEffect() {
        if (isEditing) {
            // When the filter is still the one recorded by restoreSelection, the undo history is
            // checkpointed before the tag is updated.
            if (effectInfo.getFilterId() == appliedFilterId) {
                handlerListener.getParamHandler().checkpointUndo();
            }
            EffectTagHelper.applyFilterInfoToTag(effectInfo, filterInfo);
        }
    }

    /**
     * 设置确认
     */
    @Override
    public int onBackPressed() {
        // While the adjust panel is open, back only closes it and keeps all selection state.
        if (fragmentContainer.getVisibility() == View.VISIBLE) {
            hideFragment();
            return -1;
        }
        int position = handlerListener.getCurrentPosition();
        if (filterInfo != null && !isPad) {
            float start = Utils.intMillisToSeconds(position);
            float endTime = Utils.intMillisToSeconds(handlerListener.getDuration() - handlerListener.getParamHandler().getEndingDuration());
            // At least 0.2 must remain between the playhead and the end, excluding the ending. For
            // example, an end at 10.0 and a playhead at 9.9 leave 0.1, so the add is rejected.
            // This path returns without clearing effectInfo or filterInfo.
            if (endTime - start < 0.2f) {
                showToast2(getString(R.string.add_failed));
                handlerListener.onSure(false);
                return -1;
            }
            if (effectInfo != null) {
                handlerListener.onEffectApplied(effectInfo.getFilterId(), filterInfo.getName());

            }
            handlerListener.onSure(false);
            if (isEditing && effectInfo.getFilterId() == appliedFilterId) {
                handlerListener.getParamHandler().checkpointUndo();
            }

            if (effectInfo != null) {
                EffectsTag t = (EffectsTag) effectInfo.getTag();
                if (t != null && !isPad) {
                    // On phones the timeline selection jumps to the confirmed effect's tag id.
                    handlerListener.selectDataById(t.getNId());
                }
            }
        } else {
            handlerListener.onSure(false);
            if (isEditing) {
                handlerListener.getParamHandler().checkpointUndo();
            }
        }
        if (effectInfo != null) {
            // Seeking back to the saved playhead undoes the position change made by the preview in
            // playRange.
            handlerListener.onSeekTo(position, true);
        }
        isEditing = false;
        effectInfo = null;
        filterInfo = null;
        // Every path returns -1.
        return -1;
    }

    public final void applyEffect() {
        handlerListener.onVideoPause();
        sortAdapter.selectById(currentId);
        filterInfo = (EffectFilterInfo) pageAdapter.getValueAt(pageIndex, selectedIndex);
        // visible comes from BaseFragment, so nothing is applied while the fragment is not shown.
        if (filterInfo != null && visible) {
            // A local copy is saved because the filterInfo field can change before the background
            // task runs.
            final EffectFilterInfo historyInfo = filterInfo;
            ThreadPoolUtils.executeEx(() -> {
                HistoryEffectData.getInstance().add(historyInfo);
            });
            int id = EffectManager.getInstance().getRegistered(filterInfo.getFile());
            // An id of 0 means the effect file is not registered yet, so a downloading message is
            // shown instead.
            if (id != 0) {
                float start, end;
                // Editing an existing effect keeps its time range. Otherwise the range starts at
                // the earlier effect's start or at the playhead, and its end is recomputed from
                // the filter duration.
                if (isEditing && effectInfo != null) {
                    start = effectInfo.getStartTime();
                    end = effectInfo.getEndTime();
                } else {
                    if (effectInfo != null) {
                        start = effectInfo.getStartTime();
                    } else {
                        start = Utils.intMillisToSeconds(handlerListener.getCurrentPosition());
                    }
                    float endTime = Utils.intMillisToSeconds(handlerListener.getDuration() - handlerListener.getParamHandler().getEndingDuration());
                    // If the start is at or past the end, it is pulled back by 0.2. For example, a
                    // start of 6.5 with an end of 6.0 becomes 5.8.
                    if (start >= endTime) {
                        start = endTime - 0.2f;
                    }
                    end = start + filterInfo.getDuration();
                    if (filterInfo.getDuration() <= 0) {
                        end += Utils.intMillisToSeconds(3000);
                    }
                    // The end is capped at the usable end. For example, start 5.0, duration 2 and
                    // end 6.0 give 7.0, which is cut to 6.0. A duration of 0 or less first adds
                    // the converted 3000 value.
                    end = Math.min(end, endTime);
                }
                boolean newed = false;
                if (effectInfo == null) {
                    // The hook receives the range before the new effect object exists.
                    onTimeRangeSet(start, end);
                    newed = true;
                    effectInfo = new ExtEffectInfo(id);
                    effectInfo.setTimelineRange(start, end);
                } else {
                    effectInfo.setFilterId(id);
                }
                filterInfo.applyValue(effectInfo);
                EffectTagHelper.setTagFromFilterInfo(effectInfo, category, filterInfo);
                if (!newed) {
                    handlerListener.getEditorVideo().updatePip(effectInfo,false);
                }else{
                    // A new effect goes through the undo-recording add, and the preview receives
                    // the returned pip, or null when the add gives none.
                    IPip effect = handlerListener.getParamHandler().addExtEffectWithUndo(effectInfo,true);
                    handlerListener.getEditorVideo().addPip(effectInfo,effect!=null?effect.getPip():null);
                }
                // Preview playback runs from the start to 100 before the effect's end.
                handlerListener.playRange(Utils.floatToMillis(start), Utils.floatToMillis(start), Utils.floatToMillis(effectInfo.getEndTime()) - 100);
                sortNoneView.setEnabled(true);
                if (newed) {
                    EffectsTag tag = (EffectsTag) effectInfo.getTag();
                    // This cast relies on setTagFromFilterInfo having set an EffectsTag. Each
                    // channel is a random value from 0 to 254 at alpha 178.
                    tag.setColor(Color.argb(178, (int) (Math.random() * 255), (int) (Math.random() * 255), (int) (Math.random() * 255)));
                    onEffectChanged(effectInfo);
                }
            } else {
                showToast2(getString(R.string.dialog_download_ing));
            }
        }
    }

    /**
     * effectInfo的范围变化
     *
     * @param start 开始点
     * @param end   结束点
     */
    public void onTimeRangeSet(float start, float end) {
    }

    /**
     * 恢复选中
     */
    public void restoreSelection() {


        this.appliedFilterId = -1;

        this.category = null;

        // Only an effect with a category tag can be matched back to a page and item. Otherwise the
        // "none" button is disabled.
        if (effectInfo != null) {
            EffectsTag tag = (EffectsTag) effectInfo.getTag();
            if (tag != null && !TextUtils.isEmpty(tag.getCategory())) {

                this.appliedFilterId = effectInfo.getFilterId();

                this.category = tag.getCategory();
                this.sortAdapter.selectById(category);
                this.pageIndex = -1;
                if (this.sortAdapter.getSelectedPosition() >= 0) {
                    this.pageIndex = sortAdapter.getSelectedPosition();
                    // The source and target passed to movePage are the same sort position.
                    pageAdapter.movePage(pageIndex, sortAdapter.getSelectedPosition());
                    sortRecycler.scrollToPosition(pageIndex);
                }
                if (pageIndex < 0)
                    pageIndex = defaultIndex;
                viewPager.setCurrentItem(pageIndex, false);


                // The item is found by the tag's resource id and then marked in its category.
                selectedIndex = pageAdapter.indexOfAt(pageIndex, tag.getResourceId());


                pageAdapter.findIndexOf(tag.getCategory(), selectedIndex);


                sortNoneView.setEnabled(true);
            } else {
                sortNoneView.setEnabled(false);
            }
        } else {
            sortNoneView.setEnabled(false);
            sortAdapter.setSelected(defaultIndex);
            sortRecycler.scrollToPosition(defaultIndex);
            viewPager.setCurrentItem(defaultIndex, true);
            // movePage gets the old pageIndex here, because pageIndex is only set to the default
            // index at the end of this branch.
            pageAdapter.movePage(pageIndex, 1);
            this.currentId = sortAdapter.getSelectedId();
            pageAdapter.findIndexOf(currentId, -1);
            pageAdapter.setPageIndex(defaultIndex, 0);
            pageIndex= defaultIndex;
        }
    }

    /**
     * Set from the SDK UI config in onCreateView. On a pad the layout and list manager differ, and
     * onBackPressed skips the remaining-time check.
     */
    public boolean isPad = false;

}
