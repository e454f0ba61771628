/*
 * Edits the equalizer of one audio target: a SoundInfo, the media object of a CollageInfo, or the
 * first media of the current scene, picked in that order by which of soundInfo, collageInfo and
 * scene is set. onCreateView builds the views, then initEqualizer shows a flat curve, requests
 * preset data and reads the target's current curve through updateEqualizer. Band drags from the
 * adapter and picks from the preset pop layout both rewrite the shared equalizer field and push it
 * back through applyEqualizer. The adjusting flag limits undo recording to one entry per session
 * until onBackPressed resets it along with the target fields.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.EqualizerAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.equalizer.Equalizer;
import com.pelvovik.model.equalizer.EqualizerManager;
import com.pelvovik.model.equalizer.EqualizerResponse;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.EqualizerPopLayout;
import com.pelvovik.utils.PathUtils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.api.manager.ChangeLanguageHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 均衡器控制
 */
public class EqualizerFragment extends BaseFragment {

    /**
     * Host activity, cast in onAttach; it supplies the current scene, the scene range, playback
     * control and the undo handler.
     */
    public VideoHandlerListener handlerListener;
    public SoundInfo soundInfo;
    public CollageInfo collageInfo;
    public Scene scene;
    public EqualizerAdapter adapter;
    public Equalizer equalizer;

    /**
     * True once a session has recorded its undo entry, so later drags or presets in the same
     * session do not record another.
     */
    public boolean adjusting = false;
    /**
     * Set only when a non-customize preset is applied; onBackPressed uses it with selectedIndex to
     * decide on checkpointUndo.
     */
    public boolean hasAdjusted = false;

    public EqualizerPopLayout popLayout;

    public boolean isPad = false;
    /**
     * Index of the last item picked in the preset list, -1 until the first pick.
     */
    public int selectedIndex = -1;

    private void initViews() {
        findView(R.id.btnSure).setOnClickListener(v -> onBackPressed());

        TextView tvTitle = findView(R.id.tvTitle);
        tvTitle.setText(R.string.edit_menu_equalizer);

        // The apply-all button is used here as a reset control with a reset icon.
        TextView tvApplyAll = findView(R.id.btnApplyAll);
        tvApplyAll.setVisibility(View.VISIBLE);
        tvApplyAll.setText(getString(R.string.reset));
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_reset_reset, null);
        if (drawable != null) {
            // setCompoundDrawables draws with the bounds already set, so the drawable is sized to
            // its minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        tvApplyAll.setCompoundDrawables(drawable, null, null, null);
        // Reset puts in a fresh Equalizer(1), selects list entry 0, refreshes the sliders and
        // replays the target range so the change is heard.
        tvApplyAll.setOnClickListener(v -> {
            if (equalizer != null) {
                if ("0".equals(equalizer.getResourceId())) {
                    equalizer.setEqualizer(new Equalizer(1));
                } else {
                    equalizer.setEqualizer(new Equalizer(1));
                }

                popLayout.setSelected(0);
                adapter.setItems(equalizer.getEq());
                applyEqualizer(true);
            }
        });

        // initAdapter and initPresetLayout create adapter and popLayout, which initEqualizer and
        // updateEqualizer use right after in onCreateView.
        initAdapter();

        initPresetLayout();
    }

    /**
     * 初始化均衡器数据
     */
    private void initEqualizer() {
        adjusting = false;
        // A flat curve fills the sliders before the target's own curve is read below.
        equalizer = new Equalizer(1);
        adapter.setItems(equalizer.getEq());

        UIConfiguration uiConfig = SdkEntry.getSdkService().getUIConfig();
        // Presets of type "equalizer" are requested from the configured resource URL with a backup
        // URL; results arrive in the callback.
        SortModel model = new SortModel(getContext(), uiConfig.mResTypeUrl, uiConfig.backupUrl, "equalizer", new SortModel.DataCallBack() {
            @Override
            public void onDataLoaded(List list, String msg) {
                ArrayList<EqualizerResponse> responses = new ArrayList<>();
                responses.addAll(list);
                // The template entry goes to index 0 ahead of the loaded presets, matching the
                // single entry initPresetLayout showed before loading.
                responses.add(0, new EqualizerResponse(getString(R.string.vemultitrack_add_template)));
                popLayout.setItemsData(responses);
            }

            @Override
            public void onFailed(String msg) {

            }
        });
        model.getEqualizer(getContext());

        // Runs without waiting for the preset request, so the target's curve shows even if loading
        // fails.
        updateEqualizer();
    }

