/*
 * Holds a theme's material package and applies it to an edit project through an EditDataHandler.
 * The body pack items are cycled over the scenes, while the head and foot pack items become extra
 * scenes at both ends. Template overlays (collages, effects, filters, stickers, words, sounds) are
 * copied into the handler, with each copy tagged with themeId. theme(), deleteScene() and
 * addScene() each recompute head and foot lengths and finish with addGlobalMaterial(), which first
 * removes the copies carrying this themeId and then adds fresh ones fitted to the current total
 * duration. The class is Parcelable, using a tagged, versioned layout that also reads an older
 * untagged one.
 */
package com.pelvovik.model.theme;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.ReplaceHelper;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 素材效果包
 */

public class Material implements Parcelable {

    /**
     * Written right after VER_TAG. readFromParcel reads the filter, effect, sticker, word and
     * head/foot collage lists only when that tag is present.
     */
    private static final int VER = 1;
    private static final String VER_TAG = "Material";

    /**
     * themeDuration is in seconds: addGlobalMaterial adds multiples of it to second values.
     * themeId is stamped on every copy this class puts into the handler, so later calls can find
     * and remove them.
     */
    public Material(float themeDuration, int theme) {
        this.themeDuration = themeDuration;
        themeId = theme;
    }

    /**
     * sceneList must hold only the body scenes on entry; head scenes are inserted at its front and
     * foot scenes appended, so the list is changed in place. The handler's duration is also
     * rewritten.
     */
    public void theme(EditDataHandler dataHandler, List<Scene> sceneList) {
        // Head and foot lengths in seconds, each the sum of its packs' timeline durations.
        float headDuration = 0f;
        float footDuration = 0f;
        // 片头长度
        if (!headPackList.isEmpty()) {
            for (MaterialPackItem item : headPackList) {
                headDuration += item.getTimeLine().getDuration();
            }
        }
        // 片尾长度
        if (!footPackList.isEmpty()) {
            for (MaterialPackItem item : footPackList) {
                footDuration += item.getTimeLine().getDuration();
            }
        }

        // Example: 20 s of scenes, a 3 s head and a 4 s foot give 27 s. 23 s (totalDuration -
        // footDuration) is then where the body ends.
        float totalDuration = Utils.intMillisToSeconds(dataHandler.getDuration()) + headDuration + footDuration;
        dataHandler.setDuration(Utils.floatToMillis(totalDuration));

        // 设置普通片段
        if (!packList.isEmpty()) {
            // total is the sum of the earlier scene lengths, so each scene starts at headDuration
            // + total.
            float total = 0;
            for (int i = 0; i < sceneList.size(); i++) {
                Scene scene = sceneList.get(i);
                // Packs are reused cyclically: with 3 packs and 5 scenes, the scenes get packs 0,
                // 1, 2, 0, 1.
                MaterialPackItem item = packList.get(i % packList.size());
                item.themeApply(dataHandler, scene, totalDuration - footDuration, headDuration + total);
                total += scene.getDuration();
            }
            // The lineTo of the last pack marks the end of the body timeline and is used as the
            // modulus for collage start times below.
            MaterialPackItem item = packList.get(packList.size() - 1);
            float timelineDuration = item.getTimeLine().getLineTo();
            ArrayList<CollageInfo> collageInfos = dataHandler.getCollages();
            for (int i = 0; i < collageInfos.size(); i++) {
                CollageInfo collageInfo = collageInfos.get(i);
                // Only collages with a positive groupId are rebound. Each one uses the first pack
                // whose groupId matches, because of the break below.
                if (collageInfo.groupId > 0) {
                    for (int j = 0; j < packList.size(); j++) {
                        MaterialPackItem tmpItem = packList.get(j);
                        if (tmpItem.groupId == collageInfo.groupId) {
                            int curSize = sceneList.size();
                            // Example: start 7.5 s, timelineDuration 6 gives fromPos (int)1.5 = 1.
                            // With 3 packs, j = 2 and 4 scenes, index = (3*1+2) % 4 = 1.
                            int fromPos = (int) (Utils.intMillisToSeconds(collageInfo.getStart()) % timelineDuration);
                            int index = (packList.size() * fromPos + j) % curSize;
                            Scene scene = sceneList.get(index);
                            // Uses the result of copy() on the chosen scene's first media rather
                            // than that media object itself.
                            MediaObject extMediaObject = scene.getAllMedia().get(0).copy();

                            MediaObject curMediaObject = collageInfo.getMediaObject();
                            // Carries the settings of the collage's current media onto the new
                            // media object, passing the project proportion.
                            ReplaceHelper.copyMediaSettings(extMediaObject, curMediaObject, dataHandler.getProportion(), true);
                            // The new media plays from 0 to the shorter of the old media's
                            // duration and its intrinsic duration.
                            extMediaObject.setTimeRange(0f, Math.min(curMediaObject.getDuration(),
                                    curMediaObject.getIntrinsicDuration()));

                            // Start and end are read before setMedia and passed back to
                            // updateLineTime afterwards, so the collage keeps the span it had.
                            long start = collageInfo.getStart();
                            int duration = collageInfo.getEnd();

                            collageInfo.setMedia(extMediaObject, null);
                            collageInfo.updateLineTime(Utils.longMillisToSeconds(start),
                                    Utils.longMillisToSeconds(duration));
                            break;
                        }
                    }
                }
            }
        }
        // 设置片头
        if (!headPackList.isEmpty()) {
            // Inserting at index i keeps the head scenes in headPackList order ahead of every body
            // scene.
            for (int i = 0; i < headPackList.size(); i++) {
                Scene scene = headPackList.get(i).themeHead(dataHandler, totalDuration);
                sceneList.add(i, scene);
            }
        }
        // 设置片尾
        if (!footPackList.isEmpty()) {
            for (int i = 0; i < footPackList.size(); i++) {
                // Each foot scene gets the total length and the foot start, the same body end used
                // in the loop above.
                Scene scene = footPackList.get(i).themeFoot(dataHandler, totalDuration, totalDuration - footDuration);
                sceneList.add(scene);
            }
        }
        // Runs last so the overlays are fitted to the new totalDuration.
        addGlobalMaterial(dataHandler, headDuration, footDuration, totalDuration);
    }

