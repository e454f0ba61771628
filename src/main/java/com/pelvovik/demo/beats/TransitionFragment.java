/*
 * Lets the user pick a video transition and its length for the current scene or for every scene,
 * working against the host activity through TransitionListener. Sort categories load
 * asynchronously through SortModel into a horizontal sort bar whose item 0 is a fixed "none"
 * entry, and each real sort becomes one ViewPager2 page of transitions. Choosing an item builds a
 * Transition, stamps the slider duration on it and pushes it into the scenes through the virtual
 * video. The random button and apply-all route through TransitionHelper, whose results return via
 * onTransitionListener. currentPosition, selectedSortId and pendingSortId are shared state that
 * keep the sort bar and pager in step.
 */
package com.pelvovik.demo.beats;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.demo.beats.listener.OnTransitionListener;
import com.pelvovik.demo.beats.listener.TransitionListener;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.manager.TransitionManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.TransitionInfo;
import com.pelvovik.model.TransitionTagInfo;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.SysAlertDialog;
import com.alvaza.base.lib.ui.ExtTextView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;

import java.util.ArrayList;

public class TransitionFragment extends BaseFragment {

    /**
     * Set in onAttach from the host activity, and used by nearly every method to reach the scenes,
     * the virtual video and playback, so it must be non-null before any view callback fires.
     */
    private TransitionListener transitionListener;

    private Transition selectedTransition;

    private SortModel transitionModel;

    private CustomLoadingView loadingView;

    private SortAdapter sortAdapter;

    private EditDataPageAdapter pageAdapter;

    private RecyclerView sortRecyclerView;

    private ViewPager2 viewPager;

    private SeekBar timeSeekBar;

    private ExtTextView randomButton;

    /**
     * Set by the random button and cleared by any manual pick; it decides whether apply-all asks
     * TransitionHelper for random transitions or copies the selected one.
     */
    private boolean isAutoTransition = false;

    /**
     * Sort bar data: a "none" entry at index 0 followed by the loaded sorts, so sort bar index n
     * is page n - 1.
     */
    private final ArrayList<ISortApi> sortedList = new ArrayList<>();

    /**
     * Loaded sorts without the "none" entry; index equals ViewPager2 page index.
     */
    private final ArrayList<ISortApi> allTransitionList = new ArrayList<>();

    /**
     * Current pager page index, which is the sort bar position minus one.
     */
    private int currentPosition = 0;

    /**
     * Seconds applied to the next committed transition; the slider updates it only on user drags.
     */
    private float transitionDuration = 1.0f;

    private final float MIN_DURATION = 0.1f;

    /**
     * Span of the slider above MIN_DURATION, not the maximum itself: with 1.9 the slider runs from
     * 0.1 to 2.0 seconds; refreshFromScene replaces it with the host's maximum minus MIN_DURATION.
     */
    private float MAX_DURATION = 1.9f;

    /**
     * Created only once sorts have loaded, so the random and apply-all buttons do nothing random
     * before that.
     */
    private TransitionHelper transitionHelper;

    private OnTransitionListener onTransitionListener = new OnTransitionListener() {
        @Override
        public void onTransitionSelected(ArrayList transitionList) {
            // Closes the loading dialog that the random apply-all shows.
            SysAlertDialog.cancelLoadingDialog();

            // More than one transition means a random apply-all: one is given to each scene,
            // stopping at whichever list is shorter.
            if (transitionList.size() > 1) {

                ArrayList<Scene> sceneList = transitionListener.getSceneList();

                int size = Math.min(transitionList.size(), sceneList.size());

                for (int i = 0; i < size; i++) {
                    Scene scene = sceneList.get(i);
                    Transition transition = (Transition) transitionList.get(i);
                    if (null != transition) {
                        // A transition may take a third of its scene and a third of the following
                        // scene, whichever is shorter; scenes of 6 s and 3 s give 1.0 s, while the
                        // last scene uses only its own third.
                        float duration = scene.getDuration() / 3f;
                        if (i < size - 1) {
                            Scene sceneNext = sceneList.get(i + 1);
                            duration = Math.min(sceneNext.getDuration() / 3f, duration);
                        }
                        transition.setDuration(duration);
                        scene.setTransition(transition);
                        transitionListener.getVirtualVideo().updateScene(scene);
                    }
                }
                // Playback restarts only after all scenes are updated.
                transitionListener.setPlaying(true);

            } else if (transitionList.size() == 1) {
                selectedTransition = (Transition) transitionList.get(0);
                commitTransition(false);
                updateSelection();
            }
        }
    };

