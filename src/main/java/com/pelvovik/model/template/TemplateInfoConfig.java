/*
 * Reads the sticker, text, subtitle, toning, filter, effect, particle, overlay, doodle and mosaic
 * arrays of a template JSON object into the matching lists of a TemplateInfo, using the key set
 * defined here. Each array is walked element by element; a new bean parses each element with
 * readJson, and only successful parses are appended. The text and subtitle beans take the canvas
 * width and height from mTemplateBase, so mTemplateBase must be filled before readOldConfig runs,
 * and its mVersion decides whether toning and overlay beans are upgraded. Only the mosaic list is
 * cleared first, so a second call on the same TemplateInfo doubles every other list.
 */
package com.pelvovik.model.template;

import com.pelvovik.model.template.bean.TemplateBaseWordExt;
import com.pelvovik.model.template.bean.TemplateDoodle;
import com.pelvovik.model.template.bean.TemplateDoodleInfo;
import com.pelvovik.model.template.bean.TemplateEffect;
import com.pelvovik.model.template.bean.TemplateFilter;
import com.pelvovik.model.template.bean.TemplateMosaics;
import com.pelvovik.model.template.bean.TemplateOverlay;
import com.pelvovik.model.template.bean.TemplateParticle;
import com.pelvovik.model.template.bean.TemplateSticker;
import com.pelvovik.model.template.bean.TemplateSubtitle;
import com.pelvovik.model.template.bean.TemplateToning;
import com.pelvovik.model.template.bean.TemplateWordExt;
import com.pelvovik.model.template.bean.TemplateWordTemplate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 模板素材配置//兼容旧版本信息获取
 */
@Deprecated
class TemplateInfoConfig {
    /**
     * Each key is looked up with optJSONArray, so a key that is missing or does not hold an array
     * is skipped without error.
     */
    @Deprecated//贴纸
    private static final String KEY_STICKER = "stickers";
    @Deprecated//字幕
    private static final String KEY_CAPTIONS = "subtitles";
    @Deprecated//模板字幕
    private static final String KEY_WORD_TEMPLATE = "subtitlesTemplate";
    @Deprecated//文字
    private static final String KEY_WORD_EXT = "subtitleExs";
    @Deprecated//API语音识别
    private static final String KEY_SPEECH_WORD_EXT = "speechSubtitles";
    @Deprecated//调色
    private static final String KEY_TONING = "tonings";
    @Deprecated//滤镜默认
    private static final String KEY_FILTER = "customFilters";
    @Deprecated//特效
    private static final String KEY_EFFECT = "specialEffects";
    @Deprecated//粒子
    private static final String KEY_PARTICLE = "particles";
    @Deprecated//画中画
    private static final String KEY_OVERLAY = "overlays";
    @Deprecated//涂鸦
    private static final String KEY_DOODLE = "doodles";
    /**
     * This key fills mDoodleNewList with TemplateDoodleInfo beans, separate from the doodles key,
     * which fills mDoodleList with TemplateDoodle beans.
     */
    @Deprecated
    private static final String KEY_DOODLE2 = "doodlePens";
    @Deprecated
    private static final String KEY_MOSAICS = "mosaics";