    /**
     * The stored duration drops by the removed scene's length. If the scene's tag is a theme
     * ExtSceneParam, everything tagged with that param's theme id is removed first. That id may
     * differ from this object's themeId.
     */
    public void deleteScene(EditDataHandler dataHandler, Scene scene) {
        float headDuration = 0f;
        float footDuration = 0f;
        // 片头长度
        if (!headPackList.isEmpty()) {
            for (MaterialPackItem item : headPackList) {
                headDuration += item.getTimeLine().getDuration();
            }
        }
        // 片尾长度
        if (!footPackList.isEmpty()) {
            for (MaterialPackItem item : footPackList) {
                footDuration += item.getTimeLine().getDuration();
            }
        }

        // The new total is the stored getDuration() less the removed scene. Head and foot lengths
        // are only handed on to addGlobalMaterial.
        float totalDuration = Utils.intMillisToSeconds(dataHandler.getDuration()) - scene.getDuration();
        dataHandler.setDuration(Utils.floatToMillis(totalDuration));

        Object tag = scene.getTag();
        if (tag instanceof ExtSceneParam) {
            ExtSceneParam param = (ExtSceneParam) tag;
            if (param.isTheme()) {
                delete(dataHandler, param.getThemeId());
            }
        }
        addGlobalMaterial(dataHandler, headDuration, footDuration, totalDuration);
    }

