/*
 * Shows a voice-changer panel that lets the user pick a preset sound filter or drag a pitch
 * slider, and applies the choice to one of three targets chosen by the display mode. Mode 1 edits
 * the first media of the current scene, mode 4 edits a SoundInfo or the global music settings, and
 * mode 5 edits a collage's media object. The host activity, reached through VideoHandlerListener,
 * supplies the mode and the current scene and records undo steps, saves drafts and plays back
 * ranges. The adjusting flag makes each editing session record one undo step, and onBackPressed
 * uses it to decide whether to save a draft.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.VoiceChangerAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.MusicEffectInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.ui.ExtSeekBar2;
import com.alvaza.models.MediaType;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.Scene;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import java.util.ArrayList;

public class VoiceChangerFragment extends BaseFragment {
    /**
     * Filled from buildFilterList in setupPanel; an entry's position here is its adapter position,
     * so position 0 is the custom entry and position 1 the normal entry.
     */
    private final ArrayList<MusicEffectInfo> filterList = new ArrayList<>();
    private VoiceChangerAdapter adapter;
    private RecyclerView filterRecyclerView;
    private ExtSeekBar2 pitchSeekBar;
    private View pitchParent;
    private View effectParent;
    private VideoHandlerListener videoHandler;
    private Scene scene;
    /**
     * Pitch read from the current target; the slider shows it times 100, so 1.25 becomes progress
     * 125.
     */
    private float pitch = 0f;
    private SoundInfo soundInfo;
    private CollageInfo collageInfo;
    private boolean isPad = false;
    /**
     * 视频为图片时
     */
    private View mask;
    /**
     * 是否正在调整音乐特效,true:已经应用音乐特效,若退出，需要撤销
     */
    private boolean adjusting = false;


    public static VoiceChangerFragment newInstance() {
        return new VoiceChangerFragment();
    }

    /**
     * Pairs the first fourteen titles of the string array, by index, with filter type ordinals, so
     * the array needs at least fourteen entries. This order fixes adapter positions that other
     * methods rely on: index 0 is MUSIC_FILTER_CUSTOM, which opens the pitch panel, and index 1 is
     * MUSIC_FILTER_NORMAL, the fallback selection when a target has no filter type.
     */
    public static ArrayList<MusicEffectInfo> buildFilterList(Resources resources) {
        ArrayList<MusicEffectInfo> list = new ArrayList<>();
        String[] values = resources.getStringArray(R.array.music_filter_titles);
        list.add(new MusicEffectInfo(values[0], MusicFilterType.MUSIC_FILTER_CUSTOM.ordinal()));
        list.add(new MusicEffectInfo(values[1], MusicFilterType.MUSIC_FILTER_NORMAL.ordinal()));
        list.add(new MusicEffectInfo(values[2], MusicFilterType.MUSIC_FILTER_BOY.ordinal()));
        list.add(new MusicEffectInfo(values[3], MusicFilterType.MUSIC_FILTER_GIRL.ordinal()));
        list.add(new MusicEffectInfo(values[4], MusicFilterType.MUSIC_FILTER_MONSTER.ordinal()));
        list.add(new MusicEffectInfo(values[5], MusicFilterType.MUSIC_FILTER_CARTOON.ordinal()));
        list.add(new MusicEffectInfo(values[6], MusicFilterType.MUSIC_FILTER_REVERB.ordinal()));
        list.add(new MusicEffectInfo(values[7], MusicFilterType.MUSIC_FILTER_ECHO.ordinal()));
        list.add(new MusicEffectInfo(values[8], MusicFilterType.MUSIC_FILTER_ROOM.ordinal()));
        list.add(new MusicEffectInfo(values[9], MusicFilterType.MUSIC_FILTER_DANCE.ordinal()));
        list.add(new MusicEffectInfo(values[10], MusicFilterType.MUSIC_FILTER_KTV.ordinal()));
        list.add(new MusicEffectInfo(values[11], MusicFilterType.MUSIC_FILTER_FACTORY.ordinal()));
        list.add(new MusicEffectInfo(values[12], MusicFilterType.MUSIC_FILTER_ARENA.ordinal()));
        list.add(new MusicEffectInfo(values[13], MusicFilterType.MUSIC_FILTER_ELECTRI.ordinal()));
        return list;
    }

    /**
     * Must run after rootView is inflated and before setupPanel, which uses every view found here.
     */
    private void initViews() {
        pitchParent = findView(R.id.pitchParent);
        effectParent = findView(R.id.effectParent);
        filterRecyclerView = (RecyclerView) findView(R.id.recyclerViewFilter);
        pitchSeekBar = (ExtSeekBar2) findView(R.id.sbarPitch);
        mask = findView(R.id.mask);
    }

    /**
     * 设置音调滑块及音效选项
     */
    private void setupPanel() {
        // 编辑类型 1:视频 4:音效 5:画中画
        switch (videoHandler.getParamHandler().getDisplayMode()) {
            case 1:
                // refreshView loads scene from the host when the mode is 1, so afterwards scene
                // can be read here.
                if (scene == null) {
                    refreshView();
                }
                pitch = scene.getAllMedia().get(0).getPitch();
                break;
            case 4:
                if (soundInfo != null)
                    pitch = soundInfo.getPitch();
                else
                    pitch = videoHandler.getParamHandler().getMusicPitch();
                break;
            case 5:
                if (collageInfo != null)
                    pitch = collageInfo.getMediaObject().getPitch();
                break;
        }

        // A NaN pitch shows as 0; otherwise the value is truncated, so 0.555 gives progress 55.
        int progress = Float.isNaN(pitch) ? 0 : (int) (pitch * 100);
        pitchSeekBar.setProgress(progress);

        pitchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the display mode seen at the latest progress change or touch start, so
            // onStopTrackingTouch plays back the range for that mode.
            int pendingType;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //更改音调
                if (fromUser) {
                    // Converts the slider back to a pitch, so progress 125 sets 1.25 with the
                    // custom filter type on the target.
                    float value = progress / 100f;
                    pendingType = videoHandler.getParamHandler().getDisplayMode();
                    switch (pendingType) {
                        case 1:
                            if (scene == null) {
                                refreshView();
                            }
                            scene.getAllMedia().get(0).setMusicFilterType(MusicFilterType.MUSIC_FILTER_CUSTOM, value);
                            break;
                        case 4:
                            if (soundInfo != null)
                                soundInfo.setMusicFilterType(MusicFilterType.MUSIC_FILTER_CUSTOM, value);
                            else
                                videoHandler.getParamHandler().setMusicPitch(value);
                            break;
                        default:
                            if (collageInfo != null)
                                collageInfo.getMediaObject().setMusicFilterType(MusicFilterType.MUSIC_FILTER_CUSTOM, value);
                            break;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback is paused before the first undo step is recorded; adjusting then stays
                // true, so later drags in the same session add no more undo steps.
                videoHandler.onVideoPause();
                pendingType = videoHandler.getParamHandler().getDisplayMode();
                //开始调整，变为选中状态
                if (!adjusting) {
                    adjusting = true;
                    switch (pendingType) {
                        case 1:
                            videoHandler.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_sound_effect), 1);
                            break;
                        case 4:
                            if (soundInfo == null) {
                                // Mode 4 without a SoundInfo records its undo under mode 61, while
                                // a SoundInfo uses its own mode.
                                videoHandler.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust), 61);
                            } else {
                                videoHandler.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_sound_effect), soundInfo.getMode());
                            }
                            break;
                        case 5:
                            if (collageInfo != null)
                                videoHandler.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_sound_effect), 5);
                            break;
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                switch (pendingType) {
                    case 1:
                        int[] p = videoHandler.getCurrentSceneRange();
                        // Plays the current scene range with 50 cut from each end, so a range of
                        // 1000 to 5000 plays 1050 to 4950.
                        videoHandler.playRange(-1, p[0] + 50, p[1] - 50);
                        break;
                    case 4:
                        if (soundInfo != null)
                            videoHandler.playRange(-1, soundInfo.getStart(), soundInfo.getEnd());
                        break;
                    case 5:
                        if (collageInfo != null)
                            videoHandler.playRange(-1, collageInfo.getStart(), collageInfo.getEnd());
                        break;
                }

            }
        });
        // A pad gets a five-column vertical grid; other devices get a single horizontal row.
        if (isPad) {
            filterRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5, RecyclerView.VERTICAL, false));
        } else {
            filterRecyclerView.setLayoutManager(new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        }
        adapter = new VoiceChangerAdapter(getContext());
        // Reselection is allowed so that tapping the custom entry again still opens the pitch
        // panel.
        adapter.setAllowReselect(true);
        //选择音效
        adapter.setOnItemClickListener((OnItemClickListener<MusicEffectInfo>) (position, item) -> {
            videoHandler.onVideoPause();
            filterRecyclerView.smoothScrollToPosition(position);
            switch (videoHandler.getParamHandler().getDisplayMode()) {
                case 1:
                    if (!adjusting) {
                        adjusting = true;
                        videoHandler.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_sound_effect), 1);
                    }
                    if (scene == null) {
                        refreshView();
                    }
                    // The adapter item's type id is turned back into a MusicFilterType through
                    // valueOf.
                    scene.getAllMedia().get(0).setMusicFilterType(MusicFilterType.valueOf(item.getTypeId()));
                    if (position == 0) {
                        adjusting = false;
                        pitchParent.setVisibility(View.VISIBLE);
                        effectParent.setVisibility(View.GONE);
                    } else {
                        int[] p = videoHandler.getCurrentSceneRange();
                        videoHandler.playRange(-1, p[0] + 50, p[1] - 50);
                    }
                    break;
                case 4:
                    if (soundInfo == null) {
                        if (!adjusting) {
                            adjusting = true;
                            // Mode 4 without a SoundInfo records its undo under mode 62 and stores
                            // the type id as the global voice type.
                            videoHandler.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust), 62);
                        }
                        videoHandler.getParamHandler().setVoiceType(item.getTypeId());
                    } else {
                        if (!adjusting) {
                            adjusting = true;
                            videoHandler.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_sound_effect), soundInfo.getMode());
                        }
                        soundInfo.setMusicFilterType(MusicFilterType.valueOf(item.getTypeId()));
                    }
                    if (position == 0) {
                        adjusting = false;
                        pitchParent.setVisibility(View.VISIBLE);
                        effectParent.setVisibility(View.GONE);
                    } else {
                        if (soundInfo != null)
                            videoHandler.playRange(-1, soundInfo.getStart(), soundInfo.getEnd());
                    }
                    break;
                case 5:
                    // In mode 5 nothing happens without a collage, including the panel switch for
                    // position 0.
                    if (collageInfo != null) {
                        if (!adjusting) {
                            adjusting = true;
                            videoHandler.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_sound_effect), 5);
                        }
                        collageInfo.getMediaObject().setMusicFilterType(MusicFilterType.valueOf(item.getTypeId()));
                        if (position == 0) {
                            adjusting = false;
                            pitchParent.setVisibility(View.VISIBLE);
                            effectParent.setVisibility(View.GONE);
                        } else {
                            videoHandler.playRange(-1, collageInfo.getStart(), collageInfo.getEnd());
                        }
                    }
                    break;
            }
        });
        filterRecyclerView.setAdapter(adapter);

        // The list is rebuilt on every setupPanel call and cleared first, so entries never pile up
        // across view re-creation.
        final ArrayList<MusicEffectInfo> list = buildFilterList(getResources());
        filterList.clear();
        if (list.size() > 0)
            filterList.addAll(list);
        // updateFilterSelection returns early when adapter is null, so it can only mark the
        // current filter after the adapter is set here.
        adapter.setData(filterList, 1);
        updateFilterSelection();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement VideoHandlerListener, or this cast throws
        // ClassCastException when the fragment attaches.
        videoHandler = (VideoHandlerListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The pad flag picks the layout here and the list layout manager in setupPanel; only the
        // non-pad layout gets the top menu height.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_voice_changer, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_voice_changer, container, false);
            applyTopMenuHeight();
        }
        // The confirm button runs the same path as back, so its result depends on which panel is
        // showing.
        findView(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        ((TextView) findView(R.id.tvTitle)).setText(R.string.edit_menu_voice_changer);
        initViews();
        // setupPanel needs the views from initViews and the host from onAttach, so this order is
        // required.
        setupPanel();
        return rootView;
    }

    @Override
    public int onBackPressed() {
        // Confirm comes here too: a change made in the pitch panel is saved as a draft step.
        if (adjusting) {
            switch (videoHandler.getParamHandler().getDisplayMode()) {
                case 5:
                    videoHandler.getParamHandler().saveDraft(5);
                    break;
                case 4:
                    videoHandler.getParamHandler().saveDraft(4);
                    break;
                case 1:
                    videoHandler.getParamHandler().saveDraft(1);
                    break;
            }
        }
        // Back from the pitch panel returns to the effect list, ends the session and keeps the
        // fragment open; back from the effect list closes the editor through onSure(false). The
        // method always returns -1.
        if (pitchParent.getVisibility() == View.VISIBLE) {
            adjusting = false;
            //切换到音效列表
            pitchParent.setVisibility(View.GONE);
            effectParent.setVisibility(View.VISIBLE);
        } else {
            videoHandler.onSure(false);
        }
        return -1;
    }

    @Override
    public void refreshView() {
        // Only mode 1 loads its target here, taking the host's current scene. Image media get the
        // mask and no slider or selection update; other modes only refresh the list selection.
        if (videoHandler.getParamHandler().getDisplayMode() == 1) {
            scene = videoHandler.getCurrentScene();
            //图片不起效果
            MediaType type = scene.getAllMedia().get(0).getMediaType();
            if (type == MediaType.MEDIA_IMAGE_TYPE) {
                mask.setVisibility(View.VISIBLE);
            } else {
                mask.setVisibility(View.GONE);
                updatePitchProgress();
                updateFilterSelection();
            }
        } else {
            updateFilterSelection();
        }
    }

    /**
     * Linear search by type id; a missing id gives 0, the custom entry, and a duplicate id gives
     * its first index.
     */
    public final int findFilterIndex(ArrayList<MusicEffectInfo> list, int typeId) {
        for (int i = 0, size = list.size(); i < size; i++) {
            MusicEffectInfo ele = list.get(i);
            if (ele.getTypeId() == typeId) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The slider is refreshed right away, so setting a collage while mode 5 is active shows that
     * collage's pitch.
     */
    public void setCollageInfo(CollageInfo info) {
        collageInfo = info;
        updatePitchProgress();
    }

    public void setSoundInfo(SoundInfo info) {
        soundInfo = info;
        updatePitchProgress();
    }

    public final void updatePitchProgress() {
        // Before onAttach there is no host, so the call does nothing. In mode 1 without a scene it
        // also does nothing.
        if (videoHandler != null) {
            switch (videoHandler.getParamHandler().getDisplayMode()) {
                case 1:
                    if (scene == null) return;
                    pitch = scene.getAllMedia().get(0).getPitch();
                    break;
                case 4:
                    if (soundInfo != null)
                        pitch = soundInfo.getPitch();
                    else
                        pitch = videoHandler.getParamHandler().getMusicPitch();
                    break;
                case 5:
                    if (collageInfo != null)
                        pitch = collageInfo.getMediaObject().getPitch();
                    break;
            }
            // Same conversion as in setupPanel: a NaN pitch shows as 0, otherwise progress is
            // pitch times 100.
            int progress = Float.isNaN(pitch) ? 0 : (int) (pitch * 100);
            pitchSeekBar.setProgress(progress);
        }
    }

    /**
     * 更新音效选择状态
     */
    private void updateFilterSelection() {
        // Returns when called before setupPanel builds the adapter.
        if (adapter == null) return;

        switch (videoHandler.getParamHandler().getDisplayMode()) {
            case 1:
                if (scene == null) {
                    refreshView();
                }
                MusicFilterType type = scene.getAllMedia().get(0).getMusicFilterType();
                if (type == null) {
                    // A target with no filter type selects position 1, the normal entry.
                    adapter.setSelectedPosition(1);
                } else {
                    int typeId = type.ordinal();
                    int index = findFilterIndex(filterList, typeId);
                    adapter.setSelectedPosition(index);
                }
                break;
            case 4:
                if (soundInfo == null) {
                    // Mode 4 without a SoundInfo reads the global voice type stored by the item
                    // click handler.
                    int filterId = videoHandler.getParamHandler().getVoiceType();
                    int index = findFilterIndex(filterList, filterId);
                    adapter.setSelectedPosition(index);
                } else {
                    if (soundInfo.getMusicFilterType() != null) {
                        int index = findFilterIndex(filterList, soundInfo.getMusicFilterType().ordinal());
                        adapter.setSelectedPosition(index);
                    } else {
                        adapter.setSelectedPosition(1);
                    }
                }
                break;
            case 5:
                if (collageInfo != null) {
                    // Reuses the type variable declared in the mode 1 branch; Java switch cases
                    // share one scope.
                    type = collageInfo.getMediaObject().getMusicFilterType();
                    if (type == null) {
                        adapter.setSelectedPosition(1);
                    } else {
                        int typeId = type.ordinal();
                        int index = findFilterIndex(filterList, typeId);
                        adapter.setSelectedPosition(index);
                    }
                }
                break;
        }
        // Scrolls to the selection; in mode 5 without a collage the selection is left unchanged.
        filterRecyclerView.smoothScrollToPosition(adapter.getSelectedPosition());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // When the panel is shown again it starts a new edit session, hides the mask and
            // refreshes the target, slider and selection.
            adjusting = false;
            mask.setVisibility(View.GONE);
            refreshView();
        }
    }
}
