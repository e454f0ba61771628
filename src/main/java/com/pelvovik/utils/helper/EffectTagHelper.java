/*
 * Fills the EffectsTag attached to an effect from a downloaded filter or magnifier resource.
 * applyFilterInfoToTag updates the existing tag or creates one. setTagFromFilterInfo always
 * replaces it with a fresh tag. applyMagnifierTag reuses an existing EffectsTag or builds one with
 * a new id and a fixed category.
 */
package com.pelvovik.utils.helper;

import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.MagnifierEffectInfo;
import com.pelvovik.utils.Utils;

/** 特效标签辅助类：提供特效标签的静态工具方法
 *
 */
public class EffectTagHelper {

    /** 应用滤镜信息到特效
      */
    public static void applyFilterInfoToTag(ExtEffectInfo effectInfo,
                                            EffectFilterInfo filterInfo){
        // A null filter leaves the effect's tag as it is.
        if (filterInfo == null) return;

        EffectsTag tag = (EffectsTag) effectInfo.getTag();
        if(tag == null){
            // A new tag gets a nano-based suffix as its last constructor argument; the setters
            // below then overwrite type, name and url either way.
            tag = new EffectsTag(filterInfo.getFile(), filterInfo.getName(),
                    filterInfo.getType(), Utils.getNanoSuffix());
        }
        tag.setEffectType(filterInfo.getType());
        tag.setName(filterInfo.getName());
        tag.setUrl(filterInfo.getFile());
        tag.setCategory(filterInfo.getNetworkCategoryId());
        tag.setResourceId(filterInfo.getNetworkId());
        tag.setLocalPath(filterInfo.getLocalPath());
        // Needed for the newly created tag; for an existing tag it reattaches the same object.
        effectInfo.setTag(tag);
    }

    /** 应用滤镜信息到特效
     */
    public static void setTagFromFilterInfo (ExtEffectInfo effectInfo, String category,
                                             EffectFilterInfo filterInfo) {
        // Any previous tag is discarded. The category comes from the argument rather than
        // filterInfo, and the duration is converted by floatToMillis.
        EffectsTag tag = new EffectsTag(filterInfo.getFile(), filterInfo.getName(),
                filterInfo.getType(), Utils.getNanoSuffix());
        tag.setCategory(category);
        tag.setResourceId(filterInfo.getNetworkId());
        tag.setDuration(Utils.floatToMillis(filterInfo.getDuration()));
        effectInfo.setTag(tag);
    }

    public static void applyMagnifierTag(MagnifierEffectInfo effectInfo, ICategoryApi api, String localPath) {
        if (effectInfo == null || api == null) return;
        
        EffectsTag tag;
        Object oldTag = effectInfo.getTag();
        // Reusing the old tag keeps its id. Only a freshly built tag gets a new id and is attached
        // to the effect.
        if (oldTag instanceof EffectsTag) {
            tag = (EffectsTag) oldTag;
        } else {
            tag = new EffectsTag(api.getFile(), api.getName(), "放大镜", 
                    Utils.getNanoSuffix());
            tag.setId(Utils.getNanoSuffix());
            effectInfo.setTag(tag);
        }
        tag.setCategory("放大镜");
        tag.setName(api.getName());
        tag.setResourceId(api.getId());
        tag.setLocalPath(localPath);
    }
}
