/*
 * Rebuilds an editable short-video project (the ShortVideoInfoImp given to the constructor) from a
 * parsed TemplateInfo, resolving each stored template bean against a draft folder through its
 * getData or getCollage call. restoreAudio fills the four sound tracks. restoreOldData turns the
 * older layout of separate per-kind lists into local lists and hands them to Restore2PipHelper,
 * while restorePipList turns the ordered mixed list into a PipSortList. Both picture-in-picture
 * paths pull animation effects out of each overlay's media as stand-alone entries bound to that
 * overlay, and both link voice words to speech tracks through fixSoundCVInfo.
 */
package com.pelvovik.model.template;

import android.text.TextUtils;

import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.MagnifierEffectInfo;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.model.PipSortList;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordBaseExt;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.model.template.bean.TemplateDoodle;
import com.pelvovik.model.template.bean.TemplateDoodleInfo;
import com.pelvovik.model.template.bean.TemplateEffect;
import com.pelvovik.model.template.bean.TemplateFilter;
import com.pelvovik.model.template.bean.TemplateMagnifierEffect;
import com.pelvovik.model.template.bean.TemplateMosaics;
import com.pelvovik.model.template.bean.TemplateMusics;
import com.pelvovik.model.template.bean.TemplateOverlay;
import com.pelvovik.model.template.bean.TemplateParticle;
import com.pelvovik.model.template.bean.TemplateSticker;
import com.pelvovik.model.template.bean.TemplateSubtitle;
import com.pelvovik.model.template.bean.TemplateToning;
import com.pelvovik.model.template.bean.TemplateWordCaptionExt;
import com.pelvovik.model.template.bean.TemplateWordExt;
import com.pelvovik.model.template.bean.TemplateWordTemplate;
import com.pelvovik.utils.Restore2PipHelper;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;

import java.util.ArrayList;

class TemplateRestore2ShortVideoHelper {

    /**
     * Parsed template whose bean lists every restore method walks; no method here reassigns it.
     */
    private TemplateInfo templateInfo;
    /**
     * Project being filled; despite the constructor parameter name src, it is the destination each
     * restore method writes into through its setters.
     */
    private ShortVideoInfoImp mDst;

    public TemplateRestore2ShortVideoHelper(TemplateInfo templateInfo, final ShortVideoInfoImp src) {
        this.templateInfo = templateInfo;
        mDst = src;
    }

    /**
     * Links a voice word to its speech track: the first speech bean whose identifier equals
     * speechPath is resolved, the sound takes the word's id and the word takes the sound's path.
     * The loop stops at that first match even if it resolves to null, leaving the word unchanged,
     * and with no match nothing changes. The sound resolved here is not added to any list by this
     * method; the audio lists come from restoreAudio.
     */
    private void fixSoundCVInfo(WordBaseExt wordExt, final String speechPath, TemplateInfo templateInfo, String draftPath) {
        for (TemplateMusics _speech : templateInfo.mSpeechList) {
            if (TextUtils.equals(_speech.getIdentifier(), speechPath)) {
                SoundInfo info = _speech.getData(draftPath);
                if (null != info) {
                    info.setId(wordExt.getId());
                    wordExt.setSpeechPath(info.getPath());
                }
                break;
            }
        }
    }

    //针对字幕的蒙版，需要找到对应主轨道视频进行蒙版数据适配
    private void mediaMaskSubtitle(WordBaseExt wordExt, ArrayList<CollageInfo> collageInfos, TemplateInfo templateInfo) {
        // Finds the collage whose overlay media identifier equals the word's identifier and folds
        // the word into that collage's media as a mask. An empty word identifier, collages without
        // an identifier, or no match leave every media unchanged, and in no case is the word added
        // to a list here.
        String identifier = wordExt.getIdentifier();
        if (!TextUtils.isEmpty(identifier)) {
            for (CollageInfo collageInfo : collageInfos) {
                if (!TextUtils.isEmpty(collageInfo.identifier)) {
                    String mediaIdentifier = null;
                    // The overlay lookup does not stop at a match, so when several overlays share
                    // the collage's identifier the last one's media identifier wins; with no match
                    // it stays null and the collage is skipped.
                    for (TemplateOverlay overlay : templateInfo.mOverlayList) {
                        if (collageInfo.identifier.equals(overlay.identifier)) {
                            mediaIdentifier = overlay.media.identifier;
                        }
                    }
                    if (identifier.equals(mediaIdentifier)) {
                        TemplateUtils.restoreMediaMaskWordExt(collageInfo.getMediaObject(), wordExt);
                        break;
                    }
                }
            }

        }
    }

