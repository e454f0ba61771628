/*
 * Lets the user pick a transition effect and its duration for the edit preview, and hands the
 * result to the host through IEditPreviewHandler. The presenter delivers categories to
 * showTransitions, and updateSortList then fills the category row (with a clear entry put at index
 * 0) and the item row for the category at sortIndex. Tapping an item goes through
 * createTransitionAt, which either builds a Transition or starts a download whose completion calls
 * selectTransition again. applyTransition then builds one transition, applyCount copies or random
 * picks, stamps the current duration on them and passes them to the host. setUrls must run before
 * onCreate, because loading starts there.
 */
package com.dalrivio.publik.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvaza.base.lib.ui.ExtTextView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;
import com.dalrivio.publik.IEditPreviewHandler;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.SortAdapter;
import com.dalrivio.publik.adapter.TransitionAdapter;
import com.pelvovik.database.TransitionData;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.dalrivio.publik.model.EffectTypeDataInfo;
import com.pelvovik.model.TransitionInfo;
import com.pelvovik.model.TransitionTagInfo;
import com.dalrivio.publik.model.bean.TypeBean;
import com.dalrivio.publik.mvp.model.TransitionModel;
import com.dalrivio.publik.mvp.persenter.TransitionPersenter;
import com.dalrivio.publik.mvp.view.ITransitionView;
import com.dalrivio.camera.ui.ParallaxRecyclerView;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.manager.TransitionManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 转场效果
 */
public class TransitionFragment extends BaseFragment implements ITransitionView<EffectTypeDataInfo<TransitionInfo>> {
    public RecyclerView sortRecyclerView;
    public ParallaxRecyclerView transitionRecyclerView;
    /**
     * Categories (EffectTypeDataInfo) delivered by the presenter; stays null until showTransitions
     * runs and is cleared in onDestroy.
     */
    public List dataList = null;
    /**
     * Index given through setTransition; applyTransition uses it to choose which entry of a
     * multi-transition list becomes the current transition.
     */
    public int selectedPosition = 0;
    public TransitionAdapter transitionAdapter;
    public String templateUrl;
    public String configUrl;
    public TransitionPersenter presenter;
    public Transition transition;//默认不需要动画
    public IEditPreviewHandler previewHandler;
    /**
     * Passed with segmentEnd to TransitionManager.createTransition; the category row sets it from
     * its click position, the item row sets segmentEnd, and confirm or back set both to -1.
     */
    public int segmentStart;
    public int segmentEnd;
    public SeekBar durationSeekBar;
    /**
     * 是否应用到所有文件
     */
    public boolean applyToAll = false;
    /**
     * When true, applyTransition draws transitions at random from every usable item instead of
     * using the selected one.
     */
    public boolean randomMode = false;

