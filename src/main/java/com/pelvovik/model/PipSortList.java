/*
 * Keeps a project's pips in one ordered list and places each new item according to its kind; a
 * higher index is a higher layer, since top appends and bottom inserts near the start. Each add
 * method asks getInsertAt for the item that should end up just above the new one. It inserts
 * before that item, or appends when getInsertAt gives null, and returns that item. top, bottom and
 * move first remove the pip and then reinsert it.
 */
package com.pelvovik.model;

import android.text.TextUtils;

import com.pelvovik.model.doodle.DoodleInfo;

import java.util.ArrayList;
import java.util.List;

public class PipSortList extends ArrayList<IPip> {
    private static final String TAG = "PipSortList";

    //span
    public static final int MODE_EFFECT_MAIN = 1;
    //span
    public static final int MODE_PIP = 2;
    //掩码
    public static final int MODE_EFFECT_GLOBAL_O_FILTER = 3;
    //掩码
    public static final int MODE_STICKER_TEXT_DOODLE = 4;

    /**
     * 滤镜后
     *
     * @return 插入位置原来的那一项
     */
    public IPip addFilter(FilterInfo onjectList) {
        // Goes before the first word, template, sticker, doodle or graffiti item; when there is
        // none, the filter is appended and null is returned.
        IPip pip = getInsertAt(PipSortList.MODE_STICKER_TEXT_DOODLE, false);
        if (pip == null) {
            add(onjectList);
            return pip;
        }
        int index = indexOf(pip);
        add(index, onjectList);
        return pip;
    }

    /**
     * 全局滤镜后
     *
     * @return 插入位置原来的那一项
     */
    public IPip addEffectGlobal(MagnifierEffectInfo onjectList) {
        // Same placement as addFilter: before the first sticker, text or doodle-type item,
        // otherwise at the end.
        IPip pip = getInsertAt(PipSortList.MODE_STICKER_TEXT_DOODLE, false);
        if (pip == null) {
            add(onjectList);
            return pip;
        }
        int index = indexOf(pip);
        add(index, onjectList);
        return pip;
    }

    /**
     * 全局滤镜后
     *
     * @return 插入位置原来的那一项
     */
    public IPip addEffectGlobal(ExtEffectInfo onjectList) {
        IPip pip = getInsertAt(PipSortList.MODE_STICKER_TEXT_DOODLE, false);
        if (pip == null) {
            add(onjectList);
            return pip;
        }
        int index = indexOf(pip);
        add(index, onjectList);
        return pip;
    }

    /**
     * 插入第一个collage之前
     *
     * @return 插入位置原来的那一项
     */
    public IPip addEffectMain(ExtEffectInfo onjectList) {
        // MODE_PIP with isMin false gives the first CollageInfo. Without one, it falls back to the
        // first global effect or filter, then to the first sticker, text or doodle item, and only
        // then appends.
        IPip pip = getInsertAt(PipSortList.MODE_PIP, false);
        if (pip == null) {
            add(onjectList);
            return pip;
        }
        int index = indexOf(pip);
        add(index, onjectList);
        return pip;
    }

    /**
     * 插入最后一个collage之后
     *
     * @return 插入位置原来的那一项
     */
    public IPip addCollage(CollageInfo onjectList) {
        // isMin true gives the item just after the last CollageInfo. Example: [Collage A, Collage
        // B, Filter F, Sticker S] yields F at index 2, so C goes to 2, giving [A, B, C, F, S], and
        // F is returned. If the last collage is the final item, null comes back and the collage is
        // appended.
        IPip pip = getInsertAt(PipSortList.MODE_PIP, true);
        if (pip == null) {
            add(onjectList);
            return pip;
        }
        int index = indexOf(pip);

        add(index, onjectList);
        return pip;
    }

    /**
     * Fully qualified names of the word, caption, sticker and pag caption classes, filled once by
     * the static block below; the list is public and mutable.
     */
    public static List<String> mStickerText = new ArrayList<>();

