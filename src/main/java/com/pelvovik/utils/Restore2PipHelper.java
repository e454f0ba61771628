/*
 * Rebuilds a video's track list by appending saved items, grouped by kind, to the list returned by
 * shortVideoInfo.getPipList(). restorePipList fixes the order: time effects with apply range 1 and
 * no PIP media object, collages, filters, time effects with range 0, then through restoreTrackList
 * words, stickers, graffiti, doodles, particles and MO items. Null or empty input lists are
 * skipped, and nothing is removed from the target list first.
 */
package com.pelvovik.utils;

import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.doodle.DoodleInfo;

import java.util.ArrayList;
import java.util.List;

public class Restore2PipHelper {

    /**
     * Time effects with any other apply range, or with range 1 already bound to a PIP media
     * object, are not added at all; the effect list is scanned twice so that range 1 items come
     * before collages and range 0 items after filters.
     */
    public static void restorePipList(
            ShortVideoInfoImp shortVideoInfo,
            ArrayList<ExtEffectInfo> timeEffectItems,
            ArrayList<ParticleInfo> tcpParticleItems,
            ArrayList<FilterInfo> tcpFilterItems,
            ArrayList<GraffitiInfo> tcpGraffitiItems,
            ArrayList<DoodleInfo> doodleInfos,
            ArrayList<StickerInfo> tcpStickerItems,
            ArrayList<WordInfoExt> tcpWordItems,
            ArrayList<CollageInfo> collageInfos,
            ArrayList<MOInfo> moInfos
    ) {

        //时间线特效（画中画范围且未绑定画中画媒体）
        if (null != timeEffectItems && !timeEffectItems.isEmpty()) {
            for (ExtEffectInfo item : timeEffectItems) {
                if (item.getApplyRange() == 1 &&
                        item.getPIPMediaobject() == null) {
                    shortVideoInfo.getPipList().add(item);
                }
            }
        }

        //重新添加拼图轨道
        if (null != collageInfos && !collageInfos.isEmpty()) {
            for (CollageInfo item : collageInfos) {
                shortVideoInfo.getPipList().add(item);
            }
        }
        //重新添加滤镜轨道
        if (null != tcpFilterItems && !tcpFilterItems.isEmpty()) {
            for (FilterInfo item : tcpFilterItems) {
                shortVideoInfo.getPipList().add(item);
            }
        }
        //时间线特效（全局范围）
        if (null != timeEffectItems && !timeEffectItems.isEmpty()) {
            for (ExtEffectInfo item : timeEffectItems) {
                // Second pass over the same effects: range 0 items land after the filters, and a
                // range 1 item is never added twice, since the two tests exclude each other.
                if (item.getApplyRange() == 0) {
                    shortVideoInfo.getPipList().add(item);
                }
            }
        }

        //重新添加文字贴纸通透等轨道
        restoreTrackList(tcpWordItems, tcpStickerItems, tcpGraffitiItems, doodleInfos, tcpParticleItems, shortVideoInfo.getPipList(), moInfos);

    }

    /**
     * 还原文字、贴纸、通透画笔、涂鸦画笔、粒子特效、MO
     */
    public static void restoreTrackList(ArrayList<WordInfoExt> tcpWordItems,
                                        ArrayList<StickerInfo> tcpStickerItems,
                                        ArrayList<GraffitiInfo> tcpGraffitiItems,
                                        List<DoodleInfo> doodleInfos,
                                        ArrayList<ParticleInfo> tcpParticleItems,
                                        List trackInfos,
                                        ArrayList<MOInfo> moInfos
    ) {
        //文字
        if (null != tcpWordItems && !tcpWordItems.isEmpty()) {
            // trackInfos is a raw List, so any list can be filled; the groups go in one after
            // another in the order of these blocks, each keeping its input order.
            for (WordInfoExt item : tcpWordItems) {
                trackInfos.add(item);
            }
        }
        //贴纸
        if (null != tcpStickerItems && !tcpStickerItems.isEmpty()) {
            for (StickerInfo item : tcpStickerItems) {
                trackInfos.add(item);
            }
        }

        //通透画笔
        if (null != tcpGraffitiItems && !tcpGraffitiItems.isEmpty()) {
            for (GraffitiInfo item : tcpGraffitiItems) {
                trackInfos.add(item);
            }
        }
        // 涂鸦画笔
        if (null != doodleInfos && !doodleInfos.isEmpty()) {
            for (DoodleInfo item : doodleInfos) {
                trackInfos.add(item);
            }
        }

        //粒子特效
        if (null != tcpParticleItems && !tcpParticleItems.isEmpty()) {
            for (ParticleInfo item : tcpParticleItems) {
                trackInfos.add(item);
            }
        }
        // Appended last; as with the other groups, a null or empty list adds nothing and
        // duplicates are added as given.
        if (null != moInfos && !moInfos.isEmpty()) {
            for (MOInfo item : moInfos) {
                trackInfos.add(item);
            }
        }
    }

}
