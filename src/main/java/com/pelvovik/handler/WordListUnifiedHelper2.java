/*
 * Copies caption settings from one WordBaseExt to others: the text template or bubble style,
 * flower, CaptionItem text settings, animation, mask, angle, scale and label styles. batchApply
 * and batchApplyAsync walk the target list on a ThreadPoolUtils worker, report 0–100 progress
 * through an ILoading, and refresh the editor in onEnd. copyStyleBetween is the core step: it
 * swaps the target's template or bubble first, then sets the flower, and only then copies the
 * CaptionItem settings. That order matters, because applyBubbleStyle resets background, glow,
 * curvature, spacing and shadow, and copyCaptionItemStyle writes them back from the source.
 * applyTextStyles runs on the calling thread under a SysAlertDialog loading dialog instead.
 */
package com.pelvovik.handler;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.pelvovik.R;
import com.pelvovik.fragment.subtitle.LabelStyleHandler;
import com.pelvovik.handler.caption.AnimApplyHelper;
import com.pelvovik.handler.caption.LabelApplyHelper;
import com.pelvovik.listener.ILoading;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.model.WordBaseExt;
import com.pelvovik.model.WordCaptionInfoExt;
import com.pelvovik.model.caption.LabelStyleTag;
import com.pelvovik.model.flower.Flower;
import com.pelvovik.model.subtitle.SubTemplateInfo;
import com.pelvovik.model.subtitle.SubTemplateManager;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.helper.captionhelper.CaptionRectHelper;
import com.pelvovik.utils.net.SubUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.AnimBean;
import com.alvaza.models.caption.CaptionItem;
import com.alvaza.models.caption.CaptionTextStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * 字幕列表项统一操作辅助类（样式拷贝、应用、动画）
 */
public class WordListUnifiedHelper2 {
    /**
     * Every loading helper below accepts a null ILoading and then does nothing.
     */
    public static void closeLoading(ILoading loading) {
        if (loading != null) loading.dismiss2();
    }

    public static void finishLoading(ILoading loading) {
        closeLoading(loading);
    }

    public static void setLoadingText(ILoading loading, String text) {
        if (loading != null) loading.showDialog(text);
    }

    public static void showLoadingProgress(ILoading loading, String text) {
        setLoadingText(loading, text);
    }

    /**
     * The short copy and apply methods below only forward to the helpers further down.
     */
    public static void copyStyle(Context context, WordBaseExt sourceItem, WordBaseExt targetItem) {
        copyStyleBetween(context, sourceItem, targetItem);
    }

    public static void copyAnimation(WordBaseExt sourceItem, WordBaseExt targetItem) {
        applyAnimStyle(sourceItem, targetItem);
    }

    public static void applyMaskStyle(WordBaseExt targetItem, int maskColor, float maskAlpha) {
        setMaskColorAlpha(targetItem, maskColor, maskAlpha);
    }

    public static void copyLabelStyle(WordBaseExt sourceItem, WordBaseExt targetItem) {
        applyLabelStyle(sourceItem, targetItem);
    }

