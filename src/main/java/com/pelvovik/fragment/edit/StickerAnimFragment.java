/*
 * Lets the user pick in, out and repeat animations for one sticker and tune how long they run.
 * SortModel loads the animation categories; onSortLoaded renames the "in", "out" and "repeat"
 * entries and tags them with types 1, 2 and 3, and rebuildPages turns them into ViewPager pages
 * through EditDataPageAdapter. A tap on an item goes through applyCurrentSelection, then
 * applyAnimInfo, then commitAnim, which writes all three animations onto the sticker, refreshes
 * its pip and replays the affected range. The timeBar thumbs edit the in and out durations, and
 * cycleBar sets the repeat cycle as a share of computeMaxDuration. The host Context must implement
 * VideoHandlerListener, and bindSticker must supply the sticker before any selection is applied.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.listener.paint.ChangePaintListener;
import com.pelvovik.listener.paint.PaintCallback;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.AnimPaint;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.edit.DoubleHeadedDragBar;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.AnimMergeHelper;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.AnimHelper;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;

/**
 * As a ChangePaintListener it gets onPaintChanged when a hand-drawn paint for the selected
 * animation is edited.
 */
public class StickerAnimFragment extends BaseFragment implements ChangePaintListener {
    /**
     * 1 = in, 2 = out, 3 = repeat; it picks which of inAnim, outAnim or groupAnim is edited and
     * shown. These are the same values onSortLoaded stores as type strings.
     */
    public int animType;
    public CustomLoadingView loadingView;
    public DoubleHeadedDragBar timeBar;
    public ExtSeekBar2 cycleBar;
    public ViewGroup groupLayout, inOutLayout, animHintLayout;
    public TextView inLabel;
    public TextView outLabel;
    public TextView groupLabel;
    public RecyclerView sortRecycler;
    public ViewPager2 viewPager;
    public SortAdapter sortAdapter;
    public EditDataPageAdapter pageAdapter;
    public SortModel sortModel;
    /**
     * This list is handed to EditDataPageAdapter, and each load clears and refills it, so page
     * positions line up with its entries.
     */
    public final ArrayList<ISortApi> sortList = new ArrayList<>();
    public String typeUrl;
    public String dataUrl;
    /**
     * The three working animations, where null means none. Edits change these fields first and
     * reach the sticker only in commitAnim.
     */
    public AnimInfo inAnim;
    public AnimInfo outAnim;
    public AnimInfo groupAnim;
    public StickerInfo sticker;
    /**
     * This is the item index inside the current page. Index 0 is treated as the "none" choice:
     * applyAnimInfo then clears the animation, and commitAnim does not replay.
     */
    public int selectedIndex;
    public String selectedId;
    /**
     * Index of the current ViewPager page, which is also the current tab in sortRecycler.
     */
    public int selectedPosition = 0;
    /**
     * Upper bound in seconds for the timeBar; bindSticker overwrites it with the sticker length.
     */
    public float maxDuration = 10;
    public final float minDuration = .1f;
    public VideoHandlerListener listener;
    public PaintCallback paintCallback;
    public float stickerDuration;
    /**
     * Makes sure only one undo record (mode 31) is taken each time the panel is shown;
     * onHiddenChanged resets it.
     */
    public boolean paramsShown = false;
    /**
     * Animations that TemplateUtils.registeredAnim accepted. findRegisteredCopy matches against
     * them by code so they are reused.
     */
    public ArrayList<AnimInfo> registeredAnims = new ArrayList<>();
    public boolean isPhoneLayout;
    public int columnCount;
    public boolean isPad = false;
    public void setPaintCallback(PaintCallback paintCallback) {
        this.paintCallback = paintCallback;
    }

