package com.pelvovik.model.subtitle;

import androidx.annotation.Keep;

import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.template.TemplateUtils;

/**
 * One animation of a text of a text template: its type ("in", "out", "group" or "repeat"), its
 * file (relative to the template folder) and its durations (s).
 */
@Keep
public class SubTextAnim {
    private String animType;
    private String path;
    private float duration = 1;
    private float cycleDuration;
    /** The template folder, set when the template is read. */
    transient String mLocalPath;
    private transient AnimInfo mAnimInfo;

    public String getAnimType() {
        return animType;
    }

    /**
     * The animation registered with the engine; null when there is no file or it does not
     * register (then the next call tries again).
     */
    public AnimInfo getAnimInfo() {
        if (mAnimInfo == null && path != null) {
            int type = "in".equals(animType) ? 1 : "out".equals(animType) ? 2 : 3;
            AnimInfo animInfo = new AnimInfo(type, duration);
            animInfo.setLocalFilePath(TemplateUtils.getPath(mLocalPath, path));
            animInfo.setCycleDuration(cycleDuration);
            if (TemplateUtils.registeredAnim(animInfo)) {
                mAnimInfo = animInfo;
            }
        }
        return mAnimInfo;
    }

    public SubTextAnim copy() {
        SubTextAnim anim = new SubTextAnim();
        anim.animType = animType;
        anim.path = path;
        anim.duration = duration;
        anim.cycleDuration = cycleDuration;
        anim.mLocalPath = mLocalPath;
        return anim;
    }
}
