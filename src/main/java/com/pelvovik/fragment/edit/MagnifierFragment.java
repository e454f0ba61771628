/*
 * Runs the magnifier editing panel: a horizontal list of magnifier styles, two throttled seek
 * bars, a colour bar and an overlay view placed in the host's video container. The effect being
 * edited lives in the view model's effect LiveData, and one observer turns each value into a
 * timeline change. The first non-null value adds a new magnifier pip, later values update it, and
 * null removes the pending one. setCurrentEffect must be called before the view is created or
 * shown so that isNew and the list selection start from that effect. Hiding the panel hands the
 * effect id to the host's ISelect and tears down the overlay.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.activity.AbstractEditActivity;
import com.pelvovik.adapter.MagnifierAdapter;
import com.pelvovik.fragment.edit.magnifier.ColorHelper;
import com.pelvovik.fragment.edit.magnifier.IShotFrame;
import com.pelvovik.fragment.edit.magnifier.MagnifierManager;
import com.pelvovik.fragment.magnifier.MagnifierHelper;
import com.pelvovik.listener.ISelect;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.CategoryConfig;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.IPip;
import com.pelvovik.model.MagnifierEffectInfo;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.TextColorpickerView;
import com.pelvovik.ui.edit.MagnifierView;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.EffectTagHelper;
import com.pelvovik.utils.pop.PopMagnifierHelper;
import com.pelvovik.vm.MagnifierFragmentVM;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 *  MagnifierFragment 用来做放大镜编辑相关业务的Fragment
 */
public class MagnifierFragment extends BaseFragment {
    /**
     * Overlay added to the video container by setupPreview and removed by removeMagnifierView;
     * null while none is attached.
     */
    public MagnifierView magnifierView;
    public VideoHandlerListener videoListener;
    public IShotFrame shotFrame;
    public TextView resetText;
    /**
     * Effect given by the host to edit; null means the panel creates a new magnifier.
     */
    public MagnifierEffectInfo currentEffect;
    public TextColorpickerView colorPicker;
    /**
     * Effect last added or updated by the observer; a later null emission removes exactly this one
     * from the timeline.
     */
    public MagnifierEffectInfo pendingEffect;
    /**
     * True while the next non-null effect must be added as a new pip rather than updating an
     * existing one.
     */
    public boolean isNew = true;
    public ExtSeekBar2 scaleSeekBar;
    public ColorHelper colorHelper;
    public ViewGroup configPanel;
    public ExtSeekBar2 strokeSeekBar;
    public MagnifierHelper helper;
    public MagnifierAdapter adapter;
    public MagnifierFragmentVM viewModel;
    public CustomLoadingView loadingView;
    public ISelect selectListener;
    public SharedPreferences prefs;
    /**
     * Milliseconds after which a seek bar drag is applied even if its value moved by 0.1 or less.
     */
    public final int minDragInterval = 150;
    public ViewGroup seekbarLayout;
    public PopMagnifierHelper popHelper;

    public static MagnifierFragment newInstance() {
        return new MagnifierFragment();
    }