    /**
     * Appends to the lists and returns nothing. An element whose readJson fails is skipped, and
     * the remaining elements and arrays are still read.
     */
    @Deprecated
    public static void readOldConfig(JSONObject object, TemplateInfo templateInfo) {
        // jsonArray and jsonObject are reused by every section, so each section must reassign
        // jsonArray before testing it for null.
        JSONArray jsonArray;
        JSONObject jsonObject;
        //贴纸
        jsonArray = object.optJSONArray(KEY_STICKER);
        if (jsonArray != null) {
            TemplateSticker template;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.optJSONObject(i);
                template = new TemplateSticker();
                if (template.readJson(jsonObject)) {
                    templateInfo.mStickerList.add(template);
                }
            }
        }
        //模板字幕
        jsonArray = object.optJSONArray(KEY_WORD_TEMPLATE);
        if (jsonArray != null) {
            TemplateWordTemplate template;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.optJSONObject(i);
                template = new TemplateWordTemplate();
                if (template.readJson(jsonObject)) {
                    templateInfo.mWordTemplateList.add(template);
                }
            }
        }
        //文字
        jsonArray = object.optJSONArray(KEY_WORD_EXT);
        if (jsonArray != null) {
            TemplateBaseWordExt template;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.optJSONObject(i);
                // The bean is created as TemplateWordExt but held as TemplateBaseWordExt. The raw
                // ArrayList cast below lets it be added to mWordExtList whatever element type that
                // list declares.
                template = new TemplateWordExt(templateInfo.mTemplateBase.getWidth(), templateInfo.mTemplateBase.getHeight());
                if (template.readJson(jsonObject)) {
                    ((ArrayList) templateInfo.mWordExtList).add(template);
                }
            }
        }
        //API语音识别
        jsonArray = object.optJSONArray(KEY_SPEECH_WORD_EXT);
        if (jsonArray != null) {
            TemplateBaseWordExt template;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.optJSONObject(i);
                template = new TemplateWordExt(templateInfo.mTemplateBase.getWidth(), templateInfo.mTemplateBase.getHeight());
                if (template.readJson(jsonObject)) {
                    // The flag is set after a successful read, so it overrides any value readJson
                    // loaded. It is what marks these speech-recognition entries apart from the
                    // plain text entries above, which use the same bean class.
                    template.setExtractWord(true);
                    ((ArrayList) templateInfo.mSpeechWordExtList).add(template);
                }
            }
        }

        //字幕
        jsonArray = object.optJSONArray(KEY_CAPTIONS);
        if (jsonArray != null) {
            TemplateSubtitle template;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.optJSONObject(i);
                // Subtitles use their own TemplateSubtitle bean and list, but take the same canvas
                // size from mTemplateBase as the text entries.
                template = new TemplateSubtitle(templateInfo.mTemplateBase.getWidth(), templateInfo.mTemplateBase.getHeight());
                if (template.readJson(jsonObject)) {
                    templateInfo.mSubtitleList.add(template);
                }
            }
        }

        //调色
        jsonArray = object.optJSONArray(KEY_TONING);
        if (jsonArray != null) {
            TemplateToning template;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.optJSONObject(i);
                template = new TemplateToning();
                if (template.readJson(jsonObject)) {
                    // The upgrade runs only after a successful read and only when mVersion is
                    // below 5. For example, with mVersion 4 each toning entry is upgraded, while
                    // with mVersion 5 it is kept as read.
                    if (templateInfo.mTemplateBase.mVersion < 0x05) {//之前参数
                        template.upgrade();
                    }
                    templateInfo.mToningList.add(template);
                }
            }
        }
        //滤镜默认
        jsonArray = object.optJSONArray(KEY_FILTER);
        if (jsonArray != null) {
            TemplateFilter template;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.optJSONObject(i);
                template = new TemplateFilter();
                if (template.readJson(jsonObject)) {
                    templateInfo.mFilterList.add(template);
                }
            }
        }
        //特效
        jsonArray = object.optJSONArray(KEY_EFFECT);
        if (jsonArray != null) {
            TemplateEffect template;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.optJSONObject(i);
                template = new TemplateEffect();
                if (template.readJson(jsonObject)) {
                    templateInfo.mEffectList.add(template);
                }
            }
        }
        //粒子
        jsonArray = object.optJSONArray(KEY_PARTICLE);
        if (jsonArray != null) {
            TemplateParticle template;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.optJSONObject(i);
                template = new TemplateParticle();
                if (template.readJson(jsonObject)) {
                    templateInfo.mParticleList.add(template);
                }
            }
        }
        //画中画
        jsonArray = object.optJSONArray(KEY_OVERLAY);
        if (jsonArray != null) {
            TemplateOverlay template;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.optJSONObject(i);
                template = new TemplateOverlay();
                if (template.readJson(jsonObject)) {
                    if (templateInfo.mTemplateBase.mVersion < 0x05) {//之前参数
                        // Overlays are upgraded with TemplateUtils.tempVersion as the argument,
                        // unlike toning, whose upgrade takes none; the same version-below-5 test
                        // decides whether it runs.
                        template.upgrade(TemplateUtils.tempVersion);
                    }
                    templateInfo.mOverlayList.add(template);
                }
            }
        }
        //涂鸦
        jsonArray = object.optJSONArray(KEY_DOODLE);
        if (jsonArray != null) {
            TemplateDoodle template;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.optJSONObject(i);
                template = new TemplateDoodle();
                if (template.readJson(jsonObject)) {
                    templateInfo.mDoodleList.add(template);
                }
            }
        }
        //本地涂鸦
        jsonArray = object.optJSONArray(KEY_DOODLE2);
        if (jsonArray != null) {
            TemplateDoodleInfo template;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.optJSONObject(i);
                template = new TemplateDoodleInfo();
                if (template.readJson(jsonObject)) {
                    templateInfo.mDoodleNewList.add(template);
                }
            }
        }
        // Mosaics are the only list cleared in this method, so this section replaces its list
        // instead of appending to it.
        templateInfo.mMosaicsList.clear();//马赛克
        jsonArray = object.optJSONArray(KEY_MOSAICS);
        if (jsonArray != null) {
            JSONObject jsonObject1;
            TemplateMosaics templateSticker;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject1 = jsonArray.optJSONObject(i);
                templateSticker = new TemplateMosaics();
                if (templateSticker.readJson(jsonObject1)) {
                    templateInfo.mMosaicsList.add(templateSticker);
                }
            }
        }
    }
}
