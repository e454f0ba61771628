/*
 * Builds caption words from recognised text nodes and works out where a rotated caption's corners
 * land on the drawing view. createWordInfo sets up a new WordInfoExt: it binds the video and view,
 * sets defaults and centre, converts the node's begin and end from seconds to a millisecond
 * timeline, and refreshes. getCornerPoints scales the caption's show rectangle to pixels, rotates
 * its corners about the rectangle centre by the caption angle, and returns top-left, bottom-left,
 * bottom-right, then top-right. It uses one shared static matrix, so calls must not overlap.
 */
package com.dalrivio.publik.fragment.subtitle.helper;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.utils.MiscUtils;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.TextNode;
import com.dalrivio.publik.ui.CaptionDrawRect;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName SubtitleFragmentHelper
 */
public class SubtitleFragmentHelper {
    /**
     * Shared by every call to getCornerPoints and reset at the start of each one.
     */
    public static Matrix matrix = new Matrix();
    /**
     * 创建智能识别信息实体对象
     */
    public static WordInfoExt createWordInfo(TextNode information, VirtualVideo virtualVideo, VirtualVideoView vvLivePreview) {
        WordInfoExt word = new WordInfoExt();
        word.getCaption().setEnableCenterPosition(true);
        word.setIsExtractWord(true);
        word.setVirtualVideo(virtualVideo, vvLivePreview);
        word.initDefault(information.getText());
        word.getCaption().setCenter(new PointF(0.5F, 0.8F));
        word.setTimeline(MiscUtils.s2ms(information.getBegin()), MiscUtils.s2ms(information.getEnd()));
        word.setText(information.getText());
        word.refresh();
        return word;
    }

    public static List getCornerPoints(CaptionExtObject caption, CaptionDrawRect drawRect) {
        float angle = caption.getRotateCaption();
        RectF captionRectF = new RectF(caption.getShowRectF());
        int width = drawRect.getWidth();
        int height = drawRect.getHeight();
        // The show rectangle holds fractions of the view, so each edge is multiplied by the view
        // size; for example a left edge of 0.1 on a 1080-pixel-wide view becomes 108.
        captionRectF.set(captionRectF.left * width, captionRectF.top * height,
                captionRectF.right * width, captionRectF.bottom * height);

        // 获取四个顶点坐标
        PointF topLeft = new PointF(captionRectF.left, captionRectF.top);
        PointF bottomLeft = new PointF(captionRectF.left, captionRectF.bottom);
        PointF bottomRight = new PointF(captionRectF.right, captionRectF.bottom);
        PointF topRight = new PointF(captionRectF.right, captionRectF.top);

        // 旋转坐标
        matrix.reset();
        // Matrix rotation takes degrees, pivoting on the pixel rectangle's centre so the caption
        // turns in place.
        matrix.postRotate(angle, captionRectF.centerX(), captionRectF.centerY());
        final float[] dst = new float[8];
        final float[] src = new float[8];
        // 左上、左下、右下、右上
        src[0] = topLeft.x;
        src[1] = topLeft.y;
        src[2] = bottomLeft.x;
        src[3] = bottomLeft.y;
        src[4] = bottomRight.x;
        src[5] = bottomRight.y;
        src[6] = topRight.x;
        src[7] = topRight.y;
        // Maps 4 points, which is the 8 floats of src, into dst in the same order.
        matrix.mapPoints(dst, 0, src, 0, 4);

        List<PointF> points = new ArrayList<>();
        points.add(new PointF(dst[0], dst[1]));
        points.add(new PointF(dst[2], dst[3]));
        points.add(new PointF(dst[4], dst[5]));
        points.add(new PointF(dst[6], dst[7]));
        return points;
    }
}
