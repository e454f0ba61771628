/*
 * Decides whether a caption counts as a bubble caption, and whether its size is fixed, either
 * because it is a bubble or because its caption does not auto-size.
 */
package com.pelvovik.utils.helper.captionhelper;

import android.text.TextUtils;

import com.pelvovik.model.StyleInfo;
import com.pelvovik.model.WordBaseExt;
import com.pelvovik.utils.CommonStyleUtils;

import java.io.File;

/**
 * 气泡属性判断
 */
public class BubbleHelper {
    /**
     * 固定尺寸字幕：气泡字幕和非智能排版字幕
     */
    public static boolean isFixedSizeCaption(WordBaseExt item) {
        if (isBubbleStyle(item)) {
            return true;
        }
        return !item.getCaption().isAutoSize();
    }
    public static boolean isSampleOrVerticalStyle(StyleInfo styleInfo) {
        return "text_sample".equals(styleInfo.code)
                || "text_vertical".equals(styleInfo.code);
    }
    /**
     * A caption is a bubble when its bubble resource id equals the fixed id below, or when
     * config.json in its bubble path gives style code text_sample or text_vertical; an empty path
     * means not a bubble, and every call reads the file again.
     */
    public static boolean isBubbleStyle(WordBaseExt item) {
        if ("1007864".equals(item.getBubbleResourceId())){
            return true;
        }
        if (TextUtils.isEmpty(item.getBubblePath())){
            return false;
        }
        File jsonFile=new File(item.getBubblePath(), "config.json");
        StyleInfo styleInfo=new StyleInfo(true,true);
        CommonStyleUtils.readConfig(jsonFile,styleInfo);
        return isSampleOrVerticalStyle(styleInfo);//判断气泡字幕
    }
}
