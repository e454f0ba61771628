/*
 * Abstract panel for choosing a lookup filter and its strength on top of a media editor. onAttach
 * takes the filter handler, an optional editor and the media parameters from the host.
 * onCreateView snapshots the current filter state as the original, builds the horizontal filter
 * list whose clicks reach the subclass through onItemSelected, and wires cancel and confirm.
 * onViewCreated sets up the strength bar and the hold-to-compare button. Every visible change goes
 * through filterHandler.applyFilter with a config, index and sort id; cancel re-applies the
 * snapshot, while commitMediaParam writes the current index, sort id and currentConfig back.
 */
package com.dalrivio.publik.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvaza.models.VisualFilterConfig;
import com.pelvovik.model.ISortApi;
import com.dalrivio.camera.model.WebFilterInfo;
import com.dalrivio.camera.utils.helper.FilterHelper;
import com.dalrivio.publik.IVideoMusicEditor;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.FilterLookupAdapter;
import com.dalrivio.publik.adapter.SortAdapter;
import com.dalrivio.publik.fragment.helper.IFilterHandler;
import com.pelvovik.ui.ExtSeekBar2;
import com.dalrivio.camera.ui.ParallaxRecyclerView;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.dalrivio.publik.undo.handler.EditUndoHandler;
import com.dalrivio.camera.utils.IMediaParam;
import com.dalrivio.publik.utils.IParamHandler;
import com.pelvovik.utils.SysAlertDialog;

import java.util.ArrayList;
import java.util.Locale;

public abstract class FilterFragmentLookupBase extends BaseFragment {

    public ImageView applyButton;
    public VisualFilterConfig lookupConfig;
    public TextView seekbarText;
    public ImageView diffButton;

    public LinearLayoutManager layoutManager;
    public int lastIndex = -1;
    public RecyclerView filterRecyclerView;
    public FilterLookupAdapter adapter;
    public IFilterHandler filterHandler;
    public int filterIndex = -1;
    public CheckBox applyToAllCheckBox;
    public ExtSeekBar2 strengthSeekBar;
    /**
     * Read once in onCreateView to show or hide the apply-to-all checkbox, so it must be set
     * before the view is created.
     */
    public boolean showApplyAll = false;
    public int selectedIndex = -1;
    public int pendingIndex = -1;
    public String currentSortId;
    public RecyclerView sortRecyclerView;
    public LinearLayoutManager sortLayoutManager;
    public SortAdapter sortAdapter;
    public IVideoMusicEditor editor;
    public CustomLoadingView loadingView;
    //if edited then true
    public boolean edited = false;
    public IMediaParam mediaParam;
    public TextView titleText;
    /**
     * originalIndex, sortId and lookupConfig form the snapshot taken in onCreateView that the
     * cancel dialog restores.
     */
    public int originalIndex = -1;
    public String sortId;
    /**
     * Must hold a WebFilterInfo at each position the filter list can report as first visible,
     * because onFirstItemVisible casts entries directly.
     */
    public ArrayList items = new ArrayList<>();
    /**
     * When false and the undo history is empty, onCreateView blanks the starting sort id, which
     * leaves no filter selected.
     */
    public boolean allowEmptyFilter = false;

    /**
     * Applies an empty config at index -1 with sort id "0" and returns it. It is used to clear the
     * filter and, from the compare button, to show the unfiltered image.
     */
    private VisualFilterConfig createDefaultConfig() {
        VisualFilterConfig visualFilterConfig = new VisualFilterConfig(0);
        filterHandler.applyFilter(visualFilterConfig, -1, "0");
        return visualFilterConfig;
    }


