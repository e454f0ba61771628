/*
 * Moves a template's asset files into per-kind folders, fills a TemplateInfo's typed bean lists
 * from a config JSON array, and turns an edited pip list back into such an array.
 * readConfigPipList dispatches each JSON item on its integer pipType and adds each bean whose
 * readJson succeeds both to its kind's list and to mPipList. toPipListJson later finds those beans
 * again by kind and id for each editor pip and writes their JSON. move walks the same typed lists
 * in a fixed order and stops at the first failed file move. All members are static and share state
 * only through the TemplateInfo passed in.
 */
package com.pelvovik.model.template;

import android.content.Context;

import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.MagnifierEffectInfo;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.model.PipSortList;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordCaptionInfoExt;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordPagCaptionInfoExt;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.model.template.bean.TemplateDoodle;
import com.pelvovik.model.template.bean.TemplateDoodleInfo;
import com.pelvovik.model.template.bean.TemplateEffect;
import com.pelvovik.model.template.bean.TemplateFilter;
import com.pelvovik.model.template.bean.TemplateMagnifierEffect;
import com.pelvovik.model.template.bean.TemplateMosaics;
import com.pelvovik.model.template.bean.TemplateOverlay;
import com.pelvovik.model.template.bean.TemplateParticle;
import com.pelvovik.model.template.bean.TemplateSticker;
import com.pelvovik.model.template.bean.TemplateToning;
import com.pelvovik.model.template.bean.TemplateWordCaptionExt;
import com.pelvovik.model.template.bean.TemplateWordExt;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TemplatePipListHelper {

    private static final String TAG = "TemplateInfoHelper";

    public TemplatePipListHelper() {}

    /**
     * Creates each kind's target folder under nextPath only when that kind's list is non-empty. It
     * then calls moveFile on each bean with nextPath, that folder path and a kind name. On the
     * first failing result it stamps a type label on that result and returns it at once, so later
     * beans and kinds are not attempted and no earlier move is undone here. Context is handed only
     * to stickers (setContext), doodles and overlays (setContent) before their moves.
     */
    public static ResultInfo move(Context context, String nextPath, TemplateInfo templateInfo) {
        String path;
        ResultInfo resultInfo;
        if (!templateInfo.mStickerList.isEmpty()) {
            path = TemplateUtils.mkDir(nextPath, "Sticker");
            for (int i = 0; i < templateInfo.mStickerList.size(); i++) {
                TemplateSticker sticker = templateInfo.mStickerList.get(i);
                sticker.setContext(context);
                resultInfo = sticker.moveFile(nextPath, path, "Sticker");
                if (resultInfo.isFail()) {
                    // The label set on failure names the kind that stopped the move; it can differ
                    // from the folder name, as with SubtitleExt, CaptionExt and Tone below.
                    resultInfo.setType("Sticker");
                    return resultInfo;
                }
            }
        }
        if (!templateInfo.mParticleList.isEmpty()) {
            path = TemplateUtils.mkDir(nextPath, "Particle");
            for (int i = 0; i < templateInfo.mParticleList.size(); i++) {
                TemplateParticle particle = templateInfo.mParticleList.get(i);
                resultInfo = particle.moveFile(nextPath, path, "Particle");
                if (resultInfo.isFail()) {
                    resultInfo.setType("Particle");
                    return resultInfo;
                }
            }
        }


        // Two doodle lists share one Doodle folder and mkDir is called again for the second list;
        // the new-style TemplateDoodleInfo list is moved before the TemplateDoodle list.
        if (!templateInfo.mDoodleNewList.isEmpty()) {
            path = TemplateUtils.mkDir(nextPath, "Doodle");
            for (int i = 0; i < templateInfo.mDoodleNewList.size(); i++) {
                TemplateDoodleInfo doodle = templateInfo.mDoodleNewList.get(i);
                resultInfo = doodle.moveFile(nextPath, path, "Doodle");
                if (resultInfo.isFail()) {
                    resultInfo.setType("Doodle");
                    return resultInfo;
                }
            }
        }

        if (!templateInfo.mDoodleList.isEmpty()) {
            path = TemplateUtils.mkDir(nextPath, "Doodle");
            for (int i = 0; i < templateInfo.mDoodleList.size(); i++) {
                TemplateDoodle doodle = templateInfo.mDoodleList.get(i);
                doodle.setContent(context);
                // Unlike the new-style doodles, these beans get "Media" as the kind argument while
                // still targeting the Doodle folder.
                resultInfo = doodle.moveFile(nextPath, path, "Media");
                if (resultInfo.isFail()) {
                    resultInfo.setType("Doodle");
                    return resultInfo;
                }
            }
        }

        if (!templateInfo.mWordExtList.isEmpty()) {
            path = TemplateUtils.mkDir(nextPath, "Subtitle");
            for (int i = 0; i < templateInfo.mWordExtList.size(); i++) {
                TemplateWordExt word = templateInfo.mWordExtList.get(i);
                resultInfo = word.moveFile(nextPath, path, "Subtitle");
                if (resultInfo.isFail()) {
                    // Subtitle failures are labelled SubtitleExt rather than Subtitle, the same
                    // label the speech subtitle list uses below.
                    resultInfo.setType("SubtitleExt");
                    return resultInfo;
                }
            }
        }

        if (!templateInfo.mCaptionExtList.isEmpty()) {
            path = TemplateUtils.mkDir(nextPath, "caption");
            for (int i = 0; i < templateInfo.mCaptionExtList.size(); i++) {
                TemplateWordCaptionExt caption = templateInfo.mCaptionExtList.get(i);
                resultInfo = caption.moveFile(nextPath, path, "caption");
                if (resultInfo.isFail()) {
                    resultInfo.setType("CaptionExt");
                    return resultInfo;
                }
            }
        }

        // Speech subtitles use the same Subtitle folder and kind name as the plain subtitle list,
        // with mkDir called again for it.
        if (!templateInfo.mSpeechWordExtList.isEmpty()) {
            path = TemplateUtils.mkDir(nextPath, "Subtitle");
            for (int i = 0; i < templateInfo.mSpeechWordExtList.size(); i++) {
                TemplateWordExt word = templateInfo.mSpeechWordExtList.get(i);
                resultInfo = word.moveFile(nextPath, path, "Subtitle");
                if (resultInfo.isFail()) {
                    resultInfo.setType("SubtitleExt");
                    return resultInfo;
                }
            }
        }

        if (!templateInfo.mMagnifierEffects.isEmpty()) {
            path = TemplateUtils.mkDir(nextPath, "Magnifier");
            for (int i = 0; i < templateInfo.mMagnifierEffects.size(); i++) {
                TemplateMagnifierEffect effectAsset = templateInfo.mMagnifierEffects.get(i);
                resultInfo = effectAsset.moveFile(nextPath, path, "Magnifier");
                if (resultInfo.isFail()) {
                    resultInfo.setType("Magnifier");
                    return resultInfo;
                }
            }
        }

        if (!templateInfo.mEffectList.isEmpty()) {
            path = TemplateUtils.mkDir(nextPath, "Effect");
            for (int i = 0; i < templateInfo.mEffectList.size(); i++) {
                TemplateEffect effect = templateInfo.mEffectList.get(i);
                resultInfo = effect.moveFile(nextPath, path, "Effect");
                if (resultInfo.isFail()) {
                    resultInfo.setType("Effect");
                    return resultInfo;
                }
            }
        }

        if (!templateInfo.mFilterList.isEmpty()) {
            path = TemplateUtils.mkDir(nextPath, "Filter");
            for (int i = 0; i < templateInfo.mFilterList.size(); i++) {
                TemplateFilter effect = templateInfo.mFilterList.get(i);
                resultInfo = effect.moveFile(nextPath, path, "Filter");
                if (resultInfo.isFail()) {
                    resultInfo.setType("Filter");
                    return resultInfo;
                }
            }
        }

        if (!templateInfo.mToningList.isEmpty()) {
            // Toning beans share the Filter folder and kind name with filters but report failures
            // as Tone.
            path = TemplateUtils.mkDir(nextPath, "Filter");
            for (int i = 0; i < templateInfo.mToningList.size(); i++) {
                TemplateToning toning = templateInfo.mToningList.get(i);
                resultInfo = toning.moveFile(nextPath, path, "Filter");
                if (resultInfo.isFail()) {
                    resultInfo.setType("Tone");
                    return resultInfo;
                }
            }
        }

        if (!templateInfo.mOverlayList.isEmpty()) {
            // Overlays go into the Media folder, the same kind name the older doodles pass to
            // moveFile.
            path = TemplateUtils.mkDir(nextPath, "Media");
            for (int i = 0; i < templateInfo.mOverlayList.size(); i++) {
                TemplateOverlay overlay = templateInfo.mOverlayList.get(i);
                overlay.setContent(context);
                resultInfo = overlay.moveFile(nextPath, path, "Media");
                if (resultInfo.isFail()) {
                    resultInfo.setType("Overlay");
                    return resultInfo;
                }
            }
        }

        // Null, not a success ResultInfo, signals that every bean reported success, so callers
        // must null-check before calling isFail.
        return null;
    }


    /**
     * Appends to the TemplateInfo lists without clearing them, so calling it twice with the same
     * array duplicates entries. mPipList receives every accepted bean in the array's order, while
     * each typed list keeps only its own kind. Items whose readJson returns false, and items whose
     * pipType matches no branch, are dropped without error. A missing or non-numeric pipType
     * throws JSONException and aborts the remaining items, leaving the beans already added in
     * place.
     */
    public static void readConfigPipList(JSONArray array, TemplateInfo templateInfo) throws JSONException {
        int count = array.length();
        for (int i = 0; i < count; i++) {
            JSONObject item = array.getJSONObject(i);
            int pipType = item.getInt("pipType");



            if (pipType == 0) {
                TemplateOverlay overlay = new TemplateOverlay();
                if(overlay.readJson(item)){
                    // Overlay upgrades are gated on the static TemplateUtils.tempVersion, while
                    // toning below checks mTemplateBase.mVersion; both upgrade only below version
                    // 5, so version 4 upgrades and version 5 does not.
                    if (TemplateUtils.tempVersion < 5) {
                        overlay.upgrade(TemplateUtils.tempVersion);
                    }
                    templateInfo.mOverlayList.add(overlay);
                    templateInfo.mPipList.add(overlay);
                }
            } else if (pipType == 11) {
                TemplateMagnifierEffect asset = new TemplateMagnifierEffect();
                if (asset.readJson(item)) {
                    templateInfo.mMagnifierEffects.add(asset);
                    templateInfo.mPipList.add(asset);
                }
            } else if (pipType == 1) {
                TemplateEffect asset = new TemplateEffect();
                if (asset.readJson(item)) {
                    templateInfo.mEffectList.add(asset);
                    templateInfo.mPipList.add(asset);
                }
            } else if (pipType == 3) {//字幕

                // Word beans are sized from mTemplateBase width and height, so mTemplateBase must
                // be set before this runs. A subtitle flagged mIsMask is read but kept in neither
                // list.
                TemplateWordExt word = new TemplateWordExt(templateInfo.mTemplateBase.getWidth(), templateInfo.mTemplateBase.getHeight());
                if (word.readJson(item) && !word.mIsMask) {
                    templateInfo.mWordExtList.add(word);
                    templateInfo.mPipList.add(word);
                }

            }else if(pipType == 12){//花字
                // Caption beans are sized the same way as word beans and are likewise dropped when
                // mIsMask is set.
                TemplateWordCaptionExt wordExt = new TemplateWordCaptionExt(templateInfo.mTemplateBase.getWidth(), templateInfo.mTemplateBase.getHeight());
                if(wordExt.readJson(item)&&!wordExt.mIsMask){
                    templateInfo.mCaptionExtList.add(wordExt);
                    templateInfo.mPipList.add(wordExt);
                }
            }
            else if (pipType == 9) {//唱词
                // Speech words skip the mIsMask check that types 3 and 10 apply, and are flagged
                // with setExtractWord(true) only after a successful read.
                TemplateWordExt word = new TemplateWordExt(templateInfo.mTemplateBase.getWidth(), templateInfo.mTemplateBase.getHeight());
                if (word.readJson(item)) {
                    word.setExtractWord(true);
                    templateInfo.mSpeechWordExtList.add(word);
                    templateInfo.mPipList.add(word);
                }
            } else if (pipType == 10) {
                // Type 10 lands in the same mWordExtList as type 3; toPipListJson tells them apart
                // again through isTextTemplate.
                TemplateWordExt word = new TemplateWordExt(templateInfo.mTemplateBase.getWidth(), templateInfo.mTemplateBase.getHeight());
                if (word.readJson(item)&&!word.mIsMask) {
                    templateInfo.mWordExtList.add(word);
                    templateInfo.mPipList.add(word);
                }
            } else if (pipType == 4) {
                TemplateSticker sticker = new TemplateSticker();
                if (sticker.readJson(item)) {
                    templateInfo.mStickerList.add(sticker);
                    templateInfo.mPipList.add(sticker);
                }
            }  else if (pipType == 5) {
                // pipType 5 builds TemplateDoodle and pipType 6 builds TemplateDoodleInfo; they go
                // to separate lists, mDoodleList and mDoodleNewList.
                TemplateDoodle sticker = new TemplateDoodle();
                if (sticker.readJson(item)) {
                    templateInfo.mDoodleList.add(sticker);
                    templateInfo.mPipList.add(sticker);
                }
            }else if (pipType == 6) {
                TemplateDoodleInfo sticker = new TemplateDoodleInfo();
                if (sticker.readJson(item)) {
                    templateInfo.mDoodleNewList.add(sticker);
                    templateInfo.mPipList.add(sticker);
                }
            }else if (pipType == 7) {
                TemplateFilter filter = new TemplateFilter();
                if (filter.readJson(item)) {
                    templateInfo.mFilterList.add(filter);
                    templateInfo.mPipList.add(filter);
                }
            } else if (pipType == 2) {
                TemplateToning filter = new TemplateToning();
                if (filter.readJson(item)) {
                    // Only beans that read successfully are upgraded, and the upgrade runs before
                    // the bean is added to either list.
                    if (templateInfo.mTemplateBase.mVersion < 5) {
                        filter.upgrade();
                    }
                    templateInfo.mToningList.add(filter);
                    templateInfo.mPipList.add(filter);
                }
            }else if (pipType == 8) {
                TemplateParticle particle = new TemplateParticle();
                if (particle.readJson(item)) {
                    templateInfo.mParticleList.add(particle);
                    templateInfo.mPipList.add(particle);
                }
            }else if (pipType == 14) {
                // Mosaics are collected into mMosaicsList, which toPipListJson searches for MOInfo
                // pips.
                TemplateMosaics mosaics = new TemplateMosaics();
                if (mosaics.readJson(item)) {
                    templateInfo.mMosaicsList.add(mosaics);
                    templateInfo.mPipList.add(mosaics);
                }
            }
        }
    }


    /**
     * For each pip in the given list, finds the template bean of the matching kind and id and
     * emits that bean's toJson output. The instanceof checks run in order and only the first
     * matching branch applies. Within one list the first bean with a matching id wins. Pips with
     * no matching bean produce no entry, so the result can be shorter than pipList and follows
     * pipList's order, not the config order.
     */
    public static JSONArray toPipListJson(PipSortList pipList, TemplateInfo templateInfo) throws JSONException {

        JSONArray array = new JSONArray();
        for (IPip pip : pipList) {
            JSONObject object = null;
            if (pip instanceof CollageInfo) {
                CollageInfo mCollageInfo = (CollageInfo) pip;

                for (TemplateOverlay overlay : templateInfo.mOverlayList) {
                    // Collage pips map to overlay beans by comparing their ids directly.
                    if (mCollageInfo.getId() == overlay.getId()) {
                        object = overlay.toJson();
                        break;
                    }
                }
            } else if (pip instanceof MagnifierEffectInfo) {
                // Magnifier and effect pips are matched through their tag: only an EffectsTag
                // carries the id, compared via getNId, and any other tag leaves object null so the
                // pip is skipped.
                Object tag = ((MagnifierEffectInfo) pip).getTag();
                for (TemplateMagnifierEffect info : templateInfo.mMagnifierEffects) {
                    if (tag instanceof EffectsTag) {
                        int id = ((EffectsTag) tag).getNId();
                        if (id == info.getId()) {
                            object = info.toJson();
                            break;
                        }
                    }
                }
            } else if (pip instanceof ExtEffectInfo) {
                Object tag = ((ExtEffectInfo) pip).getTag();
                for (TemplateEffect info : templateInfo.mEffectList) {
                    if (tag instanceof EffectsTag) {
                        int id = ((EffectsTag) tag).getNId();
                        if(id == info.getId()){
                            object = info.toJson();
                            break;
                        }
                    }
                }
            } else if (pip instanceof WordInfoExt) {
                WordInfoExt word = (WordInfoExt) pip;
                // The pipType is rewritten on output: a text-template bean becomes 10 and any
                // other 3, matching how readConfigPipList puts both types into mWordExtList.
                for (TemplateWordExt info : templateInfo.mWordExtList) {
                    if (info.isSameId(word)) {
                        object = info.toJson();
                        if (info.isTextTemplate()) {
                            object.put("pipType", 10);
                        } else {
                            object.put("pipType", 3);
                        }
                        break;
                    }
                }

                // This second search runs even after a match above, so a speech bean with the same
                // id replaces the earlier result with its own JSON and pipType 9.
                for (TemplateWordExt info : templateInfo.mSpeechWordExtList) {
                    if (info.isSameId(word)) {
                        object = info.toJson();
                        object.put("pipType", 9);
                        break;
                    }
                }
            }else if(pip instanceof WordPagCaptionInfoExt){//花字
                // Pag caption pips are looked up in the subtitle lists, not in mCaptionExtList. A
                // match there is always written as pipType 3, without the isTextTemplate check,
                // and a speech match again overrides it with 9.
                WordPagCaptionInfoExt wordExt = (WordPagCaptionInfoExt) pip;
                for(TemplateWordExt info:templateInfo.mWordExtList){
                    if(info.isSameId(wordExt)){
                        object = info.toJson();
                        object.put("pipType", 3);
                        break;
                    }
                }

                for (TemplateWordExt info : templateInfo.mSpeechWordExtList) {
                    if (info.isSameId(wordExt)) {
                        object = info.toJson();
                        object.put("pipType", 9);
                        break;
                    }
                }

            }else if (pip instanceof WordCaptionInfoExt) {//花字
                WordCaptionInfoExt wordCaption = (WordCaptionInfoExt) pip;
                // Plain caption pips are looked up only in mCaptionExtList and written back as
                // pipType 12, the type readConfigPipList maps to TemplateWordCaptionExt.
                for (TemplateWordCaptionExt wordCaptionExt : templateInfo.mCaptionExtList) {
                    if (wordCaptionExt.isSameId(wordCaption)) {
                        object = wordCaptionExt.toJson();
                        object.put("pipType", 12);
                        break;
                    }
                }

            }
            else if (pip instanceof StickerInfo) {
                StickerInfo mSticker = (StickerInfo) pip;

                for (TemplateSticker sticker : templateInfo.mStickerList) {
                    if (mSticker.getId() == sticker.getId()) {
                        object = sticker.toJson();
                        break;
                    }
                }
            } else if (pip instanceof GraffitiInfo) {
                GraffitiInfo mDoodle = (GraffitiInfo) pip;

                // GraffitiInfo pips match the older TemplateDoodle beans, while DoodleInfo pips
                // below match the new-style TemplateDoodleInfo beans.
                for (TemplateDoodle sticker : templateInfo.mDoodleList) {
                    if (mDoodle.getId() == sticker.getId()) {
                        object = sticker.toJson();
                        break;
                    }
                }
            }else if(pip instanceof DoodleInfo){
                DoodleInfo mDoodle = (DoodleInfo) pip;

                for (TemplateDoodleInfo sticker : templateInfo.mDoodleNewList) {
                    if (mDoodle.getId() == sticker.getId()) {
                        object = sticker.toJson();
                        break;
                    }
                }
            }
            else if (pip instanceof FilterInfo) {
                FilterInfo mFilter = (FilterInfo) pip;
                // A filter pip is treated as toning when it has media params and as a lookup
                // filter otherwise. Media params are checked first, so a pip with both is searched
                // only among toning beans, and a pip with neither yields no entry.
                if (mFilter.getMediaParamImp() != null) {
                    for (TemplateToning sticker : templateInfo.mToningList) {
                        if (mFilter.getId() == sticker.getId()) {
                            object = sticker.toJson();
                            break;
                        }
                    }
                } else if (mFilter.getLookupConfig() != null) {
                    for (TemplateFilter sticker : templateInfo.mFilterList) {
                        if (mFilter.getId() == sticker.getId()) {
                            object = sticker.toJson();
                            break;
                        }
                    }
                }

            }else if(pip instanceof ParticleInfo){//粒子
                ParticleInfo particle = (ParticleInfo) pip;
                // Particle pips match TemplateParticle beans by id, the list filled from pipType
                // 8.
                for (TemplateParticle sticker : templateInfo.mParticleList) {
                    if (particle.getId() == sticker.getId()) {
                        object = sticker.toJson();
                        break;
                    }
                }
            }else if(pip instanceof MOInfo){
                MOInfo particle = (MOInfo) pip;
                // Mosaic pips match TemplateMosaics beans by id, the list filled from pipType 14.
                for (TemplateMosaics sticker : templateInfo.mMosaicsList) {
                    if (particle.getId() == sticker.getId()) {
                        object = sticker.toJson();
                        break;
                    }
                }
            }
            // Only matched pips are appended; the else branch adds nothing to the array.
            if (object != null) {
                array.put(object);
            }else {
                Objects.toString(pip);
            }
        }
        return array;
    }
}
