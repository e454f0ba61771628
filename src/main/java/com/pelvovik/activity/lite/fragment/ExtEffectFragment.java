/*
 * Edits timed effects on a video using a range seek bar over a strip of thumbnails, and keeps a
 * view model's effect list and selection in step with the parameter handler and editor video
 * reached through handlerListener. Touches on the bar pause playback and seek the preview.
 * Releasing a start or end handle rewrites the selected effect's timeline range and updates its
 * pip. Undo, redo and delete arrive as integer codes on the view model's action LiveData. Each
 * selection change rebuilds the bar's items and then highlights or clears the selected one. Both
 * view models are fetched in onCreateView, which Android runs before onViewCreated, where the
 * observers that use them are attached.
 */
package com.pelvovik.activity.lite.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;

import com.pelvovik.R;
import com.pelvovik.activity.lite.model.EditLiteActivityViewModel;
import com.pelvovik.fragment.edit.EffectsFragment;
import com.pelvovik.listener.PreviewListener;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.ui.VideoThumbNailAlterView;
import com.pelvovik.ui.extrangseekbar.EffectAdjustView;
import com.pelvovik.ui.extrangseekbar.RangSeekBarBase;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

public class ExtEffectFragment extends EffectsFragment {
    public VideoThumbNailAlterView splitVideoView;
    public EffectAdjustView rangeSeekBar;
    public EditLiteActivityViewModel editViewModel;
    public ExtEffectFragmentViewModel effectViewModel;
    /**
     * Filled by setPendingEffects; confirmEdit(true) replaces every effect in the parameter
     * handler with this list.
     */
    public ArrayList<ExtEffectInfo> pendingEffects = new ArrayList<>();

    /**
     * Registered in onCreateView, before onViewCreated assigns rangeSeekBar, so positions can
     * arrive while the bar is still null; the null check covers that window.
     */
    public PreviewPositionListener previewPositionListener = new PreviewListener() {
        @Override
        public void onPlayingChanged(boolean playing) {
        }

        @Override
        public void onGetPosition(int position) {
            if (rangeSeekBar != null) {
                rangeSeekBar.setProgress(position);
            }
        }

        @Override
        public void onCompletion() {
        }

        @Override
        public void onPrepared() {
        }
    };

    public RangSeekBarBase.OnRangeSeekBarChangeListener rangeChangeListener = new RangSeekBarBase.OnRangeSeekBarChangeListener() {
        // 0: no touch, 1: start handle, 2: end handle, 3: progress
        private int touchMode;

        // Any non-zero touch type claims the gesture and pauses playback if it is running;
        // returning false for 0 declines the touch.
        @Override
        public boolean beginTouch(int type) {
            touchMode = type;
            if (type != 0) {
                if (handlerListener.isPlaying()) {
                    pauseVideo();
                }
                return true;
            }
            return false;
        }

        // While dragging, handle and progress modes all move the preview to the current value;
        // nothing is committed until release.
        @Override
        public void rangeSeekBarValuesChanging(int value) {
            switch (touchMode) {
                case 1:
                case 2:
                    seekTo(value);
                    break;

                case 3:
                    seekTo(value);
                    break;

                default:
                    break;
            }
        }

        // On release, a handle drag stores the new range on the selected effect and then seeks to
        // the edge that moved; for example, dragging the end handle seeks to end, not start.
        @Override
        public void rangeSeekBarValuesChanged(int start, int end, int progress) {
            switch (touchMode) {
                case 1:
                    updateEffectRange(start, end);
                    seekTo(start);
                    break;

                case 2:
                    updateEffectRange(start, end);
                    seekTo(end);
                    break;

                case 3:
                    seekTo(progress);
                    break;

                default:
                    break;
            }
            // Reset so that value callbacks arriving without a new beginTouch fall to the default
            // branch and do nothing.
            touchMode = 0;
        }
    };

