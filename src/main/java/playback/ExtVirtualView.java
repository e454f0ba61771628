/*
 * Plain stand-in for a piece of the editing engine's native scene layer, which is not in the
 * tree. Written from its callers: it keeps the state they hand it and renders nothing.
 */
package playback;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.VisualM;

import java.util.ArrayList;
import java.util.List;

import extension.DataSink;

/**
 * The sink of a preview view: keeps the visuals in their order and hands media sources to the
 * playback view.
 */
public class ExtVirtualView implements DataSink {
    private final VirtualVideoView view;
    private final EnhancePlaybackView playbackView;
    /**
     * List order is the only ordering this sink keeps: new visuals are appended and addBackground
     * moves one to the front.
     */
    private final List<VisualM> visuals = new ArrayList<>();
    private VirtualVideo virtualVideo;
    /**
     * Set by build and cleared by reset; nothing else changes it.
     */
    private boolean built;

    public ExtVirtualView(VirtualVideoView view, EnhancePlaybackView playbackView) {
        this.view = view;
        this.playbackView = playbackView;
    }

    public void setVirtualVideo(VirtualVideo virtualVideo) {
        this.virtualVideo = virtualVideo;
    }

    public VirtualVideo getVirtualVideo() {
        return virtualVideo;
    }

    public List<VisualM> getVisuals() {
        return visuals;
    }

    public boolean isBuilt() {
        return built;
    }

    @Override
    public void build() {
        built = true;
    }

    @Override
    public synchronized void reset() {
        // Clears the visuals and the built flag but keeps the virtual video and the views.
        visuals.clear();
        built = false;
    }

    @Override
    public void refresh() {
        // Without a playback view, refresh does nothing, so the refresh flags of the other methods
        // have no effect.
        if (playbackView != null) {
            playbackView.refresh();
        }
    }

    @Override
    public synchronized boolean addVisual(VisualM visual, boolean refresh) {
        // Duplicates are rejected by equality with false and no refresh, so a visual appears at
        // most once.
        if (visual == null || visuals.contains(visual)) {
            return false;
        }
        visuals.add(visual);
        if (refresh) {
            refresh();
        }
        return true;
    }

    @Override
    public synchronized boolean removeVisual(VisualM visual, boolean refresh) {
        // Refreshes only when something was actually removed.
        boolean removed = visuals.remove(visual);
        if (removed && refresh) {
            refresh();
        }
        return removed;
    }

    @Override
    public synchronized boolean swapVisuals(VisualM visual1, VisualM visual2, boolean fromAudioLock,
                                            boolean applyImmediately) {
        // Positions are exchanged in place. Example: [A,B,C] swapping A and C gives [C,B,A]. If
        // both arguments are the same visual, the list is unchanged but the call still returns
        // true.
        int i = visuals.indexOf(visual1);
        int j = visuals.indexOf(visual2);
        if (i < 0 || j < 0) {
            return false;
        }
        visuals.set(i, visual2);
        visuals.set(j, visual1);
        if (applyImmediately) {
            refresh();
        }
        return true;
    }

    @Override
    public void addAudio(AudioObject audio) {
        if (playbackView != null && audio != null) {
            playbackView.addDataSource(audio);
        }
    }

    @Override
    public synchronized void addBackground(VisualM background) {
        if (background != null) {
            // Removing first moves an existing background to index 0 instead of duplicating it; no
            // refresh follows.
            visuals.remove(background);
            visuals.add(0, background);
        }
    }

    @Override
    public void addDoodleObject(VisualM doodle, boolean refresh) {
        addVisual(doodle, refresh);
    }

    @Override
    public void addDataSource(Object source) {
        // Sources that are not M instances are dropped silently.
        if (playbackView != null && source instanceof M) {
            playbackView.addDataSource((M) source);
        }
    }
}