    /**
     * Re-applies the body packs to sceneList, with the scenes laid out from atTime onward. The
     * total duration is read but not changed.
     */
    public void addScene(EditDataHandler dataHandler, List<Scene> sceneList, int mediaIndex, float atTime) {
        float headDuration = 0f;
        float footDuration = 0f;
        // 片头长度
        if (!headPackList.isEmpty()) {
            for (MaterialPackItem item : headPackList) {
                headDuration += item.getTimeLine().getDuration();
            }
        }
        // 片尾长度
        if (!footPackList.isEmpty()) {
            for (MaterialPackItem item : footPackList) {
                footDuration += item.getTimeLine().getDuration();
            }
        }

        float totalDuration = Utils.intMillisToSeconds(dataHandler.getDuration());
        if (!packList.isEmpty()) {
            // The double modulo keeps the offset in [0, size). Example: mediaIndex 0, one head,
            // one foot, 3 packs gives (0+1-1-1) % 3 = -1, then (-1+3) % 3 = 2, so the first scene
            // gets pack 2.
            int mediaIndexOffset = ((mediaIndex + 1 - headPackList.size() - footPackList.size()) % packList.size()
                    + packList.size()) % packList.size();
            float total = 0;
            for (int i = 0; i < sceneList.size(); i++) {
                Scene scene = sceneList.get(i);
                MaterialPackItem item = packList.get((i + mediaIndexOffset) % packList.size());
                // Each scene starts at atTime plus the lengths of the scenes before it in
                // sceneList.
                item.themeApply(dataHandler, scene, totalDuration - footDuration, atTime + total);
                total += scene.getDuration();
            }
            // duration不变，不用设置
        }
        addGlobalMaterial(dataHandler, headDuration,footDuration,totalDuration);
    }

