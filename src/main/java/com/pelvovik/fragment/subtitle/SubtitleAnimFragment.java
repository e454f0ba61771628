/*
 * Lets the user pick in, out and repeat animations for a caption or word, showing a category strip
 * (sortRecycler) kept in step with a ViewPager2 of item pages built by EditDataPageAdapter.
 * Categories load through SortModel, and onSortLoaded keeps only "in", "out" and "repeat", giving
 * them types 1, 2 and 3. A click on a page item goes through onItemClick to onAnimSelected, which
 * reuses a cached copy or registers the anim, sets its durations from the two-headed time bar or
 * the cycle seek bar, stores it in animIn, animOut or animGroup and reports to AnimListener.
 * Callers set the listener and call setCaptionData or setWordData, and restoreSelection reapplies
 * the stored anims whenever the fragment is shown again. ignoreSelection and resetTask make one
 * repeated click on the item just selected by code do nothing.
 */
package com.pelvovik.fragment.subtitle;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.listener.paint.ChangePaintListener;
import com.pelvovik.listener.paint.PaintCallback;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.AnimPaint;
import com.pelvovik.model.CategoryConfig;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.WordBaseExt;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.ColorDragView;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.edit.DoubleHeadedDragBar;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.AnimMergeHelper;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.AnimHelper;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.utils.MiscUtils;

import java.util.Objects;

import java.util.ArrayList;

public class SubtitleAnimFragment extends BaseFragment implements ChangePaintListener {
    public CustomLoadingView loadingView;
    public ViewGroup inOutLayout;
    public ViewGroup groupLayout;
    public ViewGroup hintLayout;
    public TextView inText;
    public TextView outText;
    public TextView groupText;
    public RecyclerView sortRecycler;
    public SortAdapter sortAdapter;
    public EditDataPageAdapter pageAdapter;
    public ViewPager2 viewPager;
    public DoubleHeadedDragBar timeBar;
    public ExtSeekBar2 cycleBar;
    public FrameLayout colorLayout;
    public HorizontalScrollView colorScroll;
    public ColorDragView colorView;

    public String typeUrl;
    public String dataUrl;
    public SortModel sortModel;
    /**
     * Raw list of ISortApi kept by onSortLoaded; an index in it is both the strip position and the
     * pager page.
     */
    public final ArrayList sortItems = new ArrayList();

    /**
     * selectedPosition is the category page, selectedId that category's id and selectedIndex the
     * item within the page; item 0 clears the slot, because onAnimSelected and onPaintChanged
     * store null when selectedIndex is 0.
     */
    public int selectedPosition = 0;
    public String selectedId;
    public int selectedIndex;
    /**
     * Upper bound of the time bar in seconds, replaced by setCaptionData and setWordData before
     * refreshDuration pushes it to the bar.
     */
    public float maxDuration = 10;
    public final float minDuration = 0.1f;
    public float captionDuration;
    /**
     * 1 = in, 2 = out, 3 = repeat group; it chooses which slot a selection writes and which layout
     * updateUi shows.
     */
    public int animType;
    public AnimInfo animIn, animOut, animGroup;
    /**
     * Anims registered through registerAnim; getCachedAnim hands out copies of them matched by
     * code.
     */
    public ArrayList cachedAnims = new ArrayList();
    public int selectedColor = Color.BLUE;

    public AnimListener listener;
    public PaintCallback paintCallback;
    public int spanCount = 1;
    public boolean horizontal = true;
    public boolean hideOutAnim = false;
    public ArrayList hideNames;
    /**
     * While true, the next onItemClick on the already selected item returns at once; it is cleared
     * by that click, by resetTask one second after applyAnimInfo, or in onCreateView.
     */
    public boolean ignoreSelection = false;

    /**
     * Keeps the strip in step with the pager, then marks the stored anim of the new page's type as
     * the selected item.
     */
    public ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            selectedPosition = position;
            selectedId = ((ISortApi) sortItems.get(position)).getId();
            sortAdapter.selectById(selectedId);

            sortRecycler.scrollToPosition(position);