    /**
     * Each of the four template lists is resolved against draftPath with null results skipped, in
     * order: music, sound effects, dubbing, and the speech tracks that fixSoundCVInfo matches
     * voice words against.
     */
    public void restoreAudio(String draftPath) {

        ArrayList<SoundInfo> musicInfoList = new ArrayList<>();
        ArrayList<SoundInfo> fictitiousCvInfoList = new ArrayList<>();
        //音乐音频
        for (TemplateMusics music : templateInfo.mMusicsList) {
            SoundInfo data = music.getData(draftPath);
            if (null != data) {
                musicInfoList.add(data);
            }
        }
        mDst.setMusicInfos(musicInfoList);
        // An empty list is installed first; the speech tracks are later copied into whatever
        // getFictitiousCvInfos returns after clearing it, so the project ends with only this
        // template's speech tracks.
        mDst.setFictitiousCvInfos(fictitiousCvInfoList);

        // 音效音频
        ArrayList<SoundInfo> soundInfoList = new ArrayList<>();
        for (TemplateMusics music : templateInfo.mSoundList) {
            SoundInfo data = music.getData(draftPath);
            if (null != data) {
                soundInfoList.add(data);
            }
        }
        mDst.setSoundInfos(soundInfoList);

        // 配音音频
        ArrayList<SoundInfo> dubbingInfoList = new ArrayList<>();
        for (TemplateMusics music : templateInfo.mDubbingList) {
            SoundInfo data = music.getData(draftPath);
            if (null != data) {
                dubbingInfoList.add(data);
            }
        }
        mDst.setAudioInfoList(dubbingInfoList);

        // 语音识别后生成的cv声音音轨
        ArrayList<SoundInfo> fictitiousCvInfos = new ArrayList<>();
        for (TemplateMusics music : templateInfo.mSpeechList) {
            SoundInfo data = music.getData(draftPath);
            if (null != data) {
                fictitiousCvInfos.add(data);
            }
        }
        // Clearing before addAll keeps a repeated restoreAudio call from stacking speech tracks.
        mDst.getFictitiousCvInfos().clear();
        mDst.getFictitiousCvInfos().addAll(fictitiousCvInfos);
    }

