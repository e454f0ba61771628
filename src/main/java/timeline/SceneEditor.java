package timeline;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.TransitionObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.Scene;

import java.util.List;

import overlay.VirtualViewProvider;

/**
 * The two sides of a timeline that SceneTimelineManager works through: the list of scenes, and
 * the scene groups with the transitions between them.
 */
public interface SceneEditor {

    /** The timeline's scenes in order, and the visual that the first scene links to. */
    interface SceneList {
        List getScenes();

        void appendScene(Scene scene);

        void detachScene(Scene scene);

        int indexOf(Scene scene);

        VirtualViewProvider getHeadVisual();
    }

    /** Builds a scene's group and links, inserts and removes the transitions between groups. */
    interface TransitionHandler {
        MGroup createSceneGroup(Scene scene, int index, boolean refresh);

        void updateSceneGroup(Scene scene, MGroup group, boolean refresh);

        boolean insertTransition(TransitionObject transition, VisualM attachTo, boolean link, boolean refresh);

        boolean addTransitionToEnd(TransitionObject transition, boolean refresh);

        boolean linkTransition(VisualM v0, VisualM v1, boolean swap, boolean refresh);

        boolean unlinkTransition(VisualM v0, boolean refresh);

        boolean removeTransitionEffect(TransitionObject transition, boolean refresh);
    }
}
