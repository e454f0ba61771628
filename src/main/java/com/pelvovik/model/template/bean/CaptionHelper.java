/*
 * Connects template caption data to a caption's extension object in both directions.
 * applyAnimFlower and bind copy a word item's animations, flower style and KTV settings into maps
 * keyed by word index. labelAnimList walks those maps back into per-item TemplateAnimBean lists.
 * bind sorts entries into type 1 (particle), type 2 (KTV) and any other type, and labelAnimList
 * writes types 1, 2 and 0, so a stored other animation goes back into the same map.
 */
package com.pelvovik.model.template.bean;

import android.text.TextUtils;

import com.pelvovik.fragment.subtitle.effect.helper.JumpAnimHelper;
import com.pelvovik.fragment.subtitle.effect.helper.KtvAnimHelper;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.WordBaseExt;
import com.pelvovik.model.WordCaptionInfoExt;
import com.pelvovik.model.caption.CaptionItemStyle;
import com.pelvovik.model.flower.Flower;
import com.pelvovik.model.template.TemplateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class CaptionHelper {

    public CaptionHelper() {
    }

    /**
     * 转场动画，花字操作，及绑定
     */
    public static void applyAnimFlower(ArrayList<AnimCustom> animCustoms, WordBaseExt wordBaseExt, WordItem wordItem, int index, String workSpace) {
        // Animation types 1, 2 and 3 fill the in, loop and out slots. If two entries share a type
        // the later one wins, and other types or null data are ignored. A null or empty list
        // leaves the caption's animations untouched.
        if (animCustoms != null && !animCustoms.isEmpty()) {
            AnimInfo in = null,
                    loop = null,
                    out = null;
            for (AnimCustom animCustom : animCustoms) {
                AnimInfo animInfo = animCustom.getData(workSpace);
                if (animInfo != null) {
                    if (animInfo.getAnimType() == 1)
                        in = animInfo;
                    else if (animInfo.getAnimType() == 2)
                        loop = animInfo;
                    else if (animInfo.getAnimType() == 3) out = animInfo;
                }
            }
            wordBaseExt.setAnim(index, in, loop, out, true);
        }
        Flower caption = null;
        // A flower is built only for a non-empty path, but the style entry for this index is
        // stored in every case, with a null flower when there is none.
        if (!TextUtils.isEmpty(wordItem.flowerPath)) {

            caption = new Flower(wordItem.flowerCategoryId,
                    wordItem.flowerResourceId, TemplateUtils.getPath(workSpace, wordItem.flowerPath));
            wordBaseExt.setFlower(caption);
        }
        //设置原样式
        wordBaseExt.getCaptionStyleMap().put(index, new CaptionItemStyle(-1, caption, null));
    }

    /**
     * 绑定(转场动画、花字动画、KTV动画)
     *
     * @param wordBaseExt 字幕扩展信息
     * @param animations  模板动画列表
     */
    public static void bind(String workSpace, int index, WordCaptionInfoExt wordBaseExt, List<TemplateAnimBean> animations) {
        // anim config
        if (animations != null && !animations.isEmpty()) {
            // 存储动画信息
            for (TemplateAnimBean animation : animations) {
                // Entries whose data resolves to null are skipped. Within each map, a later entry
                // replaces an earlier one under the same index.
                AnimInfo info = animation.getData(workSpace);
                if (info != null) {
                    if (animation.getType() == 1)
                        wordBaseExt.mAnimParticleList.put(index, info);
                    else if (animation.getType() == 2) {//Ktv
                        // Each KTV colour falls back to 0 when the template's colour is null, and
                        // the KTV config is added only when mKtv exists.
                        KtvAnimHelper.addEnlargeChar(animation.ktvScale, info);
                        KtvConfigTemplate ktv = animation.mKtv;
                        if (ktv != null)
                            KtvAnimHelper.addKtvConfig(info, ktv.getKtvColor() != null ? animation.mKtv.getKtvColor().getRGB() : 0, 0,
                                    animation.mKtv.getKtvOutlineColor() != null ? animation.mKtv.getKtvOutlineColor().getRGB() : 0, true, 0.2f);
                        wordBaseExt.mAnimKtvList.put(index, info);
                    } else {
                        // The template's repeat count and scale are written onto the info before
                        // it is stored.
                        JumpAnimHelper.setImageRepeatCount(info, animation.count);
                        JumpAnimHelper.setImageScale(info, animation.scale);
                        wordBaseExt.mAnimOtherList.put(index, info);
                    }// other
                }
            }
        }
    }

    /**
     * KTV MV 标记上已有KTV动画
     *
     * @param wordBaseExt extend
     * @param wordItems   源文
     */
    public static void labelAnimList(WordBaseExt wordBaseExt, List<WordItem> wordItems) {
        // Only a WordCaptionInfoExt carries the three maps, so any other extension leaves the
        // items unchanged. Map keys are treated as positions in wordItems: item i gets whatever is
        // stored under index i, and an item with nothing stored keeps its current list.
        if (wordBaseExt instanceof WordCaptionInfoExt) {
            WordCaptionInfoExt ktvExt = (WordCaptionInfoExt) wordBaseExt;
            int len = wordItems.size();

            for (int i = 0; i < len; i++) {
                WordItem wordItem = wordItems.get(i);
                List<TemplateAnimBean> list = new ArrayList<>();

                // anim
                HashMap<Integer, AnimInfo> animParticles = ktvExt.mAnimParticleList;
                if (animParticles != null && animParticles.get(i) != null) {
                    AnimInfo info = ktvExt.getAnimParticleList().get(i);
                    TemplateAnimBean bean = new TemplateAnimBean();
                    bean.setData(info);
                    bean.setType(1);
                    list.add(bean);
                }
                // Ktv
                HashMap<Integer, AnimInfo> ktv = ktvExt.mAnimKtvList;
                if (ktv != null && ktv.get(i) != null) {
                    AnimInfo info = ktvExt.mAnimKtvList.get(i);
                    TemplateAnimBean bean = new TemplateAnimBean();
                    bean.setData(info);
                    bean.setKtvParam(info);
                    bean.setType(2);
                    list.add(bean);
                }
                // other
                HashMap<Integer, AnimInfo> other = ktvExt.mAnimOtherList;
                if (other != null && other.get(i) != null) {
                    AnimInfo info = ktvExt.mAnimOtherList.get(i);
                    TemplateAnimBean bean = new TemplateAnimBean();
                    bean.setData(info);
                    bean.setJumpParam(info);
                    bean.setType(0);
                    list.add(bean);
                }

                if (!list.isEmpty()) {
                    wordItem.setAnimList(list);
                }
            }
        }
    }
}
