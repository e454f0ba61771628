/*
 * Dispatches time effects such as slow motion and repeat to parsers registered by effect type,
 * each of which returns a list of video objects. The static block registers the slow and repeat
 * parsers when the class loads. parseEffect looks up the parser, checks the effect's time range,
 * clears the media's bound image object, and hands over the previous list along with any extra
 * arguments. Helpers also clone a video for preview and find the video at the head of a timeline.
 */
package timeline;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.internal.EffectResource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 慢速、重复等时间特效处理<br/>
 * 返回一个timeline列表
 *
 */
public class TimeEffectUtils {
    public static String TAG = "TimeEffectUtils";
    /**
     * Keys are EffectType values and values are EffectParser instances. Registering the same type
     * again replaces the earlier parser.
     */
    public static Map effectParsers = new HashMap<>();

    static {
        TimeEffectUtils.registerParser(EffectType.SLOW,
                new SlowTimeEffectGenerator());
        TimeEffectUtils.registerParser(EffectType.REPEAT,
                new RepeatTimeEffectGenerator());
    }

    /**
     * The clone is set to software decoding, preloading and unmuted audio. The source object's own
     * settings are left unchanged.
     */
    public static VideoObject cloneForPreview(VideoObject src) {
        VideoObject dst = (VideoObject) src.clone();
        dst.enableForceSW(true);
        dst.enablePreloading(true);
        dst.setAudioMute(false);
        return dst;
    }

    /**
     * Only the first element is searched, through at most two levels of groups, always taking
     * child 0. An empty list throws IndexOutOfBoundsException, and null is returned when no video
     * is found.
     */
    public static VideoObject findVideoObject(List timeline) {
        Object headVisual = timeline.get(0);
        if (headVisual instanceof MGroup) {
            VisualM mediaVisual = ((MGroup) headVisual).getChildAt(0);
            if (mediaVisual instanceof MGroup) {
                mediaVisual = ((MGroup) mediaVisual).getChildAt(0);
                if (mediaVisual instanceof VideoObject) {
                    return (VideoObject) mediaVisual;
                }
            } else if (mediaVisual instanceof VideoObject) {
                return (VideoObject) mediaVisual;
            }
        } else if (headVisual instanceof VideoObject) {
            return (VideoObject) headVisual;
        }
        return null;
    }

    public static List parseEffect(MediaObject mediaObject, float duration,
            EffectResource effect, List old, Object... others) {
        EffectParser parser = (EffectParser) effectParsers
                .get(effect.getEffectType());
        // A missing parser or an empty or reversed time range logs and returns null, and the old
        // list is not touched.
        if (effect.getTimeStart() < effect.getTimeEnd()
                && parser != null) {
            // The media's bound image object is cleared only when a parser is actually going to
            // run.
            if (mediaObject != null) {
                mediaObject.cleanBindImageObjectInternal();
            }
            return parser.parse(mediaObject, duration, old,
                    effect.getTimeStart(),
                    effect.getTimeEnd(), others);
        }
        LogUtil.i(TAG, "parseEffect: null");
        return null;
    }

    public static void registerParser(EffectType type, EffectParser parser) {
        effectParsers.put(type, parser);
    }

    public interface EffectParser {
        List<VideoObject> parse(MediaObject mediaObject, float duration,
                List<VideoObject> old, float timeStart, float timeEnd, Object... others);
    }

}