    public TransitionFragment() {
        // Required empty public constructor
    }

    public static TransitionFragment newInstance() {
        TransitionFragment fragment = new TransitionFragment();
        return fragment;
    }

    /**
     * 提交在列表中选择转场
     *
     * @param isAllApply 是否应用到所用
     */
    private void commitTransition(boolean isAllApply) {
        // Guarantees a non-null transition below, so "none" is applied when nothing was picked.
        if (null == selectedTransition) setNoneTransition();
        if (isAllApply) {
            selectedTransition.setDuration(transitionDuration);
            ArrayList<Scene> mList = transitionListener.getSceneList();
            for (int i = 0; i < mList.size(); i++) {
                Scene scene = mList.get(i);
                // Each scene receives its own copy() result rather than the one selectedTransition
                // instance.
                scene.setTransition(selectedTransition.copy());
                transitionListener.getVirtualVideo().updateScene(scene);
            }
        } else {
            Scene scene = transitionListener.getScene();
            // The scene may be null; then nothing is applied, yet playback state and the sort bar
            // are still updated below.
            if (null != scene && null != selectedTransition) {
                selectedTransition.setDuration(transitionDuration);
                scene.setTransition(selectedTransition);
                transitionListener.getVirtualVideo().updateScene(scene);
            }
        }
        // Playback starts only after apply-all; a single-scene change leaves it stopped.
        transitionListener.setPlaying(isAllApply);
        // Refreshes the "none" check mark, since the committed transition may have become or
        // stopped being TRANSITION_NULL.
        updateSortEnabled();
    }

