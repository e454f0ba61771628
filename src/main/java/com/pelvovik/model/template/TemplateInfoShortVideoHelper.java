/*
 * Builds the template lists of a TemplateInfo from an in-memory ShortVideoInfoImp instead of from
 * JSON, with each bean copying its source object through setData. readAudio converts the four
 * SoundInfo lists into TemplateMusics beans. readPipList converts stickers, text, captions,
 * filters, effects, doodles, magnifiers, mosaics, particles, the ruler and new doodles.
 * readPipList clears every target except the sticker list before filling it, while readAudio and
 * the sticker section only append, so those lists must be empty beforehand to avoid duplicates.
 * Text-like beans receive the video's preview width and height as their canvas size.
 */
package com.pelvovik.model.template;

import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.MagnifierEffectInfo;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordCaptionInfoExt;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordPagCaptionInfoExt;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.model.template.bean.TemplateBaseWordExt;
import com.pelvovik.model.template.bean.TemplateDoodle;
import com.pelvovik.model.template.bean.TemplateDoodleInfo;
import com.pelvovik.model.template.bean.TemplateEffect;
import com.pelvovik.model.template.bean.TemplateFilter;
import com.pelvovik.model.template.bean.TemplateMagnifierEffect;
import com.pelvovik.model.template.bean.TemplateMosaics;
import com.pelvovik.model.template.bean.TemplateMusics;
import com.pelvovik.model.template.bean.TemplateParticle;
import com.pelvovik.model.template.bean.TemplateRuler;
import com.pelvovik.model.template.bean.TemplateSticker;
import com.pelvovik.model.template.bean.TemplateToning;
import com.pelvovik.model.template.bean.TemplateWordCaptionExt;
import com.pelvovik.model.template.bean.TemplateWordExt;

import java.util.ArrayList;

/**
 * 模板信息创建(含短视频版)
 */
class TemplateInfoShortVideoHelper {

    /**
     * 设置配音//音效//音乐//语音合成
     *
     * @param videoInfo
     * @param templateInfo
     */
    public static void readAudio(ShortVideoInfoImp videoInfo, TemplateInfo templateInfo) {
        // Source and target names differ: music infos fill mMusicsList, fictitious CV infos fill
        // mSpeechList, sound infos fill mSoundList and audio infos fill mDubbingList.
        // TemplateAudioHelper.write stores these under musics, speechs, soundEffects and dubbings.
        ArrayList<SoundInfo> musicInfos = videoInfo.getMusicInfos();
        // A null or empty source list leaves the target untouched, and an item whose setData
        // returns false is dropped.
        if (musicInfos != null && !musicInfos.isEmpty()) {
            for (SoundInfo soundInfo : musicInfos) {
                TemplateMusics template = new TemplateMusics();
                if (template.setData(soundInfo)) {
                    templateInfo.mMusicsList.add(template);
                }
            }
        }

        ArrayList<SoundInfo> fictitiousCvInfos = videoInfo.getFictitiousCvInfos();
        if (fictitiousCvInfos != null && !fictitiousCvInfos.isEmpty()) {
            for (SoundInfo soundInfo : fictitiousCvInfos) {
                TemplateMusics template = new TemplateMusics();
                if (template.setData(soundInfo)) {
                    templateInfo.mSpeechList.add(template);
                }
            }
        }
        ArrayList<SoundInfo> soundInfos = videoInfo.getSoundInfos();
        if (soundInfos != null && !soundInfos.isEmpty()) {
            for (SoundInfo soundInfo : soundInfos) {
                TemplateMusics template = new TemplateMusics();
                if (template.setData(soundInfo)) {
                    templateInfo.mSoundList.add(template);
                }
            }
        }

        ArrayList<SoundInfo> audioInfoList = videoInfo.getAudioInfoList();
        if (audioInfoList != null && !audioInfoList.isEmpty()) {
            for (SoundInfo soundInfo : audioInfoList) {
                TemplateMusics template = new TemplateMusics();
                if (template.setData(soundInfo)) {
                    templateInfo.mDubbingList.add(template);
                }
            }
        }
    }

