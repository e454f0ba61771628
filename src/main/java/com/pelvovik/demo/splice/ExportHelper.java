/*
 * Rewrites a media object before export so that its geometry holds with a rotation angle of zero.
 * normalizeRotation undoes the rotation on the clip rectangle and, for quarter turns, swaps
 * horizontal and vertical flips. It then rotates the normalised show rectangle inside a frame 1080
 * wide and 1080/ratio tall, and finally rotates the edge values of the effect at index through
 * setRectParams. It changes the passed MediaObject and ExtEffectInfo in place and returns nothing.
 */
package com.pelvovik.demo.splice;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.text.TextUtils;

import com.pelvovik.demo.splice.helper.EffectHelper;
import com.pelvovik.model.ExtEffectInfo;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.UniformParam;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ExportHelper {

    /**
     * 让导出时间线统一旋转角度为0的状态下，根据旋转角度重新给当前媒体设置剪辑区域、旋转角度、显示区域，并重新设置区域参数
     *
     * @param mediaObject
     * @param ratio
     * @param extEffectList
     * @param index
     */
    public static void normalizeRotation(MediaObject mediaObject, float ratio, List<ExtEffectInfo> extEffectList, int index) {
        RectF clipRect = mediaObject.getClipRectF();
        RectF showRect = mediaObject.getShowRectF();
        int angle = mediaObject.getAngle() % 360;
        // An angle that reduces to 0 leaves everything untouched, including the show rect and the
        // effect parameters.
        if (angle == 0) {
            return;
        }
        Matrix matrix = new Matrix();
        // 剪辑区域计算
        if (null != clipRect && (clipRect.width() != mediaObject.getWidth() || clipRect.height() != mediaObject.getHeight())) {
            RectF sRectF;
            // The clip step runs only when a clip rect exists and its size differs from the media
            // size. The frame is built in rotated space, so 90 and 270 swap width and height.
            if (angle == 90 || angle == 270) {
                sRectF = new RectF(0f, 0f, mediaObject.getHeight(), mediaObject.getWidth());
            } else {
                sRectF = new RectF(0f, 0f, mediaObject.getWidth(), mediaObject.getHeight());
            }
            // 源区域矩阵旋转角度
            RectF sourceRectF = new RectF();
            // Rotating by -angle around the rotated frame's centre maps it back onto the unrotated
            // source; sourceRectF records where that source lands, which may have a negative
            // corner.
            matrix.postRotate(-angle, sRectF.centerX(), sRectF.centerY());
            matrix.mapRect(sourceRectF, sRectF);

            // 剪辑区域左边相对于源区域位置
            RectF cRectF = new RectF();
            matrix.mapRect(cRectF, clipRect);

            // 变换到旋转后源区域的0,0点
            matrix.postTranslate(-sourceRectF.left, -sourceRectF.top);

            RectF c1RectF = new RectF();
            matrix.mapRect(c1RectF, clipRect);

            // 源区域的长宽是否变了
            RectF sourceNewRectF = new RectF();
            matrix.mapRect(sourceNewRectF, sRectF);
            // A quarter turn exchanges the axes, so a horizontal-only flip becomes vertical-only
            // and the reverse; NONE and VH stay the same.
            if (angle == 90 || angle == 270) {
                matrix.reset();
                if (mediaObject.getFlipType() == FlipType.FLIP_TYPE_HORIZONTAL) {
                    mediaObject.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
                } else if (mediaObject.getFlipType() == FlipType.FLIP_TYPE_VERTICAL) {
                    mediaObject.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
                }
            }
            // 设置旋转角度，设置剪辑区域
            mediaObject.setAngle(0);
            mediaObject.setClipRectF(c1RectF);
            // The show angle takes the complementary value: 90 gives 270, 180 gives 180 and 270
            // gives 90.
            mediaObject.setShowAngle((360 - angle) % 360);
        }
        // 显示区域计算
        float w = 1080 / ratio;
        RectF dRectF = showRect;
        int width = 1080;
        int hight = (int) w;
        float left = dRectF.left * width;
        float top = dRectF.top * hight;
        float right = dRectF.right * width;
        float bottom = dRectF.bottom * hight;

        RectF defRectF = new RectF(left, top, right, bottom);
        RectF cRectF = new RectF();
        matrix.reset();
        // Rotates the rect around its own centre. Example with ratio 1 and angle 90: (0,0,0.5,1)
        // becomes pixels (0,0,540,1080), rotates to (-270,270,810,810) and is stored as
        // (-0.25,0.25,0.75,0.75).
        matrix.postRotate(angle, defRectF.centerX(), defRectF.centerY());
        matrix.mapRect(cRectF, defRectF);
        RectF newRectF = new RectF(cRectF.left / width, cRectF.top / hight, cRectF.right / width, cRectF.bottom / hight);
        mediaObject.setShowRectF(newRectF);
        // 设置参数
        if (!extEffectList.isEmpty()) {
            ExtEffectInfo extEffectInfo = extEffectList.get(index);
            float paramLeft = EffectHelper.getLeftValue(extEffectInfo.getUniformParamList());
            float paramTop = EffectHelper.getTopValue(extEffectInfo.getUniformParamList());
            float paramRight = EffectHelper.getRightValue(extEffectInfo.getUniformParamList());
            float paramBottom = EffectHelper.getBottomValue(extEffectInfo.getUniformParamList());
            if (angle == 90) {
                setRectParams(extEffectInfo, paramTop, paramRight, paramBottom, paramLeft);
            } else if (angle == 180) {
                setRectParams(extEffectInfo, paramRight, paramBottom, paramLeft, paramTop);
            } else if (angle == 270) {
                setRectParams(extEffectInfo, paramBottom, paramLeft, paramTop, paramRight);
            }
        }
    }

    /**
     * 设置区域参数
     *
     * @param extEffectInfo
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public static void setRectParams(ExtEffectInfo extEffectInfo, float left, float top, float right, float bottom) {
        // Matches parameters by name without regard to order. Only a parameter with exactly one
        // frame is overwritten, so keyframed parameters and parameters with no frames keep their
        // values.
        List<UniformParam> uniformParamList = extEffectInfo.getUniformParamList();
        Iterator<UniformParam> iter = uniformParamList.iterator();
        while (iter.hasNext()) {
            UniformParam param = iter.next();
            if (TextUtils.equals(param.getParamName(), "left")) {
                ArrayList<UniformParam.Frame> frameArray = param.getFrameArray();
                if (frameArray.size() == 1) {
                    frameArray.get(0).value = left;
                }
            } else if (TextUtils.equals(param.getParamName(), "top")) {
                ArrayList<UniformParam.Frame> frameArray = param.getFrameArray();
                if (frameArray.size() == 1) {
                    frameArray.get(0).value = top;
                }
            } else if (TextUtils.equals(param.getParamName(), "right")) {
                ArrayList<UniformParam.Frame> frameArray = param.getFrameArray();
                if (frameArray.size() == 1) {
                    frameArray.get(0).value = right;
                }
            } else if (TextUtils.equals(param.getParamName(), "bottom")) {
                ArrayList<UniformParam.Frame> frameArray = param.getFrameArray();
                if (frameArray.size() == 1) {
                    frameArray.get(0).value = bottom;
                }
            }
        }
    }
}
