package timeline;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.utils.MiscUtils;

import java.util.List;

/**
 * Builds the group that shows one media on a custom draw board: the media's layer over the
 * board's span, from timelineFrom for duration seconds. A video's own sound, unless muted, goes
 * into originalAudios over the same span.
 */
public class ClipGroupBuilder {

    public static MGroup buildClipGroup(float timelineFrom, float duration, MediaObject media,
                                        BaseVirtual.Size canvasSize, List<AudioObject> originalAudios) {
        if (media == null) {
            return null;
        }
        int from = MiscUtils.s2ms(timelineFrom);
        int to = MiscUtils.s2ms(timelineFrom + duration);
        ImageObject layer = media.getInternalObj().createImageObject();
        layer.setTimelineRange(from, to);
        MGroup group = new MGroup(layer);
        group.setTimelineRange(from, to);
        media.getInternalObj().setMGroup(group);
        if (media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE && !media.isAudioMute()
                && originalAudios != null) {
            AudioObject audio = new AudioObject(media.getMediaPath(),
                    MiscUtils.s2ms(media.getIntrinsicDuration()));
            audio.setTimelineRange(from, to);
            originalAudios.add(audio);
        }
        return group;
    }
}