    @Override
    public int onBackPressed() {
        // The colour helper handles back first; when it returns false the fragment stops with -1.
        // An open config panel is closed next, and only when neither applies is the edit ended
        // through onSure(false) and the base class.
        if (colorHelper != null && !colorHelper.handleBackPressed()) return -1;
        if (configPanel != null && configPanel.getVisibility() == View.VISIBLE) {
            hideConfigPanel();
            return -1;
        }
        videoListener.onSure(false);
        return super.onBackPressed();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement IShotFrame, VideoHandlerListener and ISelect, or these
        // casts throw ClassCastException.
        shotFrame = (IShotFrame) context;
        videoListener = (VideoHandlerListener) context;
        selectListener = (ISelect) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tag = "MagnifierFragment";
        rootView = inflater.inflate(R.layout.vemultitrack_fragment_magnifier, container, false);
        resetText = (TextView) findView(R.id.tv_reset);
        seekbarLayout = (ViewGroup) findView(R.id.llSeekbar);
        viewModel = new ViewModelProvider(this).get(MagnifierFragmentVM.class);
        // Decided here from currentEffect, so the host has to set it before the view is created.
        isNew = currentEffect == null;
        prefs = getContext().getSharedPreferences("key_offset", Context.MODE_PRIVATE);
        // the registered magnifier effects (and the store addEffect writes to); nothing in the build loads them at start
        MagnifierManager.getInstance().load(getContext());
        ColorHelper.Callback callback = new ColorHelper.Callback() {
            @Override
            public boolean canEdit() {
                return true;
            }

            @Override
            public FragmentManager getFragmentManager() {
                return getChildFragmentManager();
            }
        };
        colorHelper = new ColorHelper(requireContext(), rootView, videoListener, viewModel, callback);
        // The value is set before observing; a LiveData observer bound to the view lifecycle
        // receives it only once the view is started, by which point initViews has created the
        // adapter that the observer uses.
        viewModel.getEffectLiveData().setValue(currentEffect);
        viewModel.getEffectLiveData().observe(getViewLifecycleOwner(), info -> {
            // A null effect hides the sliders and removes the pending magnifier from the parameter
            // handler, so cleared selections do not stay on the timeline.
            if (info == null) {
                if (seekbarLayout != null) seekbarLayout.setVisibility(View.GONE);
                LogUtil.i(tag, "onCreateView: it is null, " + this);
                if (pendingEffect != null) {
                    videoListener.getParamHandler().removeMagnifier(pendingEffect, true);
                    videoListener.getEditor().refresh();
                    pendingEffect = null;
                }
                return;
            }
            if (seekbarLayout != null) {
                seekbarLayout.setVisibility(View.VISIBLE);
                // The offset tip shows only while the "key_offset" preference is still true (its
                // default). It is turned off right after the first showing and auto-dismissed
                // after 3000 ms.
                boolean showTips = prefs.getBoolean("key_offset", true);
                if (showTips) {
                    if (popHelper == null) {
                        popHelper = new PopMagnifierHelper();
                        popHelper.showTips(getContext(), findView(R.id.tvOffset), () -> dismiss());
                    }
                    prefs.edit().putBoolean("key_offset", false).apply();
                    rootView.postDelayed(() -> dismiss(), 3000);
                } else {
                    if (popHelper != null) {
                        popHelper.dismissTips();
                    }
                }
            }
            EffectTagHelper.applyMagnifierTag((MagnifierEffectInfo) info, adapter.getItem(adapter.getSelectedPosition()), viewModel.getFilterName());
            // After the first emission isNew is false, so later changes update the existing pip
            // instead of adding duplicates.
            if (!isNew) {
                videoListener.getEditorVideo().updatePip(info, false);
                videoListener.getEditor().refresh();
            } else {
                isNew = false;
                int cur = videoListener.getCurrentPosition();
                float start = Utils.intMillisToSeconds(cur);
                float last = Utils.intMillisToSeconds(videoListener.getDuration());
                // A new magnifier spans 3 seconds from the playhead, cut at the video end: start
                // 5.0 with a length of 6.5 gives the range 5.0 to 6.5.
                info.setTimelineRange(start, Math.min(3.0f + start, last));
                IPip curPip = videoListener.getParamHandler().addMagnifier((MagnifierEffectInfo) info, true);
                videoListener.getEditorVideo().addPip(info, curPip != null ? curPip.getPip() : null);
            }
            pendingEffect = (MagnifierEffectInfo) info;
            // Reset becomes usable again whenever a real effect is applied; its click handler
            // disables it.
            resetText.setEnabled(true);
        });
        scaleSeekBar = (ExtSeekBar2) findView(R.id.sbStrokeScale);
        scaleSeekBar.setProgress((int) (viewModel.getOuterRadius() * scaleSeekBar.getMax()));
        scaleSeekBar.setAlwaysPrompt();
        scaleSeekBar.setShowCenterPrompt();
        scaleSeekBar.setHideTextBg(true);
        // The scale bar maps progress to 0..1 (progress 45 of max 100 gives 0.45) and sets the
        // magnifier scale.
        scaleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private float lastValue;
            private long lastTime = 0;

            private void applyValue(float value) {
                viewModel.setMagnifierScale(value);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float value = progress * 1.0f / seekBar.getMax();
                    // A drag is applied only if it moved more than 0.1 since the last applied
                    // value or more than minDragInterval ms have passed, which limits how often
                    // the effect is updated.
                    if (Math.abs(value - lastValue) > 0.1f || (System.currentTimeMillis() - lastTime > minDragInterval)) {
                        lastValue = value;
                        lastTime = System.currentTimeMillis();
                        MagnifierEffectInfo info = (MagnifierEffectInfo) viewModel.getEffectLiveData().getValue();
                        // With no effect or with keyframes the update runs on the thread pool; a
                        // plain effect is updated directly on the UI thread.
                        if (info == null || (info.getKeyFrames() != null && info.getKeyFrames().size() > 0)) {
                            ThreadPoolUtils.executeEx(() -> applyValue(value));
                        } else {
                            applyValue(value);
                            return;
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The release always applies the final position, so a last small move skipped by
                // the throttle is not lost.
                ThreadPoolUtils.executeEx(() -> applyValue(seekBar.getProgress() * 1.0f / seekBar.getMax()));
            }
        });
        initStrokeSeekBar();
        colorHelper.bindViews();
        initViews();
        setupPreview();
        observeEffects();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the overlay from the shared video container, which outlives this fragment's
        // view.
        removeMagnifierView();
        rootView = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Cleared before the LiveData is set to null, so the observer's null branch finds no
        // pending effect and keeps the magnifier just edited on the timeline.
        pendingEffect = null;
        if (hidden) {
            MagnifierEffectInfo info = (MagnifierEffectInfo) viewModel.getEffectLiveData().getValue();
            if (info != null) {
                selectListener.onSelect(info.getId());
                viewModel.getEffectLiveData().setValue(null);
            }
            pendingEffect = null;
            currentEffect = null;
            removeMagnifierView();
        } else {
            setupPreview();
            int index = 0;
            // Without an effect to edit the panel starts fresh on the first list item; otherwise
            // it selects the item whose id matches the effect's EffectsTag resource id.
            if (currentEffect == null) {
                isNew = true;
                adapter.setSelectedPosition(index);
                viewModel.reset();
            } else {
                isNew = false;
                Object tag = currentEffect.getTag();
                if (tag instanceof EffectsTag) {
                    EffectsTag effectsTag = (EffectsTag) tag;
                    adapter.selectById(effectsTag.getResourceId());
                }
            }
            applySelectedEffect();
            applyEffectToPreview();
        }
    }