    /**
     * 解析旧模板数据
     *
     * @param effects
     */
    @Deprecated
    public void restoreOldData(ArrayList<ExtEffectInfo> effects,String draftPath){
        //涂鸦
        ArrayList<GraffitiInfo> graffitiInfoList = new ArrayList<>();
        // Each bean list is resolved against draftPath and null results are dropped; the per-kind
        // lists stay local until the single Restore2PipHelper call at the end. Toning and filter
        // beans share one filter list, toning first.
        for (TemplateDoodle doodle : templateInfo.mDoodleList) {
            GraffitiInfo data = doodle.getData(draftPath);
            if (null != data) {
                graffitiInfoList.add(data);
            }
        }
       //滤镜
        ArrayList<FilterInfo> filterInfoList = new ArrayList<>();
        for (TemplateToning toning : templateInfo.mToningList) {
            FilterInfo data = toning.getData(draftPath);
            if (null != data) {
                filterInfoList.add(data);
            }
        }
        for (TemplateFilter filter : templateInfo.mFilterList) {
            FilterInfo data = filter.getData(draftPath);
            if (null != data) {
                filterInfoList.add(data);
            }
        }
        //贴纸
        ArrayList<StickerInfo> stickerInfoList = new ArrayList<>();
        for (TemplateSticker sticker : templateInfo.mStickerList) {
            StickerInfo data = sticker.getData(draftPath);
            if (null != data) {
                stickerInfoList.add(data);
            }
        }
        //动画
        for (TemplateEffect effectItem : templateInfo.mEffectList) {
            // Template effects are appended to the caller's list after anything it already holds;
            // that same list becomes the project's effect list below.
            ExtEffectInfo data = effectItem.getData(draftPath);
            if (null != data) {
                effects.add(data);
            }
        }
        //粒子
        ArrayList<ParticleInfo> particleInfoList = new ArrayList<>();
        for (TemplateParticle particle : templateInfo.mParticleList) {
            ParticleInfo data = particle.getData(draftPath);
            if (null != data) {
                particleInfoList.add(data);
            }
        }
        //文字模板
        ArrayList<WordTemplateInfo> wordTemplateInfoList = new ArrayList<>();
        for (TemplateWordTemplate info : templateInfo.mWordTemplateList) {
            WordTemplateInfo data = info.getData(draftPath);
            if (null != data) {
                // Because data is a WordTemplateInfo, the static overload is called, which matches
                // speech beans by path rather than by identifier.
                if (data.isCV()) {
                    fixSoundCVInfo(data, info.speechPath, templateInfo, draftPath);
                }
                wordTemplateInfoList.add(data);
            }
        }
        //新涂鸦
        ArrayList<DoodleInfo> doodleInfoList = new ArrayList<>();
        for (TemplateDoodleInfo doodleInfo : templateInfo.mDoodleNewList) {
            DoodleInfo data = doodleInfo.getData(draftPath);
            if (null != data) {
                doodleInfoList.add(data);
            }
        }
        //素材中画中
        ArrayList<CollageInfo> collageInfoList = new ArrayList<>();
        // Overlays are restored before any word beans because mask subtitles below need these
        // collages.
        for (TemplateOverlay overlay : templateInfo.mOverlayList) {
            CollageInfo collageInfo = overlay.getCollage(draftPath);
            if (null != collageInfo) {
                collageInfoList.add(collageInfo);
                MediaObject mediaObject=collageInfo.getMediaObject();
                // The media's effects are split: those with no EffectsTag, or whose tag type
                // differs from the single string compared below, move out as ExtEffectInfo entries
                // bound to this collage; the rest stay on the media.
                ArrayList<EffectInfo> infos = mediaObject.getEffectInfos();
                if (null != infos && !infos.isEmpty()) {
                    for (int i = 0; i < infos.size(); i++) {
                        EffectInfo info = infos.get(i);
                        EffectsTag effectsTag = (EffectsTag) info.getTag();
                        //定格转视频模板的问题处理
                        if (null == effectsTag || !"\u5b9a\u683c".equals(effectsTag.getEffectType())) {
                            // The copy gets apply range 0 and, for template version 2 or lower, is
                            // shifted by the media's timeline start, e.g. a media starting at 5000
                            // gives offset(5000) on each extracted effect.
                            ExtEffectInfo effect = new ExtEffectInfo(info);
                            //修复动画apply区间
                            effect.setApplyRange(0);
                            //修复动画时间偏移
                            if (templateInfo.mTemplateBase.getVersion()<=2)
                            effect.offset(collageInfo.getMediaObject().getTimelineFrom());
                            // The effect keeps its overlay's media and, through a tag created when
                            // absent, the collage id, which ties it back to its overlay.
                            effect.setPIPMediaobject(collageInfo.getMediaObject());
                            if (effectsTag == null) {
                                effectsTag = new EffectsTag();
                                effect.setTag(effectsTag);
                            }
                            effectsTag.setPipId(collageInfo.getId());
                            effects.add(effect);
                            // Removing in place and stepping i back keeps the next effect from
                            // being skipped: with [A, B, C] and A extracted at i = 0, i drops to
                            // -1, the loop raises it to 0, and B is read next.
                            infos.remove(i);
                            i--;
                        }else if (templateInfo.mTemplateBase.getVersion()>=3){
                            // On version 3 or later, kept effects are shifted back instead, e.g.
                            // offset(-5000) for a media starting at 5000; versions 2 and below
                            // leave kept effects as they are.
                            info.offset(-mediaObject.getTimelineFrom());
                        }
                    }
                    mediaObject.setEffectInfos(infos);
                }
            }
        }
        // Set now so Restore2PipHelper reads the combined template and overlay effects back
        // through getEffectInfos.
        mDst.setEffectInfos(effects);

        //文字提取和文字日历和翻译
        ArrayList<WordInfoExt> wordExtList = new ArrayList<>();
        // Voice words are linked to speech tracks by identifier, mask words are folded into their
        // overlay's media and not listed, and the rest are cast to WordInfoExt, which throws
        // ClassCastException if getData returned another kind.
        for (TemplateWordExt ext : templateInfo.mWordExtList) {
            WordBaseExt wordExt = ext.getData(draftPath);
            if (null != wordExt) {
                if (wordExt.isCV()) {
                    fixSoundCVInfo(wordExt, ext.identifier, templateInfo, draftPath);
                }
                if (ext.mIsMask){//字幕蒙版特殊处理
                    mediaMaskSubtitle(wordExt,collageInfoList,templateInfo);
                }else{
                    wordExtList.add((WordInfoExt) wordExt);
                }
            }

        }

        // Speech-recognised words are flagged as extracted before they join the list.
        for (TemplateWordExt ext : templateInfo.mSpeechWordExtList) {
            WordBaseExt wordExt = ext.getData(draftPath);
            if (null != wordExt) {
                if (wordExt.isCV()) {
                    fixSoundCVInfo(wordExt, ext.identifier, templateInfo, draftPath);
                }
                wordExt.setIsExtractWord(true);
                wordExtList.add((WordInfoExt) wordExt);
            }
        }
        for (TemplateSubtitle subtitle : templateInfo.mSubtitleList) {
            WordBaseExt wordExt = subtitle.getWordExt(draftPath);
            if (null != wordExt) {
                wordExtList.add((WordInfoExt) wordExt);
            }
        }

        // Word templates join last, each wrapped in a new WordInfoExt, so the order is general
        // words, speech words, subtitles, then word templates.
        for (WordTemplateInfo word : wordTemplateInfoList) {
            wordExtList.add(new WordInfoExt(word));
        }
        //马赛克
        ArrayList<MOInfo> mosaicsInfoList = new ArrayList<>();
        // Mosaics are the last kind collected; every local list, plus the project's effect list,
        // then goes to Restore2PipHelper.restorePipList.
        for (TemplateMosaics mosaics : templateInfo.mMosaicsList) {
            MOInfo data = mosaics.getData(draftPath);
            if (null != data) {
                mosaicsInfoList.add(data);
            }
        }
        //解析旧数据到新数据
        Restore2PipHelper.restorePipList(mDst, mDst.getEffectInfos(), particleInfoList, filterInfoList, graffitiInfoList,
                doodleInfoList, stickerInfoList, wordExtList, collageInfoList, mosaicsInfoList);
    }

