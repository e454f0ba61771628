/*
 * Converts between timeline milliseconds and horizontal pixels, with time 0 drawn at half the
 * screen width, and snaps a dragged track item's head, tail or whole body to nearby positions.
 * adjustTimelineSnap tries candidates in a fixed order and stops at the first one within 100 ms.
 * The order is the playhead, then the timeline bounds 0 and duration, then edges of items on the
 * same level, then items on other levels, then scene boundaries. Snapping writes new times into
 * the item and updates its show rect in place. vibrate is throttled through the shared
 * lastVibrateTime, and both vibrate and the clamps clear mFastIng.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Vibrator;

import com.pelvovik.model.WordBaseExt;
import com.pelvovik.model.timedata.TimeDataExtCaption;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.models.Scene;

import java.util.ArrayList;

/**
 * Holds per-view state (screen width, vibration throttle, fast flag) shared by all snapping and
 * conversion helpers, so one instance should serve one timeline view.
 */
class DataGroupViewHelper {
    /**
     * Pixel width used by calculationWidth and calculationTime; half of it is the x position of
     * time 0.
     */
    public int screenWidth;
    /**
     * Cleared by clampToTimeMin, clampToTimeMax and vibrate; nothing in this class sets it to
     * true.
     */
    public boolean mFastIng = false;
    public Context context;
    /**
     * Wall-clock milliseconds of the last vibration vibrate let through, used for its 600 ms
     * throttle.
     */
    public long lastVibrateTime = 0;

    public DataGroupViewHelper(Context context) {
        this.context = context;
    }

