/*
 * A panel for picking a scene transition and setting its length. onAttach reads the URLs and
 * version from the arguments and takes the video handler and loader from the host. onCreateView
 * then builds the views, the sort strip and the data, in that order. SortModel fills the sort
 * strip and one EditDataPageAdapter page per sort. Tapping an item turns its TransitionInfo into a
 * Transition through TransitionManager and sends it to videoHandler.setTransitionList.
 * currentTransition, durationSeconds and the selected sort index and id are shared by all
 * handlers, and back press can copy the choice to every scene.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.demo.beats.TransitionHelper;
import com.pelvovik.demo.beats.listener.OnTransitionListener;
import com.pelvovik.listener.ILoading;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.TransitionManager;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.TransitionInfo;
import com.pelvovik.model.TransitionTagInfo;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.Utils;
import com.alvaza.BaseVirtual;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;
import com.alvaza.models.VideoConfig;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Panel for picking a scene transition and its duration. Sorts come from dataUrl and typeUrl
 * through SortModel, and each sort has its own page in the ViewPager2.
 */
public class TransitionFragment extends BaseFragment {
    /**
     * Feeds the horizontal sort strip; filled from the same load result as transitionList.
     */
    public final ArrayList<ISortApi> sortDataList = new ArrayList<>();
    /**
     * Feeds the pager, one page per entry; an empty list is treated as a load failure.
     */
    public final ArrayList<ISortApi> transitionList = new ArrayList<>();

    public CustomLoadingView loadingView;
    public RecyclerView sortRecyclerView;
    public ViewPager2 viewPager;

    public TextView randomButton;
    public TextView durationText;
    public ImageView noneButton;
    public CheckBox applyAllCheckBox;
    public ExtSeekBar2 durationSeekBar;
    public View maskView;
    public TextView globalButton;
    public View fragmentContainer;

    public SortModel sortModel;
    public SortAdapter sortAdapter;
    public EditDataPageAdapter pageAdapter;

    public TransitionHelper transitionHelper;
    public VideoHandlerListener videoHandler;
    public ILoading loadingListener;

    /**
     * Passed to every getApiSort request, including retries from the loading view.
     */
    public int minVersion;
    public String dataUrl;
    public String typeUrl;

    /**
     * Sort of the page in view or of the last picked item; changes on page swipes and strip taps.
     */
    public String selectedSortId;
    /**
     * Sort of the last applied transition, kept so a reload can select it again through
     * selectById.
     */
    public String savedSortId;

    public int selectedIndex = 0;
    public Transition currentTransition;
    /**
     * Current transition length in seconds, shown as text and mapped onto the seek bar.
     */
    public float durationSeconds = 1f;
    public final float minDuration = 0.1f;
    /**
     * Width of the slider range, not its top: the slider covers minDuration to minDuration +
     * maxDuration, so 0.1 to 2.0 s by default.
     */
    public float maxDuration = 1.9f;
    /**
     * Two decimals at least one integer digit, so 1 shows as "1.00" and 0.1 as "0.10".
     */
    public final DecimalFormat durationFormat = new DecimalFormat("##0.00");

    /**
     * Set by the random button and cleared by the next item click, which then leaves the button
     * highlighted.
     */
    public boolean isRandomSelected;
    /**
     * Makes applyTransition record only one undo step per showing; reset when the panel is shown
     * again.
     */
    public boolean needsApply = false;
    /**
     * Pad layouts use single selection with 5 columns; phone layouts use multi-select with 1.
     */
    public boolean multiSelect = true;
    public int spanCount = 1;

