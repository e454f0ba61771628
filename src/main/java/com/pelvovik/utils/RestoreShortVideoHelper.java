/*
 * Restores a loaded draft so it can be edited and played again. It re-registers masks, animations,
 * transitions and effect filters to get fresh runtime ids, and it converts old numeric parameters
 * to the current ranges. It also rescales stickers and captions to the target preview size and
 * re-links picture-in-picture items to scenes by their identifier strings. restoreShortVideo runs
 * the ending caption, then restoreScenes, then bindPipScenes, so ids are recovered before items
 * are re-attached. restoreProject does the same kind of repair over a PipSortList and reports
 * whether anything was changed. recoverAnimId is the shared step that every animation path goes
 * through.
 */
package com.pelvovik.utils;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;

import com.pelvovik.database.EffectData;
import com.pelvovik.fragment.edit.magnifier.MagnifierManager;
import com.pelvovik.handler.StickerExportHandler;
import com.pelvovik.manager.EffectManager;
import com.pelvovik.manager.MaskManager;
import com.pelvovik.manager.TransitionManager;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.IPip;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.MagnifierEffectInfo;
import com.pelvovik.model.PipSortList;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordBaseExt;
import com.pelvovik.model.WordCaptionInfoExt;
import com.pelvovik.model.WordInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordPagCaptionInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.subtitle.SubTemplateInfo;
import com.pelvovik.model.subtitle.SubTemplateManager;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.mvp.model.AnimationModel;
import com.pelvovik.utils.helper.captionhelper.BubbleHelper;
import com.pelvovik.utils.helper.captionhelper.LoadAllHelper;
import com.pelvovik.utils.net.StickerUtils;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionItem;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.internal.SimpleAnimation;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 负责用于还原草稿箱属性
 */
public class RestoreShortVideoHelper {
    /**
     * @param object 蒙版
     *               还原蒙版参数
     */
    public static void resolveMaskId(MaskObject object) {
        // A null mask is ignored. Otherwise the mask always ends with an id set, even when that id
        // is 0.
        if (object != null) {

            // A positive id from the MaskManager registry means this mask name is already known,
            // so the id is reused.
            int maskId = MaskManager.getInstance().getRegistered(object.getName());

            if (maskId > 0)
                object.setMaskId(maskId);
            else {
                // When the name is not registered, the mask is registered from its media path. The
                // local path is tried only when that returns 0, and a 0 from both is still stored.
                maskId = TemplateUtils.registeredMask(object.getMediaPath());
                if (maskId == 0) {
                    maskId = TemplateUtils.registeredMask(object.getLocalPath());
                }
                object.setMaskId(maskId);
            }
        }
    }

    /**
     * @param mediaParam
     *                   <p>
     *                   修复参数
     */
    public static void normalizeMediaParams(final IMediaParamImp mediaParam) {


        // A null parameter object is ignored. NaN values are skipped, and so are values outside
        // each check's range, which keep their value.
        if (mediaParam != null) {
            if (!Float.isNaN(mediaParam.getBrightness())) {
                if (2.0 >= mediaParam.getBrightness()
                        && mediaParam.getBrightness() >= 0.0) {
                    // Brightness in [0, 2] is shifted down by 1, so 1.5 becomes 0.5 and 0 becomes
                    // -1.
                    mediaParam.setBrightness((mediaParam.getBrightness() - 1F));
                }
            }


            // Contrast uses the same [0, 2] to [-1, 1] shift as brightness. For example, 2.0
            // becomes 1.0.
            if (!Float.isNaN(mediaParam.getContrast())) {
                if (2.0 >= mediaParam.getContrast()
                        && mediaParam.getContrast() >= 0.0) {
                    mediaParam
                            .setContrast((mediaParam.getContrast() - 1F));
                }
            }
            if (!Float.isNaN(mediaParam.getSharpen())) {
                if (1.0 >= mediaParam.getSharpen()
                        && mediaParam.getSharpen() >= 0.0) {
                    mediaParam.setSharpen((mediaParam.getSharpen()));
                }
            }

            // 0~1 的旧值映射到 -0.75~0.75
            if (-1 != mediaParam.getKind()) {
                // The default value is converted only when kind is not -1, and only when it lies
                // in [0, 1].
                if (!Float.isNaN(mediaParam.getDefaultValue())) {
                    if (1.0 >= mediaParam.getDefaultValue()
                            && mediaParam.getDefaultValue() >= 0.0) {
                        // Both 0.5 and 0 map to 0. Without this, 0 would become -0.75 under the
                        // formula, while 0.75 becomes (0.25 / 0.5) * 0.75 = 0.375 and 1.0 becomes
                        // 0.75.
                        if (mediaParam.getDefaultValue() == 0.5F || mediaParam.getDefaultValue() == 0F) {
                            mediaParam
                                    .setDefaultValue(0);
                        } else {
                            mediaParam
                                    .setDefaultValue(((mediaParam.getDefaultValue() - 0.5F) / 0.5F) * 0.75F);
                        }
                    }
                }
            }
        }
    }

