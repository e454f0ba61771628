/*
 * Plain stand-in for a piece of the editing engine's native scene layer, which is not in the
 * tree. Written from its callers: it keeps the state they hand it and renders nothing.
 */
package playback;

import com.alvaza.VirtualVideoView;
import com.alvaza.internal.editor.EnhancePlaybackView;

/**
 * Where custom drawing goes: the view and playback view it was attached to.
 */
public class DrawHandle {
    private VirtualVideoView view;
    private EnhancePlaybackView playbackView;

    public void attach(VirtualVideoView view, EnhancePlaybackView playbackView) {
        this.view = view;
        this.playbackView = playbackView;
    }

    public VirtualVideoView getView() {
        return view;
    }

    public EnhancePlaybackView getPlaybackView() {
        return playbackView;
    }
}
