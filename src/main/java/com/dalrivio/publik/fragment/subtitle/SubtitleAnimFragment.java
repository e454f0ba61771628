/*
 * Lets the user pick a subtitle's in, out and repeat animations. A view model loads a category
 * list, and a tab list and a view pager show it as one page per category. A tap on an item in a
 * page goes to applyAnim, which copies the chosen AnimInfo, fits a duration from the double-headed
 * time bar and stores it as inAnim, outAnim or repeatAnim. notifyAnimChanged then reports all
 * three to the OnAnimListener and runs refreshControls, which shows the time bar, cycle bar or
 * color picker for the current page. The handlers share state through fields such as selectedPage,
 * selectedKey, animType and appliedIndex, so they must set these before applyAnim reads them.
 */
package com.dalrivio.publik.fragment.subtitle;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.DataPageAdapter;
import com.dalrivio.publik.adapter.SortAdapter;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.fragment.DataSelectionFragment;
import com.dalrivio.publik.model.AnimInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.ui.ColorDragView;
import com.pelvovik.ui.ExtSeekBar2;
import com.dalrivio.camera.ui.ExtViewPager;
import com.pelvovik.ui.edit.DoubleHeadedDragBar;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.dalrivio.publik.vm.ISortApiViewModel;

import java.util.ArrayList;

public class SubtitleAnimFragment extends BaseFragment {
    /**
     * Static pass-throughs that read a field, write a field or call a private method on the given
     * instance; each setter returns the value it stored.
     */
    public static OnAnimListener getAnimListener(SubtitleAnimFragment subtitleAnimFragment) {
        return subtitleAnimFragment.animListener;
    }

    public static RecyclerView getSortRecycler(SubtitleAnimFragment subtitleAnimFragment) {
        return subtitleAnimFragment.sortRecycler;
    }

    public static void notifyAnimChangedBy(SubtitleAnimFragment subtitleAnimFragment, int type) {
        subtitleAnimFragment.notifyAnimChanged(type);
    }

    public static float getMaxTime(SubtitleAnimFragment subtitleAnimFragment) {
        return subtitleAnimFragment.maxTime;
    }

    public static AnimInfo getOutAnim(SubtitleAnimFragment subtitleAnimFragment) {
        return subtitleAnimFragment.outAnim;
    }

    public static ExtSeekBar2 getCycleBar(SubtitleAnimFragment subtitleAnimFragment) {
        return subtitleAnimFragment.cycleBar;
    }

    public static float getCycleMax(SubtitleAnimFragment subtitleAnimFragment) {
        return subtitleAnimFragment.cycleMax;
    }

    public static ArrayList getSortItems(SubtitleAnimFragment subtitleAnimFragment) {
        return subtitleAnimFragment.sortItems;
    }

    public static int getSelectedPage(SubtitleAnimFragment subtitleAnimFragment) {
        return subtitleAnimFragment.selectedPage;
    }

    public static int setSelectedPage(SubtitleAnimFragment subtitleAnimFragment, int value) {
        subtitleAnimFragment.selectedPage = value;
        return value;
    }

    public static AnimInfo getRepeatAnim(SubtitleAnimFragment subtitleAnimFragment) {
        return subtitleAnimFragment.repeatAnim;
    }

    public static DataPageAdapter getDataAdapter(SubtitleAnimFragment subtitleAnimFragment) {
        return subtitleAnimFragment.dataAdapter;
    }

    public static String setSelectedKey(SubtitleAnimFragment subtitleAnimFragment, String value) {
        subtitleAnimFragment.selectedKey = value;
        return value;
    }

    public static int setAnimType(SubtitleAnimFragment subtitleAnimFragment, int value) {
        subtitleAnimFragment.animType = value;
        return value;
    }

    public static int setAppliedIndex(SubtitleAnimFragment subtitleAnimFragment, int value) {
        subtitleAnimFragment.appliedIndex = value;
        return value;
    }

    public static void applyAnimBy(SubtitleAnimFragment subtitleAnimFragment, AnimInfo animInfo) {
        subtitleAnimFragment.applyAnim(animInfo);
    }