    /**
     * 设置画中画
     *
     * @param videoInfo
     * @param templateInfo
     */
    public static void readPipList(ShortVideoInfoImp videoInfo, TemplateInfo templateInfo) {
        ArrayList<StickerInfo> stickerList2 = videoInfo.getStickerList2();
        if (stickerList2 != null && !stickerList2.isEmpty()) {
            for (StickerInfo stickerInfo : stickerList2) {
                // A sticker whose parent width or height is zero or negative is given the preview
                // size through setParent before setData reads it. For example, a parent of 0 by
                // 1920 triggers the call. This call acts on the caller's own StickerInfo object.
                if (stickerInfo.getParentWidth() <= 0 || stickerInfo.getParentHeight() <= 0) {//为参数
                    stickerInfo.setParent(videoInfo.getPreviewWidth(), videoInfo.getPreviewHeight());
                }
                TemplateSticker template = new TemplateSticker();
                if (template.setData(stickerInfo)) {
                    templateInfo.mStickerList.add(template);
                }
            }
        }

        // Both text lists are cleared together because a single source list is split between them
        // below.
        templateInfo.mWordExtList.clear();
        templateInfo.mSpeechWordExtList.clear();
        ArrayList<WordInfoExt> wordNewList2 = videoInfo.getWordNewList2();
        if (wordNewList2 != null && !wordNewList2.isEmpty()) {
            for (WordInfoExt wordInfoExt : wordNewList2) {
                TemplateBaseWordExt template = new TemplateWordExt(videoInfo.getPreviewWidth(), videoInfo.getPreviewHeight());
                if (template.setData(wordInfoExt)) {
                    template.setExtractWord(wordInfoExt.getIsExtractWord());
                    // The extract flag routes each entry: true goes to mSpeechWordExtList and
                    // false to mWordExtList, the same split TemplateInfoConfig makes for its
                    // speechSubtitles entries.
                    if (wordInfoExt.getIsExtractWord()) {
                        ((ArrayList) templateInfo.mSpeechWordExtList).add(template);
                    } else {
                        ((ArrayList) templateInfo.mWordExtList).add(template);
                    }
                }
            }
        }

        // PAG captions use the same TemplateWordExt bean and are appended after the words above.
        // They always go to mWordExtList, even when their extract flag is true, and that list is
        // not cleared again here.
        ArrayList<WordPagCaptionInfoExt> captionPagList = videoInfo.getCaptionPagList();
        if (captionPagList != null && !captionPagList.isEmpty()) {
            for (WordPagCaptionInfoExt wordInfoExt : captionPagList) {
                TemplateBaseWordExt template = new TemplateWordExt(videoInfo.getPreviewWidth(), videoInfo.getPreviewHeight());
                if (template.setData(wordInfoExt)) {
                    template.setExtractWord(wordInfoExt.getIsExtractWord());
                    ((ArrayList) templateInfo.mWordExtList).add(template);
                }
            }
        }

        templateInfo.mCaptionExtList.clear();
        ArrayList<WordCaptionInfoExt> captionList = videoInfo.getCaptionList();
        if (captionList != null && !captionList.isEmpty()) {
            for (WordCaptionInfoExt wordInfoExt : captionList) {
                TemplateBaseWordExt template = new TemplateWordCaptionExt(videoInfo.getPreviewWidth(), videoInfo.getPreviewHeight());
                if (template.setData(wordInfoExt)) {
                    template.setExtractWord(wordInfoExt.getIsExtractWord());
                    ((ArrayList) templateInfo.mCaptionExtList).add(template);
                }
            }
        }

        // Both lists are cleared before the loop because one FilterInfo can yield a toning entry,
        // a filter entry, both or neither, depending on which of its two configs is non-null.
        templateInfo.mToningList.clear();
        templateInfo.mFilterList.clear();
        ArrayList<FilterInfo> filterInfos2 = videoInfo.getFilterInfos2();
        if (filterInfos2 != null && !filterInfos2.isEmpty()) {
            for (FilterInfo filterInfo : filterInfos2) {
                if (filterInfo.getMediaParamImp() != null) {//调色
                    TemplateToning template = new TemplateToning();
                    if (template.setData(filterInfo)) {
                        templateInfo.mToningList.add(template);
                    }
                }
                if (filterInfo.getLookupConfig() != null) {//滤镜
                    TemplateFilter template = new TemplateFilter();
                    if (template.setData(filterInfo)) {
                        templateInfo.mFilterList.add(template);
                    }
                }
            }
        }
        templateInfo.mEffectList.clear();//特效//背景为片段，前景为画中画
        // Effects are taken from the ExtEffectInfo children of the pip list rather than from a
        // list of their own.
        ArrayList<ExtEffectInfo> extEffectInfos = videoInfo.getPipList().getChildList(ExtEffectInfo.class);
        if (extEffectInfos != null && !extEffectInfos.isEmpty()) {
            for (ExtEffectInfo extEffectInfo : extEffectInfos) {
                // Only effects with apply range 1, or apply range 0 and no PIP media object, are
                // kept; any other range, or range 0 tied to a PIP object, is skipped. The result
                // of setData is not checked, so every kept effect is added.
                if (extEffectInfo.getApplyRange() == 1) {//片段
                    TemplateEffect task = new TemplateEffect();
                    task.setData(extEffectInfo);
                    templateInfo.mEffectList.add(task);
                } else if (extEffectInfo.getApplyRange() == 0 && extEffectInfo.getPIPMediaobject() == null) {
                    TemplateEffect task = new TemplateEffect();
                    task.setData(extEffectInfo);
                    templateInfo.mEffectList.add(task);
                }
            }
        }

        templateInfo.mDoodleList.clear();//涂鸦
        ArrayList<GraffitiInfo> graffitiList2 = videoInfo.getGraffitiList2();
        if (graffitiList2 != null && !graffitiList2.isEmpty()) {
            for (GraffitiInfo graffitiInfo : graffitiList2) {
                TemplateDoodle task = new TemplateDoodle();
                if (task.setData(graffitiInfo)) {
                    templateInfo.mDoodleList.add(task);
                }
            }
        }

        templateInfo.mMagnifierEffects.clear();//放大镜
        ArrayList<MagnifierEffectInfo> magnifierList = videoInfo.getMagnifierList();
        if (magnifierList != null && !magnifierList.isEmpty()) {
            for (MagnifierEffectInfo magnifierEffectInfo : magnifierList) {
                TemplateMagnifierEffect task = new TemplateMagnifierEffect();
                if (task.setData(magnifierEffectInfo)) {
                    templateInfo.mMagnifierEffects.add(task);
                }
            }
        }

        templateInfo.mMosaicsList.clear();//(画中画)马赛克
        // Mosaics likewise come from the MOInfo children of the pip list.
        ArrayList<MOInfo> moInfos = videoInfo.getPipList().getChildList(MOInfo.class);
        if (moInfos != null && !moInfos.isEmpty()) {
            for (MOInfo moInfo : moInfos) {
                TemplateMosaics task = new TemplateMosaics();
                if (task.setData(moInfo)) {
                    templateInfo.mMosaicsList.add(task);
                }
            }
        }
        templateInfo.mParticleList.clear();//粒子
        ArrayList<ParticleInfo> particleList2 = videoInfo.getParticleList2();
        if (particleList2 != null && !particleList2.isEmpty()) {
            for (ParticleInfo particleInfo : particleList2) {
                TemplateParticle task = new TemplateParticle();
                if (task.setData(particleInfo)) {
                    templateInfo.mParticleList.add(task);
                }
            }
        }
        // The ruler is set to null first, so an edit without a ruler clears one left from an
        // earlier call. Otherwise a new TemplateRuler is always built, and the result of setData
        // is not checked.
        templateInfo.mTemplateRuler = null;//尺子
        if (videoInfo.getRulerInfo() != null) {
            templateInfo.mTemplateRuler = new TemplateRuler();
            templateInfo.mTemplateRuler.setData(videoInfo.getRulerInfo());
        }
        templateInfo.mDoodleNewList.clear();//新版本涂鸦
        ArrayList<DoodleInfo> doodleList2 = videoInfo.getDoodleList2();
        if (doodleList2 != null && !doodleList2.isEmpty()) {
            for (DoodleInfo doodleInfo : doodleList2) {
                TemplateDoodleInfo task = new TemplateDoodleInfo();
                if (task.setData(doodleInfo)) {
                    templateInfo.mDoodleNewList.add(task);
                }
            }
        }
    }
}