    /**
     * 批量应用处理（异步）。
     *
     * @param mode              0:全部复制(样式、动画、位置、大小) 1:复制样式 2:复制位置 3:重置角度 4:复制动画 5:复制大小
     * @param context           上下文，用于 String 资源等
     * @param source            当前操作的字幕项
     * @param sameWordBaseExts  需要批量应用的目标项列表
     * @param listener          VideoHandlerListener，提供 getEditorVideo/getEditor
     * @param handler           用于角度等操作的实体 handler
     * @param loading           加载句柄
     */
    public static void batchApply(int mode, Context context, WordBaseExt source,
                           List<WordBaseExt> sameWordBaseExts, VideoHandlerListener listener,
                           OnMenuHandleListener handler, ILoading loading) {
        // Modes 0 and 1 differ only in copyAll. Mode 3 changes just the source and its drag view,
        // at once and with no loading text. Every other mode runs the loop below on a worker.
        if (mode == 0) {
            batchApplyAsync(context, listener, source, sameWordBaseExts, loading, true, null);
        } else if (mode == 1) {
            batchApplyAsync(context, listener, source, sameWordBaseExts, loading, false, null);
        } else if (mode == 3) {
            source.setAngle(0);
            source.refresh(false);
            // Keeps the on-screen drag frame at the source's new angle.
            handler.getDragHandler().dragView.setAngle(source.getAngle());
        } else {
            setLoadingText(loading, "0/100");
            final long t = System.currentTimeMillis();
            ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                @Override
                public void onBackground() {
                    // Progress per item is i * lastC * 100; with 4 targets it reads 0, 25, 50, 75
                    // as each item is handled.
                    float lastC = 1.0f / sameWordBaseExts.size();
                    for (int i = 0; i < sameWordBaseExts.size(); i++) {
                        WordBaseExt sameItem = sameWordBaseExts.get(i);
                        // The source may be in the list itself and is skipped by id; its progress
                        // step is still sent.
                        if (sameItem.getId() != source.getId()) {
                            if (mode == 2) {
                                final RectF rectF = sameItem.getCaption().getShowRectF();
                                final RectF sRectF = source.getCaption().getShowRectF();
                                // The target moves to the source's centre in both x and y, but
                                // only when the centre y values differ; the same y with a
                                // different x leaves it in place.
                                if (rectF.centerY() != sRectF.centerY()) {
                                    sameItem.getCaption().setCenter(new PointF(sRectF.centerX(), sRectF.centerY()));
                                    sameItem.getCaption().refresh(false, false, false);
                                }
                            } else if (mode == 4) {
                                sameItem.copyAnim(source);
                                // Clearing the key animation after copyAnim leaves the copied
                                // animation in force on the target.
                                sameItem.getCaption().setKeyAnimate(null);
                                sameItem.getCaption().refresh(false, false, false);
                            } else if (mode == 5) {
                                sameItem.setScale(source.getScale());
                                // Font size is set only when it differs, alongside the scale taken
                                // from the source.
                                float ct = source.getCaptionItem().getFontSize();
                                if (ct != sameItem.getCaptionItem().getFontSize())
                                    sameItem.getCaptionItem().setFontSize(ct);
                                sameItem.getCaption().refresh(false, false, false);
                            }
                        }
                        int c = (int) (i * lastC * 100);
                        publishProgress(c);
                    }
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    final long t1 = System.currentTimeMillis();
                    int count = sameWordBaseExts.size();
                    // Runs after the background loop, where the editor refresh and closing the
                    // loading view are done.
                    listener.getEditor().refresh();
                    finishLoading(loading);
                }

                @Override
                public void onprogressUpdate(int progress) {
                    super.onprogressUpdate(progress);
                    showLoadingProgress(loading, progress + "/100");
                }
            });
        }
    }

    /**
     * 批量应用处理。
     *
     * @param context          上下文
     * @param listener         VideoHandlerListener，提供 getEditorVideo/getEditor
     * @param source           当前操作的字幕项
     * @param sameWordBaseExts 需要批量应用的目标项列表
     * @param loading          加载句柄
     * @param copyAll          是否复制全部（样式+动画+位置+缩放+字号等）
     * @param callback         批量完成后的回调，可为 null
     */
    public static void batchApplyAsync(Context context, VideoHandlerListener listener,
                                       WordBaseExt source, List<WordBaseExt> sameWordBaseExts,
                                       ILoading loading, boolean copyAll, Callback callback) {

        // With no targets the callback fires at once on the calling thread and no loading text is
        // shown.
        if (sameWordBaseExts == null || sameWordBaseExts.isEmpty()) {
            if (callback != null) callback.onComplete();
            return;
        }

        final long t = System.currentTimeMillis();

        setLoadingText(loading, "0/100");
        // Mask values are read on the calling thread before the worker starts, so every target
        // gets the same pair.
        final int maskColor = source.getCaption().getMaskColor();
        final float maskAlpha = source.getCaption().getMaskAlpha();

        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                float lastC = 1.0f / sameWordBaseExts.size();
                // Fixed once; it decides below whether the position is copied.
                boolean isCaptionInfo = source instanceof WordCaptionInfoExt;
                for (int i = 0; i < sameWordBaseExts.size(); i++) {
                    WordBaseExt sameItem = sameWordBaseExts.get(i);
                    if (sameItem == null || sameItem.getId() == source.getId()) continue;
                    // Only targets on the source's track, as judged by CaptionRectHelper, are
                    // changed; the rest only move the progress on.
                    if (CaptionRectHelper.isSameTrack(source, sameItem)) {
                        // The target is bound to the listener's editor video and editor before any
                        // style is copied onto it.
                        sameItem.setVirtualVideo(listener.getEditorVideo(), listener.getEditor());
                        copyStyle(context, source, sameItem);
                        copyAnimation(source, sameItem);
                        applyMaskStyle(sameItem, maskColor, maskAlpha);
                        // Style, animation list, mask, angle and label styles are copied in every
                        // mode; copyAll adds animation, position, scale and font size.
                        if (copyAll) {
                            sameItem.copyAnim(source);
                            sameItem.getCaption().setKeyAnimate(null);
                            // The position is copied only when the source is not a
                            // WordCaptionInfoExt.
                            if (!isCaptionInfo) {
                                //位置
                                final RectF rectF = source.getCaption().getShowRectF();
                                sameItem.getCaption().setCenter(new PointF(rectF.centerX(), rectF.centerY()));
                            }
                            float s = source.getScale();
                            if (s != sameItem.getScale())
                                sameItem.setScale(s);
                            float ct = source.getCaptionItem().getFontSize();
                            if (ct != sameItem.getCaptionItem().getFontSize())
                                sameItem.getCaptionItem().setFontSize(ct);
                        }
                        //角度
                        float a = source.getAngle();
                        if (a != sameItem.getAngle())
                            sameItem.setAngle(a);
                        //彩色字
                        copyLabelStyle(source, sameItem);
                        // One refresh per target, after all its fields are set.
                        sameItem.getCaption().refresh(false, false, false);
                    }
                    int c = (int) (i * lastC * 100);
                    publishProgress(c);
                }
                final long t1 = System.currentTimeMillis();
                int count = sameWordBaseExts.size();
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // Runs after onBackground: the editor is refreshed, then the loading view closes,
                // then the callback runs.
                listener.getEditor().refresh();

                finishLoading(loading);
                if (callback != null) callback.onComplete();
            }

            @Override
            public void onprogressUpdate(int progress) {
                super.onprogressUpdate(progress);
                showLoadingProgress(loading, progress + "/100");
            }
        });
    }

    /**
     * 选中气泡样式时，应用新样式
     *
     * @param context Context
     * @param item    当前操作的字幕项
     * @param text    当前文本
     * @param info    气泡样式信息
     */
    public static void applyBubbleStyle(Context context, WordBaseExt item, String text, StyleInfo info) {
        item.getCaptionItem().getBackground();
        // A template item is rebuilt as a single default label. Its old texts are kept, and its
        // scale is multiplied by 2.5 unless info.lashen is set.
        if (item.isTextTemplate()) {
            if (!info.lashen)
                item.getCaption().setScale(item.getCaption().getScale() * 2.5f);
            String hint = item.getHintText();
            List<String> strings = new ArrayList<>();
            List<CaptionItem> animateTexts = item.getCaption().getCaptionAll();
            List<AnimBean> abs = null;
            if (animateTexts != null && !animateTexts.isEmpty()) {
                for (CaptionItem a : animateTexts) {
                    String s = a.getTextContent();
                    // abs ends up with the animation beans of the last caption item, whether or
                    // not that item has text.
                    abs = a.getAnimBeans();
                    if (!TextUtils.isEmpty(s)) {//字幕
                        if (item instanceof WordCaptionInfoExt) {
                            strings.add(s);
                        } else {
                            // For items that are not WordCaptionInfoExt, text that only repeats
                            // the hint is not kept.
                            if (!TextUtils.equals(s, a.getHintContent()))//如果文字与提示文字一样,则舍弃
                                strings.add(s);
                        }
                    }
                }
            }
            item.clearLastStyle();
            item.getCaption().reset();
            item.clearTextTemplate();
            //默认样式
            CaptionItem defaultItem = item.initDefaultItem(context.getString(R.string.sub_hint));
            // If the given text is empty or equals the hint, the first kept text is used. With
            // text equal to the hint and kept texts ["Hello","World"], the label shows "Hello";
            // with no kept text it keeps the sub_hint default.
            if (TextUtils.equals(hint, text) || TextUtils.isEmpty(text)) {
                if (!strings.isEmpty())
                    defaultItem.setTextContent(strings.get(0));
            } else {
                defaultItem.setTextContent(text);
            }
            defaultItem.setAnimBeans(abs);
            item.getCaption().addLabel(defaultItem);
            item.getCaption().setIndex(0);
        } else {
            // A non-template item only has its caption scale changed. With lashen set, an
            // auto-size caption is divided by 2.5; without it, a non-auto-size caption is
            // multiplied by 2.5. The base value is item.getScale().
            boolean isAutoS = item.getCaption().isAutoSize();
            final float scale = item.getScale();
            if (info.lashen) {
                if (isAutoS)
                    item.getCaption().setScale(scale / 2.5f);
            } else {
                if (!isAutoS)
                    item.getCaption().setScale(scale * 2.5f);
            }
        }
        //气泡样式
        item.setBubble(info, true);

        //重置底板、曲率、发光、间距，去除字幕阴影
        item.getCaptionItem().setBackground(null);
        // The bubble's look replaces these settings; copyStyleBetween later writes back the
        // source's values over them.
        item.getCaptionItem().setCurvedDegree(Float.NaN);
        item.getCaptionItem().setGlowConfig(null);
        item.getCaptionItem().setLineSpacing(0f);
        item.getCaptionItem().setWordKerning(0f);
        item.getCaptionItem().setShadow(false);
        //花字
        item.setFlower(null);
        //颜色遮罩
        item.getCaption().setMaskColor(Integer.MIN_VALUE);
    }

    /**
     * 应用文字样式，统一文字样式。
     *
     * @param context          上下文
     * @param listener         VideoHandlerListener，提供 getEditorVideo/getEditor
     * @param source           当前操作的字幕项
     * @param sameWordBaseExts 需要批量应用的目标项列表
     */
    public static void applyTextStyles(Context context, VideoHandlerListener listener, WordBaseExt source, List<WordBaseExt> sameWordBaseExts) {
        // A null or empty target list returns before the dialog is shown; every later return first
        // cancels the dialog.
        if (sameWordBaseExts == null || sameWordBaseExts.isEmpty()) {
            return;
        }
        SysAlertDialog.showLoadingDialog(context, context.getString(com.dalrivio.common.R.string.isloading), false, null);
        CaptionItem captionItem = source.getCaptionItem();
        List<CaptionTextStyle> cc = captionItem.getTextStyles();
        if (cc == null || cc.isEmpty()) {
            SysAlertDialog.cancelLoadingDialog();
            return;
        }
        CaptionTextStyle cs = cc.get(0);
        LabelStyleTag labelStyleTag = LabelStyleHandler.getOrCreateLabelTag(cs);
        //第一个是文本样式的主导
        for (int i = 1; i < cc.size(); i++) {
            CaptionTextStyle ccc = cc.get(i);
            ccc.setValue(cs);
        }
        for (int i = 0; i < sameWordBaseExts.size(); i++) {
            final WordBaseExt other = sameWordBaseExts.get(i);
            // Targets are not filtered by track here, unlike batchApplyAsync; only null items and
            // the source id are skipped.
            if (other != null && other.getId() != source.getId()) {
                other.setVirtualVideo(
                        listener.getEditorVideo(),
                        listener.getEditor()
                );
                CaptionItem captionItem1 = other.getCaptionItem();
                List<CaptionTextStyle> ccItem = captionItem1.getTextStyles();
                if (ccItem != null && !ccItem.isEmpty()) {
                    for (CaptionTextStyle ccc1 : ccItem) {
                        ccc1.setValue(cs);
                        LabelStyleTag labelStyleTag1 = LabelStyleHandler.getOrCreateLabelTag(ccc1);
                        // Label tags are created on demand and take the values of the source's
                        // first tag.
                        labelStyleTag1.setValue(labelStyleTag);
                    }
                    // Targets with no text styles are left as they are and not refreshed.
                    other.getCaption().refresh(true, false, false);
                }
            }
        }
        listener.getEditor().refresh();
        SysAlertDialog.cancelLoadingDialog();
    }

    /**
     * 应用文字模板
     *
     * @param source             要应用模板的字幕项
     * @param templateInfo       模板信息
     * @param previewAsp         预览宽高比
     * @param url                模板 URL
     * @param icon               图标路径
     * @param templateSource     模板分类
     * @param templateResourceId 模板资源 ID
     * @param templateLocalPath  模板本地路径
     */
    public static void applyTextTemplate(WordBaseExt source, SubTemplateInfo templateInfo, float previewAsp, String url, String icon,
                                         String templateSource, String templateResourceId, String templateLocalPath) {
        // Read before setTextTemplate, so the scale fix below knows whether the item was already a
        // template.
        final boolean source_tt = source.isTextTemplate();
        source.getCaption().removeListLiteObject(false);
        //设置模板
        source.setTextTemplate(url, icon);
        source.setTextTemplateSource(templateSource, templateResourceId);
        source.setTextTemplateLocalPath(templateLocalPath);
        source.setPreviewAsp(previewAsp);
        //移除区域缩放
        source.getCaption().setNinePatch(null, 0, 0);
        //处理缩放问题
        if (!source_tt && source.getCaption().isAutoSize()) {
            source.getCaption().setScale(source.getCaption().getScale() / 2.5f);
        }
        // Last style is cleared before the new template info is set, so the template info is not
        // wiped.
        source.clearLastStyle();
        source.setTemplateInfo(templateInfo);
        //清除已有的动画预设
        if (source instanceof WordCaptionInfoExt) {
            WordCaptionInfoExt captionEditDragInfo = (WordCaptionInfoExt) source;
            // Only WordCaptionInfoExt items carry these custom animations.
            captionEditDragInfo.clearCustomAnim(0);
        }
        //清除气泡
        source.clearBubble();
    }

    /**
     * 应用彩色字样式。
     *
     * @param sameWordBaseExts 源字幕项
     * @param item             目标字幕项
     */
    public static void applyLabelStyle(WordBaseExt sameWordBaseExts, WordBaseExt item) {
        LabelApplyHelper.applyLabelStyles(sameWordBaseExts, item);
    }

    public static void applyAnimStyle(WordBaseExt sameWordBaseExts, WordBaseExt item) {
        // Nothing happens unless both items are WordCaptionInfoExt; the animation list is copied
        // first, then applied to the target.
        if (sameWordBaseExts instanceof WordCaptionInfoExt && item instanceof WordCaptionInfoExt) {
            WordCaptionInfoExt sources = (WordCaptionInfoExt) sameWordBaseExts;
            WordCaptionInfoExt targetItem = (WordCaptionInfoExt) item;
            //复制动画列表
            AnimApplyHelper.copyAnimLists(sources, targetItem);
            AnimApplyHelper.applyAnims(targetItem, -1);
        }
    }

    /**
     * 设置遮罩颜色和透明度。
     *
     * @param targetItem 目标字幕项
     * @param maskColor  遮罩颜色
     * @param maskAlpha  遮罩透明度
     */
    public static void setMaskColorAlpha(WordBaseExt targetItem, int maskColor, float maskAlpha) {
        targetItem.getCaption().setMaskColor(maskColor);
        targetItem.getCaption().setMaskAlpha(maskAlpha);
    }

    /**
     * 回调接口：批量应用完成
     */
    public interface Callback {
        /**
         * 当批量应用完成时被调用
         */
        void onComplete();
    }

    /**
     * Copies every text setting from the source CaptionItem to the target's, then calls
     * refreshEffect to apply them. The text colour is skipped when a flower is given, since the
     * flower sets the colour.
     */
    public static void copyCaptionItemStyle(WordBaseExt sources, WordBaseExt targetItem, Flower flower) {
        CaptionItem savedCi = sources.getCaptionItem();
        CaptionItem ci = targetItem.getCaptionItem();
        // 字体
        ci.setFontFile(savedCi.getFontFile());
        //下划线
        ci.setUnderline(savedCi.isUnderline());
        //对齐/间距
        ci.setAlignment(savedCi.getAlignmentHor(), savedCi.getAlignmentVer());
        ci.setLineSpacing(savedCi.getLineSpacing());
        ci.setWordKerning(savedCi.getWordKerning());
        //粗体/斜体
        ci.setBold(savedCi.isBold());
        ci.setItalic(savedCi.isItalic());
        //字体颜色
        if (flower == null) {
            //有花字时不应用文字颜色
            ci.setTextColor(savedCi.getTextColor());
        }
        //文字透明度
        ci.setAlpha(savedCi.getAlpha());
        //底板/发光/文字曲率
        ci.setBackground(savedCi.getBackground() != null ? savedCi.getBackground().copy() : null);
        ci.setGlowConfig(savedCi.getGlowConfig() != null ? savedCi.getGlowConfig().copy() : null);
        ci.setCurvedDegree(savedCi.getCurvedDegree());

        //描边
        ci.setOutline(savedCi.isOutline());
        ci.setOutlineColor(savedCi.getOutlineColor());
        ci.setOutlineWidth(savedCi.getOutlineWidth());
        // A negative source outline alpha leaves the target's alpha unchanged.
        if (savedCi.getOutLineAlpha() >= 0)
            ci.setOutLineAlpha(savedCi.getOutLineAlpha());
        //阴影
        if (savedCi.isShadow()) {
            ci.setShadow(savedCi.getShadowColor(), savedCi.getShadowRadius(),
                    savedCi.getShadowDistance(),
                    savedCi.getShadowAngle());
            ci.setShadowAlpha(savedCi.getShadowAlpha());
        } else
            ci.setShadow(false);
        ci.refreshEffect();
    }

    public static void copyStyleBetween(Context context, WordBaseExt sources, WordBaseExt targetItem) {
        // A template source reapplies its template only when the local template paths differ, so a
        // target with the same template keeps its state.
        if (sources.isTextTemplate()) {
            if (!TextUtils.equals(sources.getTemplateLocalPath(), targetItem.getTemplateLocalPath())) {
                applyTextTemplate(targetItem, SubTemplateManager.getInstance().parsingConfig(sources.getTemplateLocalPath()),
                        sources.getPreviewAsp(),
                        sources.getUrl(),
                        sources.getIcon(),
                        sources.getTemplateCategory(),
                        sources.getTemplateResourceId(),
                        sources.getTemplateLocalPath());
                // The caption is registered again after the template change. Auto-size captions
                // just refresh; others are cut over to the receiver, measured and have their font
                // size refreshed.
                targetItem.registeredCaption();
                if (targetItem.getCaption().isAutoSize()) {
                    targetItem.getCaption().refresh(true, false, false);
                } else {
                    targetItem.getCaption().cutoverCaption(targetItem.mReceiver, false);
                    targetItem.measureImmediatelySync();
                    targetItem.refreshFontSize(false);
                }
            }
        } else {
            final String stylePid = sources.getBubbleResourceId();
            // A non-template source applies its bubble only when the resource ids differ and
            // SubUtils knows that style; otherwise the target's bubble stays.
            if (!TextUtils.equals(stylePid, targetItem.getBubbleResourceId())) {
                String text = targetItem.getText();
                StyleInfo info = SubUtils.getInstance().getStyleInfo(stylePid);
                if (info != null) {
                    // The caption is unregistered while applyBubbleStyle rebuilds it, then
                    // registered and re-measured as in the template branch.
                    targetItem.unRegisteredCaption();
                    applyBubbleStyle(context, targetItem, text, info);
                    targetItem.registeredCaption();
                    if (targetItem.getCaption().isAutoSize()) {
                        targetItem.getCaption().refresh(true, false, false);
                    } else {
                     targetItem.getCaption().cutoverCaption(targetItem.mReceiver, false);
                     targetItem.measureImmediatelySync();
                     targetItem.refreshFontSize(false);

                    }
                }
            }
        }
        // Set after the template or bubble step, which would otherwise clear it; with no source
        // flower the target's flower is cleared.
        final Flower savedFlower = sources.getFlower();
        if (savedFlower != null) {
            targetItem.setFlower(savedFlower.copy());
        } else
            targetItem.setFlower(null);
        //把CaptionItem的设置都拷上
        copyCaptionItemStyle(sources, targetItem, savedFlower);
    }
}