    public static void refreshInitialSelection(SubtitleAnimFragment subtitleAnimFragment) {
        subtitleAnimFragment.applyInitialSelection();
    }

    public static AnimInfo getPresetIn(SubtitleAnimFragment subtitleAnimFragment) {
        return subtitleAnimFragment.presetIn;
    }

    public static AnimInfo getPresetOut(SubtitleAnimFragment subtitleAnimFragment) {
        return subtitleAnimFragment.presetOut;
    }

    public static AnimInfo getPresetRepeat(SubtitleAnimFragment subtitleAnimFragment) {
        return subtitleAnimFragment.presetRepeat;
    }

    public static String getPageKey(SubtitleAnimFragment subtitleAnimFragment) {
        return subtitleAnimFragment.pageKey;
    }

    public static String setPageKey(SubtitleAnimFragment subtitleAnimFragment, String value) {
        subtitleAnimFragment.pageKey = value;
        return value;
    }

    public static AnimInfo getInAnim(SubtitleAnimFragment subtitleAnimFragment) {
        return subtitleAnimFragment.inAnim;
    }

    public static SortAdapter getSortAdapter(SubtitleAnimFragment subtitleAnimFragment) {
        return subtitleAnimFragment.sortAdapter;
    }

    public ExtViewPager dataPager;
    public ISortApiViewModel viewModel;
    /**
     * Lower limit of the time bar; in applyAnim a handle at or below it falls back to a duration
     * of 1.
     */
    public final float minValue = 0.1f;
    /**
     * Key under which the view model is fetched and data is loaded, also handed to
     * DataPageAdapter.
     */
    public final String typeKey = "ani_subtitle";
    public ColorDragView colorDragView;
    public FrameLayout colorLayout;
    public ExtSeekBar2 cycleBar;
    public DoubleHeadedDragBar timeBar;
    public CustomLoadingView loadingView;
    public RecyclerView sortRecycler;
    public SortAdapter sortAdapter;
    public DataPageAdapter dataAdapter;


    public String resTypeUrl;
    public String subtitleUrl;
    public String selectedKey;
    /**
     * Id of the category on the page last swiped to, set only in onPageSelected; selectedKey is
     * instead set by taps and by initial selection.
     */
    public String pageKey = null;
    public ArrayList<ISortApi> sortItems = new ArrayList<>();
    public AnimInfo inAnim;
    public AnimInfo outAnim;
    /**
     * 1, 2 or 3 for in, out or repeat, parsed from the category type that onDataLoaded assigns.
     */
    public int animType;
    /**
     * Position of the tapped item within its page; 0 makes applyAnim clear the slot instead of
     * storing the animation.
     */
    public int appliedIndex;
    public AnimInfo repeatAnim;
    /**
     * Full scale of the cycle bar: progress = duration / cycleMax * bar max, so with a max of 100
     * a duration of 1 gives 20.
     */
    public float cycleMax = 5f;
    /**
     * Cache filled by saveCustomAnim; findCustomAnim returns copies of these entries.
     */
    public final ArrayList<AnimInfo> customAnims = new ArrayList<>();
    /**
     * Upper limit of the time bar, also written as the anim duration of a dragged animation whose
     * isKok is true.
     */
    public float maxTime = 10f;
    public int color = Color.BLUE;
    /**
     * Index of the page the controls act on: 0 in, 1 out, 2 repeat.
     */
    public int selectedPage = 0;
    public OnAnimListener animListener;
    /**
     * Set through setPresets and only read when a page finishes loading, to point pages 0, 1 and 2
     * at these resources.
     */
    public AnimInfo presetIn;
    public AnimInfo presetOut;
    public AnimInfo presetRepeat;

    public static SubtitleAnimFragment newInstance() {
        return new SubtitleAnimFragment();
    }