    /**
     * 给轨道的头尾当前对象自己在移动时与他人和时间轴之间吸附
     *
     * @param item                     自己
     * @param other                    移动前的头尾位置
     * @param type                     1:头 2:尾 3:整体
     * @param isSnapToHead             为true时不与当前播放位置吸附
     * @param drawTimeDataInfoPosition 自己在列表中的位置
     */
    public void adjustTimelineSnap(TimeDataInfo item,
                                   DataGroupView.OnThumbNailListener thumbNailListener,
                                   TimeDataInfo other, int type, boolean isSnapToHead, ArrayList<TimeDataInfo> listTimeDataInfo, int drawTimeDataInfoPosition) {
        // The item's show rect is changed in place, so each snap branch must update left/right
        // itself to keep the drawing in step with the new times.
        RectF rF = item.getShowRectF();
        int timeStamp = thumbNailListener.getCurrentPosition();
        final int duration = thumbNailListener.getDuration();

        int timelineStart = item.getTimelineStart();
        int timelineEnd = item.getTimelineEnd();

        // These pre-move edges only decide whether to vibrate: a snap buzzes only if the edge was
        // not already within the 100 ms zone, so holding still on a snap point does not buzz
        // again.
        int otherTimelineStart = other.getTimelineStart();
        int otherTimelineEnd = other.getTimelineEnd();

        // Nothing snaps while either edge already sits exactly on the playhead or exactly on the
        // duration.
        if ((timeStamp != timelineStart && timeStamp != timelineEnd)
                && (duration != timelineStart && duration != timelineEnd)) {

            if (type == 1) { // 开始标记在移动

                // 跟当前时间吸附
                if (Math.abs(timeStamp - timelineStart) < 100 && !isSnapToHead) {
                    if (Math.abs(timeStamp - otherTimelineStart) > 100)
                        vibrate();
                    timelineStart = timeStamp;
                    item.setTimelineStart(timelineStart);
                    rF.left = calculationWidth(item.getTimelineStart());
                    return;
                } else if (timelineStart < 100) {
                    if (otherTimelineStart > 100)
                        vibrate();
                    timelineStart = 0;
                    item.setTimelineStart(timelineStart);
                    rF.left = calculationWidth(item.getTimelineStart());
                    return;
                }
            } else if (type == 2) { // 结束标记在移动
                // 跟当前时间吸附
                if (Math.abs(timeStamp - timelineEnd) < 100
                        && !isSnapToHead) {
                    if (Math.abs(timeStamp - otherTimelineEnd) > 100)
                        vibrate();
                    timelineEnd = timeStamp;
                    item.setTimelineEnd(timelineEnd);
                    rF.right = calculationWidth(item.getTimelineEnd());
                    return;
                } else if (Math.abs(duration - timelineEnd) < 100) {
                    if (Math.abs(duration - otherTimelineEnd) > 100)
                        vibrate();
                    timelineEnd = duration;
                    item.setTimelineEnd(duration);
                    rF.right = calculationWidth(item.getTimelineEnd());
                    return;
                }
            } else if (type == 3) {
                // 跟当前时间吸附
                if (!isSnapToHead) {
                    // 跟时间轴的开始一样
                    if (Math.abs(timeStamp - timelineStart) < 100) {
                        if (Math.abs(timeStamp - otherTimelineStart) > 100)
                            vibrate();
                        // getTime is used as the item's length, so a whole-body move keeps the
                        // length. Example: length 2000, playhead 5000 and start 4950 give [5000,
                        // 7000].
                        int timelineStartCurrent = item.getTime();
                        timelineStart = timeStamp;
                        timelineEnd = timeStamp + timelineStartCurrent;
                        item.setTimelineStart(timelineStart);
                        item.setTimelineEnd(timelineEnd);
                        rF.left = calculationWidth(item.getTimelineStart());
                        rF.right = calculationWidth(item.getTimelineEnd());
                        return;
                        // 跟时间轴的结束一样
                    } else if (Math.abs(timeStamp - timelineEnd) < 100) {
                        if (Math.abs(timeStamp - otherTimelineEnd) > 100)
                            vibrate();
                        int timelineEndCurrent = item.getTime();
                        timelineEnd = timeStamp;
                        // Here the end is aligned to the playhead and the start is derived from
                        // it. Example: length 2000, playhead 5000 and end 5080 give [3000, 5000].
                        timelineStart = timeStamp - timelineEndCurrent;
                        item.setTimelineStart(timelineStart);
                        item.setTimelineEnd(timelineEnd);
                        rF.left = calculationWidth(item.getTimelineStart());
                        rF.right = calculationWidth(item.getTimelineEnd());
                        return;
                    }
                }

                //已经移动到最大值了
                if (Math.abs(duration - timelineEnd) < 100) {
                    if (Math.abs(duration - otherTimelineEnd) > 100)
                        vibrate();
                    item.setTimelineStart(duration - item.getTime());
                    item.setTimelineEnd(duration);
                    rF.left = calculationWidth(item.getTimelineStart());
                    rF.right = calculationWidth(item.getTimelineEnd());
                    return;
                    // 已经移动到最小值了
                } else if (timelineStart < 100) {
                    if (otherTimelineStart > 100)
                        vibrate();
                    int timelineStartCurrent = item.getTime();
                    item.setTimelineStart(0);
                    item.setTimelineEnd(0 + timelineStartCurrent);
                    rF.left = calculationWidth(item.getTimelineStart());
                    rF.right = calculationWidth(item.getTimelineEnd());
                    return;
                }
            }

            //时间戳在吸附范围时
            final int size = listTimeDataInfo.size();
            for (int j = 0; j < size; j++) {
                TimeDataInfo compare = listTimeDataInfo.get(j);
                if (drawTimeDataInfoPosition != j && item.getLevel() == compare.getLevel()) {
                    if (type == 1) { // 被任何一个item尾跟当前头吸附
                        if (Math.abs(timelineStart - compare.getTimelineEnd()) < 100) {
                            if (Math.abs(otherTimelineStart - compare.getTimelineEnd()) >= 100) {
                                vibrate();
                            }
                            item.setTimelineStart(compare.getTimelineEnd());
                            rF.left = calculationWidth(item.getTimelineStart());
                            return;
                        }
                    } else if (type == 2) { // 被任何一个item头跟当前尾吸附
                        if (Math.abs(compare.getTimelineStart() - timelineEnd) < 100) {
                            if (Math.abs(compare.getTimelineStart()
                                    - otherTimelineEnd) >= 100) {
                                vibrate();
                            }
                            item.setTimelineEnd(compare.getTimelineStart());
                            rF.right = calculationWidth(item.getTimelineEnd());
                            return;
                        }
                    } else if (type == 3) {
                        // 被任何一个item吸附
                        if (Math.abs(timelineStart - compare.getTimelineEnd()) < 100) {
                            if (Math.abs(otherTimelineStart - compare.getTimelineEnd()) >= 100) {
                                vibrate();
                            }
                            int timelineStartCurrent = item.getTime();
                            item.setTimelineStart(compare.getTimelineEnd());
                            item.setTimelineEnd(compare.getTimelineEnd() + timelineStartCurrent);
                            rF.left = calculationWidth(item.getTimelineStart());
                            rF.right = calculationWidth(item.getTimelineEnd());
                            return;
                        } else if (Math.abs(compare.getTimelineStart() - timelineEnd) < 100) {
                            if (Math.abs(compare.getTimelineStart()
                                    - otherTimelineEnd) >= 100) {
                                vibrate();
                            }
                            int timelineStartCurrent = item.getTime();
                            item.setTimelineStart(compare.getTimelineStart()
                                    - timelineStartCurrent);
                            item.setTimelineEnd(compare.getTimelineStart());
                            rF.left = calculationWidth(item.getTimelineStart());
                            rF.right = calculationWidth(item.getTimelineEnd());
                            return;
                        }
                    }
                }
            }

            // 跟其它level的吸附
            final int listtimedatasize = listTimeDataInfo.size();
            for (int j = 0; j < listtimedatasize; j++) {
                TimeDataInfo compare = listTimeDataInfo.get(j);

                // The index check keeps the moving entry from snapping to itself.
                if (drawTimeDataInfoPosition != j) {
                    if (item.getLevel() != compare.getLevel()) {
                        if (snapToItem(other, compare.getTimelineStart(),
                                compare.getTimelineEnd(), type, listTimeDataInfo, drawTimeDataInfoPosition))
                            return;
                    }
                }
            }

            // 添加场景吸附
            int startTime = 0;
            for (Scene scene : thumbNailListener.getSceneList()) {
                final int endTime = startTime
                        + Utils.floatToMillis(scene.getDuration());
                if (snapToItem(other, startTime, endTime, type, listTimeDataInfo, drawTimeDataInfoPosition)) {
                    return;
                }
                // Carries the running end forward so the next scene starts where this one stopped.
                startTime = endTime;
            }
        }
    }

