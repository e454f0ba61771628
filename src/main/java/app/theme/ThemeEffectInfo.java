/*
 * Holds the settings of one theme effect layer, filled in through setters, and turns them into an
 * editor visual. createVisual and createVisualAlt choose a branch by filter name and filter type.
 * An "acv" filter gives a colour-filter blend. "screen" or "chroma" with a video source gives a
 * video blend, chroma-keyed for "chroma". A "png" filter or "image" type gives an image sequence
 * played frame by frame. The two methods differ in the frame file pattern, in the "mask" filter
 * that only createVisualAlt handles, and in their timeline rules. Both return null when no branch
 * yields a visual, and both may overwrite fields as a side effect.
 */
package app.theme;

import android.graphics.BitmapFactory;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VideoConfiguration;

import java.io.File;
import java.util.Locale;

class ThemeEffectInfo {
    public final String tag = "ThemeEffectInfo";
    public int begintime;
    public int duration;
    public String filter;
    public String filterType;
    public String path;
    /**
     * Key colour for chroma blends unless setChromaColor replaces it.
     */
    public int mChromaColor = -16711936;
    /**
     * Trim window inside the source video; the video branches apply it only when mTrimEnd is
     * greater than mTrimStart, so the default 0,0 means no trim.
     */
    public int mTrimStart;
    public int mTrimEnd;
    public String maskPath;
    public boolean loop;
    /**
     * -1 means unset; the frame-sequence branches apply repeat indices only when they are zero or
     * more.
     */
    public int repeatStart = -1;
    public int repeatEnd = -1;
    /**
     * Name prefix of the numbered PNG frames stored in the directory given by path.
     */
    public String mFilePrefix;
    public boolean mForceSoftware;
    /**
     * The frame-sequence branches need at least one frame; this is also the divisor for the
     * per-frame interval.
     */
    public int mFrameCount;

    public ThemeEffectInfo() {
    }

    /**
     * Returns 1 only for a built-in filter named "gray", ignoring case; ThemeClip passes this
     * value to every move animation as its filter type.
     */
    public int getGrayFlag() {
        return "buildin".equalsIgnoreCase(filterType) && "gray".equalsIgnoreCase(filter) ? 1 : 0;
    }