    /**
     * Called with each list from the view model. It refills sortItems, shows an error on the
     * loading view for an empty or null list, and then builds the pager. An empty list still
     * reaches setupDataPager, but a null list does not.
     */
    private void onDataLoaded(ArrayList items) {
        sortItems.clear();
        if (null != items && items.size() > 0) {
            sortItems.addAll(items);
            loadingView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.vepub_data_null));
        }
        // 本地化分类名称
        for (ISortApi sort : sortItems) {
            if ("in".equals(sort.getName())) {
                sort.setName(getString(R.string.edit_menu_anim_in));
                sort.setType(String.valueOf(1));
            } else if ("out".equals(sort.getName())) {
                sort.setName(getString(R.string.edit_menu_anim_out));
                sort.setType(String.valueOf(2));
            } else if ("repeat".equals(sort.getName())) {
                sort.setName(getString(R.string.edit_menu_anim_repeat));
                sort.setType(String.valueOf(3));
            }
        }
        // Shows the categories in the tab list with position 0 selected.
        sortAdapter.setItems(sortItems, 0);
        if (null != items) {
            setupDataPager(items);
        }
    }

    /**
     * Creates the page adapter and its listeners only once, guarded by the null check. Later lists
     * therefore keep the first adapter and its item list, while the tab click listener is
     * registered again on each call.
     */
    private void setupDataPager(ArrayList items) {
        dataPager = getChildView(R.id.vp_data);
        ExtViewPager.setNoScroll(true);
        if (null == dataAdapter) {
            dataAdapter = new DataPageAdapter(
                    getChildFragmentManager(), items,subtitleUrl, typeKey,
                    new DataSelectionFragment.OnSelectionListener<AnimInfo>() {
                        @Override
                        public void onDataLoaded(int pageIndex, ArrayList list) {
                            // 如果是选中页 刷新当前选择
                            if (pageIndex == selectedPage) {
                                selectedKey = sortItems.get(pageIndex).getId();
                                applyInitialSelection();
                            }
                            // Each non-null preset writes the keyword of its own page.
                            if (null != presetIn) {
                                dataAdapter.setKeyword(0, presetIn.getResourceId());
                            }
                            if (null != presetOut) {
                                dataAdapter.setKeyword(1, presetOut.getResourceId());
                            }
                            if (null != presetRepeat) {
                                dataAdapter.setKeyword(2, presetRepeat.getResourceId());
                            }
                        }

                        @Override
                        public void onItemClick(int pageIndex, Object data, ISortApi sortApi) {
                            // Records key, type and page index first, because applyAnim reads
                            // selectedKey, animType and appliedIndex rather than parameters.
                            AnimInfo item = (AnimInfo) data;
                            dataAdapter.applyToAll(sortApi.getId(), pageIndex);
                            // 应用当前的动画
                            selectedKey = sortApi.getId();
                            animType = Integer.parseInt(sortApi.getType());
                            appliedIndex = pageIndex;
                            applyAnim(item);
                        }
                    });
            dataPager.setAdapter(dataAdapter);
            // A limit equal to the page count keeps every category page alive while the user
            // switches between them.
            dataPager.setOffscreenPageLimit(items.size());

            dataPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // do nothing
                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the tab list in step with the pager: remembers the page and its id,
                    // highlights the matching tab and scrolls it into view.
                    selectedPage = position;
                    pageKey = sortItems.get(selectedPage).getId();
                    sortAdapter.selectById(pageKey);
                    // 滑动选择页
                    sortRecycler.scrollToPosition(selectedPage);
                    // 刷新Fragment
                    dataAdapter.refreshFragment(position - 1);
                    dataAdapter.resetFragment(position + 1);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // do nothing
                }
            });
        }
        // A tap on a tab moves the pager only if it is not already there. switchFragment gets the
        // old selectedPage before the field is overwritten, and refreshControls then shows the
        // controls for the new page.
        sortAdapter.setOnItemClickListener((position, id) -> {
            selectedKey = (String) id;
            if (dataPager.getCurrentItem() != position) {
                dataPager.setCurrentItem(position, true);
            }
            if (null != dataAdapter) {
                dataAdapter.switchFragment(selectedPage, position);
                dataAdapter.setFragmentState(position, 0);
            }
            selectedPage = position;
            refreshControls();
        });
    }

    private void setupSortList() {
        sortRecycler = getChildView(R.id.rv_sort);
        sortAdapter = new SortAdapter(getContext(), Glide.with(this));
        sortRecycler.setAdapter(sortAdapter);
    }

    /**
     * Sets up three controls. The double-headed bar edits durations of the in (left handle) and
     * out (right handle) animations, the cycle bar edits cycle durations, and the color picker
     * edits the color. Handles start hidden for missing animations and for ones whose isKok is
     * true.
     */
    private void setupTimeBar() {
        timeBar = getChildView(R.id.bar_time);
        timeBar.setPoint(
                BitmapFactory.decodeResource(
                        getResources(), R.drawable.vepub_ic_double_bar_left
                ),
                BitmapFactory.decodeResource(getResources(), R.drawable.vepub_ic_double_bar_right),
                20);
        // Both handles move within minValue..maxTime, by default 0.1..10.
        timeBar.setMinValue(minValue);
        timeBar.setMaxValue(maxTime);
        if (null == inAnim || inAnim.isKok()) {
            timeBar.setIsDrawLeft(false);
        } else {
            timeBar.setLeftProgress(inAnim.getAnimDuration());
        }
        if (null == outAnim || outAnim.isKok()) {
            timeBar.setIsDrawRight(false);
        } else {
            timeBar.setRightProgress(outAnim.getAnimDuration());
        }
        // leftActive and kokActive remember which handle moved last and how, so onUp can choose
        // the type to report.
        timeBar.setDoubleListener(new DoubleHeadedDragBar.OnDoubleDragListener() {
            public boolean leftActive = false;
            public boolean kokActive = false;

            @Override
            public void onLeft(float value) {
                leftActive = true;
                kokActive = false;
                if (null == inAnim) {
                    return;
                }
                // When isKok is true the handle sets the cycle duration and the anim duration is
                // pinned to maxTime. Otherwise the handle value is the anim duration.
                if (inAnim.isKok()) {
                    kokActive = true;
                    inAnim.setCycleDuration(value);
                    inAnim.setAnimDuration(maxTime);
                } else {
                    inAnim.setAnimDuration(value);
                }
            }

            @Override
            public void onRight(float value) {
                leftActive = false;
                kokActive = false;
                if (null == outAnim) {
                    return;
                }
                if (outAnim.isKok()) {
                    kokActive = true;
                    outAnim.setCycleDuration(value);
                    outAnim.setAnimDuration(maxTime);
                } else {
                    outAnim.setAnimDuration(value);
                }
            }

            @Override
            public void onUp() {
                // Reports 3 after a drag on an animation whose isKok is true, else 1 for the left
                // handle and 2 for the right one. Example: dragging the left handle of a plain in
                // animation leaves leftActive true and kokActive false, so 1 is reported.
                notifyAnimChanged(kokActive ? 3 : leftActive ? 1 : 2);
            }

            @Override
            public void onDown() {
                // The listener is called without a null check, so setListener must come before any
                // touch.
                animListener.onVideoPause();
            }
        });
        cycleBar = getChildView(R.id.bar_cycle_duration);
        // Starts at the repeat animation's cycle duration, or at 1 when there is none. With
        // cycleMax 5 and a bar max of 100 that is progress 20.
        if (null != repeatAnim) {
            cycleBar.setProgress((int) ((repeatAnim.getCycleDuration() / cycleMax * cycleBar.getMax())));
        } else {
            cycleBar.setProgress((int) ((1f / cycleMax * cycleBar.getMax())));
        }
        cycleBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Maps progress back to a duration, so progress 20 of 100 gives 1.0. Progress
                    // 0 would give 0, so it is raised to 0.01.
                    float duration = progress * 1f / cycleBar.getMax() * cycleMax;
                    if (duration <= 0) {
                        duration = 0.01f;
                    }
                    // Only the animation of the current page is changed. Pages 0 and 1 accept the
                    // change only when isKok is true, while page 2 accepts any repeat animation.
                    if (selectedPage == 0) {
                        if (null != inAnim && inAnim.isKok()) {
                            inAnim.setCycleDuration(duration);
                        }
                    } else if (selectedPage == 1) {
                        if (null != outAnim && outAnim.isKok()) {
                            outAnim.setCycleDuration(duration);
                        }
                    } else if (selectedPage == 2) {
                        if (null != repeatAnim) {
                            repeatAnim.setCycleDuration(duration);
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // do nothing
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Once the drag ends, reports type 3 under the same conditions that allowed the
                // change.
                if (selectedPage == 0) {
                    if (null != inAnim && inAnim.isKok()) {
                        notifyAnimChanged(3);
                    }
                } else if (selectedPage == 1) {
                    if (null != outAnim && outAnim.isKok()) {
                        notifyAnimChanged(3);
                    }
                } else if (selectedPage == 2) {
                    if (null != repeatAnim) {
                        notifyAnimChanged(3);
                    }
                }
            }
        });


        colorLayout = getChildView(R.id.fl_color);
        colorDragView = getChildView(R.id.color);
        // Keeps the picked color so applyAnim can send it again later, and forwards it at once
        // when a listener is set.
        colorDragView.setColorChangedListener((currentColor, process) -> {
            color = currentColor;
            if (animListener != null) {
                animListener.onColorChanged(currentColor);
            }

        });
        colorDragView.setSelectColor(color);
    }

    /**
     * Moves the tabs, pager and keyword to the stored animation, picked in the order in, out,
     * repeat. With none stored it resets everything to page 0 and type 1. It does nothing before
     * the page adapter exists.
     */
    private void applyInitialSelection() {
        if (null == dataAdapter) {
            return;
        }
        boolean hasAnim = true;
        AnimInfo applied = null;
        if (null != inAnim) {
            applied = inAnim;
        } else if (null != outAnim) {
            applied = outAnim;
        } else if (null != repeatAnim) {
            applied = repeatAnim;
        } else {
            hasAnim = false;
        }
        if (!hasAnim) {
            // No stored animation: selects tab 0 and its first page. Every page is then pointed at
            // that tab's id, and the page state is set to 0.
            sortAdapter.setSelectedPosition(0);
            sortRecycler.scrollToPosition(0);
            dataPager.setCurrentItem(0, true);
            dataAdapter.switchFragment(selectedPage, 0);
            selectedKey = sortAdapter.getSelectedId();
            dataAdapter.applyToAll(selectedKey, 0);
            dataAdapter.setFragmentState(0, 0);
            selectedPage = 0;
            animType = 1;
        } else {
            animType = applied.getAnimType();
            // Maps animType 1, 2 and 3 to tab positions 0, 1 and 2. Any other value leaves the tab
            // selection as it was.
            if (animType == 1) {
                sortAdapter.setSelectedPosition(0);
            } else if (animType == 2) {
                sortAdapter.setSelectedPosition(1);
            } else if (animType == 3) {
                sortAdapter.setSelectedPosition(2);
            }
            int oldPage = selectedPage;
            selectedPage = sortAdapter.getSelectedPosition();
            // A negative position, meaning no tab is selected, is clamped to page 0.
            if (selectedPage < 0) {
                selectedPage = 0;
            }
            dataAdapter.switchFragment(oldPage, selectedPage);
            sortRecycler.scrollToPosition(selectedPage);
            dataPager.setCurrentItem(selectedPage, false);

            // Locates the stored resource in the page so appliedIndex matches what the page
            // highlights.
            appliedIndex = dataAdapter.findPosition(selectedPage, applied.getResourceId());
            dataAdapter.setKeyword(selectedPage, applied.getResourceId());
        }
        if (null != colorLayout) {
            colorDragView.setSelectColor(color);
        }
        refreshControls();
    }

    /**
     * The single path by which changes leave the fragment. It always sends all three slots, even
     * when only one changed, and then refreshes the controls.
     */
    private void notifyAnimChanged(int type) {
        animListener.onAnimSelected(type, inAnim, outAnim, repeatAnim);
        refreshControls();
    }

    /**
     * Syncs the controls with the current slots and page. Handles show the cycle duration when
     * isKok is true and the anim duration otherwise, and are hidden when a slot is empty. Pages 0
     * and 1 show the time bar when either slot is set, page 2 shows only the cycle bar, and the
     * color picker appears only for an animation whose isKok is true.
     */
    private void refreshControls() {
        if (null != timeBar) {
            if (null != inAnim) {
                timeBar.setLeftProgress(inAnim.isKok() ? inAnim.getCycleDuration() : inAnim.getAnimDuration());
            } else {
                timeBar.setIsDrawLeft(false);
            }
            if (null != outAnim) {
                timeBar.setRightProgress(outAnim.isKok() ? outAnim.getCycleDuration() : outAnim.getAnimDuration());
            } else {
                timeBar.setIsDrawRight(false);
            }
            if (selectedPage == 0) {
                cycleBar.setVisibility(View.GONE);
                colorLayout.setVisibility(View.GONE);
                if (null == inAnim) {
                    timeBar.setVisibility(null == outAnim ? View.GONE : View.VISIBLE);
                } else {
                    timeBar.setVisibility(View.VISIBLE);
                    if (inAnim.isKok()) {
                        colorLayout.setVisibility(View.VISIBLE);
                    }
                }
            } else if (selectedPage == 1) {
                cycleBar.setVisibility(View.GONE);
                colorLayout.setVisibility(View.GONE);
                if (null == outAnim) {
                    timeBar.setVisibility(null == inAnim ? View.GONE : View.VISIBLE);
                } else {
                    timeBar.setVisibility(View.VISIBLE);
                    if (outAnim.isKok()) {
                        colorLayout.setVisibility(View.VISIBLE);
                    }
                }
            } else if (selectedPage == 2) {
                timeBar.setVisibility(View.GONE);
                colorLayout.setVisibility(View.GONE);
                if (null == repeatAnim) {
                    cycleBar.setVisibility(View.GONE);
                    return;
                }
                if (repeatAnim.isKok()) {
                    colorLayout.setVisibility(View.VISIBLE);
                }
                cycleBar.setVisibility(View.VISIBLE);
                // A cycle duration of about 0 is shown as 1, so the bar never sits at its left end
                // for an unset value.
                float duration = repeatAnim.getCycleDuration() <= 0.0001f ? 1f : repeatAnim.getCycleDuration();
                int progress = (int) ((duration / cycleMax * cycleBar.getMax()));
                cycleBar.setProgress(progress);
            }
        }
    }

    /**
     * Compares codes with == and returns a copy of the first cached entry that matches, or the
     * argument unchanged when none does.
     */
    public final AnimInfo findCustomAnim(AnimInfo animInfo) {
        // 先在自定义集合中查找
        for (AnimInfo info : customAnims) {
            if (info.getCode() == animInfo.getCode()) {
                animInfo = info.copy();
                break;
            }
        }
        return animInfo;
    }

    /**
     * Does nothing while the fragment is not active. The tab highlight follows selectedKey even
     * when animInfo is null. The AnimInfo is copied so edits do not change the instance held by
     * the page.
     */
    public final void applyAnim(AnimInfo animInfo) {
        if (!isActive) {
            return;
        }
        sortAdapter.selectById(selectedKey);
        if (null == animInfo) {
            return;
        }
        animInfo = animInfo.copy();
        // A tapped item that is not yet downloaded only changes the page mode and is not stored.
        // Index 0 skips this check.
        if (appliedIndex != 0 && !animInfo.isDownloaded()) {
            dataAdapter.setFragmentMode(selectedPage, appliedIndex);
            return; // 未下载数据 不进行添加
        }
        // 使用自定义集合中的子项
        animInfo = findCustomAnim(animInfo);
        animInfo.setAnimType(animType);
        // Because of short-circuiting, saveCustomAnim runs only for an item with index other than
        // 0 and an anim id of -1. If it fails, nothing is stored or reported.
        if (appliedIndex == 0 || animInfo.getAnimId() != -1 || saveCustomAnim(animInfo)) {
            if (animType == 1) {
                // The new in animation keeps the duration now on the left handle, so a left
                // progress of 2.5 stays 2.5, while 0.1 or less becomes 1.
                float duration = timeBar.getLeftProgress() <= minValue ? 1f : timeBar.getLeftProgress();
                if (animInfo.isKok()) {
                    animInfo.setCycleDuration(duration);
                } else {
                    animInfo.setAnimDuration(duration);
                }
                // A new in or out animation removes any repeat animation. A repeat animation
                // removes both in and out, so repeat never coexists with the other two.
                inAnim = appliedIndex == 0 ? null : animInfo;
                repeatAnim = null;
            } else if (animType == 2) {
                float duration = timeBar.getRightProgress() <= minValue ? 1f : timeBar.getRightProgress();
                if (animInfo.isKok()) {
                    animInfo.setCycleDuration(duration);
                } else {
                    animInfo.setAnimDuration(duration);
                }
                outAnim = appliedIndex == 0 ? null : animInfo;
                repeatAnim = null;
            } else if (animType == 3) {
                inAnim = null;
                outAnim = null;
                repeatAnim = appliedIndex == 0 ? null : animInfo;
            }

            // An animation whose isKok is true is reported as type 3 and the current color is sent
            // along with it.
            if (animInfo.isKok()) {
                notifyAnimChanged(3);
                animListener.onColorChanged(color);
            } else {
                notifyAnimChanged(animType);
            }
        }
    }

    /**
     * Adds the info to the cache only when AnimManager.applyAnimInfo reports success, and returns
     * that result.
     */
    public final boolean saveCustomAnim(AnimInfo info) {
        boolean success = AnimManager.applyAnimInfo(info);
        if (success) {
            addCustomAnim(info);
        }
        return success;
    }

    public final void addCustomAnim(AnimInfo info) {
        if (null == info) {
            return;
        }
        customAnims.add(info);
    }

    /**
     * Must be set before page data arrives, since the page callback reads these to set the
     * keywords of pages 0, 1 and 2.
     */
    public void setPresets(AnimInfo presetIn, AnimInfo presetOut, AnimInfo presetRepeat) {
        this.presetIn = presetIn;
        this.presetOut = presetOut;
        this.presetRepeat = presetRepeat;
    }

    public void setListener(OnAnimListener animListener) {
        this.animListener = animListener;
    }

    /**
     * onAnimSelected gets type 1, 2 or 3 together with all three slots, any of which may be null.
     */
    public interface OnAnimListener {
        void onColorChanged(int color);
        void onAnimSelected(int type, AnimInfo inAnim, AnimInfo outAnim, AnimInfo repeatAnim);
        void onVideoPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both URLs come from the SDK UI config; onCreateView refuses to load when either is
        // empty.
        resTypeUrl = BaseSdkEntry.getSdkService().getUIConfig().mResTypeUrl;
        subtitleUrl = BaseSdkEntry.getSdkService().getUIConfig().subUrl;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_subtitle_anim, container, false);
        // Inside a parent fragment the view model lives in the parent's store under typeKey, so
        // the loaded list is kept there rather than in this fragment.
        if (null != getParentFragment()) {
            viewModel = new ViewModelProvider(
                    getParentFragment().getViewModelStore(),
                    new ViewModelProvider.AndroidViewModelFactory(getActivity().getApplication())
            ).get(typeKey, ISortApiViewModel.class);
        } else {
            viewModel = new ViewModelProvider(
                    getViewModelStore(),
                    new ViewModelProvider.AndroidViewModelFactory(getActivity().getApplication())
            ).get(typeKey, ISortApiViewModel.class);
        }
        // LiveData calls onDataLoaded only once the view lifecycle is started, after the tab list,
        // controls and loading view below are set up, which onDataLoaded needs.
        viewModel.getData().observe(getViewLifecycleOwner(), list -> onDataLoaded(list));
        setupSortList();
        setupTimeBar();
        loadingView = getChildView(R.id.loading);
        if (TextUtils.isEmpty(resTypeUrl) || TextUtils.isEmpty(subtitleUrl)) {
            showToastRes(R.string.net_url_error);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.vepub_url_null));
        } else {
            viewModel.loadData(resTypeUrl, typeKey);
        }
        return rootView;
    }
}
