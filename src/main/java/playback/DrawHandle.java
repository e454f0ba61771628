/*
 * Plain stand-in for a piece of the editing engine's native scene layer, which is not in the
 * tree. Written from its callers: it keeps the state they hand it and renders nothing.
 */
package playback;

import com.alvaza.VirtualVideoView;
import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.internal.editor.modal.MGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Where custom drawing goes: the view and playback view it was attached to, and the groups of the
 * media that custom draw objects put on it.
 */
public class DrawHandle {
    private VirtualVideoView view;
    private EnhancePlaybackView playbackView;
    private final List<MGroup> groups = new ArrayList<>();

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

    /** A null group is ignored. */
    public synchronized void addGroup(MGroup group) {
        if (group != null) {
            groups.add(group);
        }
    }

    public synchronized void removeGroup(int groupId) {
        for (int i = groups.size() - 1; i >= 0; i--) {
            if (groups.get(i).getId() == groupId) {
                groups.remove(i);
            }
        }
    }
}