    /**
     * 尝试吸附到范围（比较两个轨道的头尾）
     *
     * @param start                    范围开始
     * @param end                      范围结束
     * @param isSnapToHead             1:头 2:尾 3:整体
     * @param drawTimeDataInfoPosition 正在移动的对象在列表中的位置
     * @return 是否吸附
     */
    public final boolean snapToItem(TimeDataInfo item, int start, int end,
                                    int isSnapToHead, ArrayList<TimeDataInfo> listTimeDataInfo, int drawTimeDataInfoPosition) {
        // The entry at drawTimeDataInfoPosition is the one moved. The item argument only supplies
        // pre-move edges for vibration, and isSnapToHead carries the 1/2/3 type code.
        TimeDataInfo compare = listTimeDataInfo.get(drawTimeDataInfoPosition);
        return snapToRange(item, start, end, compare, isSnapToHead);
    }

    /**
     * Changes compare and its show rect, and returns true if any edge snapped. A head (1) tries
     * start and then end, and a tail (2) tries end and then start. A whole move (3) tries, in
     * order: same starts, same ends, its start on end, then its end on start, keeping compare's
     * getTime length. Example: compare [4950, 6950] against range [5000, 8000] with type 3 moves
     * to [5000, 7000].
     */
    public final boolean snapToRange(TimeDataInfo item, int start, int end,
                                     TimeDataInfo compare, int isSnapToHead) {
        boolean isSnap = false;
        RectF ctRF = compare.getShowRectF();
        final int compareTimelineStart = compare.getTimelineStart();
        final int compareTimelineEnd = compare.getTimelineEnd();

        int itemTimelineStart = item.getTimelineStart();
        int itemTimelineEnd = item.getTimelineEnd();

        if (isSnapToHead == 1) {
            if (Math.abs(compareTimelineStart - start) < 100) {
                isSnap = true;
                if (Math.abs(itemTimelineStart - start) >= 100) {
                    vibrate();
                }
                compare.setTimelineStart(start);
                ctRF.left = calculationWidth(compare.getTimelineStart());

            } else if (Math.abs(compareTimelineStart - end) < 100) {
                isSnap = true;
                if (Math.abs(itemTimelineStart - end) >= 100) {
                    vibrate();
                }
                compare.setTimelineStart(end);
                ctRF.left = calculationWidth(compare.getTimelineStart());
            }
        } else if (isSnapToHead == 2) {
            if (Math.abs(compareTimelineEnd - end) < 100) {
                isSnap = true;
                if (Math.abs(itemTimelineEnd - end) >= 100) {
                    vibrate();
                }
                compare.setTimelineEnd(end);
                ctRF.right = calculationWidth(compare.getTimelineEnd());

            } else if (Math.abs(compareTimelineEnd - start) < 100) {
                isSnap = true;
                if (Math.abs(itemTimelineEnd - start) >= 100) {
                    vibrate();
                }
                compare.setTimelineEnd(start);
                ctRF.right = calculationWidth(compare.getTimelineEnd());
            }
        } else if (isSnapToHead == 3) {
            if (Math.abs(compareTimelineStart - start) < 100) {
                isSnap = true;
                if (Math.abs(itemTimelineStart - start) >= 100) {
                    vibrate();
                }
                int timelineStartCurrent = compare.getTime();
                compare.setTimelineStart(start);
                compare.setTimelineEnd(start + timelineStartCurrent);
                ctRF.left = calculationWidth(compare.getTimelineStart());
                ctRF.right = calculationWidth(compare.getTimelineEnd());
            } else if (Math.abs(compareTimelineEnd - end) < 100) {
                isSnap = true;
                if (Math.abs(itemTimelineEnd - end) >= 100) {
                    vibrate();
                }
                int timelineEndCurrent = compare.getTime();
                compare.setTimelineStart(end - timelineEndCurrent);
                compare.setTimelineEnd(end);
                ctRF.left = calculationWidth(compare.getTimelineStart());
                ctRF.right = calculationWidth(compare.getTimelineEnd());
            } else if (Math.abs(compareTimelineStart - end) < 100) {
                isSnap = true;
                if (Math.abs(itemTimelineStart - end) >= 100) {
                    vibrate();
                }
                int timelineStartCurrent = compare.getTime();
                compare.setTimelineStart(end);
                compare.setTimelineEnd(end + timelineStartCurrent);
                ctRF.left = calculationWidth(compare.getTimelineStart());
                ctRF.right = calculationWidth(compare.getTimelineEnd());

            } else if (Math.abs(compareTimelineEnd - start) < 100) {
                isSnap = true;
                if (Math.abs(itemTimelineEnd - start) >= 100) {
                    vibrate();
                }
                int timelineEndCurrent = compare.getTime();
                compare.setTimelineStart(start - timelineEndCurrent);
                compare.setTimelineEnd(start);
                ctRF.left = calculationWidth(compare.getTimelineStart());
                ctRF.right = calculationWidth(compare.getTimelineEnd());
            }
        }

        return isSnap;
    }

