/*
 * Decides which editable item on the video preview a tap at (x, y) lands on, and selects it. setup
 * must be called before any judge method, because each of them reads videoListener and
 * editDataHandler. Each check keeps only the items whose start and end bracket the current
 * playback position. It walks the list from last to first, so the last-listed item wins where
 * items overlap. Most checks turn the tap by minus the item's angle around the rectangle's centre
 * before the containment test. A hit pauses the video and passes the item's id to
 * selector.onSelect; most checks first switch the menu tab when needJudge is true.
 */
package com.pelvovik.handler;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.pelvovik.R;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.listener.ISelect;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.MagnifierEffectInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordBaseExt;
import com.pelvovik.model.WordCaptionInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.utils.MagnifierEffectInfoHelper;

import java.util.List;

/**
 * 素材点击判断
 */
public class ClickJudgeHelper {

    public VideoHandlerListener videoListener;
    public EditDataHandler editDataHandler;
    public ISelect selector;
    public Activity activity;

    /**
     * Only the activity is set here; videoListener, editDataHandler and selector stay null until
     * setup runs.
     */
    public ClickJudgeHelper(Activity activity) {
        this.activity = activity;
    }

    public void setup(VideoHandlerListener videoListener, ISelect selector, EditDataHandler editDataHandler) {
        this.videoListener = videoListener;
        this.editDataHandler = editDataHandler;
        this.selector = selector;
    }