    /**
     * 修复草稿箱字文本的大小与位置，还原锁定中间线变量
     *
     * @param textInfo
     * @param width
     */
    public static void fixCaptionFontSize(WordInfoExt textInfo, int width) {
        // A null info is ignored. getCaption() is dereferenced without a check, so a non-null info
        // must carry a caption.
        if (textInfo != null) {
            ArrayList<CaptionItem> itemList = textInfo.getCaption().getCaptionAll();
            textInfo.getCaption().setEnableCenterPosition(true);

            //气泡进行缩放，解决写过的字体添加气泡显示与预览大小不一致问题
            float scale = textInfo.getCaption().getScale();
            // For bubble styles the caption scale is divided by 2.5 and each font size is later
            // multiplied by 2.5. For example, scale 1.0 becomes 0.4 while a fixed size of 20
            // becomes 50.
            boolean isBubble = BubbleHelper.isBubbleStyle(textInfo);
            if (isBubble)
                textInfo.getCaption().setScale(scale / 2.5f);

            // With no caption items, only the center-position flag and the bubble scale change.
            if (itemList != null && !itemList.isEmpty()) {
                //优先使用父节点的宽度
                if (textInfo.getCaption().getParentSize().x > 10) {
                    // A parent width above 10 replaces the width argument. Otherwise the caller's
                    // width is used for every item.
                    width = textInfo.getCaption().getParentSize().x;
                }
                for (CaptionItem captionItem : itemList) {
                    if (captionItem == null)
                        continue;


                    // TemplateUtils.fixTextSize converts the stored size against the chosen width
                    // before the bubble factor is applied. Null items are skipped above.
                    captionItem.setFontSize(TemplateUtils.fixTextSize(captionItem.getFontSize(), width) * (isBubble ? 2.5f : 1.0f));
                    // Only a negative outline alpha is reset to 1.0. An alpha of 0 or any positive
                    // value is kept.
                    captionItem.setOutLineAlpha(captionItem.getOutLineAlpha() >= 0 ? captionItem.getOutLineAlpha() : 1.0f);//原本默认是为0的，所以需要适配

                }
            }
        }
    }

