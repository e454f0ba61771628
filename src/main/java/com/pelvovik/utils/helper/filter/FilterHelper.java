/*
 * Manages the keyframe list stored on a VisualFilterConfig. toggleKeyFrame adds, replaces or
 * removes the frame nearest a playback time. It creates the default head and tail frames the first
 * time, keeps the list sorted by time, and can then make the tail frame match its neighbour.
 * createKeyFrame snapshots a config's current parameters into a new frame. sortKeyFrames and
 * alignLastKeyFrame are also called from FilterKFHelper, which relies on the same sorted order.
 * isKeyFrameFilter decides which filter ids take part in keyframing.
 */
package com.pelvovik.utils.helper.filter;

import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.VisualFilterConfigKeyFrame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FilterHelper {

    /**
     * 修改、添加或删除指定时间点的关键帧
     *
     * @param config       当前滤镜配置对象
     * @param isUpdate     为 true 时替换或添加该时间点的关键帧；为 false 时该时间点已有关键帧则删除，否则添加
     * @param currentTime  当前时间点（秒）
     * @param videoEndTime 最终时间点（秒）
     */
    public static void toggleKeyFrame(VisualFilterConfig config, boolean isUpdate, float currentTime, float videoEndTime) {
        // getKeyFrames may return null; the local list may be replaced by a new one, and the last
        // line always writes it back onto the config.
        List<VisualFilterConfigKeyFrame> keyFrameList = config.getKeyFrames();

        if (keyFrameList == null || keyFrameList.isEmpty()) {
            // With no frames, an update request changes nothing. A toggle creates the clicked
            // frame plus one at 0 and one at videoEndTime, so the first toggle always yields three
            // frames: currentTime 2 with end 10 gives frames at 0, 2 and 10.
            if (!isUpdate) {
                if (keyFrameList == null) {
                    keyFrameList = new ArrayList<>();
                }
                VisualFilterConfigKeyFrame visualFilterConfigKeyFrame = createKeyFrame(config);
                visualFilterConfigKeyFrame.setAtTime(currentTime);
                keyFrameList.add(visualFilterConfigKeyFrame);

                // 第一次添加时，一定是添加默认首尾帧，所以一次把首尾帧都添加
                if (keyFrameList.size() == 1) {
                    VisualFilterConfigKeyFrame filterConfigKeyFrameFirst = createKeyFrame(config);
                    filterConfigKeyFrameFirst.setAtTime(0f);
                    keyFrameList.add(filterConfigKeyFrameFirst);

                    VisualFilterConfigKeyFrame filterConfigKeyFrameLast = createKeyFrame(config);
                    filterConfigKeyFrameLast.setAtTime(videoEndTime);
                    keyFrameList.add(filterConfigKeyFrameLast);
                }
            }
        } else {
            // 寻找是否存在相同时间点的关键帧
            int sameTimeIndex = 0;
            VisualFilterConfigKeyFrame sameFrame = null;
            // The match is the first frame in list order within 0.1 s of currentTime.
            // sameTimeIndex counts the frames passed before it, so it is sameFrame's position when
            // one is found and equals the list size otherwise.
            for (VisualFilterConfigKeyFrame frame : keyFrameList) {
                if (Math.abs(frame.getAtTime() - currentTime) < 0.1f) {
                    sameFrame = frame;
                    break;
                }
                sameTimeIndex += 1;
            }

            if (!isUpdate) {
                if (sameFrame != null) {
                    keyFrameList.remove(sameFrame);
                    // 如果删除后仅剩两帧，则清空列表
                    if (keyFrameList.size() == 2) {
                        // For example, removing the frame at 2 from 0, 2, 10 leaves two frames and
                        // empties the list, so the next toggle rebuilds head, clicked frame and
                        // tail again.
                        keyFrameList.clear();
                    }
                } else {
                    VisualFilterConfigKeyFrame visualFilterConfigKeyFrame = createKeyFrame(config);
                    visualFilterConfigKeyFrame.setAtTime(currentTime);
                    keyFrameList.add(visualFilterConfigKeyFrame);
                }
            } else {
                if (sameFrame != null) {
                    VisualFilterConfigKeyFrame visualFilterConfigKeyFrame = createKeyFrame(config);
                    visualFilterConfigKeyFrame.setAtTime(currentTime);
                    // The old frame is replaced in place by a fresh snapshot of the config's
                    // current parameters; a match up to 0.1 s away is moved to exactly
                    // currentTime.
                    keyFrameList.set(sameTimeIndex, visualFilterConfigKeyFrame);
                } else {
                    VisualFilterConfigKeyFrame visualFilterConfigKeyFrame = createKeyFrame(config);
                    visualFilterConfigKeyFrame.setAtTime(currentTime);
                    keyFrameList.add(visualFilterConfigKeyFrame);
                }
            }
            // Sorted first, so "last" and "second-last" here mean time order.
            sortKeyFrames(keyFrameList);
            // The tail frame then takes a copy of the parameters of the frame before it. This is
            // skipped when currentTime is at or past videoEndTime.
            alignLastKeyFrame(currentTime, videoEndTime, keyFrameList);
        }
        // This sort is needed for the empty-list branch, where frames were appended as current, 0,
        // end. A null list passes through and is stored as null.
        sortKeyFrames(keyFrameList);
        config.setKeyFrames(keyFrameList);
    }

    /**
     * 对齐最后一个关键帧，确保其参数和倒数第二个一致
     */
    public static void alignLastKeyFrame(float currentTime, float videoEndTime, List<VisualFilterConfigKeyFrame> keyFrameList) {
        // The tail frame's time is kept but every other value comes from a copy of the frame
        // before it. The list must already be time-sorted for this to act on the end of the clip;
        // for example, in 0, 2, 10 the frame at 10 becomes a copy of the frame at 2.
        if (keyFrameList == null) return; // 空列表时直接返回

        // 当前时间不早于结束时间时，不执行对齐
        if (currentTime >= videoEndTime) return;

        // 如果列表大小不足两帧，无法对齐
        int size = keyFrameList.size();
        if (size < 2) return;

        VisualFilterConfigKeyFrame lastFrame = keyFrameList.get(size - 1);
        // 复制倒数第二的关键帧配置
        VisualFilterConfigKeyFrame secondLastFrame = keyFrameList.get(size - 2).copy();
        // 设置最后一帧的时间为原值
        secondLastFrame.setAtTime(lastFrame.getAtTime());
        // 替换最后一帧
        keyFrameList.set(size - 1, secondLastFrame);
    }

    /**
     * 是否为支持的关键帧滤镜
     */
    public static boolean isKeyFrameFilter(int id) {
        // True for exactly four fixed ids; both helpers use this to pick which filter in a list
        // carries keyframes.
        return id == 65539
                || id == 65538
                || id == 65537
                || id == 65554;
    }

    /**
     * 对关键帧按时间排序
     */
    public static void sortKeyFrames(List<VisualFilterConfigKeyFrame> keyFrameList) {
        if (keyFrameList == null || keyFrameList.size() <= 1) return; // 空或单个帧时不需要排序
        // 按时间从小到大排序关键帧
        Collections.sort(keyFrameList, (lhs, rhs) -> {
            // A null entry compares equal to any frame.
            if (lhs == null || rhs == null) return 0;
            // Times are scaled to milliseconds and the difference is truncated toward zero, so
            // frames less than 1 ms apart compare equal. Collections.sort is stable, so they keep
            // their list order; for example, 1.0004 against 1.0 gives 0.4, which becomes 0.
            return (int) (lhs.getAtTime() * 1000 - rhs.getAtTime() * 1000);
        });
    }

    public static VisualFilterConfigKeyFrame createKeyFrame(VisualFilterConfig config) {
        // The frame gets the config's id and is passed the whole config through setParam. The two
        // independent subtype checks then copy extra state: for HSL, left, top and right of each
        // colour's range; for highlight/shadow, both modes and values.
        VisualFilterConfigKeyFrame filterConfigKeyFrameFirst = new VisualFilterConfigKeyFrame(config.getId());
        filterConfigKeyFrameFirst.setParam(config);
        if (config instanceof VisualFilterConfig.Hsl) {
            VisualFilterConfig.Hsl hsl = (VisualFilterConfig.Hsl) config;
            filterConfigKeyFrameFirst.setHslRed(hsl.getRed().left, hsl.getRed().top, hsl.getRed().right);
            filterConfigKeyFrameFirst.setHslOrange(hsl.getOrange().left, hsl.getOrange().top, hsl.getOrange().right);
            filterConfigKeyFrameFirst.setHslYellow(hsl.getYellow().left, hsl.getYellow().top, hsl.getYellow().right);
            filterConfigKeyFrameFirst.setHslGreen(hsl.getGreen().left, hsl.getGreen().top, hsl.getGreen().right);
            filterConfigKeyFrameFirst.setHslCYan(hsl.getCYan().left, hsl.getCYan().top, hsl.getCYan().right);
            filterConfigKeyFrameFirst.setHslBlue(hsl.getBlue().left, hsl.getBlue().top, hsl.getBlue().right);
            filterConfigKeyFrameFirst.setHslPurple(hsl.getPurple().left, hsl.getPurple().top, hsl.getPurple().right);
            filterConfigKeyFrameFirst.setHslMagenta(hsl.getMagenta().left, hsl.getMagenta().top, hsl.getMagenta().right);
        }
        if (config instanceof VisualFilterConfig.HighLightShadow) {
            VisualFilterConfig.HighLightShadow highLightShadow = (VisualFilterConfig.HighLightShadow) config;
            filterConfigKeyFrameFirst.setLightMode(highLightShadow.getLightMode());
            filterConfigKeyFrameFirst.setLightValue(highLightShadow.getLightValue());
            filterConfigKeyFrameFirst.setShadowMode(highLightShadow.getShadowMode());
            filterConfigKeyFrameFirst.setShadowValue(highLightShadow.getShadowValue());
        }
        return filterConfigKeyFrameFirst;
    }

    /**
     * Whether the filter id is a lookup table: a lookup image or a 3D LUT cube.
     */
    public static boolean isLookup(int id) {
        return id == VisualFilterConfig.FILTER_ID_LOOKUP
                || id == VisualFilterConfig.FILTER_ID_3D_LUT_CUBE;
    }
}