    static {
        mStickerText.add(WordInfoExt.class.getName());
        mStickerText.add(WordCaptionInfoExt.class.getName());//字幕
        mStickerText.add(StickerInfo.class.getName());//贴纸
        mStickerText.add(WordPagCaptionInfoExt.class.getName());//pag组件字幕
    }

    /**
     * 设置标签文字大小
     */
    public void applyLabelShowRectF() {
        // Only WordInfoExt and WordCaptionInfoExt items have their caption label text size
        // applied; all other kinds are skipped.
        for (int i = 0; i < this.size(); i++) {
            IPip pip = this.get(i);
            if (pip instanceof WordInfoExt) {
                ((WordInfoExt) pip).getCaption().applyLabelTextSize();
            } else if (pip instanceof WordCaptionInfoExt) {
                ((WordCaptionInfoExt) pip).getCaption().applyLabelTextSize();
            }
        }
    }

    /**
     * 获取时间上一层的Pip信息
     */
    public IPip next(IPip pip) {
        // If pip is absent, indexOf gives -1, so index is 0 and the first item comes back; null
        // means pip is last or the list is empty.
        int index = this.indexOf(pip) + 1;
        if (index < this.size())
            return get(index);
        return null;
    }


    /**
     * 置底
     */
    public IPip bottom(IPip pip, boolean sameClass, boolean isEffect) {
        // Removed first so that indices refer to the list without it. If nothing matches, it is
        // appended and null is returned.
        remove(pip);

        // With isEffect, the pip goes before the first ExtEffectInfo whose apply range is 1. With
        // sameClass false, it goes to index 0 on the first pass. Otherwise it goes before the
        // first item of exactly the same runtime class. The returned item is the one now directly
        // above the pip.
        for (int i = 0; i < size(); i++) {
            IPip sPip = get(i);
            if (isEffect) {
                if (sPip instanceof ExtEffectInfo) {
                    if (((ExtEffectInfo) sPip).getApplyRange() == 1) {
                        if (i >= 0) {
                            add(i, pip);
                            return sPip;
                        }
                    }
                }
            } else if (!sameClass) {
                add(0, pip);
                return sPip;
            } else if (TextUtils.equals(sPip.getClass().getName(), pip.getClass().getName())) {
                add(i, pip);
                return sPip;
            }
        }
        add(pip);
        return null;
    }

    /**
     * 置顶
     */
    public IPip top(IPip pip, boolean sameClass, boolean isEffect) {
        remove(pip);
        // Scanning from the end, isEffect places the pip right after the last ExtEffectInfo with
        // apply range 1. With sameClass false the pip is appended. Otherwise it goes right after
        // the last item of the same runtime class.
        for (int i = size() - 1; i >= 0; i--) {
            IPip sPip = get(i);
            if (isEffect) {
                if (sPip instanceof ExtEffectInfo) {
                    if (((ExtEffectInfo) sPip).getApplyRange() == 1) {
                        // i <= size() - 2 means an item follows index i; that item ends up
                        // directly above the pip and is returned, otherwise the pip is appended
                        // with null.
                        if (i <= size() - 2) {
                            IPip target = get(i + 1);
                            add(i + 1, pip);
                            return target;
                        } else {
                            add(pip);
                            return null;
                        }
                    }
                }
            } else if (!sameClass) {
                add(pip);
                return null;
            } else if (TextUtils.equals(sPip.getClass().getName(), pip.getClass().getName())) {
                if (i <= size() - 2) {
                    IPip target = get(i + 1);
                    add(i + 1, pip);
                    return target;
                } else {
                    add(pip);
                    return null;
                }
            }
        }
        add(pip);
        return null;
    }