    private void initAdapter() {
        RecyclerView rvEq = findView(R.id.rvEq);
        // The band sliders scroll horizontally.
        rvEq.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        adapter = new EqualizerAdapter();
        rvEq.setAdapter(adapter);
        adapter.setChangeListener(new EqualizerAdapter.ChangeListener() {
            @Override
            public void onStart() {
                if (!adjusting) {
                    adjusting = true;
                    if (scene != null) {
                        handlerListener.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_equalizer), 1);
                    } else if (collageInfo != null) {
                        handlerListener.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_equalizer), 5);
                    } else if (soundInfo != null) {
                        if (soundInfo.getMode() == 32) {
                            handlerListener.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_equalizer), 32);
                        } else if (soundInfo.getMode() == 33) {
                            handlerListener.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_equalizer), 33);
                        } else if (soundInfo.getMode() == 34) {
                            handlerListener.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_equalizer), 34);
                        } else if (soundInfo.getMode() == 300) {
                            handlerListener.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_equalizer), 300);
                        }
                    }
                }

                // A manual drag pauses playback and marks the curve as custom: the list selects
                // entry 0 and resourceId becomes "0".
                handlerListener.onVideoPause();
                popLayout.setSelected(0);
                if (equalizer != null) {
                    equalizer.setResourceId("0");
                }
            }

            @Override
            public void onChange() {

            }

            @Override
            public void onStop() {
                // On release the adapter's band values are copied into the equalizer and applied
                // without replaying, unlike reset and presets.
                equalizer.setEq(adapter.getItems());
                applyEqualizer(false);
            }
        });
    }

    public static EqualizerFragment newInstance() {
        return new EqualizerFragment();
    }

    /**
     * 更新均衡器
     */
    private void updateEqualizer() {
        // Guards calls that arrive before onCreateView has built the adapter.
        if (adapter == null) {
            return;
        }

        if (soundInfo != null) {
            equalizer = soundInfo.getEqualizer();
        } else if (collageInfo != null) {
            equalizer = new Equalizer(1);

            MediaObject mo = collageInfo.getMediaObject();
            equalizer.setMusicFilter(mo.getSampleEQ(), mo.getGainEQ());
        } else {
            equalizer = new Equalizer(1);

            scene = handlerListener.getCurrentScene();
            MediaObject mo = scene.getAllMedia().get(0);
            equalizer.setMusicFilter(mo.getSampleEQ(), mo.getGainEQ());
        }

        // Only the sound branch can leave this null, when the SoundInfo holds no curve; a flat one
        // is used then.
        if (equalizer == null) {
            equalizer = new Equalizer(1);
        }

        adapter.setItems(equalizer.getEq());
        // The preset selection follows the resource id stored on the curve.
        popLayout.setSelectedId(equalizer.getResourceId());
    }

    @Override
    public int onBackPressed() {
        // Undo is checkpointed only when a preset was applied and the last list pick was index 0.
        if (hasAdjusted && selectedIndex == 0) {
            handlerListener.getParamHandler().checkpointUndo();
        }

        collageInfo = null;
        soundInfo = null;
        scene = null;
        // Targets are cleared first, so a later refresh falls back to the scene unless a setter
        // runs again.
        handlerListener.onSure(false);
        adjusting = false;
        hasAdjusted = false;
        return -1;
    }

    @Override
    public void refreshView() {
        super.refreshView();

        // Sound and collage targets are kept; only a scene target is re-read from the host and
        // shown again.
        scene = null;
        if (handlerListener != null && soundInfo == null && collageInfo == null) {
            scene = handlerListener.getCurrentScene();
            updateEqualizer();
        }
    }

    /**
     * 应用均衡器数据
     */
    public final void applyEqualizer(boolean isNeedSeek) {
        if (soundInfo != null) {
            soundInfo.setEqualizer(equalizer);
            if (isNeedSeek) {
                handlerListener.playRange(-1, soundInfo.getStart(), soundInfo.getEnd());
            }
        } else if (collageInfo != null) {
            MediaObject mo = collageInfo.getMediaObject();
            mo.setMusicFilter(equalizer.getSampleEQ(), equalizer.getGainEQ());
            if (isNeedSeek) {
                handlerListener.playRange(-1, collageInfo.getStart(), collageInfo.getEnd());
            }
        } else if (scene != null) {
            MediaObject mo = scene.getAllMedia().get(0);
            mo.setMusicFilter(equalizer.getSampleEQ(), equalizer.getGainEQ());

            int[] time = handlerListener.getCurrentSceneRange();
            if (isNeedSeek) {
                // The scene range is trimmed by 50 at each end: a range of 1000 to 5000 plays from
                // 1050 to 4950.
                handlerListener.playRange(-1, time[0] + 50, time[1] - 50);
            }
        }
    }

    /**
     * 应用预设
     */
    public final void applyPreset(EqualizerResponse item) {
        // A customize item resets to a flat curve without recording undo.
        if (item.isCustomize()) {
            equalizer = new Equalizer(1);
            adapter.setItems(equalizer.getEq());
        } else {
            if (!adjusting) {
                hasAdjusted = true;
                adjusting = true;
                if (scene != null) {
                    handlerListener.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_equalizer), 1);
                } else if (collageInfo != null) {
                    handlerListener.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_equalizer), 5);
                } else if (soundInfo != null) {
                    if (soundInfo.getMode() == 32) {
                        handlerListener.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_equalizer), 32);
                    } else if (soundInfo.getMode() == 33) {
                        handlerListener.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_equalizer), 33);
                    } else if (soundInfo.getMode() == 34) {
                        handlerListener.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_equalizer), 34);
                    } else if (soundInfo.getMode() == 300) {
                        handlerListener.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_equalizer), 300);
                    }
                }
            }

            // A parsed config replaces the curve; if parsing returns null the old curve stays and
            // is still applied below.
            Equalizer eq = EqualizerManager.getInstance().parsingConfig(item);
            if (eq != null) {
                equalizer = eq;
                adapter.setItems(equalizer.getEq());
            }
        }
        applyEqualizer(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement VideoHandlerListener, or this cast throws
        // ClassCastException.
        handlerListener = (VideoHandlerListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Pad devices get their own layout; both layouts must hold the ids used in initViews.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();

        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_equalizer, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_equalizer, container, false);
        }

        initViews();
        initEqualizer();
        return rootView;
    }

    /**
     * Choosing a sound target clears the other two, so applyEqualizer and the undo branches see
     * only one target.
     */
    public void setSoundInfo(SoundInfo soundInfo) {
        this.soundInfo = soundInfo;
        collageInfo = null;
        scene = null;
    }

    public void setCollageInfo(CollageInfo collageInfo) {
        this.collageInfo = collageInfo;
        soundInfo = null;
        scene = null;
    }

    /**
     * Each time the fragment is shown again, the curve is re-read from the current target.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            updateEqualizer();
        }
    }

    public final void initPresetLayout() {
        popLayout = findView(R.id.spPresets);

        // For English the selector is widened to 105 dp, converted to pixels.
        if (ChangeLanguageHelper.isEn(getContext())) {
            ViewGroup.LayoutParams layoutParams = popLayout.getLayoutParams();
            layoutParams.width = CoreUtils.dip2px(requireContext(), 105);
            popLayout.setLayoutParams(layoutParams);
        }

        popLayout.setListener((item, index) -> {
            selectedIndex = index;

            // Downloaded presets apply at once; others are unzipped into their local path first,
            // only when that path does not exist yet.
            if (item.isDownload()) {
                applyPreset(item);
            } else {
                try {
                    if (!PathUtils.fileExists(item.getLocalPath())) {
                        FileUtils.deleteAll(item.getLocalPath());
                        FileUtils.unzip(getContext(), item.getUrl(), item.getLocalPath());
                        applyPreset(item);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // The preset could not be fetched, so the selector returns to the curve in use.
                    popLayout.setSelectedId(equalizer.getResourceId());
                }
            }
        });

        // A one-entry list holding the template is shown until the preset request returns.
        ArrayList<EqualizerResponse> responses = new ArrayList<>();
        responses.add(new EqualizerResponse(getString(R.string.vemultitrack_add_template)));
        popLayout.setItemsData(responses);
    }
}