    // 非素材的特效
    private void addGlobalMaterial(EditDataHandler dataHandler, float headDuration, float footDuration, float totalDuration) {
        ArrayList<CollageInfo> apngs = new ArrayList<>();

        ArrayList<CollageInfo> collageInfos = dataHandler.getCollages();
        // Removal goes through the iterator of the list returned by getCollages, so it can delete
        // while scanning.
        for (Iterator<CollageInfo> it = collageInfos.iterator(); it.hasNext(); ) {
            CollageInfo tmpCollage = it.next();;
            if (tmpCollage.getThemeId() == themeId)
                it.remove();
        }

        if (!collageList.isEmpty()) {
            for (CollageInfo collage : collageList) {
                // 按主题时长重复，直到片尾开始
                for (int i = 0; i * themeDuration + Utils.intMillisToSeconds(collage.getStart()) + headDuration < totalDuration - footDuration; i++) {
                    CollageInfo newCollage = collage.copy();
                    newCollage.setThemeId(themeId);
                    newCollage.setId(Utils.getNanoSuffix());
                    newCollage.offset(i * themeDuration + headDuration);
                    // A copy whose end would pass the body end has that end cut back to it. For
                    // example, a copy at 19 s lasting 6 s is cut back to 23 s.
                    if (newCollage.getEnd() > Utils.floatToMillis(totalDuration - footDuration)) {
                        newCollage.updateLineTime(Utils.intMillisToSeconds(newCollage.getStart()), totalDuration - footDuration);
                    }
                    apngs.add(newCollage);
                }
            }
        }

        // 设置文字动画
        ArrayList<WordInfoExt> wordInfoExts = dataHandler.getWords();
        for (Iterator<WordInfoExt> it = wordInfoExts.iterator(); it.hasNext(); ) {
            WordInfoExt tmpWordInfo = it.next();;
            if (tmpWordInfo.getThemeId() == themeId)
                it.remove();
        }
        if (!wordInfoList.isEmpty()) {
            for (WordInfoExt wordInfo : wordInfoList) {
                WordInfoExt copy = wordInfo.copy();
                copy.setThemeId(themeId);
                copy.setId(Utils.getMillisSuffix());
                // Each word copy keeps its own start but runs to the full total, through the foot
                // section.
                copy.setTimeline(copy.getTimeLineFrom(), Utils.floatToMillis(totalDuration));
                dataHandler.addWordInfo(copy);
            }
        }

        // 贴纸
        ArrayList<StickerInfo> stickerInfos = dataHandler.getStickers();
        for (Iterator<StickerInfo> it = stickerInfos.iterator(); it.hasNext(); ) {
            StickerInfo tmpSticker = it.next();;
            if (tmpSticker.getThemeId() == themeId)
                it.remove();
        }
        if (!stickerList.isEmpty()) {
            for (StickerInfo stickerInfo : stickerList) {
                StickerInfo copy = stickerInfo.copy();
                copy.setThemeId(themeId);
                copy.setId(Utils.getMillisSuffix());
                // Each sticker copy, like the words, runs from its own start to the full total in
                // millis.
                copy.setTimelineRange(copy.getTimeLineFrom(), Utils.floatToMillis(totalDuration));
                dataHandler.addSticker(copy);
            }
        }

        // 滤镜
        ArrayList<FilterInfo> filterInfos = dataHandler.getFilters();
        for (Iterator<FilterInfo> it = filterInfos.iterator(); it.hasNext(); ) {
            FilterInfo tmpFilter = it.next();;
            if (tmpFilter.getThemeId() == themeId)
                it.remove();
        }
        if (!filterList.isEmpty()) {
            for (FilterInfo filterInfo : filterList) {
                FilterInfo copy = filterInfo.copy();
                copy.setThemeId(themeId);
                copy.setId(Utils.getMillisSuffix());
                // Each filter copy keeps its start time and ends at the full total in millis.
                copy.setLineTime(copy.getStartTime(), Utils.floatToMillis(totalDuration));
                dataHandler.addFilter(copy);
            }
        }

        // 特效
        ArrayList<ExtEffectInfo> extEffectInfos = dataHandler.getExtEffects();
        for (Iterator<ExtEffectInfo> it = extEffectInfos.iterator(); it.hasNext(); ) {
            ExtEffectInfo tmpEffect = it.next();;
            // For effects, the theme id lives in an EffectsTag. An effect whose tag is not an
            // EffectsTag is never removed here.
            EffectsTag tag = null;
            if(tmpEffect.getTag() instanceof EffectsTag)
                tag = (EffectsTag)tmpEffect.getTag();
            if (tag != null && tag.getThemeId() == themeId)
                it.remove();
        }
        if (!effectList.isEmpty()) {
            for (ExtEffectInfo extEffectInfo : effectList) {
                ExtEffectInfo copy = extEffectInfo.copy();
                EffectsTag tag = null;
                if (copy.getTag() instanceof EffectsTag) {
                    tag = (EffectsTag)copy.getTag();
                } else {
                    // A copy without an EffectsTag gets a new one, so that it can carry the theme
                    // id.
                    tag = new EffectsTag("", "无效果", null, Utils.getNanoSuffix());
                    copy.setTag(tag);
                }

                tag.setThemeId(themeId);
                tag.setId(Utils.getMillisSuffix());
                // totalDuration is passed here in seconds, not converted to millis.
                copy.setTimelineRange(copy.getStartTime(), totalDuration);
                dataHandler.addExtEffect(copy);
            }
        }

        // 【片头】素材
        if (!headCollageList.isEmpty()) {
            // Head collages are added with their own times, with no offset.
            for (CollageInfo collage : headCollageList) {
                CollageInfo newCollage = collage.copy();
                newCollage.setThemeId(themeId);
                newCollage.setId(Utils.getNanoSuffix());
                apngs.add(newCollage);
            }
        }
        // 【片尾】素材
        if (!footCollageList.isEmpty()) {
            for (CollageInfo collage : footCollageList) {
                CollageInfo newCollage = collage.copy();
                newCollage.setThemeId(themeId);
                newCollage.setId(Utils.getNanoSuffix());
                // Foot collages are shifted to the last themeDuration of the project. Example:
                // total 27 s and themeDuration 5 shift them by 22 s.
                newCollage.offset(totalDuration - themeDuration);
                apngs.add(newCollage);
            }
        }
        if (!apngs.isEmpty()) {
            for (CollageInfo apng : apngs) {
                dataHandler.addCollage(apng);
            }
        }

        // 音乐
        ArrayList<SoundInfo> sounds = dataHandler.getMusicList();
        for (Iterator<SoundInfo> it = sounds.iterator(); it.hasNext(); ) {
            SoundInfo tmpSound = it.next();;
            if (tmpSound.getThemeId() == themeId)
                it.remove();
        }
        // The tiled sound copies are appended to the list returned by this second getMusicList
        // call.
        ArrayList<SoundInfo> subSounds = dataHandler.getMusicList();

        for (SoundInfo sound : soundList) {
            float soundDuration = sound.getDuration();
            // This rewrites the template's own line time to start..start+duration, so every call
            // tiles from the same span.
            sound.setLineTime(sound.getStart(), sound.getStart() + Utils.floatToMillis(soundDuration));
            // 循环铺满整个时长
            for (int i = 0; Utils.intMillisToSeconds(sound.getStart()) + i * soundDuration < totalDuration; i++) {
                SoundInfo newSound = sound.copy();
                newSound.setThemeId(themeId);
                newSound.offset(Utils.floatToMillis(i * soundDuration));
                newSound.setId(Utils.getNanoSuffix());
                if (newSound.getEnd() > Utils.floatToMillis(totalDuration)) {
                    newSound.setLineTime(newSound.getStart(), Utils.floatToMillis(totalDuration));
                }
                subSounds.add(newSound);
            }
        }
    }

