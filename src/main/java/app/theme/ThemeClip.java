/*
 * Turns a JSON clip description into timed key frames and then into move animations. parse reads
 * the clip's size, start and length and hands each entry of "tracks" to KeyFrame.parse with that
 * size. KeyFrame.parse turns position and scale into rectangles given as fractions of the clip
 * size. createAnimations walks the frames in list order, pairs each frame with the next, and emits
 * one MOVE effect per pair, tagged with the gray flag of the project's first built-in filter.
 * KeyFrame.parse borrows the matrix held by ThemeConfigParser's instance and resets it before each
 * use.
 */
package app.theme;

import android.graphics.RectF;
import android.text.TextUtils;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ThemeClip {
    public final List clips;
    public final int duration;
    public final int height;
    public final int beginTime;
    public final int width;
    public final String type;

    public ThemeClip(int begintime, int duration, int width, int height, String type, List clips) {
        this.beginTime = begintime;
        this.duration = duration;
        this.width = width;
        this.height = height;
        // Afterwards type is never null or empty; a missing value becomes "normal".
        this.type = TextUtils.isEmpty(type) ? "normal" : type;
        this.clips = clips;
    }

    public static ThemeClip parse(JSONObject obj) {
        try {
            int i;
            JSONArray tracks = obj.getJSONArray("tracks");
            int w = obj.getInt("w");
            int h = obj.getInt("h");
            List l = new ArrayList();
            for (i = 0; tracks != null && i < tracks.length(); i++) {
                KeyFrame f = KeyFrame.parse(w, h, tracks.getJSONObject(i));
                if (f != null) {
                    l.add(f);
                }
            }
            // Times arrive in seconds and are stored in whole milliseconds, truncated: 1.5 becomes
            // 1500. A missing key here or above throws JSONException, which is caught below, so
            // the caller gets null rather than a partly built clip.
            return new ThemeClip((int) (obj.getDouble("begintime") * 1000.0d), (int) (obj.getDouble("duration") * 1000.0d), w, h, obj.getString("type"), l);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public List createAnimations(ThemeProject project) {
        List l;
        Iterator it;
        int i;
        // With no frames the result is null rather than an empty list, so callers must check for
        // null.
        if (this.clips.size() <= 0) {
            return null;
        }
        l = new ArrayList();
        int flag = 0;
        // Only the first effect whose filter type is "buildin" counts; its gray flag goes on every
        // animation, and 0 is used when no effect matches.
        it = project.getEffectClips().iterator();
        while (it.hasNext()) {
            ThemeEffectInfo eff = (ThemeEffectInfo) it.next();
            if ("buildin".equalsIgnoreCase(eff.getFilterType())) {
                flag = eff.getGrayFlag();
                break;
            }
        }
        for (i = 0; i < this.clips.size(); i++) {
            // A pair is formed only when the later frame has a positive time. Both times are
            // capped at duration and shifted by beginTime: with beginTime 2000, duration 3000 and
            // frame times 1000 and 4000, the move runs from 3000 to 5000.
            if (i + 1 < this.clips.size() && ((KeyFrame) this.clips.get(i + 1)).time > 0) {
                KeyFrame src = (KeyFrame) this.clips.get(i);
                KeyFrame dest = (KeyFrame) this.clips.get(i + 1);
                AnimationEffects moveEffect = new AnimationEffects(VisualM.AnimationType.MOVE, this.beginTime + Math.min(src.time, this.duration), this.beginTime + Math.min(dest.time, this.duration));
                moveEffect.setShowRectangle(src.showRect, dest.showRect);
                moveEffect.setClipRectangle(src.clipRect, dest.clipRect);
                moveEffect.setFilterType(flag);
                moveEffect.setFadeInOut(src.fadeIn, dest.fadeOut);
                l.add(moveEffect);
            }
        }
        return l;
    }


    public static class KeyFrame {
        public float scaleX;
        public float scaleY;
        public int centerX;
        public int centerY;
        public float offsetX;
        public float offsetY;
        public int fadeIn;
        public int fadeOut;
        public int time;
        public RectF showRect;
        public RectF clipRect;

        public KeyFrame() {
        }

        public static KeyFrame parse(int width, int height, JSONObject obj) throws JSONException {
            KeyFrame frame = new KeyFrame();
            frame.time = (int) (obj.getDouble("tp") * 1000.0d);
            // Offsets measure x and y from the clip centre: with width 1280, an x of 640 gives
            // offsetX 0, and showRect starts as the clip-sized rectangle moved by that offset.
            frame.offsetX = ((float) obj.getDouble("x")) - (((float) width) / 2.0f);
            frame.offsetY = ((float) obj.getDouble("y")) - (((float) height) / 2.0f);
            frame.centerX = obj.getInt("cx");
            frame.centerY = obj.getInt("cy");
            // a scale of 0 is taken as no scaling
            frame.scaleX = (float) obj.getDouble("sw");
            frame.scaleX = frame.scaleX == 0.0f ? 1.0f : frame.scaleX;
            frame.scaleY = (float) obj.getDouble("sh");
            frame.scaleY = frame.scaleY == 0.0f ? 1.0f : frame.scaleY;
            frame.showRect = new RectF(frame.offsetX, frame.offsetY, frame.offsetX + ((float) width), frame.offsetY + ((float) height));
            // Enlarging on both axes becomes a crop: the full clip rectangle is shrunk by 1/scale
            // about (centerX, centerY) and stored as fractions, so 100x100 at scale 2 about
            // (50,50) gives clipRect 0.25..0.75. Any other non-unit scale resizes showRect about
            // the same point instead. In that case, and at scale 1, clipRect stays null.
            if (frame.scaleX > 1.0f && frame.scaleY > 1.0f) {
                RectF tempRect = new RectF(0.0f, 0.0f, (float) width, (float) height);
                frame.clipRect = new RectF(tempRect);
                // The matrix is shared through ThemeConfigParser, so it is reset first to drop any
                // transform left by an earlier call.
                ThemeConfigParser.getInstance().matrix.reset();
                ThemeConfigParser.getInstance().matrix.setScale(1.0f / frame.scaleX, 1.0f / frame.scaleY, (float) frame.centerX, (float) frame.centerY);
                ThemeConfigParser.getInstance().matrix.mapRect(frame.clipRect, tempRect);
                frame.clipRect.left /= (float) width;
                RectF rectF = frame.clipRect;
                rectF.right /= (float) width;
                rectF = frame.clipRect;
                rectF.top /= (float) height;
                rectF = frame.clipRect;
                rectF.bottom /= (float) height;
            } else if (frame.scaleX != 1.0f || frame.scaleY != 1.0f) {
                RectF rectF2 = new RectF(frame.showRect);
                ThemeConfigParser.getInstance().matrix.reset();
                ThemeConfigParser.getInstance().matrix.setScale(frame.scaleX, frame.scaleY, (float) frame.centerX, (float) frame.centerY);
                ThemeConfigParser.getInstance().matrix.mapRect(frame.showRect, rectF2);
            }
            // showRect is normalised only after any scaling, so both rectangles end up in units
            // where 1.0 is the full clip width or height.
            RectF rect = frame.showRect;
            rect.left /= (float) width;
            rect = frame.showRect;
            rect.right /= (float) width;
            rect = frame.showRect;
            rect.top /= (float) height;
            rect = frame.showRect;
            rect.bottom /= (float) height;
            frame.fadeIn = (int) (obj.getDouble("fi") * 1000.0d);
            frame.fadeOut = (int) (obj.getDouble("fo") * 1000.0d);
            return frame;
        }
    }
}