    private static final String PARAM_MIN_VER = "param_min_ver";
    private static final String PARAM_DATA_URL = "data_url";
    private static final String PARAM_TYPE_URL = "type_url";
    /**
     * Sent to SortModel and the page adapter as the resource category.
     */
    public final String fragmentType = "transition";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The pad layout skips applyTopMenuHeight and uses a wider grid.
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            multiSelect = false;
            spanCount = 5;
            rootView = inflater.inflate(R.layout.fragment_edit_pad_transition, container, false);
        } else {
            multiSelect = true;
            spanCount = 1;
            rootView = inflater.inflate(R.layout.fragment_edit_transition, container, false);
            applyTopMenuHeight();
        }
        // Makes the first onItemsChanged for the selected page call restoreSelection once instead
        // of the tag handling.
        pendingLoad = true;
        sortRequested = false;
        findView(R.id.btnSure).setOnClickListener(v ->
                onBackPressed());
        // initSortList must run before initData, since initData calls sortAdapter.setData and the
        // load callback relies on the adapter.
        initViews();
        initSortList();
        initData();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host Activity must implement both ILoading and VideoHandlerListener, or these casts
        // throw ClassCastException.
        loadingListener = (ILoading) context;
        videoHandler = (VideoHandlerListener) context;
        Bundle args = getArguments();
        // With no arguments the URLs stay null, and initData shows the URL error instead of
        // loading.
        if (args != null) {
            dataUrl = args.getString(PARAM_DATA_URL);
            typeUrl = args.getString(PARAM_TYPE_URL);
            minVersion = args.getInt(PARAM_MIN_VER);
        }
    }

    private void initViews() {
        loadingView = (CustomLoadingView) findView(R.id.loading);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                onBackPressed();
            }

            @Override
            public boolean reloadLoading() {
                // Retries the sort request and returns true only when a model exists, which is
                // after initData had both URLs.
                if (sortModel != null) {
                    sortModel.getApiSort(minVersion);
                    return true;
                }
                return false;
            }
        });
        sortRecyclerView = (RecyclerView) findView(R.id.sort_transition);
        viewPager = (ViewPager2) findView(R.id.viewpager);
        randomButton = (TextView) findView(R.id.btn_random);


        durationText = (TextView) findView(R.id.tvTransitionDuration);

        // Pressing a selected random button clears the transition; pressing it otherwise asks
        // TransitionHelper for one random transition, which comes back through transitionListener.
        randomButton.setOnClickListener(v -> {
            if (randomButton.isSelected()) {
                randomButton.setSelected(false);

                clearTransition();
            } else {
                isRandomSelected = true;
                randomButton.setSelected(true);
                if (transitionHelper != null) {
                    transitionHelper.prepareTransitions(1);
                }
            }
        });

        applyAllCheckBox = (CheckBox) findView(R.id.btnApplyAll);


        durationSeekBar = (ExtSeekBar2) findView(R.id.sbTransitionTime);
        durationSeekBar.setHidePrompt();
        durationSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // The transition is applied only when the drag ends, with the duration set
                        // during onProgressChanged.
                        applyTransition(false);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBarTmp, int progress,
                                                  boolean fromUser) {
                        if (fromUser) {
                            // Maps progress to seconds: with a max of 100 and maxDuration 1.9,
                            // progress 47 gives 0.1 + 1.9 * 0.47 = 0.993 s.
                            double tmp = minDuration + maxDuration
                                    * (progress / (seekBarTmp.getMax() + 0.0f));
                            durationText.setText(getString(R.string.long_s, durationFormat.format(tmp)));
                            // Only user drags change durationSeconds; setProgress calls from code
                            // keep the value they set.
                            durationSeconds = (float) tmp;
                        }
                    }
                });
        durationText.setText(getString(R.string.long_s, durationFormat.format(durationSeconds)));
        // Inverse of the drag mapping: 1 s with max 100 gives 100 * 0.9 / 1.9 = 47.37, cut to 47.
        durationSeekBar.setProgress((int) (durationSeekBar.getMax() * (durationSeconds - minDuration) / maxDuration));


        maskView = findView(R.id.maskBar);


        fragmentContainer = rootView.findViewById(R.id.fragment);


        globalButton = (TextView) findView(R.id.btnGlobal);
        // Opens TransitionRoleFragment in the child container; its callbacks reuse this panel's
        // video handler, loader and current duration.
        globalButton.setOnClickListener(v -> {
            TransitionRoleFragment fragment = TransitionRoleFragment.newInstance();
            fragment.setListener(new TransitionRoleFragment.OnRoleListener() {

                @Override
                public void onSceneUpdate(int sceneIndex, int duration) {

                    // A negative position means there is no point to preview.
                    if (duration < 0) return;

                    // Previews a window around the cut of 0.6 of the transition length on each
                    // side. For a 1000 ms transition at 5000 ms this gives 4400 to 5600, then 5500
                    // after the 100 ms trim below.
                    int start = (int) (duration - (Utils.floatToMillis(durationSeconds) * 0.6f));
                    int end = (int) (duration + (Utils.floatToMillis(durationSeconds) * 0.6f));

                    // The start is clamped at 0 so cuts near the start of a scene never get a
                    // negative start.
                    videoHandler.playRange(sceneIndex, Math.max(0, start), end - 100);
                }

                @Override
                public VideoHandlerListener getVideoListener() {
                    return videoHandler;
                }

                @Override
                public ILoading getLoading() {
                    return loadingListener;
                }

                @Override
                public void onSure() {
                    // Closes only the child panel and leaves this fragment open.
                    hidePanel();

                }
            });
            showFragment(fragment);
        });
        // Sets the global button visibility and resets the apply-all and random states before any
        // load.
        refreshGlobalState();
    }

    private void initData() {
        // Falls back to a none transition of length 1 when the editor has not supplied one through
        // applyTransitionFromEditor.
        if (currentTransition == null) {
            currentTransition = new Transition(TransitionType.TRANSITION_NULL);
            currentTransition.setDuration(1);
        }
        if (TextUtils.isEmpty(currentTransition.getTitle())) {
            currentTransition.setTitle(getString(R.string.vemultitrack_none));
        }
        noneButton = (ImageView) findView(R.id.sort_none);
        noneButton.setOnClickListener(view -> {
            clearTransition();
        });
        // Shows the strip empty at first; it is filled again once the sorts arrive.
        sortAdapter.setData(sortDataList, 0);

        // Either URL empty means nothing can be requested, so no SortModel is made and
        // reloadLoading later returns false.
        if (TextUtils.isEmpty(typeUrl) || TextUtils.isEmpty(dataUrl)) {
            loadingView.setVisibility(View.VISIBLE);

            loadingView.loadError(getString(R.string.url_null), false);

        } else {
            sortModel = new SortModel(getContext(), typeUrl, dataUrl,
                    fragmentType, new SortModel.SortCallBack() {
                @Override
                public void onSortLoaded(ArrayList sortResult) {
                    // Both lists are cleared before refilling so a reload does not duplicate
                    // sorts.
                    sortDataList.clear();
                    transitionList.clear();

                    if (sortResult != null) {
                        sortDataList.addAll(sortResult);
                        transitionList.addAll(sortResult);
                    }
                    // Built even when sortResult is null; its results come back through
                    // transitionListener.
                    transitionHelper = new TransitionHelper(getContext(), sortResult, transitionListener);
                    sortAdapter.setData(sortDataList, 0);
                    // Selects the previously used sort again, and selectedIndex follows the
                    // adapter's position for it.
                    sortAdapter.selectById(savedSortId);
                    selectedIndex = sortAdapter.getSelectedPosition();

                    // Reset before the empty check so onHiddenChanged can request again after
                    // either outcome.
                    sortRequested = false;
                    if (transitionList.isEmpty()) {
                        onFailed(getString(R.string.data_null));
                        return;
                    }
                    initPageAdapter();
                }

                @Override
                public void onFailed(String message) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.loadError(message);

                    // Clearing the flag lets onHiddenChanged retry while transitionList stays
                    // empty.
                    sortRequested = false;
                }
            });
            requestSortData();
        }
    }

    private void initSortList() {
        sortRecyclerView.setLayoutManager(new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false, true));
        sortAdapter = new SortAdapter(Glide.with(this), getContext());
        sortRecyclerView.setAdapter(sortAdapter);
        // A tap on the sort of the current transition jumps to its page and highlights its
        // resource. Any other sort moves the pager and calls setPageIndex with 0.
        sortAdapter.setOnItemClickListener((position, id) -> {
            // Overwrites selectedSortId before the comparison with the tag's sort id below.
            selectedSortId = (String) id;
            selectedIndex = position;
            if (null != currentTransition) {
                Object obj = currentTransition.getTag();
                if (obj instanceof TransitionTagInfo) {
                    TransitionTagInfo info = (TransitionTagInfo) obj;
                    if (TextUtils.equals((String) id, info.getSortId())) {
                        sortAdapter.selectById(info.getSortId());
                        viewPager.setCurrentItem(selectedIndex, true);
                        pageAdapter.setTextAt(selectedIndex, info.getResourceId());
                        noneButton.setEnabled(true);
                        return;
                    }
                }
            }
            if (viewPager.getCurrentItem() != position) {
                viewPager.setCurrentItem(position, true);
            }
            if (pageAdapter != null) {
                pageAdapter.setPageIndex(position, 0);
            }
        });

    }

    /**
     * Receives TransitionHelper results. Several items mean one per scene and go straight to the
     * editor; a single item becomes the current transition; an empty list does nothing.
     */
    public OnTransitionListener transitionListener = new OnTransitionListener() {
        @Override
        public void onTransitionSelected(ArrayList transitionArrayList) {
            if (transitionArrayList.size() > 1) {
                List<Scene> sceneList = videoHandler.getSceneList();
                // Stops at the shorter of the two lists, so extra transitions or extra scenes are
                // ignored.
                int size = Math.min(transitionArrayList.size(), sceneList.size());
                for (int i = 0; i < size; i++) {
                    Scene scene = sceneList.get(i);
                    Transition transition = (Transition) transitionArrayList.get(i);
                    if (transition == null) {
                        continue;
                    }

                    // Each transition lasts a third of the shorter of its scene and the next one.
                    // Scenes of 6 s and 3 s give the first min(2, 1) = 1 s; the last scene uses
                    // its own third.
                    float duration = scene.getDuration() / 3f;
                    if (i < size - 1) {
                        float lay = sceneList.get(i + 1).getDuration() / 3f;
                        duration = Math.min(lay, duration);
                    }
                    transition.setDuration(duration);
                    scene.setTransition(transition);
                    videoHandler.getEditorVideo().updateScene(scene);
                }
                // Reloaded once after all scenes are updated, not per scene.
                videoHandler.reload(true);
            } else if (transitionArrayList.size() == 1) {
                currentTransition = (Transition) transitionArrayList.get(0);
                applyTransition(false);
                // Brings the strip and page back in line with the random pick, through its tag if
                // it has one.
                restoreSelection();
            }
        }
    };

    private void initPageAdapter() {
        // Clears the old pages when the sorts are loaded again.
        if (pageAdapter != null) {
            pageAdapter.clearPages();
        }
        if (currentTransition != null) {
            Object tag = currentTransition.getTag();
            // Picks the page from the current transition's sort, so an existing choice opens on
            // its own page.
            if (tag instanceof TransitionTagInfo) {
                TransitionTagInfo tagInfo = (TransitionTagInfo) tag;
                selectedSortId = tagInfo.getSortId();
                sortAdapter.selectById(selectedSortId);
                selectedIndex = sortAdapter.getSelectedPosition();
            }
        }
        // selectById may not find the sort and give a negative position, so this falls back to the
        // first page.
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }

        pageAdapter = new EditDataPageAdapter(this, transitionList,
                dataUrl, fragmentType, multiSelect, spanCount, new DataSelectionFragment.OnSelectionListener() {
            @Override
            public void onItemClick(int position, Object data, ISortApi sort) {
                // Passes the item position to the page adapter for this sort before it is applied.
                pageAdapter.findIndexOf(sort.getId(), position);
                selectedSortId = sort.getId();
                savedSortId = selectedSortId;

                applyTransitionAt(position);
                if (isRandomSelected) {
                    isRandomSelected = false;
                } else {
                    randomButton.setSelected(false);
                }
            }

            @Override
            public void onItemsChanged(int position, ArrayList items) {
                // Only the page in view drives the loading view and the restore, so later
                // offscreen pages change nothing.
                if (position != selectedIndex) return;
                loadingView.setVisibility(View.GONE);
                selectedSortId = transitionList.get(position).getId();
                if (pendingLoad) {
                    pendingLoad = false;
                    restoreSelection();
                    return;
                }
                if (null != currentTransition) {
                    Object tag = currentTransition.getTag();
                    if (tag instanceof TransitionTagInfo) {
                        TransitionTagInfo tagInfo = (TransitionTagInfo) tag;
                        selectedSortId = tagInfo.getSortId();
                        savedSortId = selectedSortId;
                        pageAdapter.setTextAt(selectedIndex, tagInfo.getResourceId());
                        noneButton.setEnabled(true);
                    }
                }
            }
        });
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(selectedIndex, true);
        // Keeps every sort page alive, one per strip item, so swipes do not reload pages.
        viewPager.setOffscreenPageLimit(sortAdapter.getItemCount());
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the strip in step with swipes: it selects and scrolls to the sort of the
                // new page.
                selectedIndex = position;
                selectedSortId = transitionList.get(position).getId();
                sortAdapter.selectById(selectedSortId);
                sortRecyclerView.smoothScrollToPosition(position);
            }
        });


    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Every time the panel is shown, the undo flag and toggles are reset; if no data loaded
        // and no request is in flight, it loads again.
        if (!hidden) {
            needsApply = false;
            refreshGlobalState();
            if (!sortRequested && transitionList.isEmpty()) {
                pendingLoad = true;
                requestSortData();
            }
        }
    }


    /**
     * Set when a load is started on create or show; cleared by the first item update of the
     * selected page.
     */
    public boolean pendingLoad = false;
    /**
     * True while a getApiSort request is outstanding; guards against duplicate requests in
     * onHiddenChanged.
     */
    public boolean sortRequested = false;

    private void requestSortData() {
        if (sortModel != null) {
            sortRequested = true;
            sortModel.getApiSort(minVersion);
        }
    }


    private Transition fixTransition2(TransitionInfo info) {
        Transition can = TransitionManager.getInstance().fixTransition(getContext(), info);

        // Items the manager marks as errors give a toast and null, so callers keep their current
        // transition.
        if (can.isIsError()) {
            showToast2(getString(R.string.error_format));
            return null;
        }
        return can;
    }

    private Transition loadTransitionInfo(int index) {
        // Reads from the page in view, selectedIndex, not from the sort passed to onItemClick.
        TransitionInfo transitionInfo = (TransitionInfo) pageAdapter.getValueAt(selectedIndex, index);
        if (transitionInfo == null) {
            return null;
        }
        // Items whose file name contains ".pag" take their length from the media. maxDuration
        // becomes that length minus 0.1, so the slider's top matches it: 1.5 s gives a 1.4 span
        // and full progress.
        if (transitionInfo.getFile().contains(".pag")) {
            durationSeconds = BaseVirtual
                    .getMediaInfo(transitionInfo.getLocalPath(),
                            new VideoConfig());
            maxDuration = durationSeconds - minDuration;

        } else {
            // Other items reset to the default 1 s length and the 0.1 to 2.0 s range.
            durationSeconds = 1;
            maxDuration = 1.9f;
        }
        durationText.setText(getString(R.string.long_s, durationFormat.format(durationSeconds)));
        durationSeekBar.setProgress((int) (durationSeekBar.getMax() * (durationSeconds - minDuration) / maxDuration));

        // A typed item is converted at once; an untyped one needs a local file or must be
        // built-in.
        if (transitionInfo.getType() != null) {
            return fixTransition2(transitionInfo);
        } else {
            if (transitionInfo.isExistFile(getContext()) || transitionInfo.isBuiltIn()) {
                return fixTransition2(transitionInfo);
            } else {
                // No network (a check result of 0) gives a toast; with a network, setCurrentAt is
                // called and null is returned, so nothing is applied yet.
                if (CoreUtils.checkNetworkInfo(getContext()) == 0) {
                    showToast2(getString(R.string.please_check_network));
                    return null;
                }
                pageAdapter.setCurrentAt(selectedIndex, index);
                return null;
            }
        }
    }

    private void applyTransitionAt(int index) {
        // Ignores clicks while the fragment is not visible, using the flag from BaseFragment.
        if (!visible) return;
        sortAdapter.selectById(selectedSortId);

        Transition transition = loadTransitionInfo(index);
        // A null result keeps the previous transition and leaves the none button as it was.
        if (transition != null) {
            currentTransition = transition;
            applyTransition(false);
            noneButton.setEnabled(true);
        }
    }


    private void restoreSelection() {
        // The mask is updated even when the views or adapter are not ready and the rest of the
        // method is skipped.
        updateMaskVisibility();
        if (sortRecyclerView == null || pageAdapter == null) return;

        if (currentTransition != null) {
            Object tag = currentTransition.getTag();
            if (tag instanceof TransitionTagInfo) {
                TransitionTagInfo tagInfo = (TransitionTagInfo) tag;
                selectedSortId = tagInfo.getSortId();

                savedSortId = selectedSortId;
                sortAdapter.selectById(selectedSortId);
                selectedIndex = sortAdapter.getSelectedPosition();
                viewPager.setCurrentItem(selectedIndex, true);
                pageAdapter.setTextAt(selectedIndex, tagInfo.getResourceId());
                noneButton.setEnabled(true);
                return;
            }
        }
        // Without tag info there is nothing to highlight, so the none button is disabled and
        // findIndexOf gets -1 for the saved sort.
        noneButton.setEnabled(false);


        pageAdapter.findIndexOf(savedSortId, -1);
    }


    private void updateMaskVisibility() {
        if (maskView == null) return;
        // The mask is visible when there is no transition or only the null type.
        if (currentTransition != null && currentTransition.getType() != TransitionType.TRANSITION_NULL) {
            maskView.setVisibility(View.GONE);
        } else {
            maskView.setVisibility(View.VISIBLE);
        }
    }

    private void applyTransition(boolean all) {
        ArrayList<Transition> list = new ArrayList<>();
        // Puts in a none transition so the list never carries a null current transition.
        if (currentTransition == null) {
            setNoneTransition();
        }
        if (all) {
            // Apply-all adds the same Transition object once per scene, so the duration loop sets
            // one object several times. With zero scenes the list is empty and the method returns
            // before recording undo.
            for (int i = 0; i < videoHandler.getSceneNum(); i++) {
                list.add(currentTransition);
            }
        } else {
            list.add(currentTransition);
        }
        if (list.size() <= 0) return;

        for (Transition transition : list) {
            if (transition != null) {
                transition.setDuration(durationSeconds);
            }
        }
        // Only the first change after the panel is shown records an undo step, so several drags
        // undo together.
        if (!needsApply) {
            needsApply = true;
            videoHandler.getParamHandler().recordUndo(getString(R.string.transition));
        }
        updateMaskVisibility();
        videoHandler.setTransitionList(list);
    }

    private void setNoneTransition() {
        Transition transition = new Transition(TransitionType.TRANSITION_NULL);
        transition.setTitle(getString(R.string.vemultitrack_none));
        TransitionTagInfo tagInfo = new TransitionTagInfo();
        // The tag keeps the title as its path, so the none choice also carries TransitionTagInfo.
        tagInfo.setPath(transition.getTitle());

        transition.setTag(tagInfo);
        currentTransition = transition;
    }

    private void clearTransition() {

        if (pageAdapter != null) {
            // Clears the page selection for the current sort before the none transition is
            // applied.
            pageAdapter.findIndexOf(selectedSortId, -1);
        }
        randomButton.setSelected(false);

        setNoneTransition();
        applyTransition(false);
        noneButton.setEnabled(false);
    }

    @Override
    public int onBackPressed() {
        // While the child panel is open, back closes only that panel and applies nothing.
        if (fragmentContainer.getVisibility() == View.VISIBLE) {
            hidePanel();
            return -1;
        }
        // Apply-all with random asks for one random transition per scene, and their durations are
        // set in transitionListener. Without random the current transition is copied to every
        // scene.
        if (applyAllCheckBox.isChecked()) {
            if (randomButton.isSelected()) {
                if (transitionHelper != null) {
                    transitionHelper.prepareTransitions(videoHandler.getSceneList().size());
                }
            } else {
                applyTransition(true);
            }
        }
        // Cleared so the next showing starts from whatever the editor supplies through
        // applyTransitionFromEditor.
        currentTransition = null;
        videoHandler.onVideoPause();
        videoHandler.onSure(false);
        return -1;
    }


    public void refreshGlobalState() {
        // The global button appears only when the param handler has collages.
        if (videoHandler.getParamHandler().getCollages().isEmpty()) {
            findView(R.id.btnGlobal).setVisibility(View.INVISIBLE);
        } else {
            findView(R.id.btnGlobal).setVisibility(View.VISIBLE);
        }
        applyAllCheckBox.setChecked(false);


        randomButton.setSelected(false);
    }

    private void showFragment(BaseFragment fragment) {
        // commitAllowingStateLoss lets the child panel open even after state was saved; the
        // container's visibility is what onBackPressed checks.
        getChildFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commitAllowingStateLoss();

        fragmentContainer.setVisibility(View.VISIBLE);
    }

    private void hidePanel() {

        fragmentContainer.setVisibility(View.GONE);
    }


    /**
     * Called by the editor to load an existing transition. The slider's top is set to
     * newMaxDuration, and the current length is capped to it, so 2.5 s with a 1.2 s limit shows
     * 1.2 s.
     */
    public void applyTransitionFromEditor(float newMaxDuration, Transition newTransition) {
        maxDuration = newMaxDuration - minDuration;
        currentTransition = newTransition;
        if (newTransition != null) {
            durationSeconds = newTransition.getDuration();
        }
        durationSeconds = Math.min(durationSeconds, newMaxDuration);
        // The views may not exist yet if this runs before onCreateView, so each is checked first.
        if (durationText != null) {
            durationText.setText(getString(R.string.long_s, durationFormat.format(durationSeconds)));
        }
        if (durationSeekBar != null) {
            durationSeekBar.setProgress((int) (durationSeekBar.getMax() * (durationSeconds - minDuration) / maxDuration));
        }
        restoreSelection();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the model, which exists only if both URLs were present when the data was set up.
        if (sortModel != null) {
            sortModel.recycle();
        }
    }

    /**
     * Stores the URLs and version in the arguments, which onAttach reads back.
     */
    public static TransitionFragment newInstance(String url, String typeUrl, int version) {
        TransitionFragment palFragment = new TransitionFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_DATA_URL, url);
        args.putString(PARAM_TYPE_URL, typeUrl);
        args.putInt(PARAM_MIN_VER, version);
        palFragment.setArguments(args);
        return palFragment;
    }

}
