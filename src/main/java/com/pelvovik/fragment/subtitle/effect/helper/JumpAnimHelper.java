/*
 * Static helpers that each store one keyframe at time zero on an AnimInfo, either an int image
 * repeat count or a float image scale. Negative inputs add nothing.
 */
package com.pelvovik.fragment.subtitle.effect.helper;

import com.pelvovik.model.AnimInfo;
import com.alvaza.models.ScriptParam;

public class JumpAnimHelper {

    public static void setImageRepeatCount(AnimInfo animInfo, int count) {
        if (count >= 0) {
            animInfo.addParam("imageRepeatCount", new ScriptParam("imageRepeatCount", "int").addFrame(new ScriptParam.Frame(0f, count)));
        }
    }

    public static void setImageScale(AnimInfo animInfo, float scale){
        if (scale >= 0){
            animInfo.addParam("imageScale", new ScriptParam("imageScale", "float").addFrame(new ScriptParam.Frame(0f, scale)));
        }
    }
}
