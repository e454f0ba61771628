/*
 * Builds a theme Material from the template currently held by TemplateManager, and later strips
 * theme content back out of an edit. Scenes are laid end to end on a running timeline (in seconds)
 * and sorted into head, body or foot packs. Overlays, music, stickers, filters, particles,
 * mosaics, doodles, captions and effects are then attached either to the whole material or to the
 * packs their time range covers. setTheme and addSceneList run this work through ThreadPoolUtils
 * and report completion through OnThemeCallback.onEnd. cancelTheme and removeThemeItems undo
 * theme-tagged content on an EditDataHandler, and setThemeMode saves a draft in MODE_THEME.
 */
package com.pelvovik.manager;

import android.graphics.RectF;

import androidx.annotation.NonNull;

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
import com.pelvovik.model.TransitionTagInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordBaseExt;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.model.template.bean.TemplateDoodleInfo;
import com.pelvovik.model.template.bean.TemplateEffect;
import com.pelvovik.model.template.bean.TemplateFilter;
import com.pelvovik.model.template.bean.TemplateMosaics;
import com.pelvovik.model.template.bean.TemplateMusics;
import com.pelvovik.model.template.bean.TemplateOverlay;
import com.pelvovik.model.template.bean.TemplateParticle;
import com.pelvovik.model.template.bean.TemplateScenes;
import com.pelvovik.model.template.bean.TemplateSticker;
import com.pelvovik.model.template.bean.TemplateWordExt;
import com.pelvovik.model.theme.Material;
import com.pelvovik.model.theme.MaterialPackItem;
import com.pelvovik.model.theme.PackTimeLine;
import com.pelvovik.model.theme.ThemeData;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ThemeManager {

    /**
     * Lazily created singleton. It is volatile so that the double-checked locking in getInstance
     * never hands out a partly constructed instance to another thread.
     */
    public volatile static ThemeManager instance;

    /**
     * Draft mode passed to EditDataHandler.saveDraft by setThemeMode, and so by deleteScene,
     * splitScene, modifyScene and addSceneList.
     */
    public static final int MODE_THEME = 1;

    /**
     * Double-checked locking. The outer null test skips the lock once the instance exists. The
     * inner test, made under the class lock, stops two threads that both saw null from each
     * creating an instance.
     */
    public static ThemeManager getInstance() {
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    /**
     * 根据一个主题，生成Material对象
     */
    public final void buildThemeMaterial(ThemeData data) {
        // A ThemeData that already has a Material is left untouched, so repeated calls build it
        // only once. To rebuild, the material must first be cleared on the data.
        if (data == null || data.getMaterial() != null) {
            return;
        }
        // The template comes from the TemplateManager singleton, not from data. It must already be
        // loaded for the theme being built, otherwise nothing is produced and data keeps a null
        // material.
        TemplateInfo templateInfo = TemplateManager.getInstance().getTemplateInfo();
        if (templateInfo == null) {
            return;
        }
        // Recovered effects are fetched here but placed last, after every pack has been created.
        // getIndex needs the final pack layout to resolve their time ranges.
        ArrayList<ExtEffectInfo> templateExtEffect = templateInfo.recoverEffect();

        String folder = templateInfo.getPath();

        ArrayList<TemplateOverlay> overlayList = templateInfo.getOverlayList();
        ArrayList<TemplateFilter> filterList = templateInfo.getFilterList();
        ArrayList<TemplateEffect> effectList = templateInfo.getEffectList();
        ArrayList<TemplateWordExt> wordExtList = templateInfo.getWordExtList();
        ArrayList<TemplateSticker> stickerList = templateInfo.getStickerList();
        ArrayList<TemplateParticle> particleList = templateInfo.getParticleList();
        ArrayList<TemplateDoodleInfo> doodleNewList = templateInfo.getDoodleNewList();
        ArrayList<TemplateMosaics> mosaicsList = templateInfo.getMosaicsList();

        ArrayList<TemplateScenes> scenesList = templateInfo.getScenesList();
        ArrayList<TemplateMusics> musicsList = templateInfo.getMusicsList();

        Material material = new Material(templateInfo.getDuration(), data.getId());
        // currentDuration is the start of the next pack on the shared timeline. headDuration sums
        // only the head packs and is used later to shift video collages.
        float currentDuration = 0;
        float headDuration = 0;

        // The loop index is passed to getReplace, so it counts all template scenes, skipped ones
        // included. A skipped scene adds no duration, so the scenes after it move earlier on the
        // timeline.
        for (int i = 0; i < scenesList.size(); i++) {
            TemplateScenes scenes = scenesList.get(i);
            ReplaceMedia replace = scenes.getReplace(i, folder);
            if (replace == null) {
                continue;
            }
            Scene scene = scenes.getScene(folder, templateInfo.getWidth(), templateInfo.getHeight());
            if (scene == null) {
                continue;
            }
            // Timelines are absolute over the whole theme. For example, scenes of 2s and 3s get
            // [0,2] and [2,5], whichever section each ends up in.
            PackTimeLine timeLine = new PackTimeLine(currentDuration, currentDuration + scene.getDuration());
            MaterialPackItem pack = new MaterialPackItem(scene, timeLine,
                    templateInfo.getWidth(), templateInfo.getHeight());
            pack.setGroupId(replace.getGroup());

            // Templates below version 7 place scenes by the locking flag. A locked scene becomes a
            // head pack while no body pack exists yet, and a foot pack after one. For example,
            // locked, unlocked, locked gives head, body, foot. Unlocked scenes go to the body.
            if (templateInfo.getBase().getVersion() < 7) {
                if (replace.isLocking()) {
                    if (material.getPackList().isEmpty()) {
                        material.addHeadPack(pack);
                        headDuration += scene.getDuration();
                    } else {
                        material.addFootPack(pack);
                    }
                } else {
                    material.addPack(pack);
                }
            } else {
                // From version 7 the first media's themeType decides placement: 1 makes a foot
                // pack, 2 a head pack, and anything else, including a scene with no media (type
                // 0), a body pack.
                int type = 0;
                if (!scenes.getMediaList().isEmpty()) {
                    type = scenes.getMediaList().get(0).themeType;
                }
                if (type == 1) {
                    material.addFootPack(pack);
                } else if (type == 2) {
                    material.addHeadPack(pack);
                    headDuration += scene.getDuration();
                } else {

                    material.addPack(pack);
                }
            }
            // Head and foot scenes also advance the running time. This keeps every pack's
            // PackTimeLine on one continuous axis, which getIndex relies on when mapping item
            // times to packs.
            currentDuration += scene.getDuration();
        }

        //合成层贴纸
        for (TemplateOverlay templateOverlay : overlayList) {
            CollageInfo collageInfo = templateOverlay.getCollage(folder);
            if (collageInfo == null) {
                continue;
            }
            int themeType = templateOverlay.themeType;
            // For overlays, themeType 1 attaches the collage to the head section and 2 to the foot
            // section, the reverse of the scene mapping above.
            if (themeType == 1) {
                material.addHeadCollage(collageInfo);
            } else if (themeType == 2) {
                material.addFootCollage(collageInfo);
            } else {
                // As this code reads it, getIndex returns {-1, i} for head pack i, {-2, i} for
                // foot pack i, and otherwise an inclusive range of body pack indices. The collage
                // times are converted from int milliseconds to seconds first. The same dispatch is
                // repeated for every item kind below.
                int[] indexs = material.getIndex(Utils.intMillisToSeconds(collageInfo.getStart()), Utils.intMillisToSeconds(collageInfo.getEnd()));
                if (indexs[0] == -1) {
                    // Items in head packs keep their original times, while items in foot packs are
                    // shifted to start relative to their pack.
                    MaterialPackItem pack = material.getHeadPackList().get(indexs[1]);
                    pack.addCollage(collageInfo);
                } else if (indexs[0] == -2) {
                    MaterialPackItem pack = material.getFootPackList().get(indexs[1]);
                    // Example: a foot pack spanning 10–12s with a collage starting at 10.5s leaves
                    // the collage starting at 0.5s inside that pack.
                    collageInfo.offset(-pack.getTimeLine().getLineFrom());
                    pack.addCollage(collageInfo);
                } else {
                    // Video collages stay at material level rather than being split per pack. They
                    // are shifted by the total head duration: with 3s of head packs, a collage at
                    // 5s moves to 2s.
                    if (collageInfo.getMediaObject().getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {//视频
                        collageInfo.offset(-headDuration);
                        material.addCollage(collageInfo);
                    } else {
                        //图片
                        ArrayList<MaterialPackItem> packList = material.getPackList();
                        // An image collage is copied into each body pack it touches. Each copy is
                        // clipped to the overlap of the pack and the media object's timeline, then
                        // made pack-relative. Example: media 1.5–4.5s over packs [0,2] and [2,5]
                        // yields [1.5,2] in the first pack and [0,2.5] in the second.
                        for (int position = indexs[0]; position <= indexs[1]; position++) {
                            MaterialPackItem materialPackItem = packList.get(position);
                            PackTimeLine packTimeLine = materialPackItem.getTimeLine();
                            CollageInfo copy = collageInfo.copy();
                            copy.updateLineTime(Math.max(packTimeLine.getLineFrom(), collageInfo.getMediaObject().getTimelineFrom()), Math.min(packTimeLine.getLineTo(), collageInfo.getMediaObject().getTimelineTo()));
                            copy.offset(-packTimeLine.getLineFrom());
                            materialPackItem.addCollage(copy);
                        }
                    }
                }
            }
        }

        //背景音  每个都加上去
        for (TemplateMusics templateMusics : musicsList) {
            // Every non-null sound is added at material level and is never split across packs.
            SoundInfo info = templateMusics.getData(folder);
            if (info != null) {
                // A sound with no start offset and no trim start is reset to run from 0 for its
                // own length, with trimEnd cleared. Its duration is converted to milliseconds for
                // the line time.
                if (info.getStart() <= 0 && info.getTrimStart() <= 0) {
                    info.getMusic();
                    info.setTrimEnd(0);
                    info.setLineTime(0, Utils.floatToMillis(info.getDuration()));
                }
                material.addSound(info);
            }
        }

        //贴纸
        for (TemplateSticker templateSticker : stickerList) {
            StickerInfo info = templateSticker.getData(folder);
            if (info == null) {
                continue;
            }
            // A sticker counts as full-length when its duration, converted from milliseconds, is
            // within 0.1s of the template duration. Example: 9950ms against a 10s template differs
            // by 0.05s and goes on the whole material. Otherwise it is distributed to packs.
            if (Math.abs((Utils.intMillisToSeconds(info.getDuration()) - templateInfo.getDuration())) < 0.1f) {
                material.addSticker(info);
            } else {
                int[] indexs = material.getIndex(Utils.intMillisToSeconds(info.getTimeLineFrom()), Utils.intMillisToSeconds(info.getTimeLineTo()));
                if (indexs[0] == -1) {
                    MaterialPackItem pack = material.getHeadPackList().get(indexs[1]);
                    pack.addSticker(info);
                } else if (indexs[0] == -2) {
                    MaterialPackItem pack = material.getFootPackList().get(indexs[1]);
                    // Sticker times are in milliseconds, so the foot pack's start is converted
                    // with floatToMillis before offsetting.
                    info.offset(-Utils.floatToMillis(pack.getTimeLine().getLineFrom()));
                    pack.addSticker(info);
                } else {
                    ArrayList<MaterialPackItem> packList = material.getPackList();
                    for (int position = indexs[0]; position <= indexs[1]; position++) {
                        MaterialPackItem materialPackItem = packList.get(position);
                        PackTimeLine packTimeLine = materialPackItem.getTimeLine();
                        StickerInfo copy = info.copy();
                        // Clipping and offsetting here are done in milliseconds. Pack bounds are
                        // converted from seconds, while the sticker's own times are already int
                        // milliseconds.
                        copy.setTimelineRange(Math.max(Utils.floatToMillis(packTimeLine.getLineFrom()), info.getTimeLineFrom()),
                                Math.min(Utils.floatToMillis(packTimeLine.getLineTo()), info.getTimeLineTo()));
                        copy.offset(-Utils.floatToMillis(packTimeLine.getLineFrom()));
                        materialPackItem.addSticker(copy);
                    }
                }
            }
        }

        //滤镜
        for (TemplateFilter templateFilter : filterList) {
            FilterInfo info = templateFilter.getData(folder);
            if (info == null) {
                continue;
            }

            // Unlike stickers, the filter duration is compared with the template duration as
            // returned, with no millisecond conversion. The start and end times below are
            // converted, though.
            if (Math.abs(info.getDuration() - templateInfo.getDuration()) < 0.1f) {
                material.addFilter(info);
            } else {
                int[] indexs = material.getIndex(Utils.intMillisToSeconds(info.getStartTime()), Utils.intMillisToSeconds(info.getEndTime()));
                if (indexs[0] == -1) {//板头
                    MaterialPackItem pack = material.getHeadPackList().get(indexs[1]);
                    pack.addFilter(info);
                } else if (indexs[0] == -2) {//板尾
                    MaterialPackItem pack = material.getFootPackList().get(indexs[1]);
                    info.offset(-Utils.floatToMillis(pack.getTimeLine().getLineFrom()));
                    pack.addFilter(info);
                } else {
                    ArrayList<MaterialPackItem> packList = material.getPackList();
                    for (int position = indexs[0]; position <= indexs[1]; position++) {
                        MaterialPackItem materialPackItem = packList.get(position);
                        PackTimeLine packTimeLine = materialPackItem.getTimeLine();
                        FilterInfo copy = info.copy();
                        // Example: a filter over 1000–4500ms across packs [0,2] and [2,5] gives
                        // copies [1000,2000] and, after subtracting 2000, [0,2500].
                        copy.setLineTime(Math.max(Utils.floatToMillis(packTimeLine.getLineFrom()), info.getStartTime()),
                                Math.min(Utils.floatToMillis(packTimeLine.getLineTo()), info.getEndTime()));
                        copy.offset(-Utils.floatToMillis(packTimeLine.getLineFrom()));
                        materialPackItem.addFilter(copy);
                    }
                }
            }
        }

        //粒子
        for (TemplateParticle templateParticle : particleList) {
            ParticleInfo particleInfo = templateParticle.getData(folder);
            if (particleInfo == null) {
                continue;
            }
            // Particles have no full-length shortcut and are always routed through getIndex. Their
            // timeline values are passed to it as given, without millisecond conversion.
            float from = particleInfo.getTimelineStart();
            float to = particleInfo.getTimelineEnd();
            int[] indexs = material.getIndex(from, to);
            if (indexs[0] == -1) {//板头
                MaterialPackItem pack = material.getHeadPackList().get(indexs[1]);
                pack.addParticle(particleInfo);
            } else if (indexs[0] == -2) {//板尾
                MaterialPackItem pack = material.getFootPackList().get(indexs[1]);
                particleInfo.offset(-pack.getTimeLine().getLineFrom());
                pack.addParticle(particleInfo);
            } else {
                ArrayList<MaterialPackItem> packList = material.getPackList();
                for (int position = indexs[0]; position <= indexs[1]; position++) {
                    MaterialPackItem materialPackItem = packList.get(position);
                    PackTimeLine packTimeLine = materialPackItem.getTimeLine();
                    ParticleInfo copy = particleInfo.copy();
                    // Each body-pack copy is clipped to the overlap of the pack and the particle's
                    // range, then shifted by the pack start, in seconds.
                    copy.setTimeline(Math.max(packTimeLine.getLineFrom(), from),
                            Math.min(packTimeLine.getLineTo(), to));
                    copy.offset(-packTimeLine.getLineFrom());
                    materialPackItem.addParticle(copy);
                }
            }
        }

        //马赛克
        for (int i = 0; i < mosaicsList.size(); i++) {
            TemplateMosaics templateMosaics = mosaicsList.get(i);
            MOInfo mo = templateMosaics.getData(folder);
            if (mo == null) {
                continue;
            }
            // Mosaic start and end are converted from int milliseconds for getIndex. The clipping
            // below works in milliseconds, using pack bounds converted with floatToMillis.
            int[] indexs = material.getIndex(Utils.intMillisToSeconds(mo.getStart()), Utils.intMillisToSeconds(mo.getEnd()));
            if (indexs[0] == -1) {//板头
                MaterialPackItem pack = material.getHeadPackList().get(indexs[1]);
                pack.addMoInfo(mo);
            } else if (indexs[0] == -2) {//板尾
                MaterialPackItem pack = material.getFootPackList().get(indexs[1]);
                mo.offset(-Utils.floatToMillis(pack.getTimeLine().getLineFrom()));
                pack.addMoInfo(mo);
            } else {
                ArrayList<MaterialPackItem> packList = material.getPackList();
                for (int position = indexs[0]; position <= indexs[1]; position++) {
                    MaterialPackItem materialPackItem = packList.get(position);
                    PackTimeLine packTimeLine = materialPackItem.getTimeLine();
                    MOInfo copy = mo.copy();
                    copy.setTimelineRange(Math.max(Utils.floatToMillis(packTimeLine.getLineFrom()), mo.getTimeLineFrom()),
                            Math.min(Utils.floatToMillis(packTimeLine.getLineTo()), mo.getTimeLineTo()));
                    copy.offset(-Utils.floatToMillis(packTimeLine.getLineFrom()));
                    materialPackItem.addMoInfo(copy);
                }
            }
        }

        //涂鸦
        for (int i = 0; i < doodleNewList.size(); i++) {
            TemplateDoodleInfo templateDoodleInfo = doodleNewList.get(i);
            DoodleInfo doodleInfo = templateDoodleInfo.getData(folder);
            if (doodleInfo == null) {
                continue;
            }

            // Doodle times are used as seconds directly, both for getIndex and for clipping and
            // offsetting the per-pack copies.
            float from = doodleInfo.getTimeLineStart();
            float to = doodleInfo.getTimeLineEnd();
            int[] indexs = material.getIndex(from, to);
            if (indexs[0] == -1) {//板头
                MaterialPackItem pack = material.getHeadPackList().get(indexs[1]);
                pack.addDoodle(doodleInfo);
            } else if (indexs[0] == -2) {//板尾
                MaterialPackItem pack = material.getFootPackList().get(indexs[1]);
                doodleInfo.offset(-pack.getTimeLine().getLineFrom());
                pack.addDoodle(doodleInfo);
            } else {
                ArrayList<MaterialPackItem> packList = material.getPackList();
                for (int position = indexs[0]; position <= indexs[1]; position++) {
                    MaterialPackItem materialPackItem = packList.get(position);
                    PackTimeLine packTimeLine = materialPackItem.getTimeLine();
                    DoodleInfo copy = doodleInfo.copy();
                    copy.setTimeLine(Math.max(packTimeLine.getLineFrom(), from),
                            Math.min(packTimeLine.getLineTo(), to));
                    copy.offset(-packTimeLine.getLineFrom());
                    materialPackItem.addDoodle(copy);
                }
            }
        }

        //字幕
        for (TemplateWordExt templateWordExt : wordExtList) {
            WordBaseExt info = templateWordExt.getData(folder);
            if (info == null) {
                continue;
            }
            // Every caption returned by getData is assumed to be a WordInfoExt. Any other
            // WordBaseExt subtype would throw a ClassCastException here.
            WordInfoExt wordInfo = (WordInfoExt) info;
            // Full-length captions, whose millisecond duration is within 0.1s of the template
            // duration, are attached to the whole material, as stickers are.
            if (Math.abs(Utils.intMillisToSeconds(wordInfo.getDuration()) - templateInfo.getDuration()) < 0.1f) {
                material.addWordInfo(wordInfo);
            } else {
                int[] indexs = material.getIndex(Utils.intMillisToSeconds(wordInfo.getTimeLineFrom()), Utils.intMillisToSeconds(wordInfo.getTimeLineTo()));
                if (indexs[0] == -1) {//板头
                    MaterialPackItem pack = material.getHeadPackList().get(indexs[1]);
                    pack.addWordInfo(wordInfo);
                } else if (indexs[0] == -2) {//板尾
                    MaterialPackItem pack = material.getFootPackList().get(indexs[1]);
                    wordInfo.offset(-pack.getTimeLine().getLineFrom());
                    pack.addWordInfo(wordInfo);
                } else {
                    ArrayList<MaterialPackItem> packList = material.getPackList();
                    for (int position = indexs[0]; position <= indexs[1]; position++) {
                        MaterialPackItem materialPackItem = packList.get(position);
                        PackTimeLine packTimeLine = materialPackItem.getTimeLine();
                        WordInfoExt copy = wordInfo.copy();
                        // The clip range is computed in milliseconds, with pack bounds converted
                        // from seconds and the caption's own times already in milliseconds.
                        copy.setTimeline(Math.max(Utils.floatToMillis(packTimeLine.getLineFrom()), wordInfo.getTimeLineFrom()),
                                Math.min(Utils.floatToMillis(packTimeLine.getLineTo()), wordInfo.getTimeLineTo()));
                        copy.offset(-packTimeLine.getLineFrom());
                        materialPackItem.addWordInfo(copy);
                    }
                }
            }
        }

        //特效
        for (TemplateEffect templateEffect : effectList) {
            ExtEffectInfo info = templateEffect.getData(folder);
            if (info == null) {
                continue;
            }
            // An effect's length is taken as end minus start and compared with the template
            // duration. Within 0.1s it is applied to the whole material.
            float from = info.getStartTime();
            float to = info.getEndTime();
            if (Math.abs((to - from) - templateInfo.getDuration()) < 0.1f) {
                material.addEffect(info);
            } else {

                int[] indexs = material.getIndex(from, to);
                if (indexs[0] == -1) {//板头
                    MaterialPackItem pack = material.getHeadPackList().get(indexs[1]);
                    pack.addEffect(info);
                } else if (indexs[0] == -2) {//板尾
                    MaterialPackItem pack = material.getFootPackList().get(indexs[1]);
                    info.offset(-pack.getTimeLine().getLineFrom());
                    pack.addEffect(info);
                } else {
                    ArrayList<MaterialPackItem> packList = material.getPackList();
                    for (int position = indexs[0]; position <= indexs[1]; position++) {
                        MaterialPackItem materialPackItem = packList.get(position);
                        PackTimeLine packTimeLine = materialPackItem.getTimeLine();
                        // Each body pack gets its own ExtEffectInfo built by the copy constructor,
                        // so clipping and offsetting one copy does not move the others or the
                        // source.
                        ExtEffectInfo copy = new ExtEffectInfo(info);
                        copy.setTimelineRange(Math.max(packTimeLine.getLineFrom(), from),
                                Math.min(packTimeLine.getLineTo(), to));
                        copy.offset(-packTimeLine.getLineFrom());
                        materialPackItem.addEffect(copy);
                    }
                }
            }
        }

        //恢复的特效
        for (ExtEffectInfo extEffectInfo : templateExtEffect) {
            // Recovered effects have no full-length check. Even one spanning the whole template is
            // split across packs or placed in a head or foot pack.
            float from = extEffectInfo.getStartTime();
            float to = extEffectInfo.getEndTime();
            int[] indexs = material.getIndex(from, to);
            if (indexs[0] == -1) {//板头
                MaterialPackItem pack = material.getHeadPackList().get(indexs[1]);
                pack.addEffect(extEffectInfo);
            } else if (indexs[0] == -2) {//板尾
                MaterialPackItem pack = material.getFootPackList().get(indexs[1]);
                extEffectInfo.offset(-pack.getTimeLine().getLineFrom());
                pack.addEffect(extEffectInfo);
            } else {
                ArrayList<MaterialPackItem> packList = material.getPackList();
                for (int position = indexs[0]; position <= indexs[1]; position++) {
                    MaterialPackItem materialPackItem = packList.get(position);
                    PackTimeLine packTimeLine = materialPackItem.getTimeLine();
                    ExtEffectInfo copy = new ExtEffectInfo(extEffectInfo);
                    copy.setTimelineRange(Math.max(packTimeLine.getLineFrom(), from),
                            Math.min(packTimeLine.getLineTo(), to));
                    copy.offset(-packTimeLine.getLineFrom());
                    materialPackItem.addEffect(copy);
                }
            }
        }

        // TemplateManager is recycled only after all template data has been read. The material is
        // stored last, so an exception thrown earlier leaves data without a material and the guard
        // at the top lets a later call try again.
        TemplateManager.getInstance().recycler();
        data.setMaterial(material);
    }

    /**
     * Static bridge that lets the anonymous runnables in setTheme call the build on a given
     * manager.
     */
    public static void prepareTheme(ThemeManager themeManager, ThemeData data) {
        themeManager.buildThemeMaterial(data);
    }


    /**
     * 设置主题,所有数据的注入操作
     */
    public void setTheme(OnThemeCallback callback) {
        // The whole build runs in onBackground: the material is built if needed and then applied
        // through Material.theme to the handler and the callback's scenes. callback.onEnd is
        // invoked from onEnd once that work is done.
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                // The handler and its theme data are read on the background thread. With no theme
                // data, nothing is built and only onEnd follows.
                ThemeData data = callback.getParamHandler().getThemeData();
                if (data != null) {
                    prepareTheme(ThemeManager.this, data);
                    Material material = data.getMaterial();
                    if (material != null) {
                        material.theme(callback.getParamHandler(), callback.getSceneList());
                    }
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                callback.onEnd();
            }
        });
    }

    public void addSceneList(final List<Scene> sceneList, float length, @NonNull
            OnThemeCallback callback) {
        // Theme data is checked on the calling thread. Without it, onEnd is called synchronously
        // and no background task is queued.
        ThemeData data = callback.getParamHandler().getThemeData();
        if (data != null) {
            ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                @Override
                public void onBackground() {
                    Material material = data.getMaterial();
                    if (material != null) {
                        // Order matters here. rewriteCollageUndo runs before Material.addScene
                        // inserts the new scenes, and the draft is saved in MODE_THEME only after
                        // insertion. The callback's current scene count and the given length are
                        // passed along unchanged.
                        endEdit(ThemeManager.this, callback.getParamHandler());
                        material.addScene(callback.getParamHandler(), sceneList, callback.getSceneList().size(), length);
                        setThemeModeOf(ThemeManager.this, callback.getParamHandler());
                    }
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    callback.onEnd();
                }
            });
        } else {
            callback.onEnd();
        }
    }

    /**
     * Saves the theme-mode draft, then calls onEnd synchronously on the caller's thread.
     */
    public void deleteScene(OnThemeCallback callback) {

        setThemeMode(callback.getParamHandler());
        callback.onEnd();
    }

    public void splitScene(EditDataHandler handler) {
        setThemeMode(handler);
    }

    public void modifyScene(EditDataHandler handler) {
        setThemeMode(handler);
    }


    /**
     * Static bridges used from inside the addSceneList runnable.
     */
    public static void endEdit(ThemeManager themeManager, EditDataHandler paramHandler) {
        themeManager.finishEdit(paramHandler);
    }

    public static void setThemeModeOf(ThemeManager themeManager, EditDataHandler paramHandler) {
        themeManager.setThemeMode(paramHandler);
    }

    /**
     * Undoes theme changes on the scenes, then removes theme items from the handler. Scene work is
     * skipped for a null or empty list, but removeThemeItems still runs when the handler is
     * non-null.
     */
    public void cancelTheme(EditDataHandler handler, List<Scene> sceneList) {
        if (sceneList != null && !sceneList.isEmpty()) {
            // The handler's duration is captured before removing scenes, so it can be reduced by
            // exactly the removed head and foot scenes.
            int duration = handler.getDuration();
            // Only transitions and backgrounds tagged as theme-made are cleared, so user-set ones
            // stay. Every scene must have at least one media, because get(0) below would otherwise
            // throw.
            for (Scene scene : sceneList) {//删除转场
                Transition transition = scene.getTransition();
                if (transition != null) {
                    Object tag = transition.getTag();
                    if (tag instanceof TransitionTagInfo) {
                        if (((TransitionTagInfo) tag).isTheme()) {
                            scene.setTransition(null);
                        }
                    }
                }
                MediaObject background = scene.getBackground();
                if (background != null) {
                    if (background.getTag() instanceof VideoOb) {
                        VideoOb ob = (VideoOb) background.getTag();
                        if (ob != null && ob.isTheme()) {
                            scene.setBackground(null);
                        }
                    }
                }
                //首个媒体
                MediaObject object = scene.getAllMedia().get(0);
                object.setEffectInfos(null);
                // changeFilterList declares a checked InvalidArgumentException. It is caught here
                // so the remaining resets on this media object still run.
                try {
                    object.changeFilterList(null);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
                object.setMaskObject(null);
                // The display rectangle is set to an all-zero RectF and the angle to 0. Animations
                // of kinds 2 and 1 are reset with zero values.
                object.setShowRectF(new RectF(0, 0, 0, 0));
                object.setShowAngle(0);

                object.setAnimation(2, 0, 0);
                object.setAnimation(1, 0, 0);
            }

            // Head and foot scenes are removed through the iterator, which avoids a
            // ConcurrentModificationException during the loop. Scenes whose tag is not an
            // ExtSceneParam are kept.
            Iterator<Scene> iterator = sceneList.iterator();
            while (iterator.hasNext()) {
                Scene next = iterator.next();
                Object tag = next.getTag();
                if (tag instanceof ExtSceneParam) {
                    ExtSceneParam param = (ExtSceneParam) tag;
                    if (param != null && (param.isHead() || param.isFoot())) {
                        iterator.remove();
                        // Example: 12000ms total with a 2s head scene removed leaves 10000ms,
                        // written back below.
                        duration -= Utils.floatToMillis(next.getDuration());
                    }
                }
            }
            handler.setDuration(duration);
        }
        if (handler != null) {
            removeThemeItems(handler);
        }
    }

    /**
     * 移除主题添加的item
     */
    public final void removeThemeItems(EditDataHandler handler) {
        // Theme items are removed both from their typed list and from the pip collection, which is
        // held as a raw AbstractCollection so that any item type can be removed from it. Every
        // removal inside a loop goes through the iterator so the typed lists can be edited while
        // being walked.
        AbstractCollection arrayList = handler.getPipList();
        Iterator<CollageInfo> collageInfoIterator = handler.getCollages().iterator();
        while (collageInfoIterator.hasNext()) {
            CollageInfo info = collageInfoIterator.next();
            if (info.isTheme()) {
                arrayList.remove(info);
                collageInfoIterator.remove();
            }
        }
        //游离特效
        Iterator<ExtEffectInfo> extEffectInfoIterator = handler.getExtEffects().iterator();
        while (extEffectInfoIterator.hasNext()) {
            ExtEffectInfo next = extEffectInfoIterator.next();
            Object tag = next.getTag();
            // An effect counts as a theme effect only when its tag is an EffectsTag marked as
            // theme. A null or differently typed tag fails the instanceof test, so that effect is
            // kept.
            if (tag instanceof EffectsTag) {
                EffectsTag effectsTag = (EffectsTag) tag;
                if (effectsTag != null && effectsTag.isTheme()) {
                    arrayList.remove(next);
                    extEffectInfoIterator.remove();
                }
            }
        }
        //滤镜
        Iterator<FilterInfo> filterInfoIterator = handler.getFilters().iterator();
        while (filterInfoIterator.hasNext()) {
            FilterInfo filterInfo = filterInfoIterator.next();
            if (filterInfo.isTheme()) {
                arrayList.remove(filterInfo);
                filterInfoIterator.remove();
            }
        }
        //字幕
        Iterator<WordInfoExt> wordInfoIterator = handler.getWords().iterator();
        while (wordInfoIterator.hasNext()) {
            WordInfoExt wordInfoExt = wordInfoIterator.next();
            if (wordInfoExt.isTheme()) {
                arrayList.remove(wordInfoExt);
                wordInfoIterator.remove();
            }
        }
        //贴纸
        Iterator<StickerInfo> stickerInfoIterator = handler.getStickers().iterator();
        while (stickerInfoIterator.hasNext()) {
            StickerInfo stickerInfo = stickerInfoIterator.next();
            if (stickerInfo.isTheme()) {
                arrayList.remove(stickerInfo);
                stickerInfoIterator.remove();
            }
        }
        //粒子
        Iterator<ParticleInfo> particleInfoIterator = handler.getParticleList().iterator();
        while (particleInfoIterator.hasNext()) {
            ParticleInfo particleInfo = particleInfoIterator.next();
            if (particleInfo.isTheme()) {
                arrayList.remove(particleInfo);
                particleInfoIterator.remove();
            }
        }
        //马赛克
        Iterator<MOInfo> moInfoIterator = handler.getMosaics().iterator();
        while (moInfoIterator.hasNext()) {
            MOInfo moInfo = moInfoIterator.next();
            if (moInfo.isTheme()) {
                arrayList.remove(moInfo);
                moInfoIterator.remove();
            }
        }
        //涂鸦
        Iterator<DoodleInfo> doodleInfoIterator = handler.getDoodleList().iterator();
        while (doodleInfoIterator.hasNext()) {
            DoodleInfo doodleInfo = doodleInfoIterator.next();
            if (doodleInfo.isTheme()) {
                arrayList.remove(doodleInfo);
                doodleInfoIterator.remove();
            }
        }
        //音乐
        Iterator<SoundInfo> musicIterator = handler.getMusicList().iterator();
        // Music is removed only from the music list; the pip collection is not touched for sounds.
        while (musicIterator.hasNext()) {
            SoundInfo soundInfo = musicIterator.next();
            if (soundInfo.isTheme()) {
                musicIterator.remove();
            }
        }
    }

    /**
     * A null handler is ignored. Otherwise the current state is saved as a draft in MODE_THEME.
     */
    public final void setThemeMode(EditDataHandler handler) {
        if (handler != null) {
            handler.saveDraft(MODE_THEME);
        }
    }

    /**
     * A null handler is ignored. Otherwise the handler's collage undo data is rewritten, which
     * addSceneList does before inserting scenes.
     */
    public final void finishEdit(EditDataHandler handler) {
        if (handler != null) {
            handler.rewriteCollageUndo();
        }
    }

    /**
     * Supplied by callers of setTheme, addSceneList and deleteScene. getParamHandler gives the
     * handler whose theme data is read, getSceneList gives the scenes to theme or count, and onEnd
     * is invoked once each operation finishes.
     */
    public interface OnThemeCallback {
        void onEnd();

        EditDataHandler getParamHandler();

        List<Scene> getSceneList();
    }
}
