package com.pelvovik.handler.caption;

import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.WordCaptionInfoExt;
import com.pelvovik.model.caption.BaseTextTemplateInfo;
import com.alvaza.models.AnimBean;
import com.alvaza.models.caption.CaptionItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 动画应用和复制逻辑辅助类
 * 
 * 功能：
 * 1. 应用动画到字幕项（将 AnimInfo 转换为 AnimBean）
 * 2. 复制动画列表（AnimInfo）
 * 3. 复制模板动画列表（BaseTextTemplateInfo）
 * 
 * 设计说明：
 * - 这里不是复制对象，而是将 AnimInfo 转换为 AnimBean
 * - 有第二个动画（animId2 != -1）时拆分为入点和出点，否则直接使用
 * - 复制方法用于复制动画配置，避免共享引用
 */
public class AnimApplyHelper {

    /**
     * 应用动画到字幕项
     * 将 AnimInfo 转换为 AnimBean 并设置到 CaptionItem
     * 
     * 处理流程：
     * 1. 获取字幕时长（考虑 mSrcLineFrom 和 mSrcLineTo）
     * 2. 遍历字幕项，为每个字幕设置动画
     * 3. 依次添加 particle、ktv 和 others 动画
     * 
     * @param curWordCaption 当前 WordCaption
     * @param index 字幕项序号（-1 表示全部，其他表示指定的字幕）
     */
    public static void applyAnims(WordCaptionInfoExt curWordCaption, int index) {
        List<CaptionItem> captionLineItemList = curWordCaption.getCaption().getCaptionAll();
        // 未设置局部入点出点时使用整个字幕时长
        float start, end;
        if(curWordCaption.mSrcLineFrom == 0 && curWordCaption.mSrcLineTo == 0){
            start = 0;
            end = curWordCaption.getCaption().getEndTimeline() - curWordCaption.getCaption().getStartTimeline();
        }else {
            // Times are relative to the caption's start. For example, a caption at 2.0–6.0 with a
            // range of 3.0–5.0 gives start 1.0 and end 3.0.
            start = curWordCaption.mSrcLineFrom - curWordCaption.getCaption().getStartTimeline();
            end = curWordCaption.mSrcLineTo - curWordCaption.getCaption().getStartTimeline();
        }
        // An index of -1 applies to every line. Any other value changes only that line, and an
        // out-of-range index changes nothing.
        for (int i = 0; i < captionLineItemList.size(); i++) {
            if (index == i || index == -1) {
                ArrayList<AnimBean> animBeans = new ArrayList<>();
                // Animations are added in a fixed order: particle (type 1), then ktv and other
                // (type 0).
                addAnimBeans(curWordCaption.getAnimParticleList().get(i), animBeans, start, end, 1);
                addAnimBeans(curWordCaption.getAnimKtvList().get(i), animBeans, start, end, 0);
                addAnimBeans(curWordCaption.getAnimOtherList().get(i), animBeans, start, end, 0);
                // This replaces the line's animations entirely. If a line has no AnimInfo in any
                // group, it ends up with an empty list.
                captionLineItemList.get(i).setAnimBeans(animBeans);

                if (index == i) {
                    break;
                }
            }
        }
    }

    /**
     * 将 AnimInfo 转换为 AnimBean 并添加到列表
     * 
     * 处理逻辑：
     * - animId2 != -1：拆分为入点和出点 2 个动画
     * - animId2 == -1：直接使用单个动画
     * 
     * @param animInfo 动画信息
     * @param animBeans 动画列表（输出）
     * @param start 起始时间
     * @param end 结束时间
     * @param animationType 动画类型
     */
    public static void addAnimBeans(AnimInfo animInfo, List<AnimBean> animBeans, float start, float end,
                                     int animationType) {
        // A null animInfo adds nothing.
        if (animInfo != null) {
            final AnimBean animBase = animInfo.toAnimBean();
            animBase.setType(animationType);
            // In the paired case, ranges are placed within start to end. For example,
            // start 1, end 5 and a duration of 1.5 give an in-animation at 1–2.5 and an
            // out-animation at 3.5–5.
            if (animInfo.getAnimId2() != -1) {
                // 拆分为入点和出点
                final float dur = end - start;
                // 第一个动画：入点（从开始到入点时长）
                animBase.setDuration(animInfo.getAnimDuration());
                // If the animation duration is longer than dur, both animations are clamped to
                // cover start to end.
                animBase.setTimelineRange(start, start + Math.min(animInfo.getAnimDuration(), dur));
                animBeans.add(animBase);
                // 第二个动画：出点（从结束前出点时长到结束）
                final AnimBean anim2 = new AnimBean(animInfo.getAnimId2());
                anim2.setType(animationType);
                anim2.setDuration(animInfo.getAnimDuration());
                anim2.setTimelineRange(start + Math.max(0, dur - animInfo.getAnimDuration()), end);
                // Only the out-animation is tagged with animInfo here.
                anim2.setTag(animInfo);
                animBeans.add(anim2);
            } else {
                // 单个动画：直接使用
                animBase.setDuration(animInfo.getAnimDuration());
                // A single animation spans start to end directly, in caption-relative time.
                animBase.setTimelineRange(start, end);
                animBeans.add(animBase);
            }
        }
    }