            ISortApi sort = sortAdapter.getSelectedItem();
            if (sort != null) {
                AnimInfo animInfo = null;
                try {
                    // The types are written as "1", "2" or "3" in onSortLoaded; a type that does
                    // not parse is caught and handled like an empty slot.
                    int type = Integer.parseInt(sort.getType());
                    if (type == 1)
                        animInfo = animIn;
                    else if (type == 2)
                        animInfo = animOut;
                    else if (type == 3)
                        animInfo = animGroup;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                // With a stored anim, its resource is located and marked on the page and the next
                // repeated click is ignored; with none, the page is searched from index 0 for the
                // category id.
                if (animInfo != null){
                    ignoreSelection = true;
                    selectedIndex = pageAdapter.indexOfAt(selectedPosition,animInfo.getResourceId());
                    pageAdapter.setTextAt(selectedPosition,animInfo.getResourceId());
                }else{
                    pageAdapter.findIndexOf(selectedId, 0);
                }
            }
            updateUi();
        }
    };

    public Runnable resetTask = () -> ignoreSelection = false;


    /**
     * Rebuilds the time bar, cycle bar, layouts and labels from the three slots and animType; it
     * returns early once onDestroyView has cleared timeBar.
     */
    private void updateUi() {
        if(timeBar == null)
            return;
        // In repeat mode the time-bar heads are left as they are.
        if (animType != 3) {
            if(animIn != null){
                timeBar.setLeftProgress(animIn.getAnimDuration());
            }else{
                timeBar.setIsDrawLeft(false);

            }
            if (animOut != null){
                timeBar.setRightProgress(animOut.getAnimDuration());
            }else{
                timeBar.setIsDrawRight(false);
            }
        }
        // Keeps the cycle no longer than the remaining duration, e.g. a 3 s cycle with 2 s
        // remaining becomes 2 s, before the cycle bar is redrawn.
        if (animGroup != null) {
            float cycleDuration = animGroup.getCycleDuration();
            animGroup.setCycleDuration(Math.min(cycleDuration, getAnimDuration()));
            updateCycleBar();
        }

        // The colour row shows only when the anim in the slot of the current mode reports isKok().
        if (animType == 1) {
            groupLayout.setVisibility(View.GONE);
            inOutLayout.setVisibility(View.VISIBLE);

            colorLayout.setVisibility(View.GONE);
            if (animIn != null) {
                if (animIn.isKok()) {
                    colorLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (animType == 2) {
            groupLayout.setVisibility(View.GONE);
            inOutLayout.setVisibility(View.VISIBLE);

            colorLayout.setVisibility(View.GONE);
            if (animOut != null) {
                if (animOut.isKok()) {
                    colorLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (animType == 3){
            inOutLayout.setVisibility(View.GONE);
            colorLayout.setVisibility(View.GONE);

            if (animGroup != null) {
                groupLayout.setVisibility(View.VISIBLE);
                if (animGroup.isKok()) {
                    colorLayout.setVisibility(View.VISIBLE);
                }
            }else{
                groupLayout.setVisibility(View.GONE);
            }
        }

        // The time bar and its labels exist only for in and out anims; with both empty they are
        // hidden and blanked.
        if(animIn == null && animOut == null){
            timeBar.setVisibility(View.GONE);
            inText.setText("");
            outText.setText("");
        }else{
            timeBar.setVisibility(View.VISIBLE);
            inText.setText(formatAnimDuration(animIn));
            outText.setText(formatAnimDuration(animOut));
        }
        if (animGroup != null){
            groupText.setText(formatCycleDuration(animGroup));
        }
        // The hint shows only when all three slots are empty.
        hintLayout.setVisibility(animIn == null && animOut == null && animGroup == null ? View.VISIBLE : View.GONE);
    }


    private void initLayouts() {
        inText = findView(R.id.tvIn);
        outText = findView(R.id.tvOut);
        groupText = findView(R.id.tvGroup);
        inOutLayout = findView(R.id.layoutInOut);
        groupLayout = findView(R.id.layoutGroup);
        hintLayout = findView(R.id.layoutAnimHint);
    }

    /**
     * Sets up the strip adapter and its click handling, then starts the category load whose result
     * builds the pages.
     */
    private void initSorts() {
        sortAdapter = new SortAdapter(Glide.with(this), getContext());
        sortRecycler.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        sortRecycler.setAdapter(sortAdapter);
        // A strip click moves the pager, takes animType from the category's type string and resets
        // that page's index; an unknown type leaves animType as it was.
        sortAdapter.setOnItemClickListener((position, item) -> {
            selectedId = (String) item;
            selectedPosition = position;
            if(viewPager.getCurrentItem() != position) {
                viewPager.setCurrentItem(position, true);
            }
            ISortApi sortApi = sortAdapter.getItem(position);
            if (String.valueOf(1).equals(sortApi.getType())) {
                animType = 1;
            } else if (String.valueOf(2).equals(sortApi.getType())) {
                animType = 2;
            } else if (String.valueOf(3).equals(sortApi.getType())) {
                animType = 3;
            }
            updateUi();
            if(pageAdapter != null){
                pageAdapter.setPageIndex(position,0);
            }
        });

        // Both URLs are needed to load categories; without them the loading view shows an error
        // instead.
        if (!TextUtils.isEmpty(typeUrl) && !TextUtils.isEmpty(dataUrl)) {
            sortModel = new SortModel(getContext(), typeUrl, dataUrl, "ani_subtitle", new SortModel.SortCallBack() {
                @Override
                public void onSortLoaded(ArrayList datas) {
                    // Categories are filtered and renamed in server order; unknown names are
                    // dropped and "out" is skipped when hideOutAnim is set, so the list may hold
                    // fewer than three entries.
                    sortItems.clear();
                    for (Object data : datas) {
                        ISortApi sort = (ISortApi) data;
                        if ("in".equals(sort.getName())) {
                            sort.setName(getString(R.string.edit_menu_anim_in));
                            sort.setType(String.valueOf(1));
                            sortItems.add(sort);
                        } else if ("out".equals(sort.getName())) {
                            if (hideOutAnim) continue;
                            sort.setName(getString(R.string.edit_menu_anim_out));
                            sort.setType(String.valueOf(2));
                            sortItems.add(sort);
                        } else if ("repeat".equals(sort.getName())) {
                            sort.setName(getString(R.string.edit_menu_anim_repeat));
                            sort.setType(String.valueOf(3));
                            sortItems.add(sort);
                        } else{
                            sort.toString();
                        }
                    }
                    sortAdapter.setData(sortItems, 0);
                    // An empty result is reported through onFailed, whose loading view can retry
                    // through reloadLoading.
                    if (sortItems.isEmpty()) {
                        onFailed(getString(R.string.data_null));
                    } else {
                        setupPages();
                    }
                }

                @Override
                public void onFailed(String message) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.loadError(message);
                }
            });

            sortModel.getApiSort();
        } else {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
        }

    }


    /**
     * Being shown again reapplies the stored anims to the strip, pager and bars.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            restoreSelection();
        }
    }

    /**
     * Takes the first non-null of in, out and repeat; with none, everything returns to the first
     * category, the first item and animType 1.
     */
    private void restoreSelection() {
        if(pageAdapter == null)
            return;
        AnimInfo animInfo = animIn != null ? animIn : animOut;
        animInfo = animInfo != null ? animInfo : animGroup;
        if(animInfo == null) {
            sortAdapter.setSelectedPosition(0);
            sortRecycler.scrollToPosition(0);
            viewPager.setCurrentItem(0,true);
            selectedId = sortAdapter.getSelectedId();
            pageAdapter.findIndexOf(selectedId,0);
            pageAdapter.setPageIndex(0,0);

            animType = 1;
            selectedPosition = 0;
            selectedIndex = 0;
        } else{
            applyAnimInfo(animInfo);
        }

        // setSelectColor's return value is used as the horizontal offset that brings the chosen
        // colour into view.
        if (colorLayout != null) {
            colorScroll.smoothScrollTo(colorView.setSelectColor(selectedColor), 0);
        }

        updateUi();
    }

    /**
     * Runs after the visible page's items load; unlike restoreSelection it takes animType from the
     * strip position and only reapplies the anim of that type.
     */
    private void refreshSelection() {
        if(pageAdapter == null)
            return;
        animType = getSelectedAnimType();
        AnimInfo anim = getCurrentAnim();
        if (anim != null) {
            applyAnimInfo(anim);
        }

        if (colorLayout != null) {
            colorScroll.smoothScrollTo(colorView.setSelectColor(selectedColor), 0);
        }

        updateUi();
    }

    /**
     * Moves strip and pager to the anim's category and marks its resource; the positions assume
     * the strip holds types 1, 2 and 3 at positions 0, 1 and 2.
     */
    private void applyAnimInfo(AnimInfo animInfo) {
        animType = animInfo.getAnimType();
        if (animType == 1) {
            sortAdapter.setSelectedPosition(0);
        } else if (animType == 2) {
            sortAdapter.setSelectedPosition(1);
        } else if (animType == 3) {
            sortAdapter.setSelectedPosition(2);
        }
        selectedPosition = sortAdapter.getSelectedPosition();
        // A negative position, meaning nothing is selected, falls back to the first page.
        if(selectedPosition < 0){
            selectedPosition = 0;
        }

        sortRecycler.scrollToPosition(selectedPosition);
        viewPager.setCurrentItem(selectedPosition,false);
        pageAdapter.applyOptions(selectedPosition, animInfo.getResourceId(), animInfo.getAnimId(),
                animInfo.isKok(), animInfo.isPaintMode(),animInfo.getWriteMode());
        // The click that may follow the marking is ignored until resetTask runs 1000 ms later.
        ignoreSelection = true;
        selectedIndex = pageAdapter.indexOfAt(selectedPosition,animInfo.getResourceId());
        pageAdapter.setTextAt(selectedPosition,animInfo.getResourceId());
        handler.postDelayed(resetTask,1000);
    }

    /**
     * Maps strip position to anim type; any position other than 0 or 1, including -1, gives 3.
     */
    private int getSelectedAnimType() {
        int curPos = sortAdapter.getSelectedPosition();
        if (curPos == 0) {
            return 1;
        } else if (curPos == 1) {
            return 2;
        } else {
            return 3;
        }
    }

    private AnimInfo getCurrentAnim() {
        if (animType == 1) {
            return animIn ;
        } else if (animType == 2) {
            return  animOut ;
        } else if (animType == 3) {
            return animGroup ;
        }
        return null;
    }

    /**
     * Rebuilds the page adapter each time categories load; the strip is hidden when there is at
     * most one category.
     */
    private void setupPages() {
        sortRecycler.setVisibility(sortItems.size() <= 1 ? View.GONE : View.VISIBLE);
        if(pageAdapter != null)
        {
            pageAdapter.clearPages();
        }
        CategoryConfig config = new CategoryConfig();
        config.type = "ani_subtitle";
        config.dataUrl = dataUrl;
        config.isHorizontal = horizontal;
        config.spanCount = spanCount;
        config.hideNameList = hideNames;
        pageAdapter = new EditDataPageAdapter(this, sortItems, config,new DataSelectionFragment.OnSelectionListener() {

            @Override
            public void onItemClick(int position, Object item, ISortApi sort) {
                // A click on the item already selected in the same category either ends a pending
                // ignore or, for a paint-mode item, hands the slot's anim (or the page item when
                // the slot is empty) to paintCallback without reselecting.
                if(selectedIndex == position && Objects.equals(selectedId,sort.getId())){
                    if(ignoreSelection){
                        ignoreSelection = false;
                        return;
                    }
                    AnimInfo animInfo = (AnimInfo) pageAdapter.getValueAt(selectedPosition,selectedIndex);
                    if(animInfo.isPaintMode()){
                        if(paintCallback != null){
                            AnimInfo cAnim = getCurrentAnim();
                            paintCallback.onAnimChanged(cAnim != null ? cAnim :  animInfo);
                        }
                        return;
                    }

                }
                // Any other click records the new item and takes animType from the category before
                // applying it.
                pageAdapter.findIndexOf(sort.getId(), position);
                selectedId = sort.getId();
                animType = Integer.parseInt(sort.getType());
                selectedIndex = position;

                onAnimSelected();
            }

            @Override
            public void onItemsChanged(int page, ArrayList list) {
                // Only the visible page's load hides the loading view; the refresh is posted so it
                // runs on the main looper after this callback returns.
                if (page == selectedPosition) {
                    loadingView.setVisibility(View.GONE);
                    selectedId = ((ISortApi) sortItems.get(page)).getId();
                    handler.postDelayed(()-> refreshSelection(),0);
                }
            }
        });

        selectedPosition = 0;
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(selectedPosition, false);
        // A limit equal to the page count keeps every category page created.
        viewPager.setOffscreenPageLimit(sortItems.size());
        // Removing before adding keeps one registration when setupPages runs again after a reload.
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        viewPager.registerOnPageChangeCallback(pageChangeCallback);
    }



    /**
     * Applies the item at selectedPosition and selectedIndex to its slot and reports it; it does
     * nothing while the base class's visible flag is false.
     */
    private void onAnimSelected() {
        if(!visible)
            return;
        sortAdapter.selectById(selectedId);
        final AnimInfo anim = (AnimInfo) pageAdapter.getValueAt(selectedPosition, selectedIndex);
        if (anim == null) {
            return;
        }
        // A real item not yet downloaded is only made current on its page; the slot is left
        // unchanged.
        if(selectedIndex != 0 && !anim.isDownloaded()){
            pageAdapter.setCurrentAt(selectedPosition,selectedIndex);
            return;
        }

        // A cached copy carries the id from an earlier registration; without one, the page's own
        // object is changed by the setters below.
        final AnimInfo animFinal = getCachedAnim(anim);

        animFinal.setAnimType(animType);
        // An id of -1 on a real item leads to registration; if registration fails, no slot changes
        // and nothing is reported.
        if(selectedIndex != 0 && animFinal.getAnimId() == -1){
            if(registerAnim(animFinal)){
                // The shown page's list (its paint button follows the registration); notifying the pager rebinds its attached pages, which ViewPager2 refuses.
                ((DataSelectionFragment) pageAdapter.fragments.get(selectedPosition)).subtitleAnimAdapter.notifyDataSetChanged();
            }else{
                return;
            }
        }

        if (animType == 1) {
            // A head at or below 0.1 s is replaced by 1.0 s, e.g. 0.1 gives 1.0 and 2.5 stays 2.5;
            // for isKok() anims the value becomes the cycle duration instead of the anim duration.
            float dur = timeBar.getLeftProgress() <= 0.1f ? 1.0f : timeBar.getLeftProgress();
            if (animFinal.isKok()) {
                animFinal.setCycleDuration(dur);
            } else {
                animFinal.setAnimDuration(dur);
            }
            animIn = selectedIndex != 0 ? animFinal : null;
        } else if (animType == 2) {
            float dur = timeBar.getRightProgress() <= 0.1f ? 1.0f : timeBar.getRightProgress();
            if (animFinal.isKok()) {
                animFinal.setCycleDuration(dur);
            } else {
                animFinal.setAnimDuration(dur);
            }
            animOut = selectedIndex != 0 ? animFinal : null;
        } else if (animType == 3) {
            animFinal.setCycleDuration(getCycleDuration()); // 循环时长
            animFinal.setAnimDuration(getAnimDuration()); // 整体使用时长
            animGroup = selectedIndex != 0 ? animFinal : null;
        }
        // isKok() anims are reported as type 3 and also push the selected colour, so the listener
        // must be set.
        if (animFinal.isKok()) {
            notifyAnimChanged(3);
            listener.onColorChanged(selectedColor);
        } else {
            notifyAnimChanged(animType);
        }

    }

    /**
     * Progress is the cycle over the remaining time, capped at 1; e.g. a 1 s cycle with 4 s
     * remaining on a bar with max 100 gives 25, and the proportion passed is 100 / 4 = 25.
     */
    private void updateCycleBar() {
        final float maxProgress = cycleBar.getMax();
        cycleBar.setProportion(100f / getAnimDuration());
        float result = getAnimDuration();
        // Without a repeat anim the bar shows the smaller of the remaining time and
        // AnimHelper.halveDuration(captionDuration), relative to the remaining time.
        float proportion = animGroup != null ? Math.min(1f,animGroup.getCycleDuration() / result) : Math.min(result, AnimHelper.halveDuration(captionDuration)) / result;
        cycleBar.setProgress((int)(proportion * maxProgress));
    }

    /**
     * Shows one decimal followed by "s", e.g. 2 gives "2.0s"; the decimal separator follows the
     * default locale.
     */
    private String formatAnimDuration(AnimInfo animInfo) {
        if(animInfo == null)
            return "";
        float dur = animInfo.getAnimDuration();
        return String.format("%.1fs", dur);
    }

    private String formatCycleDuration(AnimInfo animInfo) {
        if(animInfo == null)
            return "";
        float dur = animInfo.getCycleDuration();
        return String.format("%.1fs", dur);
    }

    /**
     * Turns bar position into seconds, e.g. progress 50 of 100 with 4 s remaining gives 2.0 s;
     * progress 0 gives the 0.01 s floor.
     */
    private float getCycleDuration() {
        float dur = cycleBar.getProgress() * 1.0f / cycleBar.getMax() * getAnimDuration();
        return Math.max(0.01f, dur);
    }

    private float getAnimDuration() {
        return AnimHelper.calculateRemainingTime(animIn,animOut,captionDuration);
    }

    /**
     * Sends all three slots at once, so the listener always sees the whole state, then refreshes
     * the UI.
     */
    private void notifyAnimChanged(int type) {
        listener.onAnimChanged(type, animIn, animOut, animGroup);
        updateUi();
    }

    /**
     * Binds the loading view, pager, time bar, cycle bar and colour picker; pager swiping is off,
     * so pages change only through the strip or code.
     */
    private void initViews() {
        Context ctx = getContext();
        loadingView = findView(R.id.loading);
        if(ctx != null){
            loadingView.setBackgroundColor(ContextCompat.getColor(ctx,R.color.fragment_bg));
        }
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
        sortRecycler = findView(R.id.rv_sort);
        viewPager = findView(R.id.viewpager);
        viewPager.setUserInputEnabled(false);

        timeBar = findView(R.id.dbar_time);
        timeBar.setMinValue(minDuration);
        timeBar.setMaxValue(maxDuration);

        // A head is drawn only for a slot holding an anim whose isKok() is false.
        AnimInfo anim = animIn;
        if (anim != null && !anim.isKok()) {
            timeBar.setLeftProgress(animIn.getAnimDuration());
        } else {
            timeBar.setIsDrawLeft(false);
        }
        anim = animOut;
        if (anim != null && !anim.isKok()) {
            timeBar.setRightProgress(animOut.getAnimDuration());
        } else {
            timeBar.setIsDrawRight(false);
        }

        timeBar.setDoubleListener(new DoubleHeadedDragBar.OnDoubleDragListener() {
            // setData marks the left head as last moved and leftEnd whether its anim reports
            // isKok(); onUp uses them to report type 3, 1 or 2.
            boolean setData = false,leftEnd = false;
            @Override
            public void onLeft(float leftValue) {
                setData = true;
                leftEnd = false;
                if (animIn != null) {
                    leftEnd = animIn.isKok();
                    // For isKok() anims the dragged value becomes the cycle duration and the anim
                    // duration is set to maxDuration.
                    if (leftEnd) {
                        animIn.setCycleDuration(leftValue);
                        animIn.setAnimDuration(maxDuration);
                    } else {
                        animIn.setAnimDuration(leftValue);
                    }
                }
            }

            @Override
            public void onRight(float rightValue) {
                setData = false;
                leftEnd = false;
                if (animOut != null) {
                    leftEnd = animOut.isKok();
                    if (leftEnd) {
                        animOut.setCycleDuration(rightValue);
                        animOut.setAnimDuration(maxDuration);
                    } else {
                        animOut.setAnimDuration(rightValue);
                    }
                }
            }

            @Override
            public void onDown() {
                // Playback is paused when a drag starts; the change is reported only when it ends.
                listener.onVideoPause();
            }

            @Override
            public void onUp() {
                notifyAnimChanged(leftEnd ? 3 : (setData ? 1 : 2));
            }
        });

        cycleBar = findView(R.id.bar_cycle_duration);
        updateCycleBar();

        cycleBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags write into animGroup, so setProgress from updateCycleBar changes
                // no anim.
                if (fromUser) {
                    float value = getCycleDuration();
                    if (animGroup != null) {
                        animGroup.setCycleDuration(value);
                        animGroup.setAnimDuration(getAnimDuration());
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The change is reported when the drag ends, as type 3 and only for a slot that
                // holds an anim (isKok() for in and out).
                if (animType == 1) {
                    if (animIn != null && animIn.isKok()) {
                        notifyAnimChanged(3);
                    }
                } else if (animType == 2) {
                    if (animOut != null && animOut.isKok()) {
                        notifyAnimChanged(3);
                    }
                } else if (animType == 3) {
                    if (animGroup != null) {
                        notifyAnimChanged(3);
                    }
                }
            }
        });

        colorLayout = findView(R.id.fl_color);
        colorScroll = findView(R.id.hsv_color);
        colorView = findView(R.id.color);
        // Colour picks are sent to the listener at once and kept for later restores.
        colorView.setColorChangedListener((color, isValidColor) -> {
            selectedColor = color;
            if (listener != null) {
                listener.onColorChanged(selectedColor);
            }
        });
        colorScroll.smoothScrollTo(colorView.setSelectColor(selectedColor), 0);
    }



    @Override
    public int onBackPressed() {
        return -1 ;
    }

    /**
     * Pushes the current duration bounds to the time bar; before the view exists it returns, and
     * initViews uses the values later.
     */
    public final void refreshDuration() {
        if(timeBar == null)
            return;
        timeBar.setMaxValue(maxDuration);
        timeBar.setMinValue(minDuration);
        updateUi();
        if (colorLayout != null) {
            colorScroll.smoothScrollTo(colorView.setSelectColor(selectedColor), 0);
        }
    }


    /**
     * The URLs come from the arguments written by newInstance.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            typeUrl = getArguments().getString("type_url");
            dataUrl = getArguments().getString("data_url");
        }
    }

    /**
     * Pads get a vertical grid of four columns, other devices a single horizontal row; views are
     * bound before initSorts, whose callbacks use them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ignoreSelection = false;
        if(SdkEntry.getSdkService().getUIConfig().isPad()){
            rootView = inflater.inflate(R.layout.fragment_edit_pad_subtitle_anim, container, false);
            horizontal = false;
            spanCount = 4;
        }else {
            spanCount = 1;
            horizontal = true;
            rootView = inflater.inflate(R.layout.fragment_edit_subtitle_anim, container, false);
        }
        initLayouts();
        initViews();
        initSorts();
        return rootView;
    }

    /**
     * Clearing timeBar makes updateUi and refreshDuration return early until the view is created
     * again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        timeBar = null;
        loadingView = null;
        viewPager = null;
        sortRecycler = null;
    }

    @Override
    public void onDestroy() {
        // Removing pending callbacks stops a posted refreshSelection or resetTask from running
        // after destruction.
        super.onDestroy();
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if(cachedAnims != null){
            cachedAnims.clear();
            cachedAnims = null;
        }
        paintCallback = null;
        pageAdapter = null;
        listener = null;
        sortModel = null;
        pageChangeCallback = null;
        resetTask = null;
    }

    public static SubtitleAnimFragment newInstance(String typeUrl, String dataUrl) {
        SubtitleAnimFragment fragment = new SubtitleAnimFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type_url", typeUrl);
        bundle.putString("data_url", dataUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setListener(AnimListener listener) {
        this.listener = listener;
    }

    public void setPaintCallback(PaintCallback paintCallback) {
        this.paintCallback = paintCallback;
    }

    /**
     * Takes the caption length from its timeline span as both the duration and the time-bar bound,
     * and clears all slots and the colour.
     */
    public void setCaptionData(CaptionExtObject caption) {
        this.captionDuration = caption.getEndTimeline() - caption.getStartTimeline();
        this.animIn = null;
        this.animOut = null;
        this.animGroup = null;
        this.selectedColor = Color.BLUE;
        this.maxDuration = captionDuration;
        refreshDuration();
    }

    /**
     * With no word, a 3 s caption and default colour are used; otherwise the slots and colour come
     * from the word, and with hideOutAnim the bound is capped at 5000 before conversion, e.g. 8000
     * becomes 5000.
     */
    public void setWordData(WordBaseExt word) {
        if (word == null) {
            this.captionDuration = 3;
            this.animIn = null;
            this.animOut = null;
            this.animGroup = null;
            this.maxDuration = 3;
            this.selectedColor = Color.BLUE;
        } else {
            this.captionDuration = MiscUtils.ms2s(word.getDuration());
            this.animIn = word.getAnimIn();
            this.animOut = word.getAnimOut();
            this.animGroup = word.getAnimGroup();
            this.maxDuration = Utils.intMillisToSeconds(hideOutAnim ? Math.min(5000,word.getDuration()) : word.getDuration());
            this.selectedColor = word.getCaptionItem().getKtvColor();
        }
        refreshDuration();
    }

    public void setHideNames(ArrayList hideNames) {
        this.hideNames = hideNames;
    }

    /**
     * type is 1, 2 or 3 as passed to notifyAnimChanged; the three slots may each be null.
     */
    public interface AnimListener {
        void onAnimChanged(int type, AnimInfo animIn, AnimInfo animOut, AnimInfo animGroup);

        void onColorChanged(int color);

        void onVideoPause();
    }

    /**
     * Returns a copy of the first cached anim with the same code so later setters leave the cache
     * as it was; with no match the given object is returned.
     */
    private AnimInfo getCachedAnim(AnimInfo animInfo) {
        for (AnimInfo cached : (ArrayList<AnimInfo>) cachedAnims) {
            if (cached.getCode() == animInfo.getCode()) {
                return cached.copy();
            }
        }
        return animInfo;
    }

    /**
     * Only anims that register are cached, so getCachedAnim returns registered anims only.
     */
    private boolean registerAnim(AnimInfo animInfo) {
        boolean registered =  TemplateUtils.registeredAnim(animInfo);
        if(registered){
            addCachedAnim(animInfo);
        }
        return registered;
    }

    private void addCachedAnim(AnimInfo animInfo) {
        if(animInfo == null)
            return;
        cachedAnims.add(animInfo);
    }


    /**
     * Main-looper handler used to post resetTask and refreshSelection; onDestroy clears it.
     */
    public Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage (Message msg){
            super.handleMessage(msg);
            switch (msg.what){
            }
        }
    };

    /**
     * Copies the current page item, builds a custom-paint anim from the paint through
     * AnimMergeHelper and registers it; a failed registration leaves the slots unchanged, and a
     * null paint removes the custom paint.
     */
    @Override
    public void onPaintChanged(AnimPaint paint) {
        AnimInfo anim = (AnimInfo) pageAdapter.getValueAt(selectedPosition, selectedIndex);
        if (anim == null) {
            return;
        }
        AnimInfo animFinal = anim.copy();
        animFinal.setAnimType(animType);
        if(paint != null){
            AnimInfo animFinal2 = AnimMergeHelper.createAnimInfo(getContext(),paint, animFinal,100);
            if(registerAnim(animFinal2)){
                animFinal.setCustomPaint(animFinal2);
            }else{
                Objects.toString(animFinal2);
                return;
            }
        }else{
            animFinal.setCustomPaint(null);
        }

        // Same duration and slot rules as onAnimSelected, applied to the copy so the page item
        // keeps its own values.
        if (animType == 1) {
            float dur = timeBar.getLeftProgress() <= 0.1f ? 1.0f : timeBar.getLeftProgress();
            if (animFinal.isKok()) {
                animFinal.setCycleDuration(dur);
            } else {
                animFinal.setAnimDuration(dur);
            }
            animIn = selectedIndex != 0 ? animFinal : null;
        } else if (animType == 2) {
            float dur = timeBar.getRightProgress() <= 0.1f ? 1.0f : timeBar.getRightProgress();
            if (animFinal.isKok()) {
                animFinal.setCycleDuration(dur);
            } else {
                animFinal.setAnimDuration(dur);
            }
            animOut = selectedIndex != 0 ? animFinal : null;
        } else if (animType == 3) {
            animFinal.setCycleDuration(getCycleDuration()); // 循环时长
            animFinal.setAnimDuration(getAnimDuration()); // 整体使用时长
            animGroup = selectedIndex != 0 ? animFinal : null;
        }
        if (animFinal.isKok()) {
            notifyAnimChanged(3);
            listener.onColorChanged(selectedColor);
        } else {
            notifyAnimChanged(animType);
        }

    }
}
