/*
 * Chooses what an effect applies to: everything (apply range 1), one picture-in-picture collage
 * (range 0 with that collage's media and pip id), or range 0 with no media through roleButton.
 * loadPipList builds the cover list on a pool thread: the primary media first, then each collage
 * active at the current playback position. onEnd passes the list to updateRoleList, which marks
 * the matching cover and shows the mask when the effect does not cover that position. Each
 * selection updates effectInfo and re-inserts it in the pip list and the editor with
 * movePipToFront or movePipToMiddle. effectInfo comes from setEffectInfo, and the move methods use
 * it without a null check.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.RoleAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.CoverInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.utils.BitmapUtils;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.cache.ThumbNailCache;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.MediaObject;

import java.util.ArrayList;

/**
 * 选区
 */
public class RoleFragment extends BaseFragment {
    public VideoHandlerListener listener;
    public RoleAdapter roleAdapter;
    public TextView roleButton;

    /**
     * While null, the mask stays shown and clicks change nothing.
     */
    public ExtEffectInfo effectInfo;
    public View maskView;


    public static RoleFragment newInstance() {
        return new RoleFragment();
    }

    @Override
    public int onBackPressed() {
        // Clearing visible makes a pending loadPipList result be dropped in onEnd. Returns -1
        // without calling super.
        visible = false;
        listener.onSure(false);
        return -1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement VideoHandlerListener.
        listener = (VideoHandlerListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_role, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_role, container, false);
            applyTopMenuHeight();
        }