    /**
     * 加载分类
     */
    private void loadSortData() {

        // Falls back to a one-second TRANSITION_NULL so later title and tag checks have an object
        // to work on.
        if (null == selectedTransition) {
            selectedTransition = new Transition(TransitionType.TRANSITION_NULL);
            selectedTransition.setDuration(1.0f);
        }

        if (TextUtils.isEmpty(selectedTransition.getTitle()))
            selectedTransition.setTitle(getString(R.string.vemultitrack_none));

        // Shows the fixed "none" entry before the network load finishes; onSortLoaded rebuilds the
        // list with it again at index 0.
        sortedList.add(0, new ISortApi("0", Integer.toString(R.drawable.none_p),
                Integer.toString(R.drawable.none_n)));

        sortAdapter.setData(sortedList, 1);

        sortAdapter.setFirstItemFixed(true);
        sortAdapter.setFirstItemChecked(true);

        UIConfiguration config = SdkEntry.getSdkService().getUIConfig();
        transitionModel = new SortModel(getContext(),
                config.mResTypeUrl, config.transitionUrl, "transition",
                new SortModel.SortCallBack() {
                    @Override
                    public void onSortLoaded(ArrayList sortList) {
                        // Both lists are cleared first, so a reload from the error view does not
                        // duplicate sorts.
                        sortedList.clear();
                        allTransitionList.clear();
                        sortedList.add(0, new ISortApi("0", Integer.toString(R.drawable.none_p),
                                Integer.toString(R.drawable.none_n)));
                        if (null != sortList) {
                            sortedList.addAll(sortList);
                            allTransitionList.addAll(sortList);
                        }
                        transitionHelper = new TransitionHelper(getContext(), sortList, onTransitionListener);
                        sortAdapter.setData(sortedList, 0);
                        // Reselects the sort the user last picked; pendingSortId is still null
                        // before any pick.
                        sortAdapter.selectById(pendingSortId);
                        // An empty or null result is reported through the same error path as a
                        // failed load, and no pager is built.
                        if (allTransitionList.isEmpty()) {
                            onFailed(getString(R.string.data_null));
                        } else {
                            initPager();
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        // The loading view doubles as the error display and offers reload through
                        // reloadLoading.
                        loadingView.setVisibility(View.VISIBLE);
                        loadingView.loadError(error);
                    }
                });
        transitionModel.getApiSort(config.mMinVerTransition);
    }

    private void initSortList() {
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        sortRecyclerView.setLayoutManager(layoutManager);
        sortAdapter = new SortAdapter(Glide.with(this), getContext());
        sortAdapter.setFirstItemFixed(true);
        sortRecyclerView.setAdapter(sortAdapter);
        // Position 0 is the "none" entry: it clears the pager selection, applies TRANSITION_NULL
        // to the current scene and skips paging.
        sortAdapter.setOnItemClickListener((position, itemId) -> {
            if (position == 0) {
                sortAdapter.setFirstItemChecked(true);
                if (null != pageAdapter) {
                    pageAdapter.findIndexOf(selectedSortId, -1);
                }
                setNoneTransition();
                commitTransition(false);
                return;
            }
            selectedSortId = (String) itemId;
            // Other sort positions are one ahead of pages, so sort item 3 opens page 2.
            int targetPage = position - 1;
            if (viewPager.getCurrentItem() != targetPage) {
                viewPager.setCurrentItem(targetPage, true);
            }
            if (null != pageAdapter) {
                // The pager is moved from the previous page to the target before currentPosition
                // is updated, which is why that assignment comes last.
                pageAdapter.movePage(currentPosition, targetPage);
                pageAdapter.setPageIndex(targetPage, 0);
            }
            currentPosition = targetPage;
        });
    }

    private void initPager() {
        // Drops pages from an earlier load before a new adapter replaces the old one.
        if (null != pageAdapter) {
            pageAdapter.clearPages();
        }

        if (null != selectedTransition) {
            Object tag = selectedTransition.getTag();
            if (tag instanceof TransitionTagInfo) {
                TransitionTagInfo transitionTagInfo = (TransitionTagInfo) tag;
                selectedSortId = transitionTagInfo.getSortId();
                sortAdapter.selectById(selectedSortId);
                currentPosition = sortAdapter.getSelectedPosition() - 1;
            }
        }
        if (currentPosition < 0) currentPosition = 0;

        UIConfiguration config = SdkEntry.getSdkService().getUIConfig();
        // One page per entry of allTransitionList; a pick reaches onItemClick with the page's sort
        // as selection.
        pageAdapter = new EditDataPageAdapter(this, allTransitionList, config.transitionUrl, "transition",
                false, 5, new DataSelectionFragment.OnSelectionListener() {
            @Override
            public void onItemClick(int index, Object item, ISortApi selection) {
                // Marks the item in its page before the sort and pending ids are updated, so
                // updateSelection can later restore it.
                pageAdapter.findIndexOf(selection.getId(), index);
                selectedSortId = selection.getId();
                pendingSortId = selectedSortId;
                selectedPosition = index;
                isAutoTransition = false;
                randomButton.setSelected(false);
                sortAdapter.selectById(selectedSortId);
                Transition transition = loadTransitionInfo();
                if (null != transition) {
                    selectedTransition = transition;
                    commitTransition(false);
                } else {
                    // A transition that could not be built with no network gives an alert;
                    // otherwise the item is handed back to the page adapter at the current page.
                    if (0 == CoreUtils.checkNetworkInfo(getContext())) {
                        showAlert(getString(R.string.please_check_network));
                    } else {
                        pageAdapter.setCurrentAt(currentPosition, selectedPosition);
                    }
                }
            }

            @Override
            public void onItemsChanged(int pageIndex, ArrayList itemList) {
                // Only the visible page's load hides the spinner and refreshes the selection;
                // neighbouring pages loading offscreen are ignored.
                if (pageIndex == currentPosition) {
                    loadingView.setVisibility(View.GONE);
                    selectedSortId = allTransitionList.get(pageIndex).getId();
                    updateSelection();
                }
            }
        });

        currentPosition = 0;
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(currentPosition, false);
        viewPager.setOffscreenPageLimit(1);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // Swipes keep the sort bar in step with the page; the sort bar index for page p is
                // p + 1 because of the "none" entry.
                currentPosition = position;
                selectedSortId = allTransitionList.get(position).getId();
                sortAdapter.selectById(selectedSortId);
                // For the first two pages the list scrolls to the page index, beyond that one item
                // further, to the page's own sort item.
                if (position <= 1) {
                    sortRecyclerView.scrollToPosition(position);
                } else {
                    sortRecyclerView.scrollToPosition(position + 1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initViews() {

        loadingView = (CustomLoadingView) findViewById(R.id.loading);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public boolean reloadLoading() {
                // Reload is only possible once loadSortData has created the model; false tells the
                // view nothing was retried.
                if (null != transitionModel) {
                    transitionModel.getApiSort(SdkEntry.getSdkService().getUIConfig().mMinVerTransition);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onCancel() {
                // Cancelling the load closes the panel the same way as the confirm button, through
                // onSure.
                getDefaultLayoutId();
            }
        });

        sortRecyclerView = (RecyclerView) findViewById(R.id.sort_transition);
        viewPager = (ViewPager2) findViewById(R.id.viewpager);

        randomButton = (ExtTextView) findViewById(R.id.btn_random);
        randomButton.setOnClickListener(v -> {
            randomButton.setSelected(true);
            isAutoTransition = true;

            if (null != transitionHelper) {
                // Asks for a single random transition, which arrives through onTransitionListener
                // and is applied to the current scene only.
                transitionHelper.prepareTransitions(1);
            }
        });

        findViewById(R.id.btnApplyAll).setOnClickListener(v -> {
            if (isAutoTransition) {

                if (null != transitionHelper) {
                    // The dialog opened here is closed at the start of onTransitionSelected.
                    SysAlertDialog.showLoadingDialog(getContext(), getString(R.string.loading));
                    // Requests one random transition per scene.
                    transitionHelper.prepareTransitions(transitionListener.getSceneList().size());
                }

            } else {
                commitTransition(true);
            }
        });

        timeSeekBar = (SeekBar) findViewById(R.id.sbTransitionTime);
        timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Maps progress linearly to MIN_DURATION through MIN_DURATION + MAX_DURATION;
                    // with the defaults and a maximum of 100, progress 50 gives 0.5 * 1.9 + 0.1 =
                    // 1.05 s.
                    transitionDuration = progress / (seekBar.getMax() + 0.f) * MAX_DURATION + MIN_DURATION;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The duration is committed only when the drag ends, to the current scene only.
                commitTransition(false);
            }
        });
        // Inverse of the mapping above: 1.0 s with a maximum of 100 gives 100 * 0.9 / 1.9 = 47.
        timeSeekBar.setProgress((int) (timeSeekBar.getMax() * (transitionDuration - MIN_DURATION) / MAX_DURATION));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_beats_transition;
    }

    private Transition loadTransitionInfo() {
        Transition transition = null;
        // Reads the item at the current page and the item index stored by onItemClick.
        TransitionInfo transitionInfo = (TransitionInfo) pageAdapter.getValueAt(currentPosition, selectedPosition);
        if (transitionInfo == null) {
            return null;
        }
        // With no type, a transition is built only if it is built in or its file is already on the
        // device; otherwise null tells onItemClick to check the network or load the item.
        if (transitionInfo.getType() == null) {
            if (transitionInfo.isExistFile(getContext()) || transitionInfo.isBuiltIn()) {
                transition = buildTransition(transitionInfo);
            }
        } else {
            transition = buildTransition(transitionInfo);
        }
        return transition;
    }

    private Transition buildTransition(TransitionInfo transitionInfo) {
        Transition transition = TransitionManager.getInstance().fixTransition(getContext(), transitionInfo);
        // A malformed transition is reported to the user and turned into null, so callers never
        // apply it.
        if (transition.isIsError()) {
            showAlert(getString(R.string.error_format));
            transition = null;
        }
        return transition;
    }

    private void showAlert(String message) {
        SysAlertDialog.showAutoHideDialog(getContext(), "", message, 0);
    }

    public void refreshFromScene() {
        // Skips work before attach or while detached, when the listener or resources are not
        // available.
        if (null == transitionListener) return;
        if (!isAdded()) return;
        // Adopts the current scene's transition if it has one; otherwise the earlier selection is
        // kept.
        Transition transition = transitionListener.getScene().getTransition();
        if (null != transition) {
            selectedTransition = transition;
        }
        float maxDuration = transitionListener.getMaxTransitionDuration();
        // Rescales the slider so its top reaches the host's maximum: a maximum of 1.5 s gives a
        // span of 1.4, and 1.0 s then sits at 100 * 0.9 / 1.4 = 64 for a maximum of 100.
        MAX_DURATION = maxDuration - MIN_DURATION;
        transitionDuration = Math.min(transitionDuration, maxDuration);
        if (null != timeSeekBar) {
            timeSeekBar.setProgress((int) (timeSeekBar.getMax() * (transitionDuration - MIN_DURATION) / MAX_DURATION));
        }

        updateSelection();
    }

    /**
     * Sort id of the shown page, and pendingSortId the last sort a user picked from, kept to
     * restore selection after reloads.
     */
    private String selectedSortId;
    private int selectedPosition;
    private String pendingSortId;
    private void updateSelection() {
        updateSortEnabled();
        // Until the sorts load there is no page adapter, so only the "none" mark is refreshed.
        if (null == sortRecyclerView || null == pageAdapter) return;

        if (null != selectedTransition) {
            Object tag = selectedTransition.getTag();
            // A tagged transition names its sort, so the sort bar, pager and page marker are moved
            // to it.
            if (tag instanceof TransitionTagInfo) {
                TransitionTagInfo transitionTagInfo = (TransitionTagInfo) tag;
                selectedSortId = transitionTagInfo.getSortId();
                pendingSortId = selectedSortId;
                sortAdapter.selectById(selectedSortId);
                currentPosition = sortAdapter.getSelectedPosition() - 1;
                if (currentPosition < 0) currentPosition = 0;
                viewPager.setCurrentItem(currentPosition, true);
                pageAdapter.movePage(currentPosition, currentPosition);
                pageAdapter.setTextAt(currentPosition, transitionTagInfo.getResourceId());
                return;
            }
        }

        // Without such a tag, sort item 1, the first real sort, is checked and the pending sort's
        // item is cleared in the pager.
        sortAdapter.setSelected(1);
        pageAdapter.findIndexOf(pendingSortId, -1);
    }

    private void updateSortEnabled() {
        // viewPager is only set once initViews has run, which also means sortAdapter is ready
        // right after.
        if (null == viewPager) return;
        // The "none" entry is checked when there is no transition or it is TRANSITION_NULL.
        boolean firstItemChecked = null == selectedTransition || selectedTransition.getType() == TransitionType.TRANSITION_NULL;
        sortAdapter.setFirstItemChecked(firstItemChecked);
    }

    @Override
    public void initView(View rootView) {
        // Order matters: views are found before the sort bar is built, the adapter exists before
        // data is loaded, and the slider exists before refreshFromScene sets its progress.
        findViewById(R.id.btnSure).setOnClickListener(v -> getDefaultLayoutId());
        initViews();
        initSortList();
        loadSortData();
        refreshFromScene();
    }

    private void setNoneTransition() {
        // Builds a fresh "none" transition whose tag carries only its title as path, so it can
        // take the tagged branch in updateSelection.
        selectedTransition = new Transition(TransitionType.TRANSITION_NULL);
        selectedTransition.setTitle(getString(R.string.vemultitrack_none));
        TransitionTagInfo transitionTagInfo = new TransitionTagInfo();
        transitionTagInfo.setPath(selectedTransition.getTitle());
        selectedTransition.setTag(transitionTagInfo);
    }

    @Override
    public int getDefaultLayoutId() {
        // Used as the close action for the confirm button and the loading view cancel; it notifies
        // the host and returns -1.
        transitionListener.onSure();
        return -1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement TransitionListener; otherwise this cast throws when the
        // fragment is attached.
        this.transitionListener = (TransitionListener) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the model release its load only if loadSortData created one.
        if (null != transitionModel) {
            transitionModel.recycle();
        }
    }
}