    /**
     * Removes every entry tagged with the given theme id from effects, collages, words, stickers,
     * filters, doodles, mosaics and particles. Music is not touched here.
     */
    private void delete(EditDataHandler dataHandler, int theme) {
        ArrayList<ExtEffectInfo> extEffectInfos = dataHandler.getExtEffects();
        for (Iterator<ExtEffectInfo> it = extEffectInfos.iterator(); it.hasNext(); ) {
            ExtEffectInfo tmpEffect = it.next();
            EffectsTag tag = null;
            if(tmpEffect.getTag() instanceof EffectsTag)
                tag = (EffectsTag)tmpEffect.getTag();
            if (tag != null && tag.getThemeId() == theme)
                it.remove();
        }

        ArrayList<CollageInfo> collageInfos = dataHandler.getCollages();
        for (Iterator<CollageInfo> it = collageInfos.iterator(); it.hasNext(); ) {
            CollageInfo tmpCollage = it.next();;
            if (tmpCollage.getThemeId() == theme)
                it.remove();
        }

        // 清空文字
        ArrayList<WordInfoExt> wordInfoExts = dataHandler.getWords();
        for (Iterator<WordInfoExt> it = wordInfoExts.iterator(); it.hasNext(); ) {
            WordInfoExt tmpWordInfo = it.next();;
            if (tmpWordInfo.getThemeId() == theme)
                it.remove();
        }

        // 清空贴纸
        ArrayList<StickerInfo> stickerInfos = dataHandler.getStickers();
        for (Iterator<StickerInfo> it = stickerInfos.iterator(); it.hasNext(); ) {
            StickerInfo tmpSticker = it.next();;
            if (tmpSticker.getThemeId() == theme)
                it.remove();
        }
        // 清空滤镜
        ArrayList<FilterInfo> filterInfos = dataHandler.getFilters();
        for (Iterator<FilterInfo> it = filterInfos.iterator(); it.hasNext(); ) {
            FilterInfo tmpFilter = it.next();;
            if (tmpFilter.getThemeId() == theme)
                it.remove();
        }
        // 清空涂鸦
        ArrayList<DoodleInfo> doodleInfos = dataHandler.getDoodleList();
        for (Iterator<DoodleInfo> it = doodleInfos.iterator(); it.hasNext(); ) {
            DoodleInfo tmpFilter = it.next();;
            if (tmpFilter.getThemeId() == theme)
                it.remove();
        }
        // 清空马赛克
        ArrayList<MOInfo> moInfos = dataHandler.getMosaics();
        for (Iterator<MOInfo> it = moInfos.iterator(); it.hasNext(); ) {
            MOInfo tmpFilter = it.next();;
            if (tmpFilter.getThemeId() == theme)
                it.remove();
        }
        // 清空粒子特效
        ArrayList<ParticleInfo> particleInfos = dataHandler.getParticleList();
        for (Iterator<ParticleInfo> it = particleInfos.iterator(); it.hasNext(); ) {
            ParticleInfo tmpFilter = it.next();;
            if (tmpFilter.getThemeId() == theme)
                it.remove();
        }
    }

