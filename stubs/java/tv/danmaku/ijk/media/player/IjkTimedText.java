package tv.danmaku.ijk.media.player;

import android.graphics.Rect;

/**
 * Stand-in for ijkplayer's subtitle text (the native ijkplayer library is not served).
 */
public final class IjkTimedText {
    private final Rect bounds;
    private final String text;

    public IjkTimedText(Rect bounds, String text) {
        this.bounds = bounds;
        this.text = text;
    }

    public Rect getBounds() {
        return bounds;
    }

    public String getText() {
        return text;
    }
}