    /**
     * Packs the three values into the fragment arguments under the keys "type_url", "data_url" and
     * "param_min_ver".
     */
    public static ExtEffectFragment newInstance2(String typeUrl, String dataUrl, int minVer) {
        ExtEffectFragment fragment = new ExtEffectFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type_url", typeUrl);
        bundle.putString("data_url", dataUrl);
        bundle.putInt("param_min_ver", minVer);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void pauseVideo() {
        handlerListener.onVideoPause();
    }

    /**
     * recycle runs on the calling thread; the thumbnail source, built from a copy of the edited
     * video and the handler's proportion, is then loaded on a pool thread. onViewCreated queues
     * this method with post.
     */
    private void refreshThumbnails() {
        splitVideoView.recycle();
        ThreadPoolUtils.executeEx(() -> {
            splitVideoView.setVirtualVideo(handlerListener.getParamHandler().getProportion(), editViewModel.createVideoCopy());
            splitVideoView.setStartThumb();
        });
    }

    /**
     * Does nothing without a selection; otherwise the millisecond bounds go through
     * Utils.intMillisToSeconds before being stored, and the editor is asked to update the effect's
     * pip.
     */
    private void updateEffectRange(int start, int end) {
        ExtEffectInfo effectInfo = effectViewModel.getSelectedEffectLiveData().getValue();
        if (effectInfo != null) {
            effectInfo.setTimelineRange(Utils.intMillisToSeconds(start), Utils.intMillisToSeconds(end));
            handlerListener.getEditorVideo().updatePip(effectInfo.getPip(), true);
        }
    }

    /**
     * Keeps the bar's progress and the preview position the same, passing false to onSeekTo.
     */
    private void seekTo(int position) {
        rangeSeekBar.setProgress(position);
        handlerListener.onSeekTo(position, false);
    }

    /**
     * A non-null effect from the base class is pushed onto the view model's undo list and
     * selected. Null removes the current selection: it is first handed to the base class through
     * selectEffect, then removed from the handler with true, then the selection is cleared.
     */
    @Override
    public void onEffectChanged(ExtEffectInfo effectInfo) {
        super.onEffectChanged(effectInfo);
        if (effectInfo != null) {
            effectViewModel.addEffect(effectInfo);
            effectViewModel.setSelectedEffect(effectInfo);
        } else {
            ExtEffectInfo selected = effectViewModel.getSelectedEffectLiveData().getValue();
            if (selected != null) {
                selectEffect(selected);
                handlerListener.getParamHandler().removeExtEffect(selected, true);
            }
            clearSelection();
        }
    }

    /**
     * Publishing null makes the selection observer unhighlight the bar and reset the base class's
     * effect.
     */
    public final void clearSelection() {
        effectViewModel.setSelectedEffect(null);
    }

    /**
     * Trims effects that overlap [start, end], splits an effect that spans the whole range
     * and drops effects lying completely inside it.
     */
    @Override
    public void onTimeRangeSet(float start, float end) {
        // Despite its name, this list collects every effect visited, overlapping or not, plus any
        // split-off copy. It becomes the view model's new list, but only when a split happened.
        List<ExtEffectInfo> remove = new ArrayList<>();
        boolean hasChanged = false;
        ArrayList<ExtEffectInfo> changedList = handlerListener.getParamHandler().getExtEffects();
        int count = changedList.size();
        List<ExtEffectInfo> newAddedList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ExtEffectInfo effectInfo = changedList.get(i);
            float eStart = effectInfo.getStartTime();
            float eEnd = effectInfo.getEndTime();
            // Overlap test with strict bounds: an effect ending exactly at start or beginning
            // exactly at end is not treated as overlapping.
            if (eStart < end && eEnd > start) {
                remove.add(effectInfo);
                // Starts before the range and ends inside it, so the head is kept. For example,
                // 1..3 against 2..4 becomes 1..2. An effect whose edge equals start or end matches
                // none of these branches and keeps its range.
                if (eStart < start && eEnd < end) {
                    effectInfo.setTimelineRange(eStart, start);
                } else if (eStart > start && eEnd > end) {
                    effectInfo.setTimelineRange(end, eEnd);
                } else if (eStart < start && eEnd > end) {
                    effectInfo.setTimelineRange(eStart, start);

                    // For 1..5 against 2..4, the original becomes 1..2 and this copy becomes 4..5.
                    // The tag is copied so the two pieces do not share one tag object.
                    ExtEffectInfo newAddedInfo = effectInfo.copy();
                    newAddedInfo.setTimelineRange(end, eEnd);
                    EffectsTag tag = (EffectsTag) effectInfo.getTag();
                    if (tag != null) {
                        newAddedInfo.setTag(tag.copy());
                    }
                    IPip pip = handlerListener.getParamHandler().addExtEffectWithUndo(newAddedInfo, true);
                    handlerListener.getEditorVideo().addPip(newAddedInfo, pip != null ? pip.getPip() : null);

                    remove.add(newAddedInfo);
                    hasChanged = true;
                } else if (eStart > start && eEnd < end) {
                    newAddedList.add(effectInfo);
                }
            } else {
                remove.add(effectInfo);
            }
        }
        // Drops the inner effects from the handler and from both of the view model's lists, so
        // undo and redo cannot bring them back.
        if (newAddedList.size() > 0) {
            for (ExtEffectInfo info : newAddedList) {
                handlerListener.getParamHandler().removeExtEffect(info, false);
                effectViewModel.getEffectInfos().remove(info);
                effectViewModel.getRemovedInfos().remove(info);
            }
        }
        // resetEffects also empties the redo list.
        if (hasChanged) {
            effectViewModel.resetEffects(remove);
        }
    }

