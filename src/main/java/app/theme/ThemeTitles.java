/*
 * Collects timed text titles and builds them into a group of editor visuals. Titles are added one
 * at a time with addTitle, which also tracks the earliest start among them. buildGroup then makes
 * one SEO per title, timed from that title's own start and duration, and adds a fade or a move
 * when the title's animation list matches one of two recognised shapes. AnimationParam holds one
 * keyframe's position, size and alpha, and AnimationsInfo pairs a start and end keyframe with
 * times. TitleInfo holds a title's text, font, bounds and animation list, and its isCrossFade and
 * isSingleMove checks decide which treatment buildGroup applies.
 */
package app.theme;

import android.graphics.Rect;

import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VisualM;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ThemeTitles {
    public int beginTime;
    public int duration;
    public ArrayList titles;
    public int count = 1;

    public ThemeTitles() {
    }

    public int getDuration() {
        return this.duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void addTitle(TitleInfo info) {
        // The first title sets beginTime; later ones only lower it, keeping the earliest start seen.
        this.beginTime = getTitles().isEmpty() ? TitleInfo.getBeginTime(info) : Math.min(this.beginTime, TitleInfo.getBeginTime(info));
        getTitles().add(info);
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Creates the list on first access, so addTitle works on a freshly built object.
     */
    public final List getTitles() {
        if (this.titles == null) {
            this.titles = new ArrayList();
        }
        return this.titles;
    }

    /**
     * Reads the titles field directly instead of through getTitles, so addTitle or getTitles must
     * have been called first. Each title keeps its own timing; the group's beginTime and duration
     * are not applied to the items.
     */
    public M buildGroup() {
        ArrayList<VisualM> items = new ArrayList<>();
        Iterator it = this.titles.iterator();
        while (it.hasNext()) {
            TitleInfo title = (TitleInfo) it.next();
            SEO seo = new SEO(title.getLabel(), title.getWidth(), title.getHeight());
            seo.setIntrinsicDuration(TitleInfo.getDuration(title));
            seo.setBlendOneMode(true);
            if (title.getAnimations() != null) {
                // The crossfade test comes first. A crossfade passes the first animation's end
                // time as fade-in and the third's as fade-out, and shows the first animation's
                // start-to-end rectangles. A single move instead sets MOVE and animates between
                // the same two rectangles. In both cases the clip rectangle is the whole title,
                // with no end clip.
                if (title.isCrossFade()) {
                    seo.setFadeInOut(((AnimationsInfo) title.getAnimations().get(0)).getEndTime(), ((AnimationsInfo) title.getAnimations().get(2)).getEndTime());
                    // toRect refills and returns the parameter's own Rect, so the two rectangles
                    // are distinct objects only when start and end are distinct parameters.
                    seo.setShowRectangle(((AnimationsInfo) title.getAnimations().get(0)).getStart().toRect(true), ((AnimationsInfo) title.getAnimations().get(0)).getEnd().toRect(true));
                    seo.setClipRectangle(new Rect(0, 0, title.getWidth(), title.getHeight()), null);
                } else if (title.isSingleMove()) {
                    seo.setAnimationType(VisualM.AnimationType.MOVE);
                    seo.setShowRectangle(((AnimationsInfo) title.getAnimations().get(0)).getStart().toRect(true), ((AnimationsInfo) title.getAnimations().get(0)).getEnd().toRect(true));
                    seo.setClipRectangle(new Rect(0, 0, title.getWidth(), title.getHeight()), null);
                }
            }
            // Titles with no animations, or with animations matching neither shape, get only this
            // range: beginTime 1000 and duration 2500 give 1000..3500.
            seo.setTimelineRange(TitleInfo.getBeginTime(title), TitleInfo.getBeginTime(title) + TitleInfo.getDuration(title));
            items.add(seo);
        }
        return new MGroup(items);
    }

    @Override
    public String toString() {
        return "ThemeTitlesInfo [begintime=" + this.beginTime + ", duration=" + this.duration + "]";
    }


    public static class AnimationParam {
        public Rect rect;
        public int alpha;
        public int centerX;
        public int centerY;
        public int height;
        public int speed;
        public int width;
        public int x;
        public int y;

        public AnimationParam() {
            this.rect = new Rect();
        }

        /**
         * Returns the same Rect field each time, refilled, so a caller that holds on to the result
         * sees it change on the next call.
         */
        public Rect toRect(boolean centerMode) {
            fillRect(centerMode, this.rect);
            return this.rect;
        }

        // In center mode x and y give the middle of the rectangle.
        public void fillRect(boolean centerMode, Rect rect) {
            if (centerMode) {
                // x 100 with width 40 gives left 80 and, after the checks below, right 120;
                // integer halving makes width 41 also give left 80, with right 121.
                rect.left = this.x - (this.width / 2);
                rect.top = this.y - (this.height / 2);
                // left and top switch to x - centerX/2 and y - centerY/2 only when that value
                // reaches ThemeConfigParser.defaultWidth or defaultHeight. Width and height are kept
                // either way.
                int rectX = this.x - (this.centerX / 2);
                int rectY = this.y - (this.centerY / 2);
                if (rectY >= ThemeConfigParser.defaultHeight) {
                    rect.top = rectY;
                }
                if (rectX >= ThemeConfigParser.defaultWidth) {
                    rect.left = rectX;
                }
                rect.right = rect.left + this.width;
                rect.bottom = rect.top + this.height;
                return;
            }
            // Outside center mode x and y are the top-left corner: x 10, y 20, width 40 and height
            // 30 give 10,20,50,50.
            rect.set(this.x, this.y, this.x + this.width, this.y + this.height);
        }

        /**
         * Compares position and size only; alpha, speed and the centre values are ignored, so
         * parameters that differ only in alpha count as the same.
         */
        public boolean isSameAs(AnimationParam to) {
            if (this.x == to.x && this.y == to.y && this.width == to.width && this.height == to.height) {
                return true;
            }
            return false;
        }

        @Override
        public String toString() {
            return String.format("AnimationParam [%d,%d,%d,%d],[a:%d,s:%d]", new Object[]{Integer.valueOf(this.x), Integer.valueOf(this.y), Integer.valueOf(this.width), Integer.valueOf(this.height), Integer.valueOf(this.alpha), Integer.valueOf(this.speed)});
        }
    }

    public static class AnimationsInfo {
        public int endTime;
        public AnimationParam start;
        public AnimationParam end;
        public int startTime;

        public AnimationsInfo() {
        }

        public int getEndTime() {
            return this.endTime;
        }

        public void setStartTime(int startTime) {
            this.startTime = startTime;
        }

        /**
         * Gives both keyframes the same size and skips any keyframe that is null.
         */
        public void setSize(int w, int h) {
            if (getStart() != null) {
                getStart().width = w;
                getStart().height = h;
            }
            if (getEnd() != null) {
                getEnd().width = w;
                getEnd().height = h;
            }
        }

        public void setEnd(AnimationParam end) {
            this.end = end;
        }

        public AnimationParam getEnd() {
            return this.end;
        }

        public void setEndTime(int endTime) {
            this.endTime = endTime;
        }

        public void setStart(AnimationParam start) {
            this.start = start;
        }

        public AnimationParam getStart() {
            return this.start;
        }

        /**
         * Needs both start and end set; true when the animation neither moves nor resizes.
         */
        public boolean isSameRect() {
            return this.start.isSameAs(this.end);
        }

        @Override
        public String toString() {
            return String.format("AnimationsInfo [b:%d,d:%d],start:%s,end:%s", new Object[]{Integer.valueOf(this.startTime), Integer.valueOf(this.endTime), this.start, this.end});
        }
    }


    public static class TitleInfo {
        public int beginTime;
        public int duration;
        public String fontName;
        public int fontSize;
        public String label;
        public String title;
        public int x;
        public int y;
        public int width;
        public int height;
        public List animations;

        public TitleInfo() {
        }

        public static int getBeginTime(TitleInfo o) {
            return o.beginTime;
        }

        public static int getDuration(TitleInfo o) {
            return o.duration;
        }

        public int getFontSize() {
            return this.fontSize;
        }

        public void setBeginTime(int beginTime) {
            this.beginTime = beginTime;
        }

        /**
         * In center mode x and y arrive as the centre and are stored as the top-left corner: x 100
         * with width 40 is stored as 80.
         */
        public void setBounds(int x, int y, int w, int h, boolean centerMode) {
            this.x = x;
            this.y = y;
            this.width = w;
            this.height = h;
            if (centerMode) {
                this.x -= w / 2;
                this.y -= h / 2;
            }
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setFont(String fontName, int fontSize) {
            this.fontName = fontName;
            this.fontSize = fontSize;
        }

        public void setAnimations(List animations) {
            this.animations = animations;
        }

        public int getHeight() {
            return this.height;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getTitle() {
            return this.title;
        }

        public List getAnimations() {
            return this.animations;
        }

        public String getLabel() {
            return this.label;
        }

        public int getWidth() {
            return this.width;
        }

        public int getX() {
            return this.x;
        }

        public int getY() {
            return this.y;
        }

        /**
         * True only for exactly three animations that each keep one rectangle and share the same
         * start position and size, where the first goes from alpha 0 to 1 and the third from 1 to
         * 0; the middle animation's alpha is not checked.
         */
        public boolean isCrossFade() {
            if (getAnimations() == null || getAnimations().size() < 3) {
                return false;
            }
            boolean sameRects;
            boolean b = getAnimations().size() == 3;
            if (b && ((AnimationsInfo) getAnimations().get(0)).isSameRect() && ((AnimationsInfo) getAnimations().get(1)).isSameRect() && ((AnimationsInfo) getAnimations().get(2)).isSameRect() && ((AnimationsInfo) getAnimations().get(0)).getStart().isSameAs(((AnimationsInfo) getAnimations().get(1)).getStart()) && ((AnimationsInfo) getAnimations().get(0)).getStart().isSameAs(((AnimationsInfo) getAnimations().get(2)).getStart())) {
                sameRects = true;
            } else {
                sameRects = false;
            }
            if (!b || !sameRects) {
                return false;
            }
            if (((AnimationsInfo) getAnimations().get(0)).getStart().alpha == 0 && ((AnimationsInfo) getAnimations().get(0)).getEnd().alpha == 1 && ((AnimationsInfo) getAnimations().get(2)).getStart().alpha == 1 && ((AnimationsInfo) getAnimations().get(2)).getEnd().alpha == 0) {
                return true;
            }
            return false;
        }

        /**
         * True when the first animation changes position or size; later animations are not
         * examined, and a null or empty list gives false.
         */
        public boolean isSingleMove() {
            if (getAnimations() != null && getAnimations().size() >= 1) {
                return !((AnimationsInfo) getAnimations().get(0)).isSameRect();
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            return String.format("TitleInfo title:\"%s\"(%s,%d),[%d,%d,%d,%d],anim%s", title, fontName, fontSize, x, y, width, height, getAnimations());
        }
    }
}
