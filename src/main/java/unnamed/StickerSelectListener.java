package unnamed;

import com.dalrivio.camera.activity.RecorderActivity;
import com.dalrivio.camera.fragment.sticker.StickerFragment;

/**
 * The camera's sticker panel callback, bound to its recorder screen.
 */
public class StickerSelectListener implements StickerFragment.Callback {
    public final RecorderActivity activity;

    public StickerSelectListener(RecorderActivity activity) {
        this.activity = activity;
    }
}