    /**
     * Builds a prompt of tab-separated parts: an action word (1 undo, 2 the edit_reduction string,
     * anything else delete), the effect menu label, and the tag name if there is a tag.
     */
    public final void showActionDialog(int actionType, ExtEffectInfo effectInfo) {
        StringBuilder builder = new StringBuilder();
        if (actionType == 1) {
            builder.append(getString(R.string.edit_undo));
        } else if (actionType == 2) {
            builder.append(getString(R.string.edit_reduction));
        } else {
            builder.append(getString(R.string.prompt_delete));
        }
        builder.append("\t");
        builder.append(getString(R.string.edit_menu_effect));
        EffectsTag tag = (EffectsTag) effectInfo.getTag();
        if (tag != null) {
            builder.append("\t");
            builder.append(tag.getName());
        }
        SysAlertDialog.showPrompt(getContext(), null, builder.toString(), 0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.vemultitrack_lite_fragment_effect_layout;
    }

    /**
     * The base class receives the effect before the selection is published, so the selection
     * observer's progress move happens with the base already holding the effect.
     */
    public final void selectEffect(ExtEffectInfo effectInfo) {
        setEffectInfo(effectInfo);
        resetSelection();
        effectViewModel.setSelectedEffect(effectInfo);
    }

    /**
     * On confirm, clears filterInfo, removes every current effect from the handler, and re-adds
     * pendingEffects with their pips before resetting the view model and reloading. Either way,
     * the selection is cleared and onSure(false) is called.
     */
    public void confirmEdit(boolean confirm) {
        if (confirm) {
            filterInfo = null;
            // Iterates a copy, since the list returned by getExtEffects may be the one that
            // removeExtEffect changes.
            ArrayList<ExtEffectInfo> list = new ArrayList<>(handlerListener.getParamHandler().getExtEffects());
            for (int i = 0; i < list.size(); i++) {
                handlerListener.getParamHandler().removeExtEffect(list.get(i), false);
            }

            for (ExtEffectInfo info : pendingEffects) {
                IPip pip = handlerListener.getParamHandler().addExtEffectWithUndo(info, false);
                handlerListener.getEditorVideo().addPip(info, pip != null ? pip.getPip() : null);
            }
            effectViewModel.resetEffects(pendingEffects);
            handlerListener.reload(false);
        }
        effectViewModel.setSelectedEffect(null);
        handlerListener.onSure(false);
    }

    /**
     * Replaces the contents rather than the reference, so pendingEffects keeps its identity.
     */
    public void setPendingEffects(ArrayList effects) {
        pendingEffects.clear();
        pendingEffects.addAll(effects);
    }

    /**
     * Both view models are scoped to the activity, so their state outlives this fragment's view.
     * Base-class fields are set before super builds the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        collectMode = true;
        editViewModel = new ViewModelProvider(requireActivity()).get(EditLiteActivityViewModel.class);
        effectViewModel = new ViewModelProvider(requireActivity()).get(ExtEffectFragmentViewModel.class);
        handlerListener.registerPositionListener(previewPositionListener);
        started = true;
        tag = "ExtEffectFragment";
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (splitVideoView != null) {
            splitVideoView.recycle();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hides the base layout's btnSure.
        findView(R.id.btnSure).setVisibility(View.GONE);
        splitVideoView = (VideoThumbNailAlterView) findView(R.id.split_videoview);
        rangeSeekBar = (EffectAdjustView) findView(R.id.m_extRangeSeekBar);
        rangeSeekBar.setHorizontalFadingEdgeEnabled(false);
        rangeSeekBar.setOnRangSeekBarChangeListener(rangeChangeListener);
        rangeSeekBar.setDuration(handlerListener.getDuration());
        rangeSeekBar.setProgress(Utils.floatToMillis(0));
        rangeSeekBar.post(this::refreshThumbnails);

        // checkItem selects the effect with the touched key unless it is already selected; if the
        // view model has no such key, selectEffect(null) clears the selection instead.
        // onRepeatClick clears the selection.
        rangeSeekBar.setCallback(new EffectAdjustView.Callback() {
            @Override
            public void checkItem(int key) {
                ExtEffectInfo effectInfo = effectViewModel.getSelectedEffectLiveData().getValue();
                if (effectInfo == null || effectInfo.getKey() != key) {
                    effectInfo = effectViewModel.findEffectByKey(key);
                    selectEffect(effectInfo);
                }
            }

            @Override
            public void onRepeatClick() {
                effectViewModel.setSelectedEffect(null);
            }
        });
        // 0: delete selected, 1: redo, 2: undo
        effectViewModel.getActionLiveData().observe(getViewLifecycleOwner(), value -> {
            // Same removal path as onEffectChanged(null).
            if (value == 0) {
                ExtEffectInfo effectInfo = effectViewModel.getSelectedEffectLiveData().getValue();
                if (effectInfo != null) {
                    selectEffect(effectInfo);
                    handlerListener.getParamHandler().removeExtEffect(effectInfo, true);
                }
                clearSelection();
            } else if (value == 1) {
                // A redone effect is re-added to the handler and editor with undo, announced with
                // action 2, and selected.
                ExtEffectInfo effectInfo = effectViewModel.redoEffect();
                if (effectInfo != null) {
                    pauseVideo();
                    IPip pip = handlerListener.getParamHandler().addExtEffectWithUndo(effectInfo, true);
                    handlerListener.getEditorVideo().addPip(effectInfo, pip != null ? pip.getPip() : null);
                    showActionDialog(2, effectInfo);
                    selectEffect(effectInfo);
                } else {
                    clearSelection();
                }
            } else if (value == 2) {
                // An undone effect is removed from the handler and announced with action 1, and
                // the selection is cleared.
                ExtEffectInfo effectInfo = effectViewModel.undoEffect();
                if (effectInfo != null) {
                    pauseVideo();
                    handlerListener.getParamHandler().removeExtEffect(effectInfo, true);
                    showActionDialog(1, effectInfo);
                }
                clearSelection();
            }
        });

        // Every selection change, including null, rebuilds the bar's items from the handler's
        // current effects, so adds and removes show up here. The null branch calls
        // super.onEffectChanged to bypass this class's override, which would otherwise remove the
        // selected effect and clear the selection again.
        effectViewModel.getSelectedEffectLiveData().observe(getViewLifecycleOwner(), effectInfo -> {
            List<EffectAdjustView.Item> list = effectViewModel.buildAdjustItems(handlerListener.getParamHandler().getExtEffects());
            rangeSeekBar.setList(list);
            if (effectInfo != null) {
                int progress = Utils.floatToMillis(effectInfo.getStartTime());
                rangeSeekBar.setPress(effectInfo.getKey());
                rangeSeekBar.setProgress(progress);
            } else {
                rangeSeekBar.setPress(-1);
                setEffectInfo(null);
                super.onEffectChanged(null);
            }
        });
    }
}
