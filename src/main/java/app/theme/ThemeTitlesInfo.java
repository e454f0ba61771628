/*
 * Collects title tracks and turns them into one renderable group. Each TitleInfo holds an image
 * path, bounds, font, a time span and a list of AnimationsInfo keyframe pairs, whose
 * AnimationParam ends compute rectangles. addTrack keeps beginTime at the earliest start of all
 * added tracks. toGroup maps every track to an SEO item: three fading clips become a fade in and
 * out, and a first clip that changes its rectangle becomes a move. Each item is placed on the
 * timeline at the track's own start and duration, and the items are wrapped in an MGroup.
 */
package app.theme;

import android.graphics.Rect;

import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VisualM;

import java.util.ArrayList;
import java.util.List;

class ThemeTitlesInfo {
    public ArrayList<TitleInfo> tracks;
    public int duration;
    public int beginTime;
    public int scale = 1;

    public ThemeTitlesInfo() {}

    /**
     * 时间长度
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * The first track sets beginTime outright, so the default 0 cannot win the minimum; adding
     * tracks starting at 500 and then 200 leaves beginTime at 200.
     */
    public void addTrack(TitleInfo tracks) {
        //取最小的起始时间
        beginTime = getTracks().isEmpty() ? TitleInfo.getBeginTime(tracks) : Math.min(beginTime, TitleInfo.getBeginTime(tracks));
        getTracks().add(tracks);
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    /**
     * Creates the list on first use, so tracks stays null until this or addTrack has run.
     */
    public final List<TitleInfo> getTracks() {
        if (tracks == null) {
            tracks = new ArrayList<>();
        }
        return tracks;
    }



    /**
     * Reads the tracks field directly, so it expects getTracks or addTrack to have created the
     * list before it is called.
     */
    public M toGroup() {
        ArrayList<VisualM> inner = new ArrayList<>();
        SEO seo;
        for (TitleInfo info : tracks) {
            seo = new SEO(info.getPath(), info.getWidth(), info.getHeight());
            seo.setIntrinsicDuration(TitleInfo.getDuration(info));
            seo.setBlendOneMode(true);
            if (info.getClips() != null) {
                // For a cross fade, the fade in ends at the first clip's end time and the fade out
                // at the third clip's end time. The shown rectangle runs from the first clip's
                // start to its end, both centred, and the clip rectangle covers the whole image.
                if (info.isCrossFade()) {
                    seo.setFadeInOut(info.getClips().get(0).getEndTime(), info.getClips().get(2).getEndTime());
                    seo.setShowRectangle(info.getClips().get(0).getStart().getRect(true), info.getClips().get(0).getEnd().getRect(true));
                    seo.setClipRectangle(new Rect(0, 0, info.getWidth(), info.getHeight()), null);
                } else {
                    // A moving title animates from the first clip's centred start rectangle to its
                    // centred end rectangle over the whole image; titles that are neither fading
                    // nor moving get no animation.
                    if (info.isMoving()) {
                        seo.setAnimationType(VisualM.AnimationType.MOVE);
                        seo.setShowRectangle(info.getClips().get(0).getStart().getRect(true), info.getClips().get(0).getEnd().getRect(true));
                        seo.setClipRectangle(new Rect(0, 0, info.getWidth(), info.getHeight()), null);
                    }
                }
            }
            // Times are in the same units as the track, so a track beginning at 1000 with duration
            // 3000 occupies 1000 to 4000.
            seo.setTimelineRange(TitleInfo.getBeginTime(info), TitleInfo.getBeginTime(info) + TitleInfo.getDuration(info));
            inner.add(seo);
        }

        return new MGroup(inner);
    }

    @Override
    public String toString() {
        return "ThemeTitlesInfo [begintime=" + beginTime + ", duration="
                + duration + "]";
    }


    public int getDuration() {
        return duration;
    }

    public static class TitleInfo {

        public String path;
        public int x;
        public int y;
        public int width = 0;
        public int height = 0;
        public String fontName;
        public int fontSize;
        public List<AnimationsInfo> clips;
        public int duration;
        public int beginTime;
        public String title;

        public void setBeginTime(int begintime) {
            this.beginTime = begintime;
        }

        /**
         * With isBaseRectCenter, (x1, y1) is treated as the centre and converted to the top left
         * corner using integer halves, so x1 = 100 and w = 41 give x = 80.
         */
        public void setBounds(int x1, int y1, int w, int h, boolean isBaseRectCenter) {
            this.x = x1;
            this.y = y1;
            this.width = w;
            this.height = h;
            if(isBaseRectCenter) {
                this.x = x1 - this.width / 2;
                this.y = y1 - this.height / 2;
            }
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setFont(String fontName, int fontSize) {
            this.fontName = fontName;
            this.fontSize = fontSize;
        }

        public void setClips(List<AnimationsInfo> clips) {
            this.clips = clips;
        }

        public int getHeight() {
            return height;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public static int getBeginTime(TitleInfo info) {
            return info.beginTime;
        }

        public static int getDuration(TitleInfo info) {
            return info.duration;
        }

        public String getTitle() {
            return title;
        }

        public List<AnimationsInfo> getClips() {
            return clips;
        }

        public String getPath() {
            return path;
        }

        public int getWidth() {
            return width;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        /**
         * True only for exactly three clips that each keep their rectangle and all start at the
         * same rectangle, where the first fades alpha from 0 to 1 and the third from 1 to 0; the
         * middle clip's alpha is not checked.
         */
        public boolean isCrossFade() {
            return (getClips() != null && getClips().size() >= 3)
                    &&
                    (getClips().size() == 3)
                    &&
                    (getClips().get(0).isSameRect() && getClips().get(1).isSameRect() && getClips().get(2).isSameRect())
                    &&
                    (getClips().get(0).getStart().isSameAs(getClips().get(1).getStart()) && getClips().get(0).getStart().isSameAs(getClips().get(2).getStart()))
                    &&
                    getClips().get(0).getStart().alpha == 0
                    &&
                    getClips().get(0).getEnd().alpha == 1
                    &&
                    getClips().get(2).getStart().alpha == 1
                    &&
                    getClips().get(2).getEnd().alpha == 0
                    ;
        }

        /**
         * Looks only at the first clip: any difference in position or size between its start and
         * end counts as movement.
         */
        public boolean isMoving() {
            return (getClips() != null && getClips().size() >= 1)
                    &&
                    !getClips().get(0).isSameRect()
                    ;
        }

        @Override
        public String toString() {
            return String.format("TitleInfo title:\"%s\"(%s,%d),[%d,%d,%d,%d],anim%s", title, fontName, fontSize, x, y, width, height, clips);
        }


        public int getFontSize() {
            return fontSize;
        }
    }

    public static class AnimationsInfo {
        public AnimationParam start;
        public AnimationParam end;
        public int beginTime;
        public int endTime;

        public void setBeginTime(int begintime) {
            this.beginTime = begintime;
        }

        /**
         * Overwrites the width and height of both ends with the given base size and leaves x and y
         * unchanged; a null end is skipped.
         */
        public void setOffset(int basewidth, int baseheight) {
            if (getStart() != null) {
                getStart().width = basewidth;
                getStart().height = baseheight;
            }
            if (getEnd() != null) {
                getEnd().width = basewidth;
                getEnd().height = baseheight;
            }
        }

        public void setEnd(AnimationParam end) {
            this.end = end;
        }

        public AnimationParam getEnd() {
            return end;
        }

        public void setEndTime(int i) {
            this.endTime = i;
        }

        public void setStart(AnimationParam start) {
            this.start = start;
        }

        public AnimationParam getStart() {
            return start;
        }

        /**
         * Requires start and end to be set, and compares only position and size, so a change in
         * alpha alone still counts as the same rectangle.
         */
        public boolean isSameRect() {
            return start.isSameAs(end);
        }

        @Override
        public String toString() {
            return String.format("AnimationsInfo [b:%d,d:%d],start:%s,end:%s", beginTime, endTime, start, end);
        }


        public int getEndTime() {
            return endTime;
        }

    }

    public static class AnimationParam {

        public int x;
        public int y;
        public int width;
        public int height;
        /**
         * 原图宽度
         */
        public int pivotX;
        public int pivotY;

        public int alpha;
        public int speed;
        /**
         * A single buffer reused by getRect, so each call returns the same Rect instance with new
         * values.
         */
        public Rect rect = new Rect();

        /**
         * 是否居中画
         */
        public Rect getRect(boolean b) {
            fillRect(b, this.rect);
            return rect;
        }

        /**
         * @param b    是否居中画
         * @param tempRect 目标矩形
         */
        public void fillRect(boolean b, Rect tempRect) {
            // Centred mode places the rectangle around (x, y). If centring by half the pivot size
            // gives a coordinate at or past ThemeConfigParser's default size, that coordinate
            // wins. Example: x = 100, width = 40 and pivotX = 60 give left 80, or 70 when
            // defaultWidth is at most 70. Right and bottom always add width and height to the
            // final left and top.
            if (b) {
                tempRect.left = x - width / 2;
                tempRect.top = y - height / 2;
                int l = x - pivotX / 2;
                int t = y - pivotY / 2;
                if (t >= ThemeConfigParser.defaultHeight) {
                    tempRect.top = t;
                }
                if (l >= ThemeConfigParser.defaultWidth) {
                    tempRect.left = l;
                }
                tempRect.right = tempRect.left + width;
                tempRect.bottom = tempRect.top + height;
            } else {
                // Without centring, (x, y) is the top left corner.
                tempRect.set(x, y, x + width, y + height);
            }
        }

        public boolean isSameAs(AnimationParam end) {


            // Pivot, alpha and speed do not take part in the comparison.
            return x == end.x && y == end.y && width == end.width && height == end.height;
        }

        @Override
        public String toString() {
            return String.format("AnimationParam [%d,%d,%d,%d],[a:%d,s:%d]", x, y, width, height, alpha, speed);
        }


    }
}