    /**
     * The two URLs travel in the arguments Bundle and onAttach reads them back under the same
     * keys.
     */
    public static StickerAnimFragment newInstance(String typeUrl, String dataUrl) {
        StickerAnimFragment fragment = new StickerAnimFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type_url", typeUrl);
        bundle.putString("data_url", dataUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * This can run before the views exist. If timeBar is still null, only the fields are set, and
     * initViews later reads inAnim and outAnim. With a null sticker, stickerDuration falls back to
     * 3 and the other fields keep their old values.
     */
    public void bindSticker(StickerInfo stickerInfo) {
        sticker = stickerInfo;

        stickerDuration = 3;
        if (sticker != null) {
            stickerDuration = MiscUtils.ms2s(stickerInfo.getDuration());
            inAnim = sticker.getInAnimInfo();
            outAnim = sticker.getOutAnimInfo();
            groupAnim = sticker.getGroupAnimInfo();

            maxDuration = Utils.intMillisToSeconds(sticker.getDuration());
            if (timeBar != null) {
                timeBar.setMaxValue(maxDuration);
                timeBar.setMinValue(minDuration);
                if (inAnim == null) {
                    timeBar.setIsDrawLeft(false);
                }else {
                    timeBar.setLeftProgress(inAnim.getAnimDuration());
                }
                if (outAnim == null) {
                    timeBar.setIsDrawRight(false);
                } else {
                    timeBar.setRightProgress(outAnim.getAnimDuration());
                }
                if (groupAnim != null) {
                    groupLayout.setVisibility(View.VISIBLE);
                    float progressF = groupAnim.getCycleDuration();
                    // A cycle of almost zero is shown as 1 second. For example, cycle 2 with max 8
                    // and a bar max of 100 gives progress 25.
                    if (progressF <= .0001f) progressF = 1;
                    int progress = (int) (progressF / computeMaxDuration() * cycleBar.getMax());
                    cycleBar.setProgress(progress);
                } else {
                    groupLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This cast throws ClassCastException if the host does not implement VideoHandlerListener.
        listener = (VideoHandlerListener) context;
        Bundle arguments = getArguments();
        if (arguments != null) {
            typeUrl = arguments.getString("type_url");
            dataUrl = arguments.getString("data_url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Pads use their own layout with a 4-column grid; phones use one column.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_sticker_anim, container, false);
            isPhoneLayout = false;
            columnCount = 4;
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_sticker_anim, container, false);
            isPhoneLayout = true;
            columnCount = 1;
        }
        bindViews();
        // The confirm button goes through onBackPressed, so the host gets onSure and the sticker
        // is released.
        findView(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        ((TextView) findView(R.id.tvTitle)).setText(R.string.edit_menu_sticker_anim);
        initViews();
        initSortPanel();
        return rootView;
    }

    /**
     * 绑定所有视图控件引用。
     */
    private void bindViews() {
        inLabel = (TextView) findView(R.id.tvIn);
        outLabel = (TextView) findView(R.id.tvOut);
        groupLabel = (TextView) findView(R.id.tvGroup);
        inOutLayout = (ViewGroup) findView(R.id.layoutInOut);
        groupLayout = (ViewGroup) findView(R.id.layoutGroup);
        animHintLayout = (ViewGroup) findView(R.id.layoutAnimHint);
        TextView hintTextView = (TextView) findView(R.id.tvAnimHint);
        hintTextView.setText(R.string.vemultitrack_anim_hint_repeat);
    }

    private void initViews() {
        loadingView = (CustomLoadingView) findView(R.id.loading);
        // Retry re-requests the categories only when a SortModel exists. Otherwise it returns
        // false, because there is nothing to reload.
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public boolean reloadLoading() {
                if (sortModel != null) {
                    sortModel.getApiSort();
                    return true;
                }
                return false;
            }

            @Override
            public void onCancel() {
                onBackPressed();
            }
        });
        sortRecycler = (RecyclerView) findView(R.id.rv_sort);
        viewPager = (ViewPager2) findView(R.id.viewpager);
        timeBar = (DoubleHeadedDragBar) findView(R.id.dbar_time);
        timeBar.setPoint(BitmapFactory.decodeResource(getResources(), R.drawable.ic_double_bar_left), BitmapFactory.decodeResource(getResources(), R.drawable.ic_double_bar_right), 0);
        timeBar.setMinValue(minDuration);
        timeBar.setMaxValue(maxDuration);
        // The thumbs show the durations of whatever animations bindSticker set before the view was
        // created.
        if (inAnim == null) {
            timeBar.setIsDrawLeft(false);
        } else {
            timeBar.setLeftProgress(inAnim.getAnimDuration());
        }
        if (outAnim == null) {
            timeBar.setIsDrawRight(false);
        } else {
            timeBar.setRightProgress(outAnim.getAnimDuration());
        }
        timeBar.setDoubleListener(new DoubleHeadedDragBar.OnDoubleDragListener() {
            // Remembers which thumb moved last, so onUp commits type 1 (in) or type 2 (out).
            public boolean leftDragged = false;

            @Override
            public void onDown() {
                // Pauses playback as soon as a drag starts, and records an undo point the first
                // time in this showing.
                listener.onVideoPause();
                if (!paramsShown) {
                    paramsShown = true;
                    listener.getParamHandler().recordUndoWithMode(getString(R.string.edit_menu_anim), 31);
                }
            }

            @Override
            public void onLeft(float value) {
                leftDragged = true;
                if (inAnim != null)
                    inAnim.setAnimDuration(value);
                updateUi();
            }

            @Override
            public void onRight(float value) {
                leftDragged = false;
                if (outAnim != null)
                    outAnim.setAnimDuration(value);
                updateUi();
            }

            @Override
            public void onUp() {
                commitAnim(leftDragged ? 1 : 2);
            }
        });
        cycleBar = (ExtSeekBar2) findView(R.id.bar_cycle_duration);
        cycleBar.setHideBackground(false);
        updateCycleBar();
        cycleBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser check stops setProgress calls made by updateCycleBar and updateUi
                // from rewriting the cycle duration.
                if (groupAnim != null && fromUser) {
                    groupAnim.setCycleDuration(computeCycleDuration());
                    updateUi();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The cycle is committed once, when the finger lifts, not on every progress step.
                if (groupAnim == null) return;
                commitAnim(3);
            }
        });
    }

    private void initSortPanel() {
        sortAdapter = new SortAdapter(Glide.with(this), getContext());
        sortRecycler.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        sortRecycler.setAdapter(sortAdapter);
        // Tapping a tab moves the pager and picks the first item of that page, then takes the
        // animation type from the tab's type string.
        sortAdapter.setOnItemClickListener((position, sortId) -> {
            selectedId = (String) sortId;
            if (viewPager.getCurrentItem() != position)
                viewPager.setCurrentItem(position, true);
            //默认选中每一组的第一个
            if (pageAdapter != null)
                pageAdapter.setPageIndex(position, 0);

            selectedPosition = position;
            ISortApi sortApi = sortAdapter.getItem(position);
            if (String.valueOf(1).equals(sortApi.getType())) {
                animType = 1;
            } else if (String.valueOf(2).equals(sortApi.getType())) {
                animType = 2;
            } else if (String.valueOf(3).equals(sortApi.getType())) {
                animType = 3;
            }
            updateUi();
        });
        // Missing URLs show an error with no retry option, and no SortModel is created.
        if (TextUtils.isEmpty(typeUrl) || TextUtils.isEmpty(dataUrl)) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
        } else {
            sortModel = new SortModel(getContext(), typeUrl, dataUrl, "ani_sticker", new SortModel.SortCallBack() {
                @Override
                public void onSortLoaded(ArrayList sortArrayList) {
                    sortList.clear();
                    sortList.addAll(sortArrayList);

                    // Only the entries named "in", "out" and "repeat" get a type. Any other entry
                    // keeps its type string unchanged.
                    for (ISortApi data : sortList) {
                        if ("in".equals(data.getName())) {
                            data.setName(getString(R.string.edit_menu_anim_in));
                            data.setType(String.valueOf(1));
                        } else if ("out".equals(data.getName())) {
                            data.setName(getString(R.string.edit_menu_anim_out));
                            data.setType(String.valueOf(2));
                        } else if ("repeat".equals(data.getName())) {
                            data.setName(getString(R.string.edit_menu_anim_repeat));
                            data.setType(String.valueOf(3));
                        }
                    }

                    sortAdapter.setData(sortList, 0);
                    // An empty result is reported through the same error path as a failed load.
                    if (sortList.isEmpty()) {
                        onFailed(getString(R.string.data_null));
                    } else {
                        rebuildPages();
                    }
                }

                @Override
                public void onFailed(String msg) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.loadError(msg);
                }
            });
            sortModel.getApiSort();
        }
        // Highlights the sticker on the host side when the panel is created for an already bound
        // sticker.
        if (sticker != null) {
            listener.selectDataById(sticker.getId());
        }
    }