    /**
     * Each item is dispatched by its runtime type, the first matching instanceof branch winning,
     * resolved against draftPath and appended when non-null, so output keeps input order; items of
     * unlisted types are skipped. Entries pipListInfo already held stay in front, and the filled
     * list is set on the project at the end.
     */
    public void restorePipList(String draftPath,PipSortList pipListInfo, ArrayList<Object> pipArrayList) {
        for (Object item : pipArrayList) {
            if (item instanceof TemplateDoodle) {
                GraffitiInfo data = ((TemplateDoodle) item).getData(draftPath);
                if (null != data) {
                    pipListInfo.add(data);
                }

            }else if (item instanceof TemplateDoodleInfo){
                DoodleInfo data = ((TemplateDoodleInfo) item).getData(draftPath);
                if (null != data) {
                    pipListInfo.add(data);
                }
            }
            else if (item instanceof TemplateToning) {
                FilterInfo data = ((TemplateToning) item).getData(draftPath);
                if (null != data) {
                    pipListInfo.add(data);
                }
            } else if (item instanceof TemplateFilter) {
                FilterInfo data = ((TemplateFilter) item).getData(draftPath);
                if (null != data) {
                    pipListInfo.add(data);
                }
            } else if (item instanceof TemplateSticker) {
                StickerInfo data = ((TemplateSticker) item).getData(draftPath);
                if (null != data) {
                    pipListInfo.add(data);
                }
            }  else if (item instanceof TemplateMagnifierEffect) {
                MagnifierEffectInfo data = ((TemplateMagnifierEffect) item).getData(draftPath);
                if (null != data) {
                    pipListInfo.add(data);
                }
            } else if (item instanceof TemplateEffect) {
                ExtEffectInfo data = ((TemplateEffect) item).getData(draftPath);
                if (null != data) {
                    pipListInfo.add(data);
                }
            } else if (item instanceof TemplateParticle) {
                ParticleInfo data = ((TemplateParticle) item).getData(draftPath);
                if (null != data) {
                    pipListInfo.add(data);
                }
            } else if (item instanceof TemplateMosaics) {
                MOInfo data = ((TemplateMosaics) item).getData(draftPath);
                if (null != data) {
                    pipListInfo.add(data);
                }
            } else if (item instanceof TemplateWordExt) {
                // The restored word takes the bean's own extracted flag, and voice words are
                // linked to speech tracks by identifier through the instance overload.
                TemplateWordExt wordExt = (TemplateWordExt) item;
                WordBaseExt data = wordExt.getData(draftPath);
                if (null != data) {
                    data.setIsExtractWord(wordExt.isExtractWord());
                    if (data.isCV()) {
                        fixSoundCVInfo(data, wordExt.identifier, templateInfo, draftPath);
                    }
                    pipListInfo.add(data);
                }
            } else if (item instanceof TemplateWordCaptionExt) {
                TemplateWordCaptionExt wordExt = (TemplateWordCaptionExt) item;
                WordBaseExt data =  wordExt.getData(draftPath);
                if (null != data) {
                    data.setIsExtractWord(wordExt.isExtractWord());
                    if (data.isCV()) {
                        fixSoundCVInfo(data, wordExt.identifier, templateInfo, draftPath);
                    }
                    pipListInfo.add(data);
                }
            }else if (item instanceof TemplateSubtitle) {
                WordBaseExt data =  ((TemplateSubtitle) item).getWordExt(draftPath);
                if (null != data) {
                    pipListInfo.add(data);
                }
            }else if (item instanceof TemplateWordTemplate) {
                // Word templates match speech beans by path through the static overload.
                TemplateWordTemplate info = (TemplateWordTemplate) item;
                WordTemplateInfo data = info.getData(draftPath);
                if (null != data) {
                    if (data.isCV()) {
                        fixSoundCVInfo(data, info.speechPath, templateInfo, draftPath);
                    }
                    pipListInfo.add(data);
                }
            } else if (item instanceof TemplateOverlay) {
                // Same split as in restoreOldData, except extracted effects go straight into
                // pipListInfo right after their collage, so each overlay is followed by its own
                // animation entries.
                CollageInfo collageInfo = ((TemplateOverlay) item).getCollage(draftPath);
                if (null != collageInfo) {
                    pipListInfo.add(collageInfo);
                    MediaObject mediaObject=collageInfo.getMediaObject();
                    ArrayList<EffectInfo> infos = mediaObject.getEffectInfos();
                    if (null != infos && !infos.isEmpty()) {
                        for (int i = 0; i < infos.size(); i++) {
                            EffectInfo info = infos.get(i);
                            EffectsTag effectsTag = (EffectsTag) info.getTag();
                            //定格转视频模板的问题处理
                            if (null == effectsTag || !"\u5b9a\u683c".equals(effectsTag.getEffectType())) {
                                ExtEffectInfo effect = new ExtEffectInfo(info);
                                //修复动画apply区间
                                effect.setApplyRange(0);
                                //修复动画时间偏移
                                if (templateInfo.mTemplateBase.getVersion()<=2)
                                    effect.offset(collageInfo.getMediaObject().getTimelineFrom());
                                effect.setPIPMediaobject(collageInfo.getMediaObject());
                                if (effectsTag == null) {
                                    effectsTag = new EffectsTag();
                                    effect.setTag(effectsTag);
                                }
                                effectsTag.setPipId(collageInfo.getId());
                                pipListInfo.add(effect);
                                infos.remove(i);
                                i--;
                            }else if (templateInfo.mTemplateBase.getVersion()>=3){
                                info.offset(-mediaObject.getTimelineFrom());
                            }
                        }
                        // As in restoreOldData, the media keeps only the effects left after
                        // extraction. A media with a null or empty list is left untouched.
                        mediaObject.setEffectInfos(infos);
                    }
                }
            }
        }
        mDst.setPipList2(pipListInfo);
    }

    /**
     * Overload for word templates; it compares each speech bean's path field instead of its
     * identifier and otherwise behaves the same: first match only, id copied to the sound, sound
     * path copied to the word.
     */
    private static void fixSoundCVInfo(WordTemplateInfo wordExt, final String speechPath, TemplateInfo templateInfo, String draftPath) {
        for (TemplateMusics _speech : templateInfo.mSpeechList) {
            if (TextUtils.equals(_speech.path, speechPath)) {
                SoundInfo info =_speech.getData(draftPath);
                if (null != info) {
                    info.setId(wordExt.getId());
                    wordExt.setSpeechPath(info.getPath());
                }
                break;
            }
        }
    }

}