    /**
     * A lineFrom inside a head pack returns {-1, i} and one inside a foot pack returns {-2, i}.
     * Head and foot windows end 0.03 s early. Otherwise the result is a body pack range {from,
     * to}, defaulting to 0 and the last index; with no packs, to is -1.
     */
    public int[] getIndex(float lineFrom, float lineTo) {
        int from = 0;
        int to = packList.size() - 1;
        if (!headPackList.isEmpty()) {
            for (int i = 0; i < headPackList.size(); i++) {
                MaterialPackItem item = headPackList.get(i);
                PackTimeLine timeLine = item.getTimeLine();
                if (lineFrom >= timeLine.getLineFrom()
                        && lineFrom < timeLine.getLineTo() - 0.03f) {
                    return new int[] { -1, i };
                }
            }
        }
        if (!footPackList.isEmpty()) {
            for (int i = 0; i < footPackList.size(); i++) {
                MaterialPackItem item = footPackList.get(i);
                PackTimeLine timeLine = item.getTimeLine();
                if (lineFrom >= timeLine.getLineFrom()
                        && lineFrom < timeLine.getLineTo() - 0.03f) {
                    return new int[] { -2, i };
                }
            }
        }

        for (int i = 0; i < packList.size(); i++) {
            MaterialPackItem item = packList.get(i);
            PackTimeLine timeLine = item.getTimeLine();

            // Example: packs [0,5), [5,10) and [10,15) with lineFrom 6 and lineTo 12 give from = 1
            // at i = 1 and to = 2 at i = 2, so the result is {1, 2}.
            if (lineFrom >= timeLine.getLineFrom()
                    && lineFrom < timeLine.getLineTo()) {
                from = i;
            }
            if (lineTo >= timeLine.getLineFrom()
                    && lineTo < timeLine.getLineTo()) {
                to = i;
                // Once lineTo is found, the scan stops, so a lineFrom lying in a later pack leaves
                // from unset.
                break;
            }
        }

        return new int[] { from, to };
    }

    /**
     * In seconds; this is the repeat period for the body collages and the length of the trailing
     * window used for foot collages.
     */
    private float themeDuration;
    private int themeId;

    /**
     * Body pack items are cycled over scenes. The other lists hold templates; only their copies go
     * into the handler.
     */
    private ArrayList<MaterialPackItem> packList = new ArrayList<>();
    private ArrayList<CollageInfo> collageList = new ArrayList<>();
    private ArrayList<ExtEffectInfo> effectList  = new ArrayList<>();
    private ArrayList<FilterInfo> filterList = new ArrayList<>();
    private ArrayList<StickerInfo> stickerList = new ArrayList<>();
    private ArrayList<WordInfoExt> wordInfoList = new ArrayList<>();
    private ArrayList<SoundInfo> soundList = new ArrayList<>();

    /**
     * Pack items for the scenes inserted before and after the body, and the collages shown at
     * those ends.
     */
    private ArrayList<MaterialPackItem> headPackList = new ArrayList<>();
    private ArrayList<CollageInfo> headCollageList = new ArrayList<>();
    private ArrayList<MaterialPackItem> footPackList = new ArrayList<>();
    private ArrayList<CollageInfo> footCollageList = new ArrayList<>();