    /**
     * target's index is read after pip is removed, so pip lands just below target: [a, p, b, t]
     * becomes [a, b, p, t]. A null or absent target appends, so passing what the add, top or
     * bottom methods returned reproduces their placement.
     */
    public void move(IPip pip, IPip target) {
        remove(pip);
        if (target != null) {
            int index = indexOf(target);
            if (index >= 0) {
                add(index, pip);
                return;
            }
        }
        add(pip);
    }

    /**
     * Gives the item to insert before, or null to append. isMin false picks the group's first
     * item; isMin true picks the item after its last one, or null if that ends the list. An empty
     * group hands over with isMin false: collages, then global effects and filters, then stickers,
     * text and doodles, then null.
     */
    public final IPip getInsertAt(int mode, boolean isMin) {
        int siz = size();
        if (siz == 0)
            return null;

        IPip pip = null;
        switch (mode) {
            case MODE_PIP: {
                if (isMin) {

                    for (int i = siz - 1; i >= 0; i--) {
                        pip = get(i);
                        if (!(pip instanceof CollageInfo)) {
                            continue;
                        }

                        if (i >= siz - 1)
                            return null;

                        return get(i + 1);
                    }
                } else {
                    for (int i = 0; i < siz; i++) {
                        pip = get(i);
                        if (pip instanceof CollageInfo) {
                            return pip;
                        }
                    }
                }
                // 没有collage时按全局特效/滤镜的位置查找
                return getInsertAt(MODE_EFFECT_GLOBAL_O_FILTER, false);
            }
            case MODE_EFFECT_GLOBAL_O_FILTER: {
                if (isMin) {
                    for (int i = siz - 1; i >= 0; i--) {
                        pip = get(i);
                        // && binds tighter than ||, so the range-0 test applies only to
                        // ExtEffectInfo, and every FilterInfo counts as global.
                        if (pip instanceof ExtEffectInfo && ((ExtEffectInfo) pip).getApplyRange() == 0
                                || pip instanceof FilterInfo) {
                            if (i >= siz - 1)
                                return null;

                            return get(i + 1);
                        }

                    }
                } else {
                    for (int i = 0; i < siz; i++) {
                        pip = get(i);
                        if (pip instanceof ExtEffectInfo && ((ExtEffectInfo) pip).getApplyRange() == 0
                                || pip instanceof FilterInfo)
                            return pip;

                    }
                }
                // 没有全局特效/滤镜时按贴纸/文字/涂鸦的位置查找
                return getInsertAt(MODE_STICKER_TEXT_DOODLE, false);
            }
            case MODE_STICKER_TEXT_DOODLE: {
                if (isMin) {
                    for (int i = siz - 1; i >= 0; i--) {
                        pip = get(i);
                        if (pip instanceof WordBaseExt ||
                                pip instanceof WordTemplateInfo ||
                                pip instanceof StickerInfo ||
                                pip instanceof DoodleInfo ||
                                pip instanceof GraffitiInfo) {

                            if (i >= siz - 1)
                                return null;

                            return get(i + 1);
                        }

                    }
                } else {
                    for (int i = 0; i < siz; i++) {
                        pip = get(i);
                        if (pip instanceof WordBaseExt ||
                                pip instanceof WordTemplateInfo ||
                                pip instanceof StickerInfo ||
                                pip instanceof DoodleInfo ||
                                pip instanceof GraffitiInfo)
                            return pip;

                    }
                }
                break;
            }

        }
        return null;
    }

    /**
     * Linear scan giving the index of the first item with this id, or -1 when none matches.
     */
    public int getIndexById(int id) {
        for (int i = 0; i < size(); i++) {
            if (get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 获取相同类型的子集队列
     */
    public <T extends IPip> ArrayList<T> getChildList(Class<T> childClass) {
        // A new list is built on each call; class names are compared exactly, so subclasses of
        // childClass are left out.
        ArrayList<T> list = new ArrayList<>();

        String mClassName = childClass.getName();

        for (IPip it : this) {
            if (TextUtils.equals(mClassName, it.getClass().getName())) {
                list.add((T) it);
            }
        }
        return list;
    }
}