    public int calculationTime(float mLeft) {
        // Inverse of calculationWidth, floored at 0. Example: screenWidth 1000, iconWidth 100 and
        // 1000 ms per icon turn x 750 into (250 / 100) * 1000 = 2500.
        int left = (int) Math.max((mLeft - screenWidth / 2.0f)
                / EditValueUtils.iconWidth * Utils.floatToMillis(EditValueUtils.scale), 0);
        return left;
    }

    /**
     * 将时间戳换成对应像素的偏移量
     */
    public int calculationWidth(int time) {
        // Time is scaled to icon widths and then shifted by half the screen. With the numbers
        // above, 2500 ms maps to 250 + 500 = 750; the int cast truncates the scaled part.
        int width = (int) ((time * 1.0f) / Utils.floatToMillis(EditValueUtils.scale) * EditValueUtils.iconWidth)
                + screenWidth / 2;
        return width;
    }

    /**
     * 携带头尾的总区域
     */
    public int[] getPixelBounds(TimeDataInfo item) {
        int left, right;
        // Captions that carry a source line range (from >= 0 and to > 0) use those source times as
        // their bounds. Everything else uses its timeline start and end, and the result is always
        // [left, right] in pixels.
        if (item instanceof TimeDataExtCaption) {
            final WordBaseExt wordBase = ((TimeDataExtCaption) item)
                    .getData();
            if (wordBase.mSrcLineFrom >= 0 && wordBase.mSrcLineTo > 0) {
                left = calculationWidth(Utils
                        .floatToMillis(wordBase.mSrcLineFrom));
                right = calculationWidth(Utils
                        .floatToMillis(wordBase.mSrcLineTo));
            } else {
                left = calculationWidth(item.getTimelineStart());
                right = calculationWidth(item.getTimelineEnd());
            }
        } else {
            left = calculationWidth(item.getTimelineStart());
            right = calculationWidth(item.getTimelineEnd());
        }
        return new int[]{left, right};
    }

    //----------------------------------------不能超过区域大小限制------------------------------
    public int clampToTimeMax(TimeDataInfo drawTimeDataInfo, int timeStamp) {
        // A max of 0 or less means there is no upper limit. Example: max 8000 and timeStamp 9000
        // return 8000.
        int max = drawTimeDataInfo.getTimeMax();
        if (max > 0 && max <= timeStamp) {
            timeStamp = max;// 调整到最大值
            mFastIng = false;
        }
        return timeStamp;
    }

