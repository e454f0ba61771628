/*
 * Parses one JSON track into a begin time, a duration and a type, all times converted from seconds
 * to milliseconds, plus TrackClip keyframes. Each keyframe has shown and clipped rectangles
 * normalized to fractions of the frame size w by h. Parsing reuses the matrix on
 * ThemeConfigParser's singleton, resetting it before each mapping. createAnimations then turns
 * consecutive keyframes into MOVE effects placed on the track's timeline, tagged with the gray
 * flag of the resource's first "buildin" effect.
 */
package app.theme;

import android.graphics.RectF;
import android.text.TextUtils;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.VisualM;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ThemeTrack {
    public final int beginTime;
    public final int duration;
    public final String type;
    public final int width, height;
    public final List<TrackClip> clips;

    public ThemeTrack(int beginTime, int duration, int w, int h, String type, List<TrackClip> clips) {
        this.beginTime = beginTime;
        this.duration = duration;
        this.width = w;
        this.height = h;
        // A null or empty type becomes "normal".
        this.type = TextUtils.isEmpty(type) ? "normal" : type;
        this.clips = clips;
    }


    public static class TrackClip {
        public int startTime;

        public RectF showRect, clipRect;//使用百分比的方式
        public int fadeInTime, fadeOutTime;
        public float offsetX, offsetY;
        public float scaleX, scaleY;
        public int centerX, centerY;

        public static TrackClip parse(int w, int h, JSONObject jsonObject) throws JSONException {

            TrackClip clip = new TrackClip();
            // Seconds to milliseconds with truncation, so 1.25 becomes 1250.
            clip.startTime = (int) (jsonObject.getDouble("tp") * 1000);
            // Offsets are measured from the frame centre: x = 600 with w = 1280 gives -40.
            clip.offsetX = (float) jsonObject.getDouble("x") - w / 2f;
            clip.offsetY = (float) jsonObject.getDouble("y") - h / 2f;

            clip.centerX = jsonObject.getInt("cx");
            clip.centerY = jsonObject.getInt("cy");
            clip.scaleX = (float) jsonObject.getDouble("sw");
            // A scale of 0 is treated as 1, that is, no scaling.
            clip.scaleX = clip.scaleX == 0 ? 1 : clip.scaleX;
            clip.scaleY = (float) jsonObject.getDouble("sh");
            clip.scaleY = clip.scaleY == 0 ? 1 : clip.scaleY;
            // The shown rectangle starts as a full frame size shifted by the offset.
            clip.showRect = new RectF(clip.offsetX, clip.offsetY, clip.offsetX + w, clip.offsetY + h);
            // When both scales exceed 1, the shown area keeps its size. The clip rectangle becomes
            // the full frame shrunk by 1 over the scale around (cx, cy): w = 1000, h = 500, scale
            // 2 and centre (500, 250) map to 250..750 by 125..375, then normalize to 0.25..0.75 on
            // both axes.
            if (clip.scaleX > 1 && clip.scaleY > 1) {
                //放大
                RectF r = new RectF(0, 0, w, h);
                clip.clipRect = new RectF(r);
                ThemeConfigParser.getInstance().matrix.reset();
                ThemeConfigParser.getInstance().matrix.setScale(1f / clip.scaleX, 1f / clip.scaleY, clip.centerX, clip.centerY);
                ThemeConfigParser.getInstance().matrix.mapRect(clip.clipRect, r);
                clip.clipRect.left /= w;
                clip.clipRect.right /= w;
                clip.clipRect.top /= h;
                clip.clipRect.bottom /= h;
            } else if (clip.scaleX != 1 || clip.scaleY != 1) {
                //其他缩放只作用于显示区域
                RectF r = new RectF(clip.showRect);
                // Any other scaling resizes the shown rectangle around (cx, cy) and leaves
                // clipRect null.
                ThemeConfigParser.getInstance().matrix.reset();
                ThemeConfigParser.getInstance().matrix.setScale(clip.scaleX, clip.scaleY, clip.centerX, clip.centerY);
                ThemeConfigParser.getInstance().matrix.mapRect(clip.showRect, r);
            }

            // Converts pixels to fractions of the frame, so a left edge of -40 with w = 1280
            // becomes -0.03125.
            clip.showRect.left /= w;
            clip.showRect.right /= w;
            clip.showRect.top /= h;
            clip.showRect.bottom /= h;


            // Fade times are converted from seconds to milliseconds the same way as the start
            // time.
            clip.fadeInTime = (int) (jsonObject.getDouble("fi") * 1000);

            clip.fadeOutTime = (int) (jsonObject.getDouble("fo") * 1000);

            return clip;
        }

    }

    /**
     * Any missing key or wrong type raises JSONException, which is printed, and the method then
     * returns null. Clips keep their order from the JSON array.
     */
    public static ThemeTrack fromJson(JSONObject jsonThemeObject) {

        try {
            JSONArray Tracks = jsonThemeObject.getJSONArray("tracks");

            int w = jsonThemeObject.getInt("w");
            int h = jsonThemeObject.getInt("h");
            List<TrackClip> clips = new ArrayList<>();
            TrackClip clip;
            for (int i = 0; Tracks != null && i < Tracks.length(); i++) {
                clip = TrackClip.parse(w, h, Tracks.getJSONObject(i));

                if (clip != null) {
                    clips.add(clip);
                }
            }
            // Begin time and duration are given in seconds and stored in milliseconds.
            return new ThemeTrack((int) (jsonThemeObject.getDouble("begintime") * 1000), (int) (jsonThemeObject.getDouble("duration") * 1000)
                    , w, h, jsonThemeObject.getString("type"), clips
            );

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Returns null when the track has no clips, but an empty list when there are clips and no pair
     * qualifies, so callers must handle both cases.
     */
    public List<M> createAnimations(ThemeConfig info) {
        if (clips.size() > 0) {
            List<M> animations = new ArrayList<>();
            // Stays 0 when no effect has type "buildin"; only the first such effect is used.
            int filterType = 0;
            for (ThemeEffectInfo filterInfo : info.getEffects()) {
                if ("buildin".equalsIgnoreCase(filterInfo.getFilterType())) {
                    filterType = filterInfo.getGrayFlag();
                    break;
                }
            }

            TrackClip from, to;
            for (int i = 0; i < clips.size(); i++) {
                // Keyframe i pairs with i + 1 only when the next one starts after 0, so n clips
                // give at most n - 1 effects. Start times are clamped to the duration and shifted
                // by beginTime: beginTime 2000, duration 3000 and starts 0 and 4000 give 2000 to
                // 5000.
                if ((i + 1) < clips.size() && clips.get(i + 1).startTime > 0) {
                    from = clips.get(i);
                    to = clips.get(i + 1);
                    AnimationEffects midAminimationEffects = new AnimationEffects(VisualM.AnimationType.MOVE, beginTime + Math.min(from.startTime, duration), beginTime + Math.min(to.startTime, duration));
                    midAminimationEffects.setShowRectangle(from.showRect, to.showRect);
                    midAminimationEffects.setClipRectangle(from.clipRect, to.clipRect);
                    midAminimationEffects.setFilterType(filterType);
                    // The fade in comes from the earlier keyframe and the fade out from the later
                    // one.
                    midAminimationEffects.setFadeInOut(from.fadeInTime, to.fadeOutTime);

                    animations.add(midAminimationEffects);
                }
            }
            return animations;
        }
        return null;
    }
}