    /**
     * On confirm, re-applies the snapshot from onCreateView, writes it into mediaParam, clears
     * edited so no further prompt appears, and leaves through the editor.
     */
    private void showCancelDialog() {
        SysAlertDialog.createAlertDialog(getActivity(), context.getString(R.string.dialog_tips), context.getString(R.string.cancel_all_changed),
                context.getString(R.string.cancel), 0, (dialogInterface, i) -> {
                },
                context.getString(R.string.sure), 0, (dialogInterface, i) -> {
                    // A missing snapshot config becomes an empty one, so applyFilter and
                    // setLookupConfig get a non-null value.
                    if (lookupConfig == null) {
                        lookupConfig = new VisualFilterConfig(0);
                    }
                        filterHandler.applyFilter(lookupConfig, originalIndex, sortId);
                    if (mediaParam != null) {
                        mediaParam.setFilterSortId(sortId);
                        mediaParam.setFilterIndex(originalIndex);
                        mediaParam.setLookupConfig(lookupConfig);
                    }
                    if (editor != null) {
                        edited = false;
                        editor.onBack();
                    }
                    dialogInterface.dismiss();
                },false,null).show();
    }

    /**
     * 对一些主动的控件的状态进行改变
     */
    public void setControlsEnabled(boolean enabled) {
        if (strengthSeekBar != null) {
            strengthSeekBar.setEnabled(enabled);
        }
        if (diffButton != null) {
            diffButton.setEnabled(enabled);
        }
        getChildView(R.id.ll_sbar).setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    public abstract void onItemSelected(int pos);

    public abstract int getLayoutId();

    public void setMediaParam(IMediaParam mPlayer) {
        this.mediaParam = mPlayer;
    }

    public float strength = 1.0f;
    public static final int MSG_SAVE = 601;
    public static final int MSG_UPDATE_PROGRESS = 602;
    /**
     * Runs on the thread that creates the fragment. MSG_SAVE re-applies currentConfig with the
     * latest strength. MSG_UPDATE_PROGRESS expects an Integer in obj and moves the strength bar to
     * it.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SAVE:
                    if (currentConfig != null) {
                        currentConfig.setDefaultValue(strength);
                        filterHandler.applyFilter(currentConfig, filterIndex, currentSortId);
                    }
                    break;
                case MSG_UPDATE_PROGRESS:
                    strengthSeekBar.setProgress((int) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };
    public VisualFilterConfig currentConfig = null;

    /**
     * Chooses among three cases. A valid index with an adapter item builds a config from that
     * item, keeps the current strength (a strength of 0.6 stays 0.6 on the new filter) and enables
     * apply. An index with no item falls back to an empty config at index 0. A negative index
     * applies the default config. Both of the last two cases disable apply.
     */
    public void applyFilter(int index) {
        edited = true;
        selectedIndex = index;
        filterIndex = index;
        if (index >= 0) {
            WebFilterInfo item = adapter.getItemAt(index);
            if (item != null) {
                currentConfig = FilterHelper.createConfig(item);
                currentConfig.setDefaultValue(strength);
                filterHandler.applyFilter(currentConfig, index, currentSortId);
                this.applyButton.setEnabled(true);
                return;
            } else {
                filterIndex = 0;
                currentConfig = new VisualFilterConfig(0);
                filterHandler.applyFilter(currentConfig, 0, currentSortId);
            }
            this.applyButton.setEnabled(false);
        } else {
            currentConfig = createDefaultConfig();
            this.applyButton.setEnabled(false);
        }
    }
    public void onFilterChanged(int index, String sortId) {
    }

    /**
     * While active, back is consumed and 1 is returned: a confirmation if something changed,
     * otherwise a direct return through the editor. When inactive, the base class decides.
     */
    @Override
    public int onCancel4() {
        if (isActive) {
            if (edited) {
                showCancelDialog();
            } else {
                if (editor != null) {
                    editor.onBack();
                }
            }
            return 1;
        }
        return super.onCancel4();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.context = activity;
        // The host must implement IFilterHandler or this cast throws; the editor is optional.
        this.filterHandler = (IFilterHandler) activity;
        if (activity instanceof IVideoMusicEditor) {
            this.editor = (IVideoMusicEditor) activity;
        }
        // A host that is itself an IMediaParam replaces any value given through setMediaParam. An
        // IParamHandler host only fills the field when it is still null.
        if (activity instanceof IMediaParam) {
            this.mediaParam = (IMediaParam) activity;
        } else if (activity instanceof IParamHandler) {
            if (mediaParam == null) {
                IParamHandler mediaParamHandler = (IParamHandler) activity;
                mediaParam = mediaParamHandler.getMediaParam();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        IMediaParam param = mediaParam;
        if (param != null) {
            // When the undo history is not empty, its first entry, cast to IMediaParam, supplies
            // the starting state instead of mediaParam.
            if (!EditUndoHandler.getInstance(getContext()).getResourceList().isEmpty()) {
                param = (IMediaParam) EditUndoHandler.getInstance(getContext()).getResourceList().get(0);
            }
            filterIndex = param.getFilterIndex();
            originalIndex = filterIndex;
            selectedIndex = originalIndex;
            // The snapshot is a copy when present, so later edits do not change what cancel
            // restores.
            lookupConfig = param.getLookupConfig() == null ? param.getLookupConfig() : param.getLookupConfig().copy();
            // currentConfig starts as a copy of lookupConfig, so strength changes made through
            // currentConfig leave lookupConfig untouched.
            currentConfig = lookupConfig == null ? null : lookupConfig.copy();
            sortId = currentSortId = param.getFilterSortId();
            // With no undo history and allowEmptyFilter false, both sort ids become empty, which
            // the next check turns into selectedIndex -1; filterIndex keeps the value that was
            // read.
            if (EditUndoHandler.getInstance(getContext()).getResourceList().isEmpty()) {
                if (!allowEmptyFilter) {
                    currentSortId = "";
                    sortId = "";
                }
            }
            if (TextUtils.isEmpty(currentSortId)) {
                selectedIndex = -1;
            }
        }
        rootView = inflater.inflate(getLayoutId(), container, false);
        if (hideBottomMenu) {
            getChildView(R.id.rlBottomMenu).setVisibility(View.GONE);
        } else {
            TextView mTitle = (TextView) getChildView(R.id.tvBottomTitle);
            mTitle.setText(R.string.filter);
        }

        loadingView = (CustomLoadingView) getChildView(R.id.loading);
        titleText = (TextView) getChildView(R.id.tvBottomTitle);
        seekbarText = (TextView) getChildView(R.id.seekbatText);
        applyToAllCheckBox = (CheckBox) getChildView(R.id.cbApplyToAll);
        filterRecyclerView = (RecyclerView) getChildView(R.id.recyclerViewFilter);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setReverseLayout(false);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        filterRecyclerView.setLayoutManager(layoutManager);
        // 初始化控件动画
        filterRecyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new FilterLookupAdapter(getContext(), Glide.with(this));
        titleText.setText(R.string.filter);
        titleText.setTextColor(ContextCompat.getColor(getContext(), R.color.transparent_white));
        adapter.setReselectable(true);
        // Updates the sort id and indices before calling onItemSelected, so the subclass sees the
        // new selection. sortAdapter must already be assigned when an item is clicked.
        adapter.setOnItemClickListener((com.dalrivio.publik.listener.OnItemClickListener<WebFilterInfo>) (position, info) -> {
            currentSortId = info.getSortId();
            selectedIndex = position;
            pendingIndex = position;
            onItemSelected(position);
            setControlsEnabled(position >= 0);
            selectSortItem(info.getSortId());
            sortAdapter.setUseAltIcon(true);
        });
        filterRecyclerView.setAdapter(adapter);
        ((ParallaxRecyclerView) filterRecyclerView).setListener(new ParallaxRecyclerView.OnLoadListener() {
            @Override
            public void onRequestMoreData() {

            }

            @Override
            public void onFirstItemVisible(int position) {
                // Syncs the sort tab to the scrolled filter. items must hold a WebFilterInfo at
                // that position.
                if (autoScrollEnabled) {
                    String filterId = ((WebFilterInfo) items.get(position)).getSortId();
                    //遍历排序列表，如果相等就滑动到相应的指定位置
                    for (int j = 0; j < sortAdapter.getItems().size(); j++) {
                        if (TextUtils.equals(filterId, ((ISortApi) sortAdapter.getItems().get(j)).getId())) {
                            sortAdapter.changeSelection(j);
                            sortRecyclerView.smoothScrollToPosition(j);
                            if (sortLayoutManager != null) {
                                return;
                            }
                        }
                    }
                }
            }

            @Override
            public void onRequestFinish() {

            }
        });
        //seek bar part
        strengthSeekBar = (ExtSeekBar2) getChildView(R.id.sbarStrength);
        // Range 0..100, so progress divided by the max gives a strength between 0 and 1.
        strengthSeekBar.setMinValue(0);
        strengthSeekBar.setMax(100);

        applyToAllCheckBox.setVisibility(showApplyAll ? View.VISIBLE : View.GONE);
        // Same decision as onCancel4: prompt if edited, otherwise go back directly.
        getChildView(R.id.ivCancel).setOnClickListener((v) -> {
            if (edited) {
                showCancelDialog();
            } else {
                if (editor != null) {
                    editor.onBack();
                }
            }

        });
        // Clears edited before onSure; without an editor the click does nothing.
        getChildView(R.id.ivSure).setOnClickListener((v) -> {
            if (editor != null) {
                edited = false;
                editor.onSure();
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        strength = Float.NaN;
        if (currentConfig != null) {
            strength = currentConfig.getDefaultValue();
        } else {
            strength = 1.0f;
        }
        // Maps strength to bar units: 0.75 gives 75 with max 100, and NaN gives the max, 100.
        int strength_value = (int) (Float.isNaN(strength) ? strengthSeekBar.getMax() : strength * strengthSeekBar.getMax());
        // The same value is set once after the bar is laid out and again 300 ms later through
        // MSG_UPDATE_PROGRESS.
        strengthSeekBar.post(() -> {
            strengthSeekBar.setProgress(strength_value);
        });
        Message message = new Message();
        message.what = MSG_UPDATE_PROGRESS;
        message.obj = strength_value;
        handler.sendMessageDelayed(message, 300);
        seekbarText.setText(String.format(Locale.getDefault(), "%d", strength_value));
        strengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public int lastProgress = 0;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only user drags change the filter. Progress 40 of 100 gives strength 0.4,
                    // applied live to currentConfig, which must be non-null while the bar is
                    // enabled.
                    strength = progress / (strengthSeekBar.getMax() + 0.0f);
                    currentConfig.setDefaultValue(strength);
                    filterHandler.applyFilter(currentConfig, filterIndex, currentSortId);
                    seekbarText.setText(progress + "");
                    edited = true;
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Drops any pending save and queues one, so the final strength is applied once
                // more after release.
                handler.removeMessages(MSG_SAVE);
                handler.sendEmptyMessage(MSG_SAVE);
            }
        });
        diffButton = (ImageView) getChildView(R.id.diff);
        // Pressing shows the unfiltered result by applying a throwaway default config; releasing
        // or cancelling re-applies currentConfig. Returning true consumes the press so the up
        // event arrives here.
        diffButton.setOnTouchListener((v, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                createDefaultConfig();
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                if (currentConfig != null) {
                    filterHandler.applyFilter(currentConfig, selectedIndex, currentSortId);
                }
            }
            return true;
        });
        // The strength bar and compare button start enabled only when a filter is selected.
        setControlsEnabled(selectedIndex >= 0);
    }

    public VisualFilterConfig getConfig() {
        return currentConfig;
    }

    /**
     * Gates the sort-tab syncing done when the filter list scrolls.
     */
    public boolean autoScrollEnabled = true;

    /**
     * Selects the first tab whose id equals sortId, using a null-safe comparison, and only then
     * updates currentSortId; no match changes nothing.
     */
    public void selectSortItem(String sortId) {
        if (sortAdapter != null && sortAdapter.getItems() != null) {
            for (int j = 0; j < sortAdapter.getItems().size(); j++) {
                if (TextUtils.equals(sortId, ((ISortApi) sortAdapter.getItems().get(j)).getId())) {
                    sortAdapter.changeSelection(j);
                    currentSortId = sortId;
                    sortRecyclerView.smoothScrollToPosition(j);
                    break;
                }
            }
        }
    }


    /**
     * Writes the current index, sort id and config into mediaParam and returns it, which may be
     * null.
     */
    public IMediaParam commitMediaParam() {
        if (mediaParam != null) {
            mediaParam.setFilterIndex(filterIndex);
            mediaParam.setFilterSortId(currentSortId);
            mediaParam.setLookupConfig(currentConfig);
        }
        return mediaParam;
    }
}