    /**
     * Returns the live list, so callers' changes affect how scenes are themed.
     */
    public ArrayList<MaterialPackItem> getPackList() {
        return packList;
    }

    public ArrayList<MaterialPackItem> getHeadPackList() {
        return headPackList;
    }

    public ArrayList<MaterialPackItem> getFootPackList() {
        return footPackList;
    }

    public void addPack(MaterialPackItem pack) {
        packList.add(pack);
    }

    public void addSound(SoundInfo sound) {
        soundList.add(sound);
    }

    public void addCollage(CollageInfo collage) {
        collageList.add(collage);
    }

    public void addEffect(ExtEffectInfo effect) {
        effectList.add(effect);
    }

    public void addFilter(FilterInfo filter) {
        filterList.add(filter);
    }

    public void addSticker(StickerInfo sticker) {
        stickerList.add(sticker);
    }

    public void addWordInfo(WordInfoExt wordInfo) {
        wordInfoList.add(wordInfo);
    }

    public void addHeadPack(MaterialPackItem headPack) {
        headPackList.add(headPack);
    }

    public void addFootPack(MaterialPackItem footPack) {
        footPackList.add(footPack);
    }

    public void addHeadCollage(CollageInfo collage) {
        headCollageList.add(collage);
    }

    public void addFootCollage(CollageInfo collage) {
        footCollageList.add(collage);
    }

    /**
     * With the tag present, the versioned lists are read first. Without it, the position is
     * rewound so the string read is undone and reading starts at themeDuration. Field order must
     * match writeToParcel exactly.
     */
    public void readFromParcel(Parcel in) {
        int pos = in.dataPosition();
        String tag = in.readString();
        if (VER_TAG.equals(tag)) {
            int ver = in.readInt();
            if (ver >= 1) {
                filterList = in.createTypedArrayList(FilterInfo.CREATOR);
                effectList = in.createTypedArrayList(ExtEffectInfo.CREATOR);
                stickerList = in.createTypedArrayList(StickerInfo.CREATOR);
                wordInfoList = in.createTypedArrayList(WordInfoExt.CREATOR);
            }
            if (ver >= 0) {
                headCollageList = in.createTypedArrayList(CollageInfo.CREATOR);
                footCollageList = in.createTypedArrayList(CollageInfo.CREATOR);
            }
        } else {
            in.setDataPosition(pos);
        }
        themeDuration = in.readFloat();
        themeId = in.readInt();
        packList = in.createTypedArrayList(MaterialPackItem.CREATOR);
        collageList = in.createTypedArrayList(CollageInfo.CREATOR);
        soundList = in.createTypedArrayList(SoundInfo.CREATOR);

        headPackList = in.createTypedArrayList(MaterialPackItem.CREATOR);
        footPackList = in.createTypedArrayList(MaterialPackItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The tag and version come first so readFromParcel can tell this layout from the untagged
        // one.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);

        dest.writeTypedList(filterList);
        dest.writeTypedList(effectList);
        dest.writeTypedList(stickerList);
        dest.writeTypedList(wordInfoList);

        dest.writeTypedList(headCollageList);
        dest.writeTypedList(footCollageList);

        // From here on, the order matches the part readFromParcel reads in both layouts.
        dest.writeFloat(themeDuration);
        dest.writeInt(themeId);

        dest.writeTypedList(packList);
        dest.writeTypedList(collageList);
        dest.writeTypedList(soundList);

        dest.writeTypedList(headPackList);
        dest.writeTypedList(footPackList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Material> CREATOR = new Creator<Material>() {
        @Override
        public Material createFromParcel(Parcel dest) {
            return new Material(dest);
        }

        @Override
        public Material[] newArray(int size) {
            return new Material[size];
        }
    };

    /**
     * Fills every field from the parcel in the order that writeToParcel produced.
     */
    public Material(Parcel in) {
        readFromParcel(in);
    }

}