    /**
     * 画笔选中监听
     */
    public boolean judgeDoodle(float x, float y, boolean needJudge) {
        // 不是画笔模式
        if (editDataHandler.getDisplayMode() != 12) {
            return false;
        }
        // The playback position is read once per call. An item matches when start <= position <=
        // end, with both ends included, so an item spanning 1000 to 2000 still matches at 2000.
        int timestamp = videoListener.getCurrentPosition();
        List<DoodleInfo> list = editDataHandler.getDoodleList();
        // Because the list is walked from the end, the later of two overlapping doodles is the one
        // selected. An empty list returns false.
        for (int i = list.size() - 1; i >= 0; i--) {
            DoodleInfo info = list.get(i);
            if (info.getStart() <= timestamp && info.getEnd() >= timestamp){
                RectF srcRectF = info.getShowRectF();
                Matrix matrix = new Matrix();
                matrix.setRotate(-info.getAngle(), srcRectF.centerX(), srcRectF.centerY());
                float[] dst = new float[2];
                // The tap is divided by the container's size, so a tap at (250, 100) in a 1000 x
                // 500 container becomes (0.25, 0.2). Take a rectangle of (0.2, 0.1, 0.4, 0.3) with
                // angle 90: rotating the point by -90 around the centre (0.3, 0.2) moves it to
                // (0.3, 0.25), which is still inside.
                matrix.mapPoints(dst, new float[]{x / videoListener.getContainer().getWidth(), y / videoListener.getContainer().getHeight()});
                if (srcRectF.contains(dst[0], dst[1])) {
                    if (needJudge) {
                        // With needJudge set, the doodle menu tab is clicked before the video is
                        // paused and the item is selected.
                        selector.onClickMenu(activity.findViewById(R.id.rb_doodle));
                    }
                    videoListener.onVideoPause();
                    selector.onSelect(info.getId());
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * 贴纸选中监听
     */
    public boolean judgeSticker(float x, float y, boolean needJudge) {
        // 不是贴纸模式
        if (editDataHandler.getDisplayMode() != 6) {
            return false;
        }
        // Only background stickers are tested here; judgeAll reads getStickers instead.
        List<StickerInfo> list = editDataHandler.getBackgroundStickers();
        int timestamp = videoListener.getCurrentPosition();
        for (int i = list.size() - 1; i >= 0; i--) {

            StickerInfo info = list.get(i);
            if (info.getStart() <= timestamp && info.getEnd() >= timestamp) {
                RectF srcRectF = info.getRectOriginal();
                Matrix matrix = new Matrix();
                matrix.setRotate(-info.getRotateAngle(), srcRectF.centerX(), srcRectF.centerY());
                float[] dst = new float[2];
                // The raw tap, not divided by the container size, is compared with
                // getRectOriginal. The rotated point is cut to whole numbers before the test.
                matrix.mapPoints(dst, new float[]{x, y});
                if (srcRectF.contains((int) dst[0], (int) dst[1])) {
                    videoListener.onVideoPause();
                    selector.onSelect(info.getId());
                    return true;
                }
            }

        }
        return false;
    }


    /**
     * 画中画选中监听
     */
    public boolean judgeCollage(float x, float y, boolean needJudge) {
        // This check has no display-mode guard, so collages are tested in any mode.
        List<CollageInfo> list = editDataHandler.getCollages();
        int timestamp = videoListener.getCurrentPosition();

        int w = videoListener.getContainer().getWidth();
        int h = videoListener.getContainer().getHeight();

        for (int i = list.size() - 1; i >= 0; i--) {
            CollageInfo info = list.get(i);
            if (info.getStart() <= timestamp && info.getEnd() >= timestamp) {
                // The rectangle and the angle both come from the collage's media object, not from
                // the CollageInfo itself.
                RectF showRectF = info.getMediaObject().getShowRectF();
                Matrix matrix = new Matrix();
                matrix.setRotate(-info.getMediaObject().getAngle(), showRectF.centerX(), showRectF.centerY());
                float[] dst = new float[2];
                matrix.mapPoints(dst, new float[]{x / w, y / h});
                if (showRectF.contains(dst[0], dst[1])) {
                    if (needJudge) {
                        selector.onClickMenu(activity.findViewById(R.id.rb_pip));
                    }
                    videoListener.onVideoPause();
                    selector.onSelect(info.getId());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 马赛克选中监听
     */
    public boolean judgeMosaic(float x, float y, boolean needJudge) {
        // 不是马赛克模式
        if (editDataHandler.getDisplayMode() != 9)
            return false;
        List<MOInfo> list = editDataHandler.getMosaics();
        int timestamp = videoListener.getCurrentPosition();
        for (int i = list.size() - 1; i >= 0; i--) {
            MOInfo info = list.get(i);
            if (info.getStart() <= timestamp && info.getEnd() >= timestamp) {
                RectF srcRectF = info.getShowRectF();
                // Mosaics are tested without any rotation: the tap is only scaled by the container
                // size.
                float[] dst = new float[2];
                dst[0] = x / videoListener.getContainer().getWidth();
                dst[1] = y / videoListener.getContainer().getHeight();
                if (srcRectF.contains(dst[0], dst[1])) {
                    if (needJudge) {
                        selector.onClickMenu(activity.findViewById(R.id.rb_mosaic));
                    }
                    videoListener.onVideoPause();
                    selector.onSelect(info.getId());
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * 放大镜选中监听
     */
    public boolean judgeMagnifier(float x, float y, boolean needJudge) {
        // 不是放大镜模式
        if (editDataHandler.getDisplayMode() != 20) {
            return false;
        }
        int timestamp = videoListener.getCurrentPosition();
        int w = videoListener.getContainer().getWidth();
        int h = videoListener.getContainer().getHeight();
        List<MagnifierEffectInfo> list = editDataHandler.getMagnifiers();

        // The 1f factor stops this from being integer division, so a 1080 by 1920 preview gives
        // 0.5625 rather than 0.
        float ratio = 1f * videoListener.getEditor().getPreviewWidth() / videoListener.getEditor().getPreviewHeight();
        for (int i = list.size() - 1; i >= 0; i--) {
            MagnifierEffectInfo info = list.get(i);
            if (info.getStart() <= timestamp && info.getEnd() >= timestamp){
                // The rectangle and its angle both come from getDstShowRectF for this ratio, not
                // from stored fields of the info.
                MagnifierEffectInfoHelper.MagnifierRect rect = info.getDstShowRectF(ratio);
                RectF srcRectF = rect.getRect();
                Matrix matrix = new Matrix();
                matrix.setRotate(-rect.getAngle(), srcRectF.centerX(), srcRectF.centerY());
                float[] dst = new float[2];
                matrix.mapPoints(dst, new float[]{x / w, y / h});
                if (srcRectF.contains(dst[0], dst[1])) {
                    // No menu tab is clicked in this check, whatever needJudge is.
                    videoListener.onVideoPause();
                    selector.onSelect(info.getId());
                    return true;
                }
                    }
        }
        return false;
    }

    /**
     * 全部选中监听
     */
    public boolean judgeAll(float x, float y, boolean needJudge) {
        // The position is read once and shared by every category tested below.
        int timestamp = videoListener.getCurrentPosition();

        // Mode 21 tests only the captions and mode 22 only getPagCaptionList. Modes 3 and 12 run
        // the long chain below, and any other mode returns false.
        if (editDataHandler.getDisplayMode() == 21) {
            return judgeWordTemplate(needJudge, editDataHandler.getCaptions(), timestamp, x, y);
        } else if (editDataHandler.getDisplayMode() == 3 ||
                editDataHandler.getDisplayMode() == 12) {

            // The order of the chain decides which item wins on overlap: stickers, then templates,
            // then the word base list, then doodles, and last getPagCaptionList. The first hit
            // returns.
            List<StickerInfo> list = editDataHandler.getStickers();
            for (int i = list.size() - 1; i >= 0; i--) {

                StickerInfo info = list.get(i);
                if (info.getStart() <= timestamp && info.getEnd() >= timestamp) {
                    RectF srcRectF = info.getRectOriginal();
                    Matrix matrix = new Matrix();
                    matrix.setRotate(-info.getRotateAngle(), srcRectF.centerX(), srcRectF.centerY());
                    float[] dst = new float[2];
                    // As in judgeSticker, stickers are tested with the raw pixel tap rather than
                    // the scaled one.
                    matrix.mapPoints(dst, new float[]{x, y});
                    if (srcRectF.contains((int) dst[0], (int) dst[1])) {
                        if (needJudge) {
                            selector.onClickMenu(activity.findViewById(R.id.rb_sticker));
                        }
                        videoListener.onVideoPause();
                        selector.onSelect(info.getId());
                        return true;
                    }
                }

            }

            // The container size is read after the sticker loop, which does not use it.
            int w = videoListener.getContainer().getWidth();
            int h = videoListener.getContainer().getHeight();
            List<WordTemplateInfo> wordTemplateInfos = editDataHandler.getTemplates();
            for (int i = wordTemplateInfos.size() - 1; i >= 0; i--) {
                WordTemplateInfo info = wordTemplateInfos.get(i);
                if (info.getStart() <= timestamp && info.getEnd() >= timestamp) {
                    RectF srcRectF = info.getShowRectF();
                    Matrix matrix = new Matrix();
                    matrix.setRotate(-info.getAngle(), srcRectF.centerX(), srcRectF.centerY());
                    float[] dst = new float[2];
                    matrix.mapPoints(dst, new float[]{x / w, y / h});
                    if (srcRectF.contains(dst[0], dst[1])) {
                        if (needJudge) {
                            selector.onClickMenu(activity.findViewById(R.id.rb_text));
                        }
                        videoListener.onVideoPause();
                        selector.onSelect(info.getId());
                        return true;
                    }

                }
            }

            // The hit is delegated to judgeWordTemplate, which picks the caption or text tab
            // itself.
            if (judgeWordTemplate(needJudge, editDataHandler.getWordBaseList(), timestamp, x, y)) {
                return true;
            }

            List<DoodleInfo> doodleList = editDataHandler.getDoodleList();
            for (int i = doodleList.size() - 1; i >= 0; i--) {
                DoodleInfo info = doodleList.get(i);
                if (info.getStart() <= timestamp && info.getEnd() >= timestamp) {
                    RectF srcRectF = info.getShowRectF();
                    Matrix matrix = new Matrix();
                    matrix.setRotate(-info.getAngle(), srcRectF.centerX(), srcRectF.centerY());
                    float[] dst = new float[2];
                    matrix.mapPoints(dst, new float[]{x / w, y / h});
                    if (srcRectF.contains(dst[0], dst[1])) {
                        if (needJudge) {
                            selector.onClickMenu(activity.findViewById(R.id.rb_doodle));
                        }
                        videoListener.onVideoPause();
                        selector.onSelect(info.getId());
                        return true;
                    }

                }
            }

            List<? extends WordBaseExt> wordList = editDataHandler.getPagCaptionList();
            for (int i = wordList.size() - 1; i >= 0; i--) {
                WordBaseExt info = wordList.get(i);
                if (info.getStart() <= timestamp && info.getEnd() >= timestamp) {
                    RectF srcRectF = info.getShowRectF();
                    Matrix matrix = new Matrix();
                    matrix.setRotate(-info.getAngle(), srcRectF.centerX(), srcRectF.centerY());
                    float[] dst = new float[2];
                    matrix.mapPoints(dst, new float[]{x / videoListener.getContainer().getWidth(), y / videoListener.getContainer().getHeight()});
                    if (srcRectF.contains(dst[0], dst[1])) {
                        if (needJudge) {
                            selector.onClickMenu(activity.findViewById(R.id.rb_text));
                        }
                        videoListener.onVideoPause();
                        selector.onSelect(info.getId());
                        return true;
                    }

                }
            }
        }else if (editDataHandler.getDisplayMode() == 22){
            return judgeWordTemplate(needJudge, editDataHandler.getPagCaptionList(), timestamp, x, y);
        }
        return false;
    }

    /**
     * A shared hit test for any WordBaseExt list. It returns true on the first match, taken from
     * the end of the list, and false for an empty list.
     */
    public final boolean judgeWordTemplate(boolean needJudge, List<? extends WordBaseExt> wordTemplateInfos, int timestamp, float x, float y) {
        int w;
        int h;
        w = videoListener.getContainer().getWidth();
        h = videoListener.getContainer().getHeight();
        for (int i = wordTemplateInfos.size() - 1; i >= 0; i--) {
            WordBaseExt info = wordTemplateInfos.get(i);
            if (info.getStart() <= timestamp && info.getEnd() >= timestamp) {
                RectF srcRectF = info.getShowRectF();
                Matrix matrix = new Matrix();
                matrix.setRotate(-info.getAngle(), srcRectF.centerX(), srcRectF.centerY());
                float[] dst = new float[2];
                matrix.mapPoints(dst, new float[]{x / w, y / h});
                if (srcRectF.contains(dst[0], dst[1])) {
                    if (needJudge) {
                        // WordCaptionInfoExt items open the caption tab; every other word item
                        // opens the text tab.
                        int id = R.id.rb_text;
                        if (info instanceof WordCaptionInfoExt) {
                            id = R.id.rb_caption;
                        }
                        selector.onClickMenu(activity.findViewById(id));
                    }
                    videoListener.onVideoPause();
                    selector.onSelect(info.getId());
                    return true;
                }
            }
        }
        return false;
    }

}