    public int clampToTimeMin(TimeDataInfo drawTimeDataInfo, int timeStamp) {
        int min = drawTimeDataInfo.getTimeMin();
        // Unlike the max check, there is no sentinel here, and a timeStamp equal to min also
        // counts as clamped.
        if (min >= timeStamp) {
            timeStamp = min;// 调整到最小值
            mFastIng = false;
        }
        return timeStamp;
    }

    public float getTextHeight(Paint paint) {
        if (paint == null) {
            return 0;
        }
        final Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Ascent is negative in Paint.FontMetrics, so this is the full line height; a null paint
        // yields 0.
        float fontTotalHeight = fontMetrics.descent - fontMetrics.ascent;
        return fontTotalHeight;
    }

    public int[] getNear(int time, TimeDataInfo item,
                         final ArrayList<TimeDataInfo> listTimeDataInfo) {
        int min = 0;
        // Starting max at time means the result never exceeds time, and an empty list returns [0,
        // time].
        int max = time;

        int timelineStart = item.getTimelineStart();
        int timelineEnd = item.getTimelineEnd();
        final int size = listTimeDataInfo.size();
        // 找到两个最最近一个相同轨道的时间戳
        for (int i = 0; i < size; i++) {
            TimeDataInfo drawTimeDataInfo = listTimeDataInfo.get(i);
            // Returns the free gap around the item on its own level. min is the latest end at or
            // before the item's start, defaulting to 0. max is the earliest start at or after its end,
            // capped at `time`. For example, ends at 1000 and 1500, item [2000,3000], next start
            // 5000 and time 8000 give [1500,5000].
            if (drawTimeDataInfo.getLevel() == item.getLevel()
                    || drawTimeDataInfo == item) {
                if (drawTimeDataInfo.getTimelineEnd() <= timelineStart) {
                    min = Math.max(min, drawTimeDataInfo.getTimelineEnd());
                }
                if (drawTimeDataInfo.getTimelineStart() >= timelineEnd) {
                    max = Math.min(max, drawTimeDataInfo.getTimelineStart());
                }
            }
        }
        return new int[]{min, max};
    }

    // 检测一下当前区域是否和其他对象重叠(移动时)
    public boolean overlapsAny(float ctFrom, float ctTo, float f, final ArrayList<TimeDataInfo> listTimeDataInfo,
                               int drawTimeDataInfoPosition) {
        final int size = listTimeDataInfo.size();
        for (int i = 0; i < size; i++) {
            if (i == drawTimeDataInfoPosition) {
                continue;
            }
            TimeDataInfo compare = listTimeDataInfo.get(i);
            RectF ctRF = compare.getShowRectF();
            // Items share a row only when their rect top exactly equals f, and empty rects are
            // ignored.
            if (ctRF.top == f && !ctRF.isEmpty()) {
                // The tests cover compare's left inside [from, to), its right inside (from, to],
                // compare covering the range, or compare lying strictly inside it. Touching edges
                // do not count, so an item dragged from 100 to 200 does not overlap one at [200,
                // 300], and abutting snaps stay allowed.
                if ((ctRF.left >= ctFrom && ctRF.left < ctTo)
                        || (ctRF.right > ctFrom && ctRF.right <= ctTo)
                        || (ctRF.left <= ctFrom && ctRF.right >= ctTo)
                        || (ctRF.left > ctFrom && ctRF.right < ctTo)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void vibrate() {
        // Calls within 600 ms of the last accepted one are dropped. The timestamp is stored before
        // the service check, so devices without a vibrator are throttled the same way.
        if (System.currentTimeMillis() - lastVibrateTime < 600)
            return;
        lastVibrateTime = System.currentTimeMillis();
        Vibrator vibrator = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            mFastIng = false;
            return;
        }
        // The actual buzz is delegated to Utils.vibrate; the service lookup here only decides
        // whether to call it.
        Utils.vibrate(context);
        mFastIng = false;
    }

    public boolean isContains(float x, float y, RectF rF) {
        // Allows 15 pixels of horizontal slop on each side for easier grabbing; the vertical test
        // is strict. With left 100, x 90 hits.
        float space = 15;
        return (rF.left - space) < x && (rF.right + space) > x && rF.top < y
                && rF.bottom > y;
    }

    /**
     * Must be set before any pixel conversion; until then time 0 maps to x 0.
     */
    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }


}