    /**
     * 复制动画列表
     * 将源 WordCaptionInfoExt 的动画配置深拷贝到目标
     * 
     * 复制内容：
     * - AnimKtvList：ktv 动画列表
     * - AnimOtherList：其他动画列表
     * - AnimParticleList：粒子动画列表
     * 
     * @param originWordCaption 源 WordCaptionInfoExt
     * @param resultWordCaption 目标 WordCaptionInfoExt
     */
    public static void copyAnimLists(
            WordCaptionInfoExt originWordCaption, WordCaptionInfoExt resultWordCaption) {
        // ktv 动画
        if (!originWordCaption.mAnimKtvList.isEmpty()) {
            // Entries are merged into the target without clearing it first. Matching keys are
            // overwritten, and other target keys are kept.
            for (Map.Entry<Integer, AnimInfo> entry : originWordCaption.mAnimKtvList.entrySet()) {
                AnimInfo animInfo = entry.getValue();
                // Null entries are skipped, so the target keeps whatever it had under those keys.
                if (animInfo != null) {
                    // Each entry is copied so that edits to the target do not change the source.
                    resultWordCaption.mAnimKtvList.put(entry.getKey(), animInfo.copy());
                }
            }
        }
        // other 动画
        if (!originWordCaption.mAnimOtherList.isEmpty()) {
            for (Map.Entry<Integer, AnimInfo> entry : originWordCaption.mAnimOtherList.entrySet()) {
                AnimInfo animInfo = entry.getValue();
                if (animInfo != null) {
                    resultWordCaption.mAnimOtherList.put(entry.getKey(), animInfo.copy());
                }
            }
        }
        // particle 动画
        if (!originWordCaption.mAnimParticleList.isEmpty()) {
            for (Map.Entry<Integer, AnimInfo> entry : originWordCaption.mAnimParticleList.entrySet()) {
                AnimInfo animInfo = entry.getValue();
                if (animInfo != null) {
                    resultWordCaption.mAnimParticleList.put(entry.getKey(), animInfo.copy());
                }
            }
        }
    }

    /**
     * 复制字幕模版动画列表
     * 将源 BaseTextTemplateInfo 的动画配置深拷贝到目标
     * 
     * 复制内容：
     * - mAnimInList：入点动画列表
     * - mAnimOutList：出点动画列表
     * - mAnimGroupList：组合动画列表
     * 
     * @param originWordCaption 源模版
     * @param resultWordCaption 目标模版
     */
    public static void copyTemplateAnims(BaseTextTemplateInfo originWordCaption,
                                         BaseTextTemplateInfo resultWordCaption) {
        // In Anim
        if (!originWordCaption.mAnimInList.isEmpty()) {
            // This merges into the target the same way as copyAnimLists: keys are overwritten,
            // nulls are skipped and values are copied.
            for (Map.Entry<Integer, AnimInfo> entry : originWordCaption.mAnimInList.entrySet()) {
                AnimInfo animInfo = entry.getValue();
                if (animInfo != null) {
                    resultWordCaption.mAnimInList.put(entry.getKey(), animInfo.copy());
                }
            }
        }
        // Out Anim
        if (!originWordCaption.mAnimOutList.isEmpty()) {
            for (Map.Entry<Integer, AnimInfo> entry : originWordCaption.mAnimOutList.entrySet()) {
                AnimInfo animInfo = entry.getValue();
                if (animInfo != null) {
                    resultWordCaption.mAnimOutList.put(entry.getKey(), animInfo.copy());
                }
            }
        }
        // Group Anim
        if (!originWordCaption.mAnimGroupList.isEmpty()) {
            for (Map.Entry<Integer, AnimInfo> entry : originWordCaption.mAnimGroupList.entrySet()) {
                AnimInfo animInfo = entry.getValue();
                if (animInfo != null) {
                    resultWordCaption.mAnimGroupList.put(entry.getKey(), animInfo.copy());
                }
            }
        }
    }


}