    public TextView durationText;
    /**
     * Current duration in seconds, from the seek bar; applyTransition stamps it on every
     * transition it builds.
     */
    public float duration;
    /**
     * 一开始的时长
     */
    public float originalDuration;
    /**
     * 转场允许的最短时长
     */
    public final float minDuration = 0.1f;
    /**
     * 总范围
     */
    public final float durationRange = 1.9f;
    /**
     * Two decimal places, so 1.05 shows as "1.05" and 0.1 as "0.10".
     */
    public final DecimalFormat durationFormat = new DecimalFormat("##0.00");
    public ExtTextView randomButton;//随机
    /**
     * Number of transitions built when applyToAll is set; set by setRandomCount.
     */
    public int applyCount = 1;
    /**
     * Copy of the last list built in random mode.
     */
    public ArrayList randomTransitions = new ArrayList();
    public SortAdapter sortAdapter;
    public String selectedSortId;
    /**
     * When false, the next random-button click only sets it back to true and applies nothing.
     */
    public boolean clickEnabled = true;
    /**
     * One-based category index, because position 0 of the category row is the clear entry;
     * updateSortList reads dataList[sortIndex - 1].
     */
    public int sortIndex = 1;
    /**
     * Message code for the retry loop in handler; onDestroyView removes pending ones.
     */
    public final int loadMessageWhat = 101;
    public TransitionModel model = new TransitionModel();
    /**
     * Outputs of findSortPosition: the category row position and the item index of a matched
     * transition.
     */
    public int sortPosition = 1;
    public int itemPosition = 0;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement IEditPreviewHandler, or this cast throws
        // ClassCastException.
        previewHandler = (IEditPreviewHandler) context;
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case loadMessageWhat://当前分类的转场都未加载到,刷新分类数据
                    final EffectTypeDataInfo dataInfo = (EffectTypeDataInfo) dataList.get(msg.arg1);
                    selectedSortId = dataInfo.getTypeBean().getId();
                    sortAdapter.selectById(selectedSortId);
                    List infoList = dataInfo.getDataList();
                    if (infoList != null && infoList.size() > 0) {
                        updateTransitionList(infoList);
                    } else {
                        // No items yet: the same message is posted again after 1000 ms, so it
                        // polls each second until data arrives or onDestroyView removes it.
                        handler.sendMessageDelayed(handler.obtainMessage(loadMessageWhat, msg.arg1, msg.arg1), 1000);
                    }
                    break;
            }
        }
    };

    public TransitionFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        identityString = "TransitionFragment";
        super.onCreate(savedInstanceState);
        // Opened here and closed in onDestroy.
        TransitionData.getInstance().init(getContext());
        tag = getString(R.string.transition);

        if (transitionAdapter == null) {
            transitionAdapter = new TransitionAdapter(getContext(), Glide.with(this));
        }
        // With no incoming transition, it starts as the none type with a 1.0 s duration.
        if (transition == null) {
            transition = new Transition(TransitionType.TRANSITION_NULL);
            transition.setDuration(1.0f);
        }
        if (TextUtils.isEmpty(transition.getTitle())) {
            transition.setTitle(getString(R.string.none));
        }
        // originalDuration is kept so resetTransition can restore the value from when the screen
        // opened.
        originalDuration = duration = transition.getDuration();
        presenter = new TransitionPersenter(getContext());
        presenter.attachView(this);
        // Loading starts here with the current URLs; results arrive in showTransitions.
        presenter.loadTransitions(configUrl, templateUrl);
    }

    @SuppressLint("SetTextI18n")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_transition, container, false);
        // A missing URL shows an error and drops the progress dialog, but the view is still built.
        if (TextUtils.isEmpty(configUrl) || TextUtils.isEmpty(templateUrl)) {
            showToastRes(R.string.net_url_error);
            SysAlertDialog.dismissProgress();
        }
        initViews();
        // The category of the current transition is taken from its tag; otherwise the first real
        // category (index 1) is used.
        final Object tag = transition.getTag();
        if (tag instanceof TransitionTagInfo) {
            sortIndex = ((TransitionTagInfo) tag).getSortId();
        } else {
            sortIndex = 1;
        }
        randomMode = false;
        ((CheckBox) getChildView(R.id.cbTransitionApplyToAll)).setChecked(false);
        transitionRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        transitionRecyclerView.setAdapter(transitionAdapter);
        transitionRecyclerView.setListener(new ParallaxRecyclerView.OnLoadListener() {
            @Override
            public void onLoadNext() {
                sortAdapter.selectNext();
            }

            @Override
            public void onScrollPosition(int position) {

            }

            @Override
            public void onLoadPrevious() {
                sortAdapter.selectPrevious();
            }
        });
        // A click at -1 is ignored; any other click leaves random mode and selects the tapped
        // item.
        transitionAdapter.setOnItemClickListener((position, info) -> {
            if (position != -1) {
                segmentEnd = position;
                randomMode = false;
                randomButton.setSelected(false);
                selectTransition(position);
                sortAdapter.selectById(selectedSortId);
                sortAdapter.setUseAltIcon(true);
            }
        });

        sortRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        sortAdapter = new SortAdapter(getContext(), Glide.with(this));
        sortRecyclerView.setAdapter(sortAdapter);
        segmentStart = 1;
        // Position 0 is the clear entry that updateSortList inserts: it sets the none transition,
        // applies it and removes the item highlight.
        sortAdapter.setOnItemClickListener((position, id) -> {
            segmentStart = position;
            if (position == 0) {//清除
                randomMode = false;
                randomButton.setSelected(false);
                resetToNone();
                applyTransition();
                transitionAdapter.setSelectedPosition(-1);
                sortAdapter.setUseAltIcon(false);
                return;
            }
            selectedSortId = (String) id;
            // Shows the tapped category's items, highlighting the current transition if it is
            // among them (position1 stays -1 otherwise).
            final EffectTypeDataInfo<TransitionInfo> dataInfo = findEffectType(selectedSortId);
            final List dataList = dataInfo.getDataList();
            int position1 = -1;
            if (transition != null) {
                final Object tag1 = transition.getTag();
                if (tag1 instanceof TransitionTagInfo) {
                    position1 = indexOfTransition(dataList, (TransitionTagInfo) tag1);
                }
            }
            transitionAdapter.setData(dataList, position1);
            transitionRecyclerView.scrollToPosition(0);
        });
        return rootView;
    }


    private void initViews() {
        sortRecyclerView = (RecyclerView) getChildView(R.id.sort_transition);
        transitionRecyclerView = (ParallaxRecyclerView) getChildView(R.id.gridview_transition);
        randomButton = (ExtTextView) getChildView(R.id.btn_random);
        durationText = (TextView) getChildView(R.id.tvTransitionDuration);//获取转场的时长 秒
        durationSeekBar = (SeekBar) getChildView(R.id.sbTransitionTime);//获取转场滑动条
        // The progress dialog shown here is dismissed in updateTransitionList once items are
        // shown.
        if (!TextUtils.isEmpty(templateUrl)) {
            SysAlertDialog.showProgress(getContext(), R.string.isloading);
        }
        // Random mode is restored from a tag that createRandomTransition marked as random.
        if (transition != null) {
            final Object tag = transition.getTag();
            if (tag instanceof TransitionTagInfo) {
                randomMode = ((TransitionTagInfo) tag).isRandom();
            }
        }
        updateRandomButton();
        //随机模式
        randomButton.setOnClickListener(v -> {
            // randomMode flips before the clickEnabled check, so a consumed click still toggles
            // the flag but leaves the button and transitions untouched.
            randomMode = !randomMode;
            if (!clickEnabled) {
                clickEnabled = true;
                return;
            }
            transitionAdapter.setSelectedPosition(-1);
            updateRandomButton();
            // Leaving random mode falls back to the none transition before applying.
            if (!randomMode) {
                resetToNone();
            }
            applyTransition();
        });
        ((CheckBox) getChildView(R.id.cbTransitionApplyToAll)).setOnCheckedChangeListener((buttonView, isChecked) -> {
            applyToAll = isChecked;
            if (dataList != null) {
                applyTransition();
            }
        });
        // Confirm clears the segment markers and category index before handing control back to the
        // host.
        getChildView(R.id.btnRight).setOnClickListener(v -> {
            sortIndex = 1;
            segmentStart = segmentEnd = -1;
            previewHandler.onSure();
        });
        getChildView(R.id.btnLeft).setOnClickListener(view -> {
            resetTransition();
        });
        durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress to seconds as progress / max * 1.9 + 0.1, so the range is 0.1 to
                // 2.0 s; with max 100, progress 50 gives 1.05 s.
                if (fromUser) {
                    final float max = seekBar.getMax();
                    double seconds = ((progress + 0f) / max * durationRange + minDuration);
                    durationText.setText(getString(R.string.long_s, durationFormat.format(seconds)));
                    duration = (float) seconds;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The host gets the new duration only when the thumb is released, not on each
                // step.
                previewHandler.setTransitionDuration(duration, applyToAll);
            }
        });
        // The first label uses the duration read in onCreate.
        durationText.setText(getString(R.string.long_s, durationFormat.format(duration)));
    }

    public final void updateRandomButton() {
        randomButton.setSelected(randomMode);
    }

    /**
     * Builds the list for the host and makes one of its entries the current transition.
     */
    private void applyTransition() {
        ArrayList transitions;
        if (randomMode) {
            transitions = createRandomTransitions();
        } else {
            transitions = new ArrayList<Transition>();
            // A null transition is replaced by none first, so the list never carries null in this
            // branch.
            if (transition == null) {
                resetToNone();
            }
            if (applyToAll) {
                // The same Transition object is added applyCount times, so the duration set below
                // reaches all copies at once.
                for (int i = 0; i < applyCount; i++) {
                    transitions.add(transition);
                }
            } else {
                transitions.add(transition);
            }
        }
        for (Object object : transitions) {
            final Transition transition = (Transition) object;
            if (transition != null) {
                transition.setDuration(duration);
            }
        }
        if (randomMode) {
            randomTransitions.clear();
            randomTransitions.addAll(transitions);
        }
        if (transitions.size() > 0) {
            // With several entries, the one at selectedPosition becomes current if it exists, else
            // the first; for example 3 entries and selectedPosition 2 pick the third.
            if (transitions.size() > 1 && transitions.size() > selectedPosition) {//可以多选了
                transition = (Transition) transitions.get(selectedPosition);
            } else {
                transition = (Transition) transitions.get(0);
            }
            // In random mode, the category row moves to the drawn transition's category; the item
            // is highlighted only if the row was already on that category or on the clear entry
            // before the move.
            if (randomMode && transition != null) {
                final Object tag = transition.getTag();
                if (tag instanceof TransitionTagInfo) {
                    final int selectedPosition = sortAdapter.getSelectedPosition();
                    findSortPosition((TransitionTagInfo) tag);
                    sortAdapter.setSelectedPosition(sortPosition);
                    if (selectedPosition == this.sortPosition || selectedPosition == 0) {
                        transitionAdapter.setSelectedPosition(this.itemPosition);
                    }
                }
            }
        }
        previewHandler.applyTransitions(transitions, applyToAll);
    }

    /**
     * 默认
     */
    @NonNull
    public final Transition createNoneTransition() {
        // The tag's path is the title and its sortId is -1, which onHiddenChanged turns into
        // sortIndex 1.
        Transition transition = new Transition(TransitionType.TRANSITION_NULL);
        transition.setTitle(getString(R.string.none));
        final TransitionTagInfo info = new TransitionTagInfo();
        info.setPath(transition.getTitle());
        info.setSortId(-1);
        transition.setTag(info);
        return transition;
    }

    /**
     * 创造随机转场数组
     */
    public final ArrayList createRandomTransitions() {
        // collectTransitionInfos never returns an empty list, so nextInt(size) always gets a size
        // of at least 1.
        final ArrayList<Transition> transitions = new ArrayList<>();
        final List<TransitionInfo> allInfoList = collectTransitionInfos();
        final Random random = new Random();
        final int size = allInfoList.size();
        if (applyToAll) {
            for (int i = 0; i < applyCount; i++) {
                transitions.add(createRandomTransition(allInfoList.get(random.nextInt(size))));
            }
        } else {
            transitions.add(createRandomTransition(allInfoList.get(random.nextInt(size))));
        }
        return transitions;
    }

    public final Transition createTransition(TransitionInfo info) {
        // Full transition bounded by segmentStart and segmentEnd, built with the host's editor.
        return TransitionManager.getInstance().createTransition(getContext(), info, segmentStart, segmentEnd, previewHandler.getEditor());
    }

    public final EffectTypeDataInfo findEffectType(String id) {
        // Linear search by category id; returns null when no category matches.
        for (int i = 0, size = dataList.size(); i < size; i++) {
            EffectTypeDataInfo info = (EffectTypeDataInfo) dataList.get(i);
            if (info.getTypeBean().getId().equals(id)) {
                return info;
            }
        }
        return null;
    }

    /**
     * First matching index per matchesTransition; -1 for null inputs or no match.
     */
    public final int indexOfTransition(List<TransitionInfo> dataList, TransitionTagInfo transitionTagInfo) {
        if (dataList != null && transitionTagInfo != null) {
            for (int i = 0, size = dataList.size(); i < size; i++) {
                if (matchesTransition(dataList.get(i), transitionTagInfo)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 根据position创建转场特效
     */
    public final Transition createTransitionAt(int position) {
        // Items with no type must be on disk: a downloaded or existing file builds at once;
        // otherwise a toast or a download starts and null is returned, and showDownloaded later
        // retries this position.
        TransitionInfo info = transitionAdapter.getItem(position);
        if (info == null) return null;
        if (info.getType() == null) {
            if (model.isDownloaded(info.getName()) || info.isExistFile(getContext())) {
                return createTransition(info);
            }
            // checkNetworkInfo returning 0 is taken as no network.
            if (CoreUtils.checkNetworkInfo(getContext()) == 0) {
                showToastRes(R.string.please_check_network);
            } else {
                presenter.downloadTransition(getContext(), position, info);
            }
            return null;
        } else {
            return createTransition(info);
        }
    }

    public final Transition createRandomTransition(TransitionInfo info) {
        // Random picks use createSimpleTransition without segment bounds, and their tag is marked
        // random so initViews can restore random mode.
        Transition transition = TransitionManager.getInstance().createSimpleTransition(getContext(), info, previewHandler.getEditor());
        final Object tag = transition.getTag();
        if (tag instanceof TransitionTagInfo) {
            ((TransitionTagInfo) tag).setRandom(true);
        }
        return transition;
    }

    /**
     * Builds one sort entry per category and puts the clear entry at index 0, so row position
     * equals category index + 1.
     */
    public final void updateSortList() {
        if (dataList != null && dataList.size() > 0) {
            final List<com.dalrivio.publik.model.ISortApi> sortApiList = new ArrayList<>();
            EffectTypeDataInfo info;
            for (int i = 0; i < dataList.size(); i++) {
                info = (EffectTypeDataInfo) dataList.get(i);
                final TypeBean typeBean = info.getTypeBean();
                com.dalrivio.publik.model.ISortApi sortApi = new com.dalrivio.publik.model.ISortApi();
                sortApi.setName(typeBean.getName());
                sortApi.setId(typeBean.getId());
                sortApi.setDataList(info.getDataList());
                sortApiList.add(sortApi);
            }
            sortApiList.add(0, new com.dalrivio.publik.model.ISortApi("0", Integer.toString(R.drawable.vepub_edit_none_p), Integer.toString(R.drawable.vepub_edit_none_n)));
            sortAdapter.setItems(sortApiList, sortIndex);
            // sortIndex 1 reads dataList[0]; values of 0 or below are clamped to the first
            // category.
            info = (EffectTypeDataInfo) dataList.get(sortIndex - 1 >= 0 ? sortIndex - 1 : 0);
            selectedSortId = info.getTypeBean().getId();
            sortAdapter.selectById(selectedSortId);
            updateTransitionList(info.getDataList());
        }
    }

    /**
     * Items with a core filter id match by local path or by that id; other items match by a
     * non-empty name equal to the tag's path, or by built-in type name.
     */
    public final boolean matchesTransition(TransitionInfo transitionInfo, TransitionTagInfo tagInfo) {
        if (transitionInfo.getCoreFilterId() != -1) {
            return TextUtils.equals(transitionInfo.getLocalPath(), tagInfo.getPath()) ||
                    transitionInfo.getCoreFilterId() == tagInfo.getCoreFilterId();
        } else {
            if (!TextUtils.isEmpty(transitionInfo.getName()) && TextUtils.equals(transitionInfo.getName(), tagInfo.getPath())) {
                return true;
            }
            return transitionInfo.getType() != null && TextUtils.equals(transitionInfo.getType().name(), tagInfo.getBuiltin());
        }
    }

    /**
     * 重置转场
     */
    public void resetTransition() {
        // Restores the opening duration on both this screen and the host, clears the markers, then
        // hands back to the host.
        sortIndex = 1;
        segmentStart = segmentEnd = -1;
        duration = originalDuration;
        previewHandler.setTransitionDuration(originalDuration, applyToAll);
        durationText.setText(getString(R.string.long_s, durationFormat.format(originalDuration)));
        previewHandler.onBack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the retry loop so the handler does not run against a destroyed view.
        handler.removeMessages(loadMessageWhat);
        presenter.detachView();
        presenter.cancelRequest();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, the category comes from the transition's tag, with sortId 0 or below
        // (the none transition has -1) mapped to 1.
        if (!hidden) {
            if (transitionAdapter != null) {
                if (transition != null) {
                    final TransitionTagInfo tag = (TransitionTagInfo) transition.getTag();
                    if (tag != null) {
                        final int sortId = tag.getSortId();
                        sortIndex = sortId <= 0 ? 1 : sortId;
                    }
                }
                restoreProgress();
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Re-attaches the presenter, because onDestroyView detaches it.
        presenter.attachView(this);
        restoreProgress();
    }


    private void restoreProgress() {
        updateSortList();
        // Inverse of the seek mapping: 1.05 s with max 100 gives (1.05 - 0.1) / 1.9 * 100 = 50; it
        // is posted to run from the view's queue.
        durationSeekBar.post(() -> durationSeekBar.setProgress((int) (durationSeekBar.getMax() * (duration - minDuration) / durationRange)));
    }

    /**
     * A null result (download pending or no network) leaves the current transition and highlight
     * unchanged.
     */
    public final void selectTransition(int position) {
        Transition transition = createTransitionAt(position);
        if (transition != null) {
            this.transition = transition;
            transitionAdapter.setSelectedPosition(position);
            applyTransition();
        }
    }

    /**
     * 收集所有转场列表
     */
    public final List collectTransitionInfos() {
        // Gathers items from every category, skipping downloadable ones whose file is not on disk.
        final List<TransitionInfo> allInfoList = new ArrayList<>();
        if (dataList != null) {
            for (EffectTypeDataInfo<TransitionInfo> dataInfo : (List<EffectTypeDataInfo<TransitionInfo>>) dataList) {
                if (dataInfo.getDataList() != null && dataInfo.getDataList().size() > 0) {
                    for (TransitionInfo info : (List<TransitionInfo>) dataInfo.getDataList()) {
                        if (info.getType() == null && !info.isExistFile(getContext())) {
                            continue;
                        }
                        allInfoList.add(info);
                    }
                }
            }
        }
        // With nothing usable, a single null is added, so a random draw passes null on to
        // createRandomTransition.
        if (allInfoList.size() == 0) {
            allInfoList.add(null);
        }
        return allInfoList;
    }

    /**
     * Scans the category row from index 1, past the clear entry; with no match it leaves
     * sortPosition 1 and itemPosition -1.
     */
    public final void findSortPosition(TransitionTagInfo tagInfo) {
        sortPosition = 1;
        itemPosition = -1;
        if (tagInfo != null) {
            List<com.dalrivio.camera.model.ISortApi> sortApis = sortAdapter.getItems();
            for (int i = 1, size = sortApis.size(); i < size; i++) {
                final int index = indexOfTransition(sortApis.get(i).getDataList(), tagInfo);
                if (index >= 0) {
                    sortPosition = i;
                    itemPosition = index;
                    return;
                }
            }
        }
    }

    /**
     * Called by the host to give the position and transition used when the screen opens or
     * applies.
     */
    public void setTransition(int position, Transition transition) {
        selectedPosition = position;
        this.transition = transition;
    }

    public void setRandomCount(int count) {
        this.applyCount = count;
    }

    @Override
    public void showTransitions(List data) {
        // Entry point for loaded data; builds both rows from it.
        this.dataList = data;
        updateSortList();
    }

    @Override
    public void showDownloaded(int position, TransitionInfo info) {
        // Download finished: selecting the same position again now finds the file and builds the
        // transition.
        selectTransition(position);
    }


    public void setUrls(String configUrl, String templateUrl) {
        this.configUrl = configUrl;
        this.templateUrl = templateUrl;
    }

    @Override
    public void showLoading() {
        // Uses the base class's context field rather than getContext.
        SysAlertDialog.showProgress(context, R.string.isloading);
    }

    @Override
    public void showDownloadError(int position, int errorResId) {
        showToastRes(errorResId);
    }

    /**
     * Finds the current transition in the list to highlight it, dismisses the loading dialog and
     * scrolls to it.
     */
    private void updateTransitionList(final List<TransitionInfo> dataList) {
        int position = -1;
        if (transition != null) {
            final Object tag = transition.getTag();
            if (tag instanceof TransitionTagInfo && dataList != null) {
                final TransitionTagInfo tagInfo = (TransitionTagInfo) tag;
                for (int i = 0, size = dataList.size(); i < size; i++) {
                    if (matchesTransition(dataList.get(i), tagInfo)) {
                        position = i;
                        break;
                    }
                }

            }
        }
        SysAlertDialog.dismissProgress();
        if (transitionAdapter != null) {
            transitionAdapter.setData(dataList, position);
            transitionRecyclerView.scrollToPosition(position);
        }
    }

    public final void resetToNone() {
        transition = createNoneTransition();
    }

    @Override
    public void onDestroy() {
        // TransitionData is closed to match the init in onCreate, and the category list is emptied
        // and dropped.
        presenter.detachView();
        presenter.cancelRequest();
        transitionAdapter = null;
        super.onDestroy();
        TransitionData.getInstance().close();
        presenter = null;
        if (dataList != null) {
            dataList.clear();
            dataList = null;
        }
    }
}
