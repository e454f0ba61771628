/*
 * Holds the splice screen's selection and its picture-in-picture effects in a ViewModel.
 * addEffects builds one full-length effect per media object from a filter template and appends it
 * to effectInfos. refreshPips then swaps the previous pips on the video for those effects and
 * refreshes the view. setSelection records the chosen grid style and its position, and createMask
 * builds a mask for a grid cell when the cell has mask material.
 */
package com.pelvovik.demo.splice.helper;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import com.pelvovik.demo.splice.bean.GridInfo;
import com.pelvovik.demo.splice.bean.MaskMaterial;
import com.pelvovik.demo.splice.bean.SpliceGridMediaInfo;
import com.pelvovik.demo.splice.bean.SpliceModeInfo;
import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.utils.helper.EffectTagHelper;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Pip;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SpliceActivityVM extends ViewModel {
    public SpliceModeInfo modeInfo;
    public SpliceGridMediaInfo gridMediaInfo;
    /**
     * Raw list; refreshPips casts each entry to ExtEffectInfo, so only that type may be stored
     * here.
     */
    public ArrayList effectInfos = new ArrayList<>();
    /**
     * Effects currently added to the video, tracked so refreshPips can delete them before adding
     * new ones.
     */
    public ArrayList<Pip> pips = new ArrayList<>();
    public int index = 0;

    /**
     * Appends without clearing, so calling it twice doubles the effects unless effectInfos is
     * emptied in between.
     */
    public void addEffects(EffectFilterInfo effectFilterInfo, List<MediaObject> mediaObjects, float mDuration) {

        int mediaSize = mediaObjects.size();
        for (int i = 0; i < mediaSize; i++) {

            // A copy is taken for each media object; parameters are read from the copy, while tag
            // data is applied from the original template.
            EffectFilterInfo info = effectFilterInfo.copy();
            MediaObject mediaObject = mediaObjects.get(i);


            ExtEffectInfo effectInfo = new ExtEffectInfo();
            /// 设置特效id
            effectInfo.setFilterId(info.getCoreFilterId());
            /// 设置特效位置 0 开始
            effectInfo.setTimelineRange(0, mDuration);
            /// 获取参数
            effectInfo.setUniformParamList(info.getAllParamList());
            /// 设置重复
            effectInfo.setEffectRepeats(info.getEffectRepeats());

            EffectTagHelper.applyFilterInfoToTag(effectInfo, effectFilterInfo);

            /// 设置应用Range的TYPE
            effectInfo.setApplyRange(0);
            /// 设置特效作用的媒体
            effectInfo.setPIPMediaobject(mediaObject);
            /// 添加
            effectInfos.add(effectInfo);
        }
    }


    public void refreshPips(VirtualVideo videoBackup, VirtualVideoView videoView) {
        // Every delete and add passes false, and a single videoView.refresh() follows once all
        // pips are swapped.
        int s = pips.size();
        for (int i = 0; i < s; i++) {
            videoBackup.deletePIP(pips.get(i), false);
        }
        pips.clear();

        int size = effectInfos.size();
        for (int i = 0; i < size; i++) {
            ExtEffectInfo pip = (ExtEffectInfo) effectInfos.get(i);
            videoBackup.addPip(pip, null, false);
            pips.add(pip);
        }
        videoView.refresh();
    }

    public ArrayList getEffectInfos() {
        return effectInfos;
    }

    public SpliceGridMediaInfo getGridMediaInfo() {
        return gridMediaInfo;
    }

    public ArrayList<Pip> getPips() {
        return pips;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Ignores its argument and returns the first pip, or null when none exist.
     */
    public Pip findPip(MediaObject mediaObject) {
        if (pips.isEmpty()) {
            return null;
        }
        return pips.get(0);
    }
    public SpliceModeInfo getModeInfo() {
        return modeInfo;
    }

    /**
     * Returns null when the cell has no mask material; otherwise the material is initialised with
     * the context before it is converted.
     */
    public MaskObject createMask(Context context, GridInfo gridInfo, float cornerRadius) {
        MaskObject current = null;
        MaskMaterial maskMaterial = gridInfo.getMaskMaterial();
        if (maskMaterial != null) {
            maskMaterial.initMask(context);
            current = maskMaterial.toMaskObject();
            current.setCornerRadius(cornerRadius);
        }
        return current;
    }
    public void setGridMediaInfo(SpliceGridMediaInfo gridMediaInfo) {
        this.gridMediaInfo = gridMediaInfo;
    }
    /**
     * selectedInfo must not be null, since its grid list is read.
     */
    public void setSelection(int index, SpliceModeInfo selectedInfo) {
        this.index = index;
        this.modeInfo = selectedInfo;

        int size = selectedInfo.getGridInfoList().size();
        for (int i = 0; i < size; i++) {
            Objects.toString(selectedInfo.getGridInfoList().get(i));
        }
    }
}