    /**
     * 根据当前动画分组重建 ViewPager 页面。
     */
    private void rebuildPages() {
        // The tab strip is hidden when there is at most one category.
        sortRecycler.setVisibility(sortList.size() <= 1 ? View.GONE : View.VISIBLE);

        // The previous adapter's pages are cleared before a new adapter replaces it.
        if (pageAdapter != null)
            pageAdapter.clearPages();
        pageAdapter = new EditDataPageAdapter(this, sortList, dataUrl, "ani_sticker", isPhoneLayout, columnCount, new DataSelectionFragment.OnSelectionListener() {
            @Override
            public void onItemClick(int i, Object info, ISortApi sortApi) {
                // A second tap on the same item of the in page whose resource matches inAnim,
                // where that item is in paint mode, goes to paintCallback. It returns without
                // applying the item again.
                if (selectedIndex == i && selectedId == sortApi.getId()) {
                    AnimInfo selectedAnim = (AnimInfo) pageAdapter.getValueAt(selectedPosition, selectedIndex);
                    if (animType == 1) {
                        if (inAnim != null && TextUtils.equals(inAnim.getResourceId(), selectedAnim.getResourceId())) {
                            // 再次点击已选中的手绘入场动画时交给画笔回调处理
                            if (selectedAnim.isPaintMode()) {
                                if (paintCallback != null) {
                                    AnimInfo currentAnim = currentAnim();
                                    paintCallback.onAnimChanged(currentAnim != null ? currentAnim : selectedAnim);
                                }
                                return;
                            }
                        }
                    }
                }
                // For any other tap the selection state is updated, and then the item is applied
                // and committed.
                pageAdapter.findIndexOf(sortApi.getId(), i);
                selectedId = sortApi.getId();
                animType = Integer.parseInt(sortApi.getType());
                selectedIndex = i;
                applyCurrentSelection();
            }

            @Override
            public void onItemsChanged(int position, ArrayList temp) {
                // Only the page being shown reacts when its items finish loading: the spinner is
                // hidden and the sticker's current animation is selected again.
                if (position != selectedPosition) return;
                loadingView.setVisibility(View.GONE);
                selectedId = sortList.get(position).getId();
                restoreAnimState();
            }
        });
        // Each rebuild starts again on the first page.
        selectedPosition = 0;
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(selectedPosition, false);
        // Keeping every page offscreen keeps their loaded item lists alive while the user swipes.
        viewPager.setOffscreenPageLimit(sortList.size());
        // Unregistering first keeps a rebuild from attaching the same callback twice.
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        viewPager.registerOnPageChangeCallback(pageChangeCallback);
    }