    /**
     * apply(false) is called on the whole caption object once for every lite entry that has
     * neither bytes nor a path. Failures are printed and the loop continues. A null info is
     * ignored.
     */
    public final void applyCaptionObjects(final WordInfo info) {
        if (info != null) {
            CaptionObject mCaptionObject = info.getCaptionObject();
            ArrayList<CaptionLiteObject> list = mCaptionObject.getList();
            if (list != null && !list.isEmpty()) {
                for (CaptionLiteObject liteObject : list) {
                    if (liteObject.getBytes() == null && TextUtils.isEmpty(liteObject.getPath())) {
                        try {
                            mCaptionObject.apply(false);
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }


    /**
     * Linear search that returns the first scene with an equal identifier, or null. Scenes with an
     * empty identifier are skipped, so an empty identifier never matches. items must be non-null.
     */
    public final Scene findSceneByIdentifier(String identifier, List<Scene> items) {

        for (Scene scene : items) {
            if (TextUtils.isEmpty(scene.identifier))
                continue;

            if (TextUtils.equals(scene.identifier, identifier))
                return scene;
        }

        return null;
    }

    /**
     * When the style is found, its config.json is read from the style's local folder and the
     * sticker takes the style's pid. A missing style is only logged, and the geometry is fixed
     * anyway.
     */
    public final void fixSticker(StickerInfo stickerInfo, int mWidth, int mHeight) {
        StyleInfo info = StickerUtils.getInstance().getStyleInfo(stickerInfo.getStyleId(), stickerInfo.getResourceId());
        if (info != null) {
            File sceneFile = new File(info.mlocalpath, "config.json");
            CommonStyleUtils.readConfig(sceneFile, info);
            stickerInfo.setStyleId(info.pid);
        } else {
            LogUtil.w("RestoreShortVideoHelper", "fixSticker: style is null");
        }

        // The stored rectangle holds fractions and is scaled to pixels. For example, left 0.25 at
        // width 1080 becomes 270.
        RectF rect = stickerInfo.getRectOriginal();
        stickerInfo.setRectOriginal(new RectF(rect.left * mWidth,
                rect.top * mHeight, rect.right * mWidth,
                rect.bottom * mHeight));
        // Float division, so a height of 0 gives infinity here rather than an exception.
        stickerInfo.setPreviewAsp(mWidth * 1f / mHeight);
        stickerInfo.setParent(mWidth, mHeight);
        // Clearing the template flag makes restoreProject skip this sticker on a later pass, so
        // the rectangle is not scaled twice.
        stickerInfo.setTemplate(false);
    }

    /**
     * The base animation is always registered. When a custom paint animation exists it is
     * registered too, and its id is returned instead of the base id.
     */
    public final int recoverAnimId(AnimInfo animInfo) {
        AnimationModel.registerAnim(animInfo);
        AnimInfo customAnim = animInfo.getCustomPaint();
        if (customAnim != null) {
            AnimationModel.registerAnim(customAnim);
            return customAnim.getAnimId();
        }
        return animInfo.getAnimId();
    }

    /**
     * Collage, WordInfoExt and WordTemplateInfo items with a non-empty scene id are rebound. When
     * no scene matches, null is passed to the setter. Other pip types are left alone.
     */
    public final void bindPipScenes(ShortVideoInfoImp infoImp) {
        List<Scene> sceneList = infoImp.getSceneList();
        List<IPip> pipList = infoImp.getPipList();
        for (int i = 0; i < pipList.size(); i++) {
            IPip pip = pipList.get(i);
            if (pip instanceof CollageInfo) {
                CollageInfo collage = (CollageInfo) pip;
                String sceneId = collage.getBindSceneId();
                if (!TextUtils.isEmpty(sceneId))
                    collage.setBindScene(findSceneByIdentifier(sceneId, sceneList));
            } else if (pip instanceof WordInfoExt) {
                WordInfoExt word = (WordInfoExt) pip;
                String sceneId = word.getIdentifierScene();
                if (!TextUtils.isEmpty(sceneId)) {
                    word.setApplyScene(findSceneByIdentifier(sceneId, sceneList), true);
                }
            } else if (pip instanceof WordTemplateInfo) {
                WordTemplateInfo word = (WordTemplateInfo) pip;
                String sceneId = word.getIdentifierScene();
                if (!TextUtils.isEmpty(sceneId)) {
                    word.setApplyScene(findSceneByIdentifier(sceneId, sceneList), true);
                }
            }
        }
    }

    /**
     * Animations are read by caption item position, so the in, out and group lists are indexed
     * from 0 up to the caption item count. Null entries are skipped.
     */
    public final void refreshWordAnims(WordBaseExt ext) {
        final int size = ext.getCaption().getCaptionAll().size();

        for (int i = 0; i < size; i++) {
            AnimInfo animInfo = (AnimInfo) ext.getAnimInList().get(i);
            if (animInfo != null)
                recoverAnimId(animInfo);
            animInfo = (AnimInfo) ext.getAnimOutList().get(i);
            if (animInfo != null)
                recoverAnimId(animInfo);
            animInfo = (AnimInfo) ext.getAnimGroupList().get(i);
            if (animInfo != null)
                recoverAnimId(animInfo);
        }

        // The refresh runs after the in, out and group ids are recovered, so it sees the new ids.
        ext.refreshAnim();

        // Caption extensions also recover particle, KTV and other animations, after the general
        // refresh. Then the caption effect list is reapplied for the current caption index.
        if (ext instanceof WordCaptionInfoExt) {
            WordCaptionInfoExt capExt = (WordCaptionInfoExt) ext;
            for (int i = 0; i < size; i++) {
                AnimInfo animInfo = (AnimInfo) capExt.getAnimParticleList().get(i);
                if (animInfo != null) {
                    recoverAnimId(animInfo);
                }
                animInfo = (AnimInfo) capExt.getAnimKtvList().get(i);
                if (animInfo != null) {
                    recoverAnimId(animInfo);
                }
                animInfo = (AnimInfo) capExt.getAnimOtherList().get(i);
                if (animInfo != null) {
                    recoverAnimId(animInfo);
                }
            }

            capExt.applyCaptionEffectList(ext.getCaption().getIndex());
        }
    }

    /**
     * The media tag is cast to VideoOb. Slots 1, 2 and 3 carry the in, out and group animations,
     * the same numbering that restoreScenes reads. Here the animations are set rather than only
     * updated.
     */
    public final void applyCollageAnims(CollageInfo info) {
        MediaObject object = info.getMediaObject();

        //当存在动画参数，则恢复动画资源
        final VideoOb video = (VideoOb) object.getTag();
        if (video != null) {
            AnimInfo animInfo = video.getInAnimInfo();
            if (animInfo != null) {
                object.setAnimation(1, recoverAnimId(animInfo), animInfo.getAnimDuration());
            }

            animInfo = video.getOutAnimInfo();
            if (animInfo != null) {
                object.setAnimation(2, recoverAnimId(animInfo), animInfo.getAnimDuration());
            }

            animInfo = video.getGroupAnimInfo();
            if (animInfo != null) {
                object.setAnimation(3, recoverAnimId(animInfo), animInfo.getAnimDuration());
            }
        }


        //蒙版兼容
        resolveMaskId(object.getMaskObject());
    }

    /**
     * Order matters: the ending caption is applied, then scenes and pips have their ids recovered,
     * and only then are pips bound to scenes.
     */
    public void restoreShortVideo(Context mContext, final ShortVideoInfoImp infoImp) {
        applyCaptionObjects(infoImp.getEndingText());
        restoreScenes(mContext, infoImp);
        bindPipScenes(infoImp);
    }

    public void restoreScenes(Context mContext, final ShortVideoInfoImp infoImp) {
        //刷新scene
        List<Scene> sceneList = infoImp.getSceneList();
        if (sceneList != null && !sceneList.isEmpty()) {
            int size = sceneList.size();
            for (int i = 0; i < size; i++) {
                Scene scene = sceneList.get(i);
                // The transition of each scene is recovered before its media.
                TransitionManager.getInstance().recoverTransition(mContext, scene.getTransition());
                // Only the first media object of each scene is restored, so getAllMedia() must be
                // non-empty. A null first entry skips the rest of that scene, including its mask.
                MediaObject object = scene.getAllMedia().get(0);
                if (object == null)
                    continue;

                final VideoOb video = (VideoOb) object.getTag();
                // A recovered id is written only into an animation slot that already exists. When
                // a slot is missing, the animation is still registered but its id is not stored.
                if (video != null) {
                    AnimInfo animInfo = video.getInAnimInfo();
                    if (animInfo != null) {
                        int animId = recoverAnimId(animInfo);
                        SimpleAnimation animation = object.getAnimation(1);
                        if (animation != null)
                            animation.setAnimId(animId);
                    }

                    animInfo = video.getOutAnimInfo();
                    if (animInfo != null) {
                        int animId = recoverAnimId(animInfo);
                        SimpleAnimation animation = object.getAnimation(2);
                        if (animation != null)
                            animation.setAnimId(animId);
                    }

                    animInfo = video.getGroupAnimInfo();
                    if (animInfo != null) {
                        int animId = recoverAnimId(animInfo);
                        SimpleAnimation animation = object.getAnimation(3);
                        if (animation != null)
                            animation.setAnimId(animId);
                    }
                }

                ArrayList<EffectInfo> effectInfos = object.getEffectInfos();
                if (effectInfos != null && !effectInfos.isEmpty()) {
                    for (EffectInfo effectInfo : effectInfos) {
                        Object tag = effectInfo.getTag();
                        // For an EffectsTag of the one matching effect type, the filter is looked
                        // up by URL in EffectData. A hit is initialised in EffectManager and its
                        // core filter id is used. Otherwise the effect is registered from its
                        // local path.
                        if (tag instanceof EffectsTag) {
                            EffectsTag effectsTag = (EffectsTag) tag;
                            if ("\u5b9a\u683c".equals(effectsTag.getEffectType())) {
                                //兼容
                                EffectFilterInfo info = EffectData.getInstance().queryByUrl(effectsTag.getUrl());
                                if (info != null) {
                                    EffectManager.getInstance().init(info);
                                    effectInfo.setFilterId(info.getCoreFilterId());
                                } else {
                                    effectInfo.setFilterId(TemplateUtils.registeredEffect(effectsTag.getLocalPath()));
                                }
                            }
                        } else {
                            restoreEffectFilter(effectInfo);
                        }
                    }
                }

                //蒙版兼容
                resolveMaskId(object.getMaskObject());
            }
        }

        //恢复图片参数
        List<IPip> pipList = infoImp.getPipList();
        // pipList must be non-null. Each item is dispatched on its concrete type, and types not
        // listed are left unchanged.
        for (IPip pip : pipList) {
            if (pip instanceof CollageInfo) {
                CollageInfo cInfo = (CollageInfo) pip;
                applyCollageAnims(cInfo);
            } else if (pip instanceof WordInfoExt || pip instanceof WordCaptionInfoExt || pip instanceof WordPagCaptionInfoExt) {
                WordBaseExt ext = (WordBaseExt) pip;
                refreshWordAnims(ext);
                if (ext.isBindScene() && sceneList != null) {
                    String sceneId = ext.getIdentifierScene();
                    for (Scene scene : sceneList) {
                        if (sceneId.equals(scene.identifier)) {
                            ext.setApplyScene(scene, true);
                            break;
                        }
                    }
                }

            } else if (pip instanceof WordTemplateInfo) {
                // Template animations are kept in Integer-keyed maps, and every value is recovered
                // before refreshAnim so the refresh uses the new ids.
                WordTemplateInfo wInfo = (WordTemplateInfo) pip;
                HashMap<Integer, AnimInfo> animMap = wInfo.getAnimInList();
                if (!animMap.isEmpty()) {
                    for (Map.Entry<Integer, AnimInfo> entrySet : animMap.entrySet()) {
                        recoverAnimId(entrySet.getValue());
                    }
                }
                animMap = wInfo.getAnimOutList();
                if (!animMap.isEmpty()) {
                    for (Map.Entry<Integer, AnimInfo> entrySet : animMap.entrySet()) {
                        recoverAnimId(entrySet.getValue());
                    }
                }
                animMap = wInfo.getAnimGroupList();
                if (!animMap.isEmpty()) {
                    for (Map.Entry<Integer, AnimInfo> entrySet : animMap.entrySet()) {
                        recoverAnimId(entrySet.getValue());
                    }
                }

                wInfo.refreshAnim();

                // Scene binding here follows the same first-match rule as the caption branch.
                if (wInfo.isBindScene() && sceneList != null) {
                    String sceneId = wInfo.getIdentifierScene();
                    for (Scene scene : sceneList) {
                        if (sceneId.equals(scene.identifier)) {
                            wInfo.setApplyScene(scene, true);
                            break;
                        }
                    }
                }
            } else if (pip instanceof StickerInfo) {
                // The sticker's in, out and group animations are each recovered when present, and
                // then the display is refreshed.
                StickerInfo sticker = (StickerInfo) pip;
                AnimInfo animInfo = sticker.getInAnimInfo();
                if (animInfo != null)
                    recoverAnimId(animInfo);
                animInfo = sticker.getOutAnimInfo();
                if (animInfo != null)
                    recoverAnimId(animInfo);
                animInfo = sticker.getGroupAnimInfo();
                if (animInfo != null)
                    recoverAnimId(animInfo);
                sticker.animInfoAll();//刷新显示
            } else if (pip instanceof ExtEffectInfo) {
                // ExtEffectInfo is passed as an EffectInfo, so it follows the URL or local-path
                // rule in restoreEffectFilter.
                restoreEffectFilter((ExtEffectInfo) pip);
            } else if (pip instanceof MagnifierEffectInfo) {
                restoreMagnifierFilter((MagnifierEffectInfo) pip);
            }
        }
    }

    /**
     * The filter is changed only when the tag is an EffectsTag. An existing local file gives the
     * id that MagnifierManager maps to that path. An empty or missing path sets 0.
     */
    public final void restoreMagnifierFilter(final MagnifierEffectInfo effectInfo) {
        Object tag = effectInfo.getTag();
        if (tag instanceof EffectsTag) {
            EffectsTag effectsTag = (EffectsTag) tag;
            String localPath = effectsTag.getLocalPath();
            if (!TextUtils.isEmpty(localPath) && com.alvaza.base.lib.utils.FileUtils.isExist(localPath)) {
                int id = MagnifierManager.getInstance().getIdByPath(localPath);
                effectInfo.setFilterId(id);
            } else {
                effectInfo.setFilterId(0);
            }
        }
    }

    /**
     * An empty URL, or the literal text "null", falls back to registering the effect from its
     * local path. Any other URL takes the id already registered for it in EffectManager. Tags that
     * are not EffectsTag leave the filter id unchanged.
     */
    public final void restoreEffectFilter(final EffectInfo effectInfo) {
        Object tag = effectInfo.getTag();
        if (tag instanceof EffectsTag) {
            EffectsTag effectsTag = (EffectsTag) tag;
            String url = effectsTag.getUrl();
            if (TextUtils.isEmpty(url) || "null".equals(url)) {
                effectInfo.setFilterId(TemplateUtils.registeredEffect(effectsTag.getLocalPath()));
            } else {
                effectInfo.setFilterId(EffectManager.getInstance().getRegistered(url));
            }
        }
    }

    /**
     * 还原混剪对象参数
     *
     * @param mContext         上下文
     * @param sortList         混剪对象
     * @param mImageList       公共缩略图
     * @param destWidth        目标宽
     * @param destHeight       目标高
     * @param sourceSmallWidth 宽
     * @param sourceHeight     高
     * @param reset            是否重置关联配置
     */
    public void restoreProjectWithoutVideo(Context mContext, final PipSortList sortList, List<Scene> mImageList, int destWidth, int destHeight, int sourceSmallWidth, int sourceHeight, boolean reset) {
        // Null video and view mean items get parent sizes but are never bound to a player. The
        // modified result is discarded.
        restoreProject(mContext, null, null, sortList, mImageList, destWidth, destHeight, sourceSmallWidth, sourceHeight, reset);
    }

    /**
     * Returns true when any step below changed an item. Each step is independent, so a later step
     * still runs after an earlier one finds nothing.
     */
    public boolean restoreProject(Context mContext, VirtualVideo video, VirtualVideoView videoView, final PipSortList sortList, List<Scene> mImageList,
                                  int destWidth, int destHeight, int sourceSmallWidth, int sourceHeight, boolean reset) {
        //修复图片
        boolean modified = false;
        if (mImageList != null && !mImageList.isEmpty()) {

            for (Scene scene : mImageList) {
                // A background that uses the same media path as the scene's first media gets that
                // media's properties copied. The blur comes from the scene's ExtSceneParam, or 1
                // when there is none.
                MediaObject image = scene.getAllMedia().get(0);
                MediaObject backgroundObject = scene.getBackground();
                if (backgroundObject != null && backgroundObject.getMediaPath().equals(image.getMediaPath())) {
                    ExtSceneParam param = (ExtSceneParam) scene.getTag();
                    Utils.copyMediaProperties(image, backgroundObject, param != null ? param.getBgBlur() : 1F, destWidth, destHeight);
                    modified = true;
                }
            }
        }

        // Only template stickers are rescaled. The export handler then runs over every sticker in
        // the list, and a non-empty list always counts as modified.
        final ArrayList<StickerInfo> stickerChildren = sortList.getChildList(StickerInfo.class);

        if (stickerChildren != null && !stickerChildren.isEmpty()) {
            for (StickerInfo info : stickerChildren) {
                if (!info.isTemplate())
                    continue;

                fixSticker(info, sourceSmallWidth, sourceHeight);
            }
            new StickerExportHandler(mContext, stickerChildren, sourceSmallWidth, sourceHeight).applyToVideo(null);
            modified = true;
        }

        // Each MOInfo is bound to the player only when both video and view are given. An
        // InvalidArgumentException is printed and skips modified for that item.
        final ArrayList<MOInfo> moInfos = sortList.getChildList(MOInfo.class);

        if (moInfos != null && !moInfos.isEmpty()) {
            for (MOInfo info : moInfos) {
                try {
                    if (video != null && videoView != null)
                        info.getObject().setVirtualVideo(video, videoView);
                    info.getObject().setParentSize(destWidth, destHeight);
                    info.getObject().quitEditCaptionMode(true);
                    modified = true;
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }

        // Caption-type children are gathered by LoadAllHelper and repaired by
        // restoreWordTemplates.
        if (restoreWordTemplates(video, videoView, LoadAllHelper.getAllCaptionChildren(sortList), mImageList, destWidth, destHeight, reset))
            modified = true;

        // A template whose config cannot be parsed, or that has no local path, is removed from
        // this list. It still goes through scene binding and still marks the result modified.
        ArrayList<WordTemplateInfo> wordTemplateList = sortList.getChildList(WordTemplateInfo.class);
        if (wordTemplateList != null && !wordTemplateList.isEmpty()) {
            for (Iterator<WordTemplateInfo> wordTemplateIterator = wordTemplateList.iterator(); wordTemplateIterator.hasNext(); ) {
                WordTemplateInfo temp = wordTemplateIterator.next();
                if (video != null && videoView != null)
                    temp.setVirtualVideo(video, videoView);
                // Float division, so a zero height gives infinity rather than an exception.
                temp.setPreviewAsp(destWidth * 1.0f / destHeight);

                SubTemplateInfo info = null;
                if (!TextUtils.isEmpty(temp.getTemplateLocalPath()))
                    info = SubTemplateManager.getInstance().parsingConfig(temp.getTemplateLocalPath());

                if (info == null)
                    wordTemplateIterator.remove();
                else
                    temp.recoverTemplate(info);

                if (temp.isBindScene() && mImageList != null) {
                    String sceneId = temp.getIdentifierScene();
                    for (Scene scene : mImageList) {
                        if (sceneId.equals(scene.identifier)) {
                            temp.setApplyScene(scene, true);
                            break;
                        }
                    }
                }

                modified = true;
            }
        }

        // Collages with an empty bind id, or that are already bound, are skipped. The rest bind to
        // the first scene with a matching identifier. clips must be non-null.
        List<CollageInfo> clips = sortList.getChildList(CollageInfo.class);
        if (mImageList != null && !mImageList.isEmpty() && !clips.isEmpty()) {
            for (CollageInfo collage : clips) {
                String sceneId = collage.getBindSceneId();
                if (TextUtils.isEmpty(sceneId) || collage.isBindScene())
                    continue;

                for (Scene scene : mImageList) {
                    if (sceneId.equals(scene.identifier)) {
                        collage.setBindScene(scene);
                        modified = true;
                        break;
                    }
                }
            }
        }

        return modified;
    }

    /**
     * Returns false for a null or empty list. Items removed here are removed from the caller's
     * list through the iterator.
     */
    public final boolean restoreWordTemplates(VirtualVideo video, VirtualVideoView videoView, final List<WordBaseExt> wordCaptionInfoExts,
                                              List<Scene> mImageList, int destWidth, int destHeight, boolean reset) {
        if (wordCaptionInfoExts != null && !wordCaptionInfoExts.isEmpty()) {
            boolean modified = false;
            for (Iterator<WordBaseExt> iterator = wordCaptionInfoExts.iterator(); iterator.hasNext(); ) {
                WordBaseExt ext = iterator.next();
                // Items that are not templates are left untouched and do not count as modified.
                if (!ext.isTemplate())
                    continue;

                // With a player, the caption is bound to it. Without one, only the caption's
                // parent size is set, passing false.
                if (video != null && videoView != null)
                    ext.setVirtualVideo(video, videoView);
                else
                    ext.getCaption().setParentSize(destWidth, destHeight, false);

                ext.setPreviewAsp(destWidth * 1.0f / destHeight);

                if (ext.isTextTemplate()) {
                    //兼容情况，数据丢失
                    SubTemplateInfo templateInfo = null;
                    if (!TextUtils.isEmpty(ext.getTemplateLocalPath()))
                        templateInfo = SubTemplateManager.getInstance().parsingConfig(ext.getTemplateLocalPath());

                    // A text template whose config is missing or unparsable is dropped. Otherwise
                    // a caption that already has items is recovered with recoverNewTextTemplate,
                    // and an empty one with recoverTemplate.
                    if (templateInfo == null)
                        iterator.remove();
                    else {
                        if (!ext.getCaption().getCaptionAll().isEmpty())
                            ext.recoverNewTextTemplate(templateInfo);//兼容草稿箱
                        else
                            ext.recoverTemplate(templateInfo);
                        modified = true;
                    }


                    // Scene binding runs even for an item just removed from the list.
                    if (ext.isBindScene() && mImageList != null) {
                        String sceneId = ext.getIdentifierScene();
                        for (Scene scene : mImageList) {
                            if (sceneId.equals(scene.identifier)) {
                                ext.setApplyScene(scene, true);
                                break;
                            }
                        }
                    }
                } else {
                    // Non-text templates only get their scale corrected to the target size. The
                    // reset flag is passed through unchanged.
                    ext.correctScale(destWidth, destHeight, reset);
                    modified = true;

                }
            }
            return modified;
        }

        return false;
    }

}