    public M createVisual(ThemeProject project) {
        int count = -1;
        File file;
        BitmapFactory.Options op;
        // The frame-sequence case (png filter or image type) is decided first, so those settings
        // never reach the acv or video checks below.
        if (!"png".equalsIgnoreCase(getFilterName()) && !"image".equalsIgnoreCase(this.filterType)) {
            String tmpPath;
            if (!"screen".equalsIgnoreCase(getFilterName()) && !"chroma".equalsIgnoreCase(getFilterName())) {
                // An acv filter with zero or negative duration gets no visual and falls through to
                // the final null.
                if ("acv".equalsIgnoreCase(getFilterName()) && getDuration() > 0) {
                    BlendVisualM o = new BlendVisualM(this.path, getDuration(), 0, 0, BlendVisualM.BLEND_TYPE_ACV_FILTER, null);
                    o.setTimelineRange(this.begintime, getDuration() + this.begintime);
                    return o;
                }
            } else if ("video".equalsIgnoreCase(this.filterType)) {
                VideoConfiguration mRet = new VideoConfiguration();
                // getMediaInfo fills mRet with the video size, and its result is used as the media
                // length; a result of zero or less yields null.
                count = EnhanceVideoEditor.getMediaInfo(this.path, mRet, null);
                if (count > 0) {
                    BlendVisualM video;
                    if ("chroma".equalsIgnoreCase(getFilterName())) {
                        video = new BlendVisualM(this.path, count, mRet.getVideoWidth(), mRet.getVideoHeight(), BlendVisualM.BLEND_TYPE_CHROMA_KEY);
                        video.setChromaColor(this.mChromaColor);
                    } else {
                        video = new BlendVisualM(this.path, count, mRet.getVideoWidth(), mRet.getVideoHeight());
                    }
                    video.enableForceSW(this.mForceSoftware);
                    // The intrinsic duration never drops below the media length: duration 2000
                    // with media length 5000 gives 5000.
                    video.setIntrinsicDuration(Math.max(this.duration, count));
                    if (this.mTrimEnd > this.mTrimStart) {
                        video.setTimeRange(this.mTrimStart, this.mTrimEnd);
                    }
                    // With a positive duration the visual occupies begintime..begintime+duration.
                    // Otherwise a looping effect ends at the negated project height, and a
                    // non-looping one ends at begintime+duration, which is at or before its start.
                    if (this.duration > 0) {
                        video.setTimelineRange(this.begintime, this.begintime + this.duration);
                    } else {
                        int b = this.duration + this.begintime;
                        if (this.loop) {
                            b = -project.getHeight();
                        }
                        video.setTimelineRange(this.begintime, b);
                    }
                    return video;
                }
            } else if ("image".equalsIgnoreCase(this.filterType)) {
                file = new File(this.path, String.format(Locale.getDefault(), "%s%d.png", new Object[]{this.mFilePrefix, Integer.valueOf(0)}));
                if (file.exists() && this.mFrameCount == 1) {
                    op = new BitmapFactory.Options();
                    op.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getAbsolutePath(), op);
                    if (op.outWidth > 0 && op.outHeight > 0) {
                        tmpPath = new File(this.path, String.format(Locale.getDefault(), "%s%d.png", new Object[]{this.mFilePrefix, Integer.valueOf(0)})).getAbsolutePath();
                        BlendVisualM visual;
                        if ("chroma".equalsIgnoreCase(getFilterName())) {
                            visual = new BlendVisualM(tmpPath, Math.max(this.duration, 1), op.outWidth, op.outHeight, BlendVisualM.BLEND_TYPE_CHROMA_KEY);
                            visual.setChromaColor(this.mChromaColor);
                        } else {
                            visual = new BlendVisualM(tmpPath, Math.max(this.duration, 1), op.outWidth, op.outHeight);
                        }
                        if (this.duration > 0) {
                            visual.setTimelineRange(this.begintime, this.duration + this.begintime);
                        } else {
                            visual.setTimelineRange(this.begintime, this.loop ? -project.getHeight() : this.begintime + this.duration);
                        }
                        return visual;
                    }
                }
            }
        } else {
            // Frame files are the prefix plus a plain index, so prefix "f" and frame 3 give
            // "f3.png". Only frame 0 is checked, and only its header is decoded
            // (inJustDecodeBounds) to read the size without loading pixels.
            file = new File(this.path, String.format(Locale.getDefault(), "%s%d.png", new Object[]{this.mFilePrefix, Integer.valueOf(0)}));
            if (file.exists() && this.mFrameCount > 0) {
                op = new BitmapFactory.Options();
                op.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), op);
                if (op.outWidth > 0 && op.outHeight > 0) {
                    int i;
                    if (this.duration == 0) {
                        // A zero duration defaults to 100 per frame and stays in the field for
                        // later calls: 5 frames give 500.
                        this.duration = this.mFrameCount * 100;
                    }
                    // Integer division spaces frames evenly and drops any remainder: duration 1000
                    // over 3 frames gives 333, placing frames at 0, 333 and 666.
                    long interval = this.duration / this.mFrameCount;
                    SEO seo = new SEO(op.outWidth, op.outHeight);
                    // The visual starts at the larger of project.getWidth() and begintime. Its
                    // default end is start plus duration, which is replaced below when the effect
                    // loops or repeats.
                    count = Math.max(project.getWidth(), this.begintime);
                    seo.setTimelineRange(count, count + this.duration);
                    for (i = 0; i < this.mFrameCount; i++) {
                        String tmpPath = this.path;
                        Locale locale = Locale.getDefault();
                        String str = "%s%d.png";
                        Object[] objArr = new Object[2];
                        objArr[0] = this.mFilePrefix;
                        objArr[1] = Integer.valueOf(i);
                        seo.addMediaFilePath(i * interval, new File(tmpPath, String.format(locale, str, objArr)).getAbsolutePath());
                    }
                    seo.setIntrinsicDuration(this.duration);
                    // Looping repeats from frame 0 and ends at the negated project height. Without
                    // looping, a repeatStart of zero or more sets the repeat start and the same
                    // end, and repeatEnd is applied only if it is also set. With neither, the
                    // sequence plays once over its default range.
                    if (this.loop) {
                        seo.setTimelineRange(count, -project.getHeight());
                        seo.setRepeatStartIndex(0);
                    } else {
                        if (this.repeatStart >= 0) {
                            seo.setRepeatStartIndex(this.repeatStart);
                            seo.setTimelineRange(count, -project.getHeight());
                            if (this.repeatEnd >= 0) {
                                seo.setRepeatEndIndex(this.repeatEnd);
                            }
                        }
                    }
                    return seo;
                }
            }
        }
        // Reached when no branch matched, or when the source file, its size or its media length
        // was unusable.
        return null;
    }

    public void setBeginTime(int begintime) {
        this.begintime = begintime;
    }

    public void setTrim(int start, int end) {
        this.mTrimStart = start;
        this.mTrimEnd = end;
    }

    public void setFilterName(String filter) {
        this.filter = filter;
    }

    public void setForceSoftware(boolean forceSoftware) {
        this.mForceSoftware = forceSoftware;
    }

    public int getDuration() {
        return this.duration;
    }

    public M createVisualAlt(ThemeProject project) {
        int count  = -1;
        File file;
        BitmapFactory.Options op;
        BlendVisualM video;
        if (!"png".equalsIgnoreCase(getFilterName()) && !"image".equalsIgnoreCase(this.filterType)) {
            String tmpPath;
            if (!"screen".equalsIgnoreCase(getFilterName()) && !"chroma".equalsIgnoreCase(getFilterName())) {
                if ("acv".equalsIgnoreCase(getFilterName())) {
                    if (getDuration() > 0) {
                        BlendVisualM o = new BlendVisualM(this.path, getDuration(), 0, 0, BlendVisualM.BLEND_TYPE_ACV_FILTER, null);
                        o.setTimelineRange(this.begintime, getDuration() + this.begintime);
                        return o;
                    }
                } else if ("mask".equalsIgnoreCase(getFilterName())) {
                    VideoConfiguration mRet = new VideoConfiguration();
                    count = EnhanceVideoEditor.getMediaInfo(this.path, mRet, null);
                    if (count > 0) {
                        int end;
                        video = new BlendVisualM(this.path, count, mRet.getVideoWidth(), mRet.getVideoHeight(), BlendVisualM.BLEND_TYPE_MASK, this.maskPath);
                        video.enableForceSW(this.mForceSoftware);
                        video.setIntrinsicDuration(Math.max(this.duration, count));
                        if (this.mTrimEnd > this.mTrimStart) {
                            video.setTimeRange(this.mTrimStart, this.mTrimEnd);
                        }
                        if (this.loop) {
                            end = -project.getHeight();
                        } else {
                            end = this.begintime + this.duration;
                        }
                        // Unless looping, the mask video returns null when the computed end falls
                        // before begintime.
                        if (this.loop || this.begintime <= end) {
                            video.setTimelineRange(this.begintime, end);

                            return video;
                        }
                    }
                }
            } else if ("video".equalsIgnoreCase(this.filterType)) {
                VideoConfiguration mRet = new VideoConfiguration();
                count = EnhanceVideoEditor.getMediaInfo(this.path, mRet, null);
                if (count > 0) {
                    if ("chroma".equalsIgnoreCase(getFilterName())) {
                        video = new BlendVisualM(this.path, count, mRet.getVideoWidth(), mRet.getVideoHeight(), BlendVisualM.BLEND_TYPE_CHROMA_KEY);
                        video.setChromaColor(this.mChromaColor);
                    } else {
                        video = new BlendVisualM(this.path, count, mRet.getVideoWidth(), mRet.getVideoHeight());
                    }
                    if (this.mTrimEnd > this.mTrimStart) {
                        video.setTimeRange(this.mTrimStart, this.mTrimEnd);
                    }
                    video.enableForceSW(this.mForceSoftware);
                    video.setIntrinsicDuration(Math.max(this.duration, count));
                    // A negative duration would put the end before the start; begintime is then
                    // reset to 0, and the field stays changed for later calls.
                    if (this.begintime > this.begintime + this.duration) {
                        this.begintime = 0;
                    }
                    // Unlike createVisual, a zero duration gets no special case: without looping,
                    // the range is begintime..begintime+duration even when that is empty.
                    video.setTimelineRange(this.begintime, this.loop ? -project.getHeight() : this.begintime + this.duration);

                    return video;
                }
            } else if ("image".equalsIgnoreCase(this.filterType)) {
                file = new File(this.path, String.format(Locale.getDefault(), "%s%05d.png", new Object[]{this.mFilePrefix, Integer.valueOf(0)}));
                if (file.exists() && this.mFrameCount == 1) {
                    op = new BitmapFactory.Options();
                    op.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getAbsolutePath(), op);
                    if (op.outWidth > 0 && op.outHeight > 0) {
                        tmpPath = new File(this.path, String.format(Locale.getDefault(), "%s%05d.png", new Object[]{this.mFilePrefix, Integer.valueOf(0)})).getAbsolutePath();
                        if ("chroma".equalsIgnoreCase(getFilterName())) {
                            video = new BlendVisualM(tmpPath, Math.max(this.duration, 1), op.outWidth, op.outHeight, BlendVisualM.BLEND_TYPE_CHROMA_KEY);
                            video.setChromaColor(this.mChromaColor);
                        } else {
                            video = new BlendVisualM(tmpPath, Math.max(this.duration, 1), op.outWidth, op.outHeight);
                        }
                        video.setTimelineRange(this.begintime, this.loop ? -project.getHeight() : this.begintime + this.duration);
                        return video;
                    }
                }
            }
        } else {
            // Frames here use a five-digit zero-padded index, so prefix "f" and frame 3 give
            // "f00003.png"; the rest of this branch matches the sequence branch of createVisual.
            File blendPath = new File(this.path, String.format(Locale.getDefault(), "%s%05d.png", new Object[]{this.mFilePrefix, Integer.valueOf(0)}));
            if (blendPath.exists() && this.mFrameCount > 0) {
                op = new BitmapFactory.Options();

                op.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(blendPath.getAbsolutePath(), op);

                if (op.outWidth > 0 && op.outHeight > 0) {
                    if (this.duration == 0) {
                        this.duration = this.mFrameCount * 100;
                    }
                    long interval = this.duration / this.mFrameCount;
                    SEO nineObj = new SEO(op.outWidth, op.outHeight);
                    count = Math.max(project.getWidth(), this.begintime);
                    nineObj.setTimelineRange(count, count + this.duration);
                    for (int i = 0; i < this.mFrameCount; i++) {
                        String tmpPath = this.path;
                        Locale locale = Locale.getDefault();
                        String str = "%s%05d.png";
                        Object[] objArr = new Object[2];
                        objArr[0] = this.mFilePrefix;
                        objArr[1] = Integer.valueOf(i);
                        nineObj.addMediaFilePath(i * interval, new File(tmpPath, String.format(locale, str, objArr)).getAbsolutePath());
                    }
                    nineObj.setIntrinsicDuration(this.duration);

                    if (this.loop) {
                        nineObj.setTimelineRange(count, -project.getHeight());
                        nineObj.setRepeatStartIndex(0);
                    } else if (this.repeatStart >= 0) {
                        nineObj.setRepeatStartIndex(this.repeatStart);
                        nineObj.setTimelineRange(count, -project.getHeight());
                        if (this.repeatEnd >= 0) {
                            nineObj.setRepeatEndIndex(this.repeatEnd);
                        }
                    }

                    return nineObj;
                }
            }
        }
        return null;
    }

    public void setChromaColor(int mChromaColor) {
        this.mChromaColor = mChromaColor;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public String getFilterName() {
        return this.filter;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFilePrefix(String filePrefix) {
        this.mFilePrefix = filePrefix;
    }

    public String getFilterType() {
        return this.filterType;
    }

    public void setFrameCount(int frameCount) {
        this.mFrameCount = frameCount;
    }

    public void setMaskPath(String maskPath) {
        this.maskPath = maskPath;
    }

    public String getPath() {
        return this.path;
    }

    public void setRepeatStart(int repeatStart) {
        this.repeatStart = repeatStart;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        String filter = '\'' + this.filter + '\'';
        String path = '\'' + this.path + '\'';
        return "ThemeEffectInfo{" + ", Hash=" + this.hashCode() + ", mChromaColor=" + this.mChromaColor + ", mTrimStart=" + this.mTrimStart + ", mTrimEnd=" + this.mTrimEnd + ", filter=" + filter + ", path=" + path + ", maskPath='" + this.maskPath + '\'' + ", begintime=" + this.begintime + ", duration=" + this.duration + ", filterType='" + this.filterType + '\'' + '}';
    }

    public void setRepeatEnd(int repeatEnd) {
        this.repeatEnd = repeatEnd;
    }
}