    private void applySelectedEffect() {
        if (viewModel != null) {
            if (currentEffect != null) {
                // An undo point is recorded only when an existing effect is reopened, before it is
                // pushed to the observer.
                videoListener.getParamHandler().recordAdjustUndo(20);
            }
            viewModel.getEffectLiveData().setValue(currentEffect);
        }
    }

    /**
     * Closes the tip popup and drops the helper so it is not dismissed twice.
     */
    private void dismiss() {
        if (popHelper != null) {
            popHelper.dismissTips();
            popHelper = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(R.id.btnSure).setOnClickListener(v -> {
            // Confirm saves only when an effect is present; with none it behaves like back.
            MagnifierEffectInfo info = (MagnifierEffectInfo) viewModel.getEffectLiveData().getValue();
            if (info != null) {
                confirmEdit();
                return;
            }
            onBackPressed();
        });
        colorHelper.setTextColorPicker(colorPicker);
    }

    /**
     * Pauses playback before saving, then leaves through the normal back path, which also calls
     * onSure(false).
     */
    public final void confirmEdit() {
        videoListener.onVideoPause();
        videoListener.saveEffect();
        onBackPressed();
    }

    public void setCurrentEffect(MagnifierEffectInfo info) {
        this.pendingEffect = null;
        currentEffect = info;
    }

    public void setColorPicker(TextColorpickerView colorPicker) {
        this.colorPicker = colorPicker;
    }

    public final void setupPreview() {
        // Any previous overlay is removed first, so at most one magnifier view sits in the
        // container; the new one is sized to the container's current width and height.
        removeMagnifierView();
        int w = videoListener.getContainer().getWidth();
        int h = videoListener.getContainer().getHeight();
        helper = new MagnifierHelper(viewModel);
        magnifierView = helper.createMagnifierView(getContext(), w, h, false);
        videoListener.getContainer().addView(magnifierView);
        if (requireActivity() instanceof AbstractEditActivity) {
            helper.attachEdit((AbstractEditActivity) requireActivity(), shotFrame);
        }
        // Turning the switch on also turns off the offset tip for later sessions.
        helper.bindSwitch(rootView, isCheck -> {
            if (isCheck) {
                prefs.edit().putBoolean("key_offset", false).apply();
            }
        });
    }

    private void initViews() {
        initEffectList();
        loadingView = (CustomLoadingView) findView(R.id.loading);
        loadingView.setHideCancel(true);
        // The retry button on the loading view reuses refreshEffectList, so it either shows cached
        // categories or starts a new load.
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public boolean reloadLoading() {
                refreshEffectList();
                return true;
            }

            @Override
            public void onCancel() {
            }
        });
        resetText.setOnClickListener(view -> {
            resetText.setEnabled(false);
            resetToNone();
            adapter.setSelectedPosition(0);
        });
    }

    private void initStrokeSeekBar() {
        configPanel = (ViewGroup) findView(R.id.editConfig);
        strokeSeekBar = (ExtSeekBar2) findView(R.id.sBarStroke);
        // Progress is set from the scale value here and then overwritten from the inner radius
        // after the listener is attached, so the inner radius decides the shown position.
        strokeSeekBar.setProgress((int) (viewModel.getScaleValue() * scaleSeekBar.getMax()));
        strokeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private float lastValue;
            private long lastTime = 0;

            private void applyValue(float value) {
                viewModel.setScaleValue(value);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float value = progress * 1.0f / seekBar.getMax();
                    // Same throttle and threading rule as the scale bar, but writes the view
                    // model's scale value.
                    if (Math.abs(value - lastValue) > 0.1f || (System.currentTimeMillis() - lastTime > minDragInterval)) {
                        lastValue = value;
                        lastTime = System.currentTimeMillis();
                        MagnifierEffectInfo info = (MagnifierEffectInfo) viewModel.getEffectLiveData().getValue();
                        if (info == null || (info.getKeyFrames() != null && info.getKeyFrames().size() > 0)) {
                            ThreadPoolUtils.executeEx(() -> applyValue(value));
                        } else {
                            applyValue(value);
                            return;
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ThreadPoolUtils.executeEx(() -> applyValue(seekBar.getProgress() * 1.0f / seekBar.getMax()));
            }
        });
        strokeSeekBar.setProgress((int) (viewModel.getInnerRadius() * strokeSeekBar.getMax()));
        // Values are applied live while dragging, so both cancel and confirm only close the panel.
        findView(R.id.btnConfigCancel).setOnClickListener(v -> hideConfigPanel());
        findView(R.id.btnConfigSure).setOnClickListener(v -> hideConfigPanel());
    }

    private void observeEffects() {
        scaleSeekBar.setProgress((int) (viewModel.getScaleValue() * scaleSeekBar.getMax()));
        // Each load-state change refills the list; when editing, the selected index is the
        // category that matches the effect's resource id, and otherwise it is 0. An empty or null
        // list shows the load error, but setItems still runs.
        viewModel.getLoadState().observe(getViewLifecycleOwner(), state -> {
            List<ICategoryApi> items = viewModel.getCategories();
            int selectedIndex = 0;
            if (items != null && items.size() > 0) {
                if (currentEffect != null) {
                    Object tag = currentEffect.getTag();
                    if (tag instanceof EffectsTag) {
                        String id = ((EffectsTag) tag).getResourceId();
                        selectedIndex = viewModel.findCategoryIndex(items, id);
                    }
                }
                applyEffectToPreview();
                loadingView.setVisibility(View.GONE);
            } else {
                loadingView.loadError();
            }
            adapter.setItems(items, selectedIndex);
        });
        refreshEffectList();
    }

    private void refreshEffectList() {
        // Categories already held by the view model are shown at once; otherwise a load is
        // started, and the load-state observer fills the list when the state changes.
        List<ICategoryApi> items = viewModel.getCategories();
        if (items != null && items.size() > 0) {
            adapter.setItems(items, 0);
            applyEffectToPreview();
            loadingView.setVisibility(View.GONE);
        } else {
            viewModel.loadCategories();
        }
    }

    public final void initEffectList() {
        RecyclerView rvList = (RecyclerView) findView(R.id.rvData);
        rvList.setLayoutManager(new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        CategoryConfig config = new CategoryConfig();
        config.isHorizontal = true;
        config.backgroundColor = Color.parseColor("#282828");
        adapter = new MagnifierAdapter(getContext(), config, Glide.with(this));
        adapter.setOnItemClickListener((pos, item) -> {
            // Item 0 is the "none" entry and clears the magnifier; other items are selected only
            // when their zip file is already on disk.
            if (pos == 0) {
                resetToNone();
                return;
            }
            if (FileUtils.isExist(PathUtils.getZipPath(((ICategoryApi) item).getFile())))
                selectEffect((ICategoryApi) item);
        });
        rvList.setAdapter(adapter);
    }

    public final void applyEffectToPreview() {
        // For an effect with an EffectsTag, the filter, local path, uniform parameters and offset
        // switch are restored from it; without a tag the offset is disabled. Both then reposition
        // the helper and reload its bitmap.
        if (currentEffect != null) {
            Object tag = currentEffect.getTag();
            if (tag instanceof EffectsTag) {
                EffectsTag effectsTag = (EffectsTag) tag;
                viewModel.selectFilter(currentEffect.getFilterId(), effectsTag.getLocalPath(), currentEffect.getUniformParamList());
                helper.setOffsetEnabled(currentEffect.isEnableOffset());
            } else {
                helper.disableOffset();
            }
            helper.init(viewModel.getCenterPoint(), viewModel.getOffsetPoint());
            helper.loadBitmap();
        } else {
            helper.disableOffset();
            // Filter id -1 with no path clears the selection in the view model.
            viewModel.selectFilter(-1, null, null);
        }
        colorHelper.setBarSelectColor(viewModel.getShapeType());
        scaleSeekBar.setProgress((int) (viewModel.getOuterRadius() * scaleSeekBar.getMax()));
    }

    private void resetToNone() {
        // Setting isNew makes the next chosen style add a fresh pip rather than updating the
        // cleared one.
        isNew = true;
        viewModel.reset();
        viewModel.applyEffect();
        helper.clear();
        helper.disableOffset();
    }

    public final void selectEffect(ICategoryApi item) {
        if (viewModel == null)
            return;
        // Resolves the style's folder: it unzips the archive and registers it with
        // MagnifierManager when it is not yet extracted, then uses the folder itself if it holds
        // config.json, or else its "file" subfolder when present.
        String source = PathUtils.getMagnifierFilePath(item.getFile());
        // 未解压
        if (!FileUtils.isExist(source)) {
            String zipPath = PathUtils.getZipPath(item.getFile());
            // 不存在返回
            if (!FileUtils.isExist(zipPath))
                return;
            try {
                source = FileUtils.unzip(zipPath, source);
                MagnifierManager.getInstance().addEffect(source);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        File file = new File(source);
        if (new File(file, "config.json").exists()) {
            source = file.getAbsolutePath();
        } else {
            File f = new File(file, "file");
            if (f.exists()) source = f.getAbsolutePath();
        }
        int id = MagnifierManager.getInstance().getIdByPath(source);
        // A path the manager does not know returns -1 and the tap is ignored.
        if (id == -1)
            return;
        // Tapping the style already applied opens its config panel instead of reapplying it.
        if (viewModel.getFilterId() == id) {
            showConfigPanel();
            return;
        }
        helper.init(viewModel.getCenterPoint(), viewModel.getOffsetPoint());
        viewModel.setFilter(id, source);
        viewModel.applyEffect();
        helper.loadBitmap();
    }

    public final void removeMagnifierView() {
        if (magnifierView != null) {
            videoListener.getContainer().removeView(magnifierView);
            magnifierView = null;
        }
        // The helper is released but kept, so repeated calls release it again.
        if (helper != null) helper.release();
    }


    public final void showConfigPanel() {
        // The config panel replaces the main magnifier layout; hideConfigPanel swaps them back.
        findView(R.id.magnifierLayout).setVisibility(View.GONE);
        configPanel.setVisibility(View.VISIBLE);
        strokeSeekBar.setProgress((int) (viewModel.getScaleValue() * scaleSeekBar.getMax()));
    }

    public final void hideConfigPanel() {
        findView(R.id.magnifierLayout).setVisibility(View.VISIBLE);
        configPanel.setVisibility(View.GONE);
    }

}