    /**
     * On a swipe, the animation of that page's type is reloaded from the sticker, which replaces
     * any change not yet committed. The matching item is then marked; if the sticker has no
     * animation of that type, the first item is marked.
     */
    public ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            selectedPosition = position;
            selectedId = sortList.get(position).getId();
            sortAdapter.selectById(selectedId);
            sortRecycler.scrollToPosition(position);
            ISortApi item = sortAdapter.getSelectedItem();
            AnimInfo animInfo = null;
            if (item != null && sticker != null) {
                int val = Integer.parseInt(item.getType());
                if (val == 1) {
                    inAnim = sticker.getInAnimInfo();
                    animInfo = inAnim;
                } else if (val == 2) {
                    outAnim = sticker.getOutAnimInfo();
                    animInfo = outAnim;
                } else if (val == 3) {
                    groupAnim = sticker.getGroupAnimInfo();
                    animInfo = groupAnim;
                }
                if (animInfo != null) {
                    selectedIndex = pageAdapter.indexOfAt(selectedPosition, animInfo.getResourceId());
                    pageAdapter.setTextAt(selectedPosition, animInfo.getResourceId());
                } else {
                    pageAdapter.findIndexOf(selectedId, 0);
                }
            }
            updateUi();
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the panel is shown again, the undo flag resets and the selection, cycle bar scale
        // and host highlight are synced with the sticker.
        if (!hidden) {
            paramsShown = false;
            if (pageAdapter != null) {
                restoreSelection();
            }
            if (sticker != null) {
                cycleBar.setProportion(100f / computeMaxDuration());
                listener.selectDataById(sticker.getId());
            }
        }
    }

    /**
     * 恢复选中项，依次取 inAnim、outAnim、groupAnim，都为空时选中第一项
     */
    private void restoreSelection() {
        // Priority is in, then out, then repeat. When all three are null, the first tab and its
        // first item are selected as animation type 1.
        AnimInfo info;
        if (inAnim != null) {
            info = inAnim;
        } else if (outAnim != null) {
            info = outAnim;
        } else if (groupAnim != null) {
            info = groupAnim;
        } else {
            sortAdapter.setSelected(0);
            sortRecycler.scrollToPosition(0);
            viewPager.setCurrentItem(0, true);
            selectedId = sortAdapter.getSelectedId();
            pageAdapter.findIndexOf(selectedId, 0);
            pageAdapter.setPageIndex(0, 0);
            selectedPosition = 0;
            animType = 1;
            selectedIndex = 0;
            updateUi();
            return;
        }
        selectAnimInfo(info);
        updateUi();
    }

    /**
     * 分组数据加载完成后刷新当前动画状态
     */
    private void restoreAnimState() {
        // The animation type follows the selected tab position, so the animation of that type is
        // re-marked on its page.
        animType = defaultAnimType();
        AnimInfo info = currentAnim();
        if (info != null) {
            selectAnimInfo(info);
        }
        updateUi();
    }

    /**
     * 应用当前选中的动画页条目。
     * 包括：注册动画、应用到贴纸、更新 UI。
     */
    private void applyCurrentSelection() {
        // Nothing is applied without a sticker or while the fragment is not visible.
        if (sticker == null || !visible) {
            return;
        }
        sortAdapter.selectById(selectedId);
        AnimInfo temp = (AnimInfo) pageAdapter.getValueAt(selectedPosition, selectedIndex);
        if (temp == null) {
            return;
        }
        // An item other than "none" that is not downloaded yet is only marked as current; it is
        // not applied or committed.
        if (selectedIndex != 0 && !temp.isDownloaded()) {
            pageAdapter.setCurrentAt(selectedPosition, selectedIndex);
            return;
        }

        if (!paramsShown) {
            paramsShown = true;
            listener.getParamHandler().recordUndoWithMode(getString(R.string.edit_menu_anim), 31);
        }

        // A registered copy with the same code is reused, so the same resource is not registered
        // twice.
        AnimInfo copyAnimInfo = findRegisteredCopy(temp);
        copyAnimInfo.setAnimType(animType);
        // Only a real item with animId -1 needs registering. If registration fails, the selection
        // is dropped and the sticker stays as it was.
        if (selectedIndex != 0 && copyAnimInfo.getAnimId() == -1) {
            if (!registerIfNeeded(copyAnimInfo)) {
                return;
            }
        }
        applyAnimInfo(copyAnimInfo);
        commitAnim(animType);
    }

    /**
     * 将选中的动画信息设为当前动画，不应用到贴纸。
     */
    private void selectAnimInfo(AnimInfo info) {
        // Maps the type to tab 0, 1 or 2, which assumes sortList is ordered in, out, repeat.
        // Math.max below guards a -1 position.
        animType = info.getAnimType();
        if (animType == 1) {
            sortAdapter.setSelected(0);
        } else if (animType == 2) {
            sortAdapter.setSelected(1);
        } else if (animType == 3) {
            sortAdapter.setSelected(2);
        }
        selectedPosition = Math.max(0, sortAdapter.getSelectedPosition());
        sortRecycler.scrollToPosition(selectedPosition);
        viewPager.setCurrentItem(selectedPosition, false);
        selectedIndex = pageAdapter.indexOfAt(selectedPosition, info.getResourceId());
        pageAdapter.setTextAt(selectedPosition, info.getResourceId());
        // Sends the stored options back to the page so the item shows them, without committing
        // anything.
        pageAdapter.applyOptions(selectedPosition, info.getResourceId(), info.getAnimId(), info.isKok(), info.isPaintMode(), info.getWriteMode());
    }

    /**
     * 查找已注册动画中是否存在同 code 的副本。存在则使用副本，否则使用原信息。
     */
    private AnimInfo findRegisteredCopy(AnimInfo original) {
        // Codes are compared with ==. A match returns a copy, so later edits do not change the
        // registered entry.
        for (AnimInfo registered : registeredAnims) {
            if (registered.getCode() == original.getCode()) {
                return registered.copy();
            }
        }
        return original;
    }

    /**
     * 根据当前 sortAdapter 选择确定默认动画类型
     */

    private int defaultAnimType() {
        // Tab position 0 maps to type 1 and position 1 to type 2; every other position, including
        // -1, maps to 3.
        int selPos = sortAdapter.getSelectedPosition();
        if (selPos == 0) return 1;
        if (selPos == 1) return 2;
        return 3;
    }

    /**
     * 将 AnimInfo 应用到 UI 和时间条，但不提交到贴纸。
     */
    private void applyAnimInfo(AnimInfo info) {
        // A new in or out animation keeps the duration the thumb already has. A thumb at or below
        // minDuration (0.1) resets to 1.0 second.
        if (animType == 1) {
            float inValue = timeBar.getLeftProgress();
            if (inValue <= minDuration) inValue = 1.0f;
            info.setAnimDuration(inValue);
            // Choosing item 0 clears the in animation and hides the left thumb.
            inAnim = selectedIndex == 0 ? null : info;
            inOutLayout.setVisibility(View.VISIBLE);
            groupLayout.setVisibility(View.GONE);
            if (inAnim != null) {
                timeBar.setLeftProgress(inAnim.getAnimDuration());
            } else {
                timeBar.setIsDrawLeft(false);
            }
        } else if (animType == 2) {
            inOutLayout.setVisibility(View.VISIBLE);
            groupLayout.setVisibility(View.GONE);
            float outValue = timeBar.getRightProgress();
            if (outValue <= minDuration) outValue = 1.0f;
            info.setAnimDuration(outValue);
            outAnim = selectedIndex == 0 ? null : info;
            if (outAnim != null) {
                timeBar.setRightProgress(outAnim.getAnimDuration());
            } else {
                timeBar.setIsDrawRight(false);
            }
        } else if (animType == 3) {
            // A repeat animation takes its cycle from cycleBar, and its full duration is the time
            // left over after the in and out animations.
            cycleBar.setProportion(100f / computeMaxDuration());
            info.setCycleDuration(computeCycleDuration());
            info.setAnimDuration(computeMaxDuration());
            inOutLayout.setVisibility(View.GONE);
            groupLayout.setVisibility(View.VISIBLE);
            timeBar.setIsDrawLeft(false);
            timeBar.setIsDrawRight(false);
            groupAnim = selectedIndex == 0 ? null : info;
        }
    }

    /**
     * 将当前动画信息提交到 sticker 并触发视频更新。
     */
    public final void commitAnim(int type) {
        // All three animations are written back on every commit, whatever the type, and then the
        // sticker's pip is refreshed.
        sticker.setInAnimInfo(inAnim);
        sticker.setOutAnimInfo(outAnim);
        sticker.setGroupAnimInfo(groupAnim);
        sticker.animInfoAll();
        listener.getEditorVideo().updatePip(sticker.getPip(), true);
        int delPosition = listener.getCurrentPosition();
        int start;
        int end;
        // Type 1 replays from the sticker start over the in animation. For example, start 2000
        // with a floatToMillis result of 1500 gives end 3450 and playRange(-1, 2000, 3350).
        if (type == 1) {
            delPosition = sticker.getStart();
            if (inAnim == null) {
                start = delPosition;
                end = delPosition - 50;
            } else {
                end = delPosition + Utils.floatToMillis(inAnim.getAnimDuration());
                start = delPosition;
                end -= 50;
            }
        } else if (type == 2) {
            // Type 2 replays the out animation, ending 50 before the sticker end. If there is no
            // out animation, it starts 50 after the sticker start.
            end = sticker.getEnd() - 50;
            if (outAnim == null) {
                start = sticker.getStart() + 50;
            } else {
                start = end - Utils.floatToMillis(outAnim.getAnimDuration());
            }
        } else if (type == 3) {
            start = sticker.getStart();
            end = sticker.getEnd();
            end -= 50;
        } else {
            start = delPosition;
            end = delPosition;
        }
        // Playback happens only when a real item (index above 0) is selected.
        if (selectedIndex > 0) {
            listener.playRange(-1, start, end - 100);
        }
        updateUi();
    }

    /**
     * 刷新 UI：更新时间条、循环条、标签文本、布局可见性。
     */
    private void updateUi() {
        // After onDestroyView nulls timeBar, updateUi does nothing.
        if (timeBar == null) return;
        if (sticker == null) {
            inOutLayout.setVisibility(View.GONE);
            groupLayout.setVisibility(View.GONE);
            return;
        }
        if (inAnim != null) {
            timeBar.setLeftProgress(inAnim.getAnimDuration());
        } else {
            timeBar.setIsDrawLeft(false);
        }
        if (outAnim != null) {
            timeBar.setRightProgress(outAnim.getAnimDuration());
        } else {
            timeBar.setIsDrawRight(false);
        }

        // The hint shows only when the sticker has no animation of any kind.
        animHintLayout.setVisibility(inAnim == null && outAnim == null && groupAnim == null ? View.VISIBLE : View.GONE);
        if (groupAnim != null) {
            // The cycle is clamped to the remaining time, which can shrink when the in or out
            // duration grows.
            float valF = groupAnim.getCycleDuration();
            valF = Math.min(valF, computeMaxDuration());
            groupAnim.setCycleDuration(valF);
            updateCycleBar();
        }
        if (animType == 1) {
            groupLayout.setVisibility(View.GONE);
            inOutLayout.setVisibility(View.VISIBLE);
        } else if (animType == 2) {
            groupLayout.setVisibility(View.GONE);
            inOutLayout.setVisibility(View.VISIBLE);
        } else if (animType == 3) {
            inOutLayout.setVisibility(View.GONE);
            if (groupAnim != null) {
                groupLayout.setVisibility(View.VISIBLE);
                float groupAnimF = groupAnim.getCycleDuration();
                if (groupAnimF <= .0001f) groupAnimF = 1;
                int progress = (int) (groupAnimF / computeMaxDuration() * cycleBar.getMax());
                cycleBar.setProgress(progress);
            } else {
                groupLayout.setVisibility(View.GONE);
            }
        }
        // With neither in nor out set, the duration bar and its labels are hidden.
        if (inAnim == null && outAnim == null) {
            timeBar.setVisibility(View.GONE);
            inLabel.setText("");
            outLabel.setText("");
        } else {
            timeBar.setVisibility(View.VISIBLE);
            inLabel.setText(formatDuration(inAnim));
            outLabel.setText(formatDuration(outAnim));
        }
        if (groupAnim != null)
            groupLabel.setText(formatCycleDuration(groupAnim));
    }

    private void addRegisteredAnim(AnimInfo info) {
        if (info == null) return;
        registeredAnims.add(info);
    }

    private boolean registerIfNeeded(AnimInfo info) {
        // A successful registration is remembered so later selections with the same code reuse it.
        boolean isRegistered = TemplateUtils.registeredAnim(info);
        if (isRegistered) {
            addRegisteredAnim(info);
        }
        return isRegistered;
    }

    private String formatDuration(AnimInfo info) {
        if (info == null) return "";
        // Formats seconds with one decimal, such as "1.5s"; the default locale picks the decimal
        // separator.
        return String.format("%.1fs", info.getAnimDuration());
    }

    private String formatCycleDuration(AnimInfo info) {
        if (info == null) return "";
        return String.format("%.1fs", info.getCycleDuration());
    }

    @Override
    public int onBackPressed() {
        // Clearing sticker makes applyCurrentSelection and onPaintChanged return early until
        // bindSticker runs again. On pads the host is not asked to highlight the sticker again.
        listener.onSure(false);
        if (sticker != null && !isPad) {
            listener.selectDataById(sticker.getId());
        }
        sticker = null;
        return -1;
    }

    /**
     * With a group animation the bar shows cycle divided by max, capped at full. For example,
     * cycle 3 with max 2 fills it. Without one, it shows AnimHelper.halveDuration of the sticker
     * length, capped at max.
     */
    public final void updateCycleBar() {
        cycleBar.setProportion(100f / computeMaxDuration());
        float maxValue = computeMaxDuration();
        float progress;
        if (groupAnim != null)
            progress = Math.min(1, groupAnim.getCycleDuration() / maxValue);
        else
            progress = Math.min(maxValue, AnimHelper.halveDuration(stickerDuration)) / maxValue;

        cycleBar.setProgress((int) (progress * cycleBar.getMax()));
    }

    @Override
    public void onPaintChanged(AnimPaint paint) {
        if (sticker == null) {
            return;
        }
        AnimInfo animInfo = (AnimInfo) pageAdapter.getValueAt(selectedPosition, selectedIndex);
        if (animInfo == null) return;
        animInfo = animInfo.copy();
        animInfo.setAnimType(animType);
        if (paint != null) {
            AnimInfo paintAnimInfo = AnimMergeHelper.createAnimInfo(getContext(), paint, animInfo, 101);
            if (!registerIfNeeded(paintAnimInfo)) {
                return;
            }
            animInfo.setCustomPaint(paintAnimInfo);
        } else {
            animInfo.setCustomPaint(null);
        }
        applyAnimInfo(animInfo);
        commitAnim(animType);
    }

    public final float computeCycleDuration() {
        // Turns bar progress into seconds with a floor of 0.01. For example, 50 of 100 with a max
        // of 4 gives 2.0.
        return Math.max(.01f, (cycleBar.getProgress() * 1.0f / (cycleBar.getMax() * 1.0f)) * computeMaxDuration());
    }

    public final float computeMaxDuration() {
        // The remaining time is worked out from the in and out animations and the sticker length
        // in seconds.
        return AnimHelper.calculateRemainingTime(inAnim, outAnim, stickerDuration);
    }

    @Override
    public void onDestroy() {
        // Releases the model and drops every reference that ties the fragment to the host and the
        // sticker data.
        super.onDestroy();
        if (sortModel != null) {
            sortModel.recycle();
        }
        if (registeredAnims != null) {
            registeredAnims.clear();
            registeredAnims = null;
        }
        sortAdapter = null;
        paintCallback = null;
        pageAdapter = null;
        pageChangeCallback = null;
        listener = null;
        inAnim = null;
        outAnim = null;
        groupAnim = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // View references are dropped here; updateUi checks timeBar so that later callbacks skip
        // the UI.
        timeBar = null;
        loadingView = null;
        viewPager = null;
        sortRecycler = null;
    }

    /**
     * Returns the animation matching animType, or null for any other type.
     */
    private AnimInfo currentAnim() {
        if (animType == 1) {
            return inAnim;
        } else if (animType == 2) {
            return outAnim;
        } else if (animType == 3) {
            return groupAnim;
        } else {
            return null;
        }
    }
}
