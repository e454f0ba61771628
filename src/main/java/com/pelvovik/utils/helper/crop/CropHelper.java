/*
 * Fits a media object's displayed area to a crop box and moves or scales that area, working in the
 * show rect's normalized preview space, where 0.5, 0.5 is the center. Every change to the show
 * rect goes through applyShowRect, which sets it and asks for a position refresh. fitRectToView
 * sizes the crop box in its parent and then shifts and scales the show rect to follow it,
 * animating both over 300 ms when asked. scaleShowRect and moveShowRect apply gestures; scaling
 * keeps a width range and throttles its alert through limitToastShow.
 */
package com.pelvovik.utils.helper.crop;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.pelvovik.R;
import com.pelvovik.ui.crop.CropView;
import com.pelvovik.utils.Utils;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaRefreshType;

public class CropHelper {

    /**
     * Main-thread handler; in this class it only runs the delayed reset of limitToastShow.
     */
    public Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            }
        }
    };
    public Context context;
    public MediaObject mediaObject;

    public CropHelper(Context context, MediaObject mediaObject) {
        this.context = context;
        this.mediaObject = mediaObject;
    }

    /**
     * Delegates to the media object; when it is true, getCanvasRect swaps width and height.
     */
    public final boolean isLandRotate() {
        return mediaObject.checkIsLandRotate();
    }

    /**
     * 将媒体对象适配显示到裁剪区域（居中填充）
     */
    public RectF fitRectToView(RectF current, RectF parentRectF, CropView cropView, boolean slide) {
        // 计算缩放比例
        float scaleX = parentRectF.width() / current.width();
        float scaleY = parentRectF.height() / current.height();

        // 保持宽高比适配（选择较小的缩放比例）
        float scale = Math.min(scaleX, scaleY);

        // 计算缩放后的矩形
        Matrix matrix = new Matrix();
        // Scaling about the center keeps the center. For example, 200x100 in a 400x400 parent
        // gives scales 2 and 4, so 2 yields 400x200, which centering leaves with 100 above and
        // below.
        matrix.postScale(scale, scale, current.centerX(), current.centerY());
        RectF scaledRect = new RectF();
        matrix.mapRect(scaledRect, current);

        // 计算居中位移
        float dx = parentRectF.centerX() - scaledRect.centerX();
        float dy = parentRectF.centerY() - scaledRect.centerY();

        // 应用居中变换
        matrix.reset();
        matrix.postTranslate(dx, dy);
        RectF fitRect = new RectF();
        matrix.mapRect(fitRect, scaledRect);
        // When animating, the crop view is initialized again on each frame with a copy of the
        // interpolated rect and the canvas rect from getCanvasRect.
        if (slide) {
            ValueAnimator animator = ValueAnimator.ofObject(new RectFEvaluator(), current, fitRect);
            animator.setDuration(300);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(animation -> {
                RectF value = (RectF) animation.getAnimatedValue();
                cropView.initialize(new RectF(value), getCanvasRect(), 0);
            });
            animator.start();
        } else {
            // 立即应用到 CropView
            cropView.initialize(new RectF(fitRect), getCanvasRect(), 0);
        }


        matrix.reset();
        // Move the show rect by how far the crop center sits from the parent center, as a fraction
        // of the parent. For example, a crop centered at 70% of the width moves it by -0.2, so the
        // content under the crop comes to 0.5.
        matrix.postTranslate(0.5f - current.centerX() / parentRectF.width(), 0.5f - current.centerY() /parentRectF.height() );
        RectF showRectF = mediaObject.getShowRectF();
        RectF showRectF500 = new RectF();

        matrix.mapRect(showRectF500, showRectF);


        matrix.reset();
        //缩放后的
        matrix.postScale(scale, scale, 0.5f,0.5f);
        RectF showRectF2 = new RectF();
        matrix.mapRect(showRectF2, showRectF500);


        // If the result is wider than 6 and wider than before, rescale the translated rect so that
        // its width is exactly 6, the same cap that scaleShowRect keeps.
        if (showRectF2.width() > 2f * 3f  && showRectF2.width() > showRectF.width()){
            float scale500 = 2f * 3f / showRectF500.width();
            matrix.reset();
            matrix.postScale(scale500, scale500, 0.5f,0.5f);
            showRectF2 = new RectF();
            matrix.mapRect(showRectF2, showRectF500);
        }

        // These are the crop box edges as fractions of the parent. Each media edge that falls
        // inside the box is pushed out to it; bottom and right run after top and left, so they
        // decide when the media is smaller than the box.
        float cropHeightRatio = fitRect.top / parentRectF.height();
        float cropBottomRatio = fitRect.bottom / parentRectF.height();
        float cropLeftRatio = fitRect.left / parentRectF.width();
        float cropRightRatio = fitRect.right / parentRectF.width();
        if (cropHeightRatio < showRectF2.top ){
            //缩放限制。
            showRectF2.offset(0,cropHeightRatio-showRectF2.top);
        }
        if (cropBottomRatio > showRectF2.bottom ){
            //缩放限制。
            showRectF2.offset(0,cropBottomRatio-showRectF2.bottom);
        }
        if (cropLeftRatio < showRectF2.left ){
            //缩放限制。
            showRectF2.offset(cropLeftRatio-showRectF2.left,0);
        }
        if (cropRightRatio > showRectF2.right ){
            //缩放限制。
            showRectF2.offset(cropRightRatio-showRectF2.right,0);
        }

        // The show rect is either animated from its current value or set at once.
        if (slide) {
            ValueAnimator animator = ValueAnimator.ofObject(new RectFEvaluator(), showRectF, showRectF2);
            animator.setDuration(300);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(animation -> {
                RectF value = (RectF) animation.getAnimatedValue();
                applyShowRect(value);
            });
            animator.start();
        } else {
            applyShowRect(showRectF2);
        }


        // The crop rect is in parent coordinates and is returned at once, before any animation
        // ends.
        return fitRect;
    }

    /**
     * 让素材显示区域覆盖裁剪框：不足时放大并居中，否则平移贴合裁剪框边缘。
     */
    public void clampToCropArea(CropView cropView) {
        RectF cropRect = cropView.getCropF();
        RectF showRectF = mediaObject.getShowRectF();
        RectF current = new RectF(showRectF);

        // 计算宽高比例
        float widthRatio = cropRect.width() / current.width();
        float heightRatio = cropRect.height() / current.height();
        // needRatio is the scale the media needs to cover the box in both directions; for example,
        // box width 0.8 over media width 0.5 gives 1.6.
        float needRatio = Math.max(heightRatio, widthRatio);
        // At most 1 (or NaN), the media is only shifted so that none of its edges lies inside the
        // box; right and bottom are checked after left and top and override them.
        if (!(needRatio > 1)) {
            float dx = 0;
            float dy = 0;
            if (current.left > cropRect.left) {
                dx = cropRect.left - current.left;
            }
            if (current.top > cropRect.top) {
                dy = cropRect.top - current.top;
            }
            if (current.right < cropRect.right) {
                dx = cropRect.right - current.right;
            }
            if (current.bottom < cropRect.bottom) {
                dy = cropRect.bottom - current.bottom;
            }
            current.offset(dx, dy);
        } else {
            // 计算缩放矩阵
            Matrix matrix = new Matrix();
            // Otherwise it is scaled about its own center by needRatio and then centered on 0.5,
            // 0.5.
            matrix.postScale(needRatio, needRatio, current.centerX(), current.centerY());
            RectF fitRect = new RectF();
            matrix.mapRect(fitRect, current);
            // 居中矩形
            float dx = 0.5f - fitRect.centerX();
            float dy = 0.5f - fitRect.centerY();
            fitRect.offset(dx, dy);
            current.set(fitRect);
        }

        // An animator starts only if the rect changed.
        if (!showRectF.equals(current)) {
            ValueAnimator animator = ValueAnimator.ofObject(new RectFEvaluator(), showRectF, current);
            animator.setDuration(300);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(animation -> {
                RectF value = (RectF) animation.getAnimatedValue();
                applyShowRect(value);
            });
            animator.start();
        }
    }


    /**
     * 根据翻转类型计算新的裁剪矩形,不要修改原 limitRectF 的值
     */
    public RectF getFlippedRect(RectF limitRectF) {
        // Work on a pixel-space copy so that limitRectF stays unchanged.
        RectF newRect = toNormalizedRect(limitRectF);


        // 垂直翻转
        FlipType flipType = mediaObject.getFlipType();

        if (flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL
                || flipType == FlipType.FLIP_TYPE_VERTICAL) {
            // Offsetting by height - bottom - top moves the rect to its mirror position. For
            // example, height 100 with top 10 and bottom 30 moves it by 60 to 70..90.
            // FLIP_TYPE_VERTICAL_HORIZONTAL mirrors on both axes.
            float newTop = mediaObject.getHeight() - newRect.bottom - newRect.top;
            newRect.offset(0, newTop);
        }

        // 水平翻转
        if (flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL
                || flipType == FlipType.FLIP_TYPE_HORIZONTAL) {
            float newLeft = mediaObject.getWidth() - newRect.right - newRect.left ;
            newRect.offset(newLeft, 0);
        }

        return newRect;
    }

    /**
     * 将相对显示区域的坐标换算为素材像素坐标
     */
    public final RectF toNormalizedRect(RectF rect) {
        RectF showRectF = mediaObject.getShowRectF();
        float width = mediaObject.getWidth();
        float height = mediaObject.getHeight();
        // 显示区域尺寸
        float showWidth = showRectF.width();
        float showHeight = showRectF.height();

        // Each edge becomes its offset from the show rect's corner as a fraction of the show size,
        // times the media size; for example, a show rect with left 0 and width 0.5 and a media
        // width of 1000 map 0.25 to 500.
        float left = (rect.left - showRectF.left) / showWidth * width;
        float top = (rect.top - showRectF.top) / showHeight * height;
        float right = (rect.right - showRectF.left) / showWidth * width;
        float bottom = (rect.bottom - showRectF.top) / showHeight * height;

        return new RectF(left, top, right, bottom);
    }

    /**
     * 获取素材尺寸的矩形（横向旋转时宽高互换）
     */
    public RectF getCanvasRect() {
        // For rotated media, width and height are swapped, so the canvas is height by width.
        if (isLandRotate()) {
            return new RectF(0, 0, mediaObject.getHeight(), mediaObject.getWidth());
        } else {
            return new RectF(0, 0, mediaObject.getWidth(), mediaObject.getHeight());
        }
    }

    /**
     * 移动视频显示区域
     * {@link #scaleShowRect(float) }
     */
    public void moveShowRect(float dx, float dy) {
        RectF rectF = mediaObject.getShowRectF();
        // dx and dy are divided by the show rect's size before offsetting; a show rect of width 2
        // halves dx.
        float percentageX = 1f / rectF.width();
        float percentageY = 1f / rectF.height();
        dx = dx * percentageX;
        dy = dy * percentageY;
        // The rect returned by getShowRectF is offset in place and passed to applyShowRect.
        rectF.offset(dx, dy);
        applyShowRect(rectF);
    }

    /**
     * 缩放素材显示区域 {@link #moveShowRect(float, float)}
     *
     * @param scale 缩放比例 基于中心点
     */
    public void scaleShowRect(float scale) {
        Matrix matrix = new Matrix();
        RectF rectF = mediaObject.getShowRectF();
        // Scale about the preview center, then refuse a result wider than 6 that is still growing
        // or narrower than 0.05 that is still shrinking; a rect beyond a limit can therefore still
        // scale back.
        matrix.postScale(scale, scale, 0.5f, 0.5f);
        RectF fitRect = new RectF();
        matrix.mapRect(fitRect, rectF);
        if (fitRect.width() > 2f * 3f && fitRect.width() > rectF.width()) {
            // The alert shows at most once per 1.5 s, because the flag blocks repeats until the
            // delayed reset on messageHandler clears it.
            if (!limitToastShow) {
                limitToastShow = true;
                Utils.showAlertResId(context, R.string.vemultitrack_scale_limit);
                messageHandler.postDelayed(() -> limitToastShow = false, 1500);
            }
            return;
        }
        if (fitRect.width() < 0.05f && fitRect.width() < rectF.width()) {
            if (!limitToastShow) {
                limitToastShow = true;
                Utils.showAlertResId(context, R.string.vemultitrack_scale_limit);
                messageHandler.postDelayed(() -> limitToastShow = false, 1500);
            }
            return;
        }
        applyShowRect(fitRect);
    }

    public final void applyShowRect(RectF rectF) {
        // Every show rect change in this class ends here, setting the rect and asking the media
        // for a position refresh.
        mediaObject.setShowRectF(rectF);
        mediaObject.refresh(MediaRefreshType.POSITION);
    }


    public RectF fitRectImmediately(RectF srcRect, RectF dstRect, CropView cropView) {
        // Non-animated form of fitRectToView.
        return fitRectToView(srcRect, dstRect, cropView, false);
    }

    /**
     * Set while the scale-limit alert is throttled; only scaleShowRect and its delayed reset touch
     * it.
     */
    public boolean limitToastShow = false;
}