        findView(R.id.btnSure).setOnClickListener(view -> {
            onBackPressed();
        });
        ((TextView) findView(R.id.tvTitle)).setText(R.string.edit_menu_role);
        setupViews();
        return rootView;
    }

    /**
     * 选区选择
     * 1.全部
     * 2.部分画中画
     */
    private void setupViews() {
        RecyclerView rvRole = (RecyclerView) findView(R.id.rv_role);
        maskView = findView(R.id.mask);

        rvRole.setLayoutManager(new WrapContentLinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
        roleAdapter = new RoleAdapter(Glide.with(this));
        // The pip media is cleared first, so a partial selection with no matching collage ends
        // with no media. Cover id 0 selects everything and moves the effect to the front.
        roleAdapter.setOnItemClickListener((OnItemClickListener<CoverInfo>) (position, coverInfo) -> {
            if (effectInfo != null && coverInfo != null) {
                effectInfo.setPIPMediaobject(null);
                if (coverInfo.getId() == 0) {
                    //全部
                    effectInfo.setApplyRange(1);
                    movePipToFront();
                } else {
                    //部分
                    effectInfo.setApplyRange(0);
                    ArrayList<CollageInfo> pipList = listener.getParamHandler().getCollages();
                    if (pipList != null && pipList.size() > 0) {
                        for (CollageInfo collageInfo : pipList) {
                            if (collageInfo.getId() != coverInfo.getId()) continue;
                            // The tag is created on demand, so the pip id can be stored even when
                            // the effect had none.
                            EffectsTag effectsTag = (EffectsTag) effectInfo.getTag();
                            if (effectsTag == null) {
                                effectsTag = new EffectsTag();
                                effectInfo.setTag(effectsTag);
                            }
                            effectsTag.setPipId(collageInfo.getId());
                            effectInfo.setPIPMediaobject(collageInfo.getMediaObject());
                            movePipToMiddle();
                            break;
                        }
                    }
                    // Reached whether or not a matching collage was found.
                    movePipToMiddle();
                }
                updateSelectedState();
            }
        });
        rvRole.setAdapter(roleAdapter);

        roleButton = (TextView) findView(R.id.btn_role);
        roleButton.setOnClickListener(view -> {
            // Partial range with no collage: the pip id is zeroed and the list selection cleared,
            // and updateSelectedState then marks this button as selected.
            if (effectInfo != null) {
                effectInfo.setApplyRange(0);
                effectInfo.setPIPMediaobject(null);
                EffectsTag effectsTag = (EffectsTag) effectInfo.getTag();
                if (effectsTag != null) {
                    effectsTag.setPipId(0);
                }
                roleAdapter.setSelectedPosition(-1);
                movePipToMiddle();
                updateSelectedState();
            }
        });
        updateSelectedState();

        loadPipList();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Reloads on each showing, since the playback position may have changed.
            loadPipList();
        }
    }

    private void loadPipList() {
        // The position is read once before the background work, and every cover is filtered
        // against it.
        final int time = listener.getCurrentPosition();

        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            private ArrayList<CoverInfo> coverList = new ArrayList<>();
            private ArrayList<CollageInfo> pipList;

            @Override
            public void onBackground() {

                // The primary media cover is added first so it sits at adapter position 0. get(0)
                // requires the scene to have at least one media.
                final MediaObject mediaObject = listener.getCurrentScene().getAllMedia().get(0);
                coverList.add(new CoverInfo(getThumbPath(mediaObject, false), getString(R.string.primary_medias)));
                pipList = listener.getParamHandler().getCollages();
                if (pipList != null && pipList.size() > 0) {
                    for (CollageInfo collageInfo : pipList) {
                        // Both ends are included: a collage from 1000 to 3000 is kept at position
                        // 3000.
                        if (collageInfo.getStart() > time || collageInfo.getEnd() < time) {
                            continue;
                        }
                        CoverInfo coverInfo = new CoverInfo(getThumbPath(collageInfo.getMediaObject(), true), RoleFragment.this.getString(R.string.edit_menu_pip));
                        coverInfo.setId(collageInfo.getId());
                        coverList.add(coverInfo);
                    }
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();

                // Results arriving after the fragment stopped being visible are discarded.
                if (!RoleFragment.this.visible)
                    return;
                updateRoleList(pipList, coverList);
            }
        });
    }

    /**
     * The list is bound even when effectInfo is null, and then only the mask is shown.
     */
    public final void updateRoleList(final ArrayList<CollageInfo> pipList, final ArrayList<CoverInfo> coverList) {
        final int time = listener.getCurrentPosition();
        roleAdapter.setCovers(coverList);

        if (effectInfo == null) {
            maskView.setVisibility(View.VISIBLE);
            return;
        }

        // The mask hides only when the current position, converted with Utils.intMillisToSeconds,
        // lies within the effect's start and end times, ends included.
        if (effectInfo.getStartTime() <= Utils.intMillisToSeconds(time)
                && effectInfo.getEndTime() >= Utils.intMillisToSeconds(time)) {
            maskView.setVisibility(View.GONE);
        } else {
            maskView.setVisibility(View.VISIBLE);
        }
        if (effectInfo.getApplyRange() == 0) {
            MediaObject media = effectInfo.getPIPMediaobject();
            if (media != null && pipList != null && pipList.size() > 0) {
                for (int i = 0; i < pipList.size(); i++) {
                    CollageInfo collageInfo = pipList.get(i);
                    int pos = -1;
                    // Starts at 1 to skip the primary cover. A collage with no cover, because it
                    // is not active now, is skipped below.
                    for (int j = 1; j < coverList.size(); j++) {
                        if (coverList.get(j).getId() == collageInfo.getId()) {
                            pos = j;
                            break;
                        }
                    }
                    if (pos < 0) {
                        continue;
                    }
                    EffectsTag effectsTag = (EffectsTag) effectInfo.getTag();
                    if (effectsTag == null) {
                        if (media.getId() == collageInfo.getMediaObject().getId()) {
                            // Position 0 is the primary-media cover, so a collage is shown at the
                            // index of its cover. A stored pip id takes priority, and the media id
                            // is used only when there is no tag.
                            roleAdapter.setSelectedPosition(pos);
                            break;
                        }
                    } else {
                        if (effectsTag.getPipId() == collageInfo.getId()) {
                            roleAdapter.setSelectedPosition(pos);
                            break;
                        }
                    }

                }
            }
        } else {
            // A range other than 0 selects the primary cover.
            roleAdapter.setSelectedPosition(0);
        }
    }

    public final void updateSelectedState() {
        if (effectInfo != null && effectInfo.getApplyRange() == 0
                && effectInfo.getPIPMediaobject() == null) {
            roleButton.setSelected(true);
        } else {
            roleButton.setSelected(false);
        }
    }

    /**
     * Returns an existing thumbnail file if there is one. Otherwise it searches ThumbNailCache for
     * a bitmap keyed by the MD5 of the path plus a time, saves the first hit as the thumbnail, and
     * falls back to the media path.
     */
    public final String getThumbPath(MediaObject mediaObject, boolean left) {
        String thumbPath = PathUtils.getThumbnailPath(mediaObject.getMediaPath());
        if (PathUtils.fileExists(thumbPath)) {
            return thumbPath;
        }
        int time;
        int effectTime;

        if (left) {
            // For collages the step is Utils.floatToMillis(1.0f) scaled by thumbWidth/iconWidth,
            // starting at half a step. Other media start at 100 with a step of 1000.
            time = (int) (Utils.floatToMillis(1.0f) * (EditValueUtils.thumbWidth * 1.0f / EditValueUtils.iconWidth));
            effectTime = time / 2;
        } else {
            effectTime = 100;
            time = 1000;
        }
        int duration = Utils.floatToMillis(mediaObject.getDurationNoneSpeed());

        Bitmap bmp = null;
        // Times stop before the duration, so media shorter than the start time is never looked up.
        for (int effectTime1 = effectTime; effectTime1 < duration; effectTime1 += time) {
            String key = MD5.getMD5(mediaObject.getMediaPath() + effectTime1);
            bmp = ThumbNailCache.getInstance().getBitmap(key);
            if (bmp != null) {
                break;
            }
        }
        if (bmp != null) {
            BitmapUtils.saveBitmap(bmp, thumbPath, true);
            return thumbPath;
        }
        return mediaObject.getMediaPath();
    }


    public void setEffectInfo(ExtEffectInfo effectInfo) {
        this.effectInfo = effectInfo;
    }

    public final void movePipToMiddle() {
        // Removed from the editor and the list before re-inserting, so it appears only once in
        // each.
        listener.getEditorVideo().deletePIP(effectInfo.getPip(), false);

        listener.getParamHandler().getPipList().remove(effectInfo);

        // 插入中间显示
        IPip pipInfo = listener.getParamHandler().getPipList().getInsertAt(2, true);
        // With no entry from getInsertAt, the effect is appended and added to the editor with a
        // null pip. Otherwise it goes in just before that entry.
        if (pipInfo == null) {
            listener.getParamHandler().getPipList().add(effectInfo);
        } else {
            listener.getParamHandler().getPipList().add(listener.getParamHandler().getPipList().indexOf(pipInfo), effectInfo);
        }
        listener.getEditorVideo().addPip(effectInfo, pipInfo != null ? pipInfo.getPip() : null);
    }


    /**
     * Puts the effect first in both the editor and the list. The editor gets the pip of the first
     * other entry, or null when there is none.
     */
    public final void movePipToFront() {
        listener.getEditorVideo().deletePIP(effectInfo.getPip(), false);
        listener.getParamHandler().getPipList().remove(effectInfo);
        // Chosen after the removal, so the front entry is never the effect itself.
        IPip front = listener.getParamHandler().getPipList().size() > 0 ? listener.getParamHandler().getPipList().get(0) : null;
        listener.getEditorVideo().addPip(effectInfo, front != null ? front.getPip() : null);
        listener.getParamHandler().getPipList().add(0, effectInfo);
    }
}
