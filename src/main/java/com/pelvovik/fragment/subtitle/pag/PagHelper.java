/*
 * Builds PAG caption objects and places them on the video in coordinates that are fractions of the
 * frame. createCaption loads a template through PagTextHelper and asks computeRect for an
 * undistorted rectangle sized from the stored video width and height. It then either copies scale
 * and angle from an edited caption through scaleAndCopyRect or uses that rectangle directly, and
 * finally sets start and end times and the first replaceable text. setSize must be called first,
 * because computeRect divides by the stored width and height.
 */
package com.pelvovik.fragment.subtitle.pag;

import android.graphics.RectF;
import android.widget.EditText;

import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.WordPagCaptionInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.PagTextHelper;
import com.alvaza.models.caption.CaptionPagObject;
import com.alvaza.utils.RectFHelper;

class PagHelper {

    /**
     * Video pixel size. Both start at zero and are set only through setSize, whose parameters come
     * height first.
     */
    public int height = 0, width = 0;

    public void setSize(int height, int width) {
        this.height = height;
        this.width = width;
    }

    //pag白边间距
    public float margin = 0.16666667F;

    public PagHelper() {
    }

    /**
     * 重新以视频宽高为基准计算放置的区域，保证不拉伸：
     * 宽大于高时先对齐宽度，高度超出时改为对齐高度；否则先对齐高度，宽度超出时改为对齐宽度
     */
    public final RectF computeRect(CaptionPagObject object, WordPagCaptionInfoExt stickerCaption) {
        // Example: a 1920x1080 video with a 400x100 template takes the width branch. dx is the
        // margin 0.1667, rectW is 1 - 2*0.1667 = 0.6667, rectH is 1080*100*0.6667/(400*1920) =
        // 0.09375, and dy is (1 - 0.09375)/2 = 0.453, which centres the rectangle vertically.
        double dx;
        double dy;
        double rectW;
        double rectH;
        if (width > height) {//以宽度为基准
            dx = margin;
            rectW = 1.0F - margin * 2.0F;
            rectH = (double) height * object.getBindInternalObjectHeight() * rectW / (object.getBindInternalObjectWidth() * width);
            dy = (1.0 - rectH) / 2.0;
            if (rectH > 1.0) {//如果按照宽度缩放后，要是高度大了，就换高度作为基准
                dy = margin;
                rectH = 1.0F - margin * 2.0F;
                rectW = (double) width * object.getBindInternalObjectWidth() * rectH / (object.getBindInternalObjectHeight() * height);
                dx = (1.0 - rectW) / 2.0;
            }
        } else {//以高度为基准
            dy = margin;
            rectH = 1.0F - margin * 2.0F;
            rectW = (double) width * object.getBindInternalObjectWidth() * rectH / (object.getBindInternalObjectHeight() * height);
            dx = (1.0 - rectW) / 2.0;
            if (rectW > 1.0) {//宽度超出时换宽度作为基准
                dx = margin;
                rectW = 1.0F - margin * 2.0F;
                rectH = (double) height * object.getBindInternalObjectHeight() * rectW / (object.getBindInternalObjectWidth() * width);
                dy = (1.0 - rectH) / 2.0;
            }
        }
        RectF showRectF = new RectF();
        // Without an edited caption the computed rectangle is used as is. With one, only the new
        // size is kept, re-centred on the old caption's shown rectangle, so the edited caption
        // stays where it was.
        if (stickerCaption == null) {
            showRectF.set((float) dx, (float) dy, (float) (dx + rectW), (float) (dy + rectH));
        } else {
            RectF oldRectF = stickerCaption.getPagCaption().getShowRectF();
            float centerX = oldRectF.centerX();
            float centerY = oldRectF.centerY();

            float halfW = (float) (rectW / 2d);
            float halfH = (float) (rectH / 2d);

            showRectF.set(centerX - halfW, centerY - halfH, centerX + halfW, centerY + halfH);
        }

        return showRectF;
    }

    /**
     * 以新比例设置pag字幕默认方位
     */
    public final void scaleAndCopyRect(CaptionPagObject oldCaption, CaptionPagObject newCaption, RectF newRect) {
        if (oldCaption == null || newCaption == null) {
            return;
        }
        // The factor is the old shown width over the new rectangle width, for example 0.4 / 0.8 =
        // 0.5, and it is passed to zoomRectF for both axes. The copied angle is truncated to an
        // int.
        float olRectWidth = oldCaption.getShowRectF().width();
        float newRectWidth = newRect.width();
        float scaleSizeW = (olRectWidth / newRectWidth);

        newCaption.setShowRectF(RectFHelper.zoomRectF(newRect, scaleSizeW, scaleSizeW));

        float olAngle = oldCaption.getAngle();
        //复制前PagCaption的角度
        newCaption.setAngle((int) olAngle);
    }

    public CaptionPagObject createCaption(WordTemplateInfo wordTemplateInfo, boolean isNew,
                                          VideoHandlerListener videoView,
                                          WordPagCaptionInfoExt wordPagCaptionInfoExt,
                                          EditText reEditText) {

        String path = wordTemplateInfo != null ? wordTemplateInfo.getTemplateLocalPath() : null;
        CaptionPagObject newCaption = PagTextHelper.createPagObject(path);
        //重新计算传进来的宽高比和pag字幕源文件中的宽高比，区分宽高方向进行计算
        RectF showRectF = computeRect(newCaption, wordPagCaptionInfoExt);
        //传进来默认编辑的字幕位置信息
        if (wordPagCaptionInfoExt != null && wordPagCaptionInfoExt.getPagCaption() != null) {
            scaleAndCopyRect(wordPagCaptionInfoExt.getPagCaption(), newCaption, showRectF);
        } else {
            //直接设置为重新计算的字幕展示区域
            newCaption.setShowRectF(showRectF);
        }
        //字幕开始和结束时间
        int startTimeMs = Math.max(videoView.getCurrentPosition(), 0);
        //编辑会传进来开始时间
        if (wordPagCaptionInfoExt != null) {
            startTimeMs = wordPagCaptionInfoExt.getStart();
        }
        // A new caption lasts up to 3000 ms but stops before the ending segment. For example,
        // start 5000, duration 7000 and ending 1000 give min(8000, 6000) = 6000. An edited caption
        // keeps its own start and end instead.
        int endTimeMs = Math.min(startTimeMs + 3000, videoView.getDuration() - videoView.getParamHandler().getEndingDuration());
        if (wordPagCaptionInfoExt != null) {
            endTimeMs = wordPagCaptionInfoExt.getEnd();
        }
        newCaption.setStart(Utils.intMillisToSeconds(startTimeMs));
        newCaption.setEnd(Utils.intMillisToSeconds(endTimeMs));
        //使用上一层编辑页面的文本，没有模板时使用提示文字
        String label = wordTemplateInfo == null ? reEditText.getHint().toString() : reEditText.getText().toString();
        // When not new, wordPagCaptionInfoExt is read without a null check, so callers supply it.
        // The label replaces the first text only when getAddText is 1; otherwise the template's
        // own text stays.
        if (!isNew) {
            if(wordPagCaptionInfoExt.getAddText() == 1) {
                newCaption.getReplaceableText(0).text = label;
            }else {
                String saveText = newCaption.getReplaceableText(0).text;
            }

        } else {
            //判断是新建的pag字幕时候，需要设置初始化文字
            newCaption.getReplaceableText(0).text = label.isEmpty() ? reEditText.getHint().toString() : label;
        }
        return newCaption;
    }
}
