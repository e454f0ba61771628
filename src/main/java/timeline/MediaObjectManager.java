/*
 * Keeps the ordered list of media objects and carries each change through to the editor's visual
 * layers via MediaApplier and MediaOrder. prepare stores the canvas size and the editor's music
 * filter parameters, then resets every object and reapplies it against the editor's visual list.
 * insertObject and updateObject read both stored values, so prepare has to run first.
 * updateObject, detachObject and reorderObject do no layer work when editor.getEditor() is null.
 */
package timeline;

import android.content.Context;
import android.graphics.Rect;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Pip;
import com.alvaza.models.internal.MusicFilterParams;

import layering.MediaApplier;
import layering.MediaOrder;
import holder.EditorHolder;

import java.util.ArrayList;
import java.util.List;

public class MediaObjectManager {

    public final EditorHolder editor;

    /**
     * The order of this raw list defines neighbours for getNextVisual, getFirstVisual and
     * getLastVisual; both getters hand out this live list itself.
     */
    public List mediaObjects;

    public EnhanceVideoEditor.Size canvasSize;
    public MusicFilterParams mediaHelper;

    public MediaObjectManager(EditorHolder editor) {
        this.editor = editor;
        mediaObjects = new ArrayList<MediaObject>();
    }


    //释放资源
    public void releaseAll() {
        // Resets each object's internal state but keeps it in the list.
        for (MediaObject obj : (List<MediaObject>) mediaObjects) {
            obj.getInternalObj().reset();
        }
    }

    public void prepare(Context context, BaseVirtual.Size vs, boolean isReset,
                        boolean isLoadAnimationEffect) {

        this.canvasSize = vs;

        final List<VisualM> visuals = editor.getVisualList();
        mediaHelper = editor.getMusicFilterParams();

        // Resets every object but keeps the list, so MediaApplier rebuilds each one from scratch
        // below.
        clearObjects(false);
        final int size = mediaObjects.size();
        for (int i = 0; i < size; i++) {
            final MediaObject obj = (MediaObject) mediaObjects.get(i);
            MediaApplier.apply(obj, visuals, canvasSize, mediaHelper,
                    isLoadAnimationEffect);
        }
    }

    public synchronized void addObject(MediaObject obj) {
        // Duplicates are found with equals and skipped.
        if (!mediaObjects.contains(obj)) {
            mediaObjects.add(obj);
        }
    }

    public synchronized void insertObject(MediaObject obj, VisualM targetVisual,
                                          int order, boolean after, boolean isReset, boolean isLoadAnimationEffect) {
        // A non-negative order inserts at that index with no duplicate check and throws if the
        // index is beyond the list size; a negative order appends through addObject.
        if (order >= 0) {
            mediaObjects.add(order, obj);
        } else {
            addObject(obj);
        }

        MediaOrder.insert(obj, editor, canvasSize,
                mediaHelper, targetVisual, after, isReset, isLoadAnimationEffect);

    }

    public synchronized void updateObject(MediaObject obj,
                                          VisualM targetVisual, boolean after, int type, boolean isReset) {
        // The object joins the list even when the editor check below returns early.
        addObject(obj);
        // The lock order is the manager first, then the editor, here and in detachObject.
        synchronized (editor) {
            boolean needDetach = true;

            if (editor.getEditor() == null) {
                return;
            }
            // Type 1 rebuilds the object in place inside a full-canvas rect, through its group
            // when it has one and otherwise through its bound image object. Type 2 detaches and
            // reattaches the object, and any other type takes the full detach and reattach path
            // below.
            if (type == 1) {
                // 如果是固定容器直接刷新
                MGroup group = obj.getInternalObj().getMGroup();
                // 是否已经有容器了
                Rect rect = new Rect(0, 0, canvasSize.width, canvasSize.height);

                if (group != null) {
                    SceneClipBuilder.prepareGroupObject(obj, group,
                            obj.getBindedImageObject(), rect, new Rect(rect));

                    group.rebuild(true);
                } else {
                    SceneClipBuilder.prepareImageObject(obj, obj.getBindedImageObject(),
                            rect, new Rect(rect));
                    obj.getBindedImageObject().rebuild(true);
                }
                MediaOrder.refresh(obj);
                needDetach = false;
            } else if (type == 2) {
                MediaOrder.detach(editor, obj, false);
                MediaOrder.attach(editor, obj, canvasSize,
                        targetVisual, after, isReset);
                MediaOrder.refresh(obj);
                needDetach = false;
            }

            if (needDetach) {
                // Effects are copied before detaching, so reattach receives them as they were,
                // whatever detach does to the original list.
                List effectTS = obj.getInternalObj().getAnimationEffects();
                if (effectTS != null)
                    effectTS = new ArrayList<>(effectTS);
                // Passing false keeps the object in the list while its layers are rebuilt.
                detachObject(obj, false, false);
                MediaOrder.reattach(editor, obj, canvasSize,
                        mediaHelper, targetVisual, after, isReset, effectTS, false);
            }

        }
    }

    public synchronized void removeObject(MediaObject obj, boolean isReset) {
        detachObject(obj, true, isReset);
    }

    public final synchronized void detachObject(MediaObject obj, boolean needRemoveFromQueue,
                                                boolean isLoadAnimationEffect) {
        synchronized (editor) {

            if (editor.getEditor() == null) {
                return;
            }

            // Layers are removed first; the list entry is dropped only on request, and not at all
            // if the editor check returned early.
            MediaOrder.remove(editor, obj, isLoadAnimationEffect);
            if (needRemoveFromQueue) {
                mediaObjects.remove(obj);
            }
        }
    }

    public final void clearObjects(boolean needClearQueue) {
        // Each object is reset here and, when the list is kept, again by releaseAll; when the list
        // is cleared first, releaseAll has nothing to walk.
        for (Object o : mediaObjects) {
            ((MediaObject) o).getInternalObj().reset();
        }

        if (needClearQueue) {
            mediaObjects.clear();
        }
        releaseAll();
    }

    public boolean reorderObject(MediaObject obj, VisualM targetVisual,
                                 boolean after, boolean isReset) {
        synchronized (editor) {
            if (editor.getEditor() == null) {
                // Without an underlying editor, nothing is done and true is still returned; false
                // means the object has no visual layer.
                return true;
            }

            VisualM visual = obj.getInternalObj().getVisualLayer();
            if (visual == null) {
                return false;
            }

            // The effects are copied before reset, so they can be reapplied after the layer moves.
            List effectTS = obj.getInternalObj().getAnimationEffects();
            if (effectTS != null)
                effectTS = new ArrayList<>(effectTS);

            obj.getInternalObj().reset();

            // With no target, the layer goes after the one given by getInsertAtAfter(2), whatever
            // the after flag says.
            if (targetVisual == null) {
                visual.orderBy(editor.getLayerOrder().getInsertAtAfter(2),
                        true, isReset);
            } else {
                visual.orderBy(targetVisual, after, isReset);
            }

            if (effectTS != null) {
                MediaOrder.reorderEffects(editor, effectTS, obj, after, isReset);
            }

            return true;
        }
    }

    public int indexOfObject(MediaObject mediaObject) {
        return mediaObjects.indexOf(mediaObject);
    }

    public List getMediaObjects() {
        return mediaObjects;
    }

    public VisualM getNextVisual(MediaObject obj) {
        if (obj == null) {
            return null;
        }

        int index = mediaObjects.indexOf(obj);
        // Returns null when the object is absent or last: in a list of 3, index 2 exceeds 1.
        if (index < 0 || index > mediaObjects.size() - 2)

            return null;

        return ((MediaObject) mediaObjects.get(index + 1)).getInsertAtImp();
    }

    public List getObjects() {
        return mediaObjects;
    }

    public VisualM getLastVisual() {
        if (mediaObjects.size() == 0)
            return null;
        // The last entry is cast to Pip. A MediaObject answers with its internal visual layer and
        // any other Pip with its insert-at layer, whereas getFirstVisual always uses the insert-at
        // layer.
        Pip obj = (Pip) mediaObjects.get(mediaObjects.size() - 1);
        if (obj instanceof MediaObject) {
            return (((MediaObject) obj).getInternalObj().getVisualLayer());
        }

        return obj.getInsertAtImp();
    }

    public VisualM getFirstVisual() {
        if (mediaObjects.isEmpty()) {
            return null;
        }
        return ((MediaObject) mediaObjects.get(0)).getInsertAtImp();
    }


    public MediaObject getFirstObject() {
        if (hasObjects()) {
            return (MediaObject) mediaObjects.get(0);
        }

        return null;
    }

    public boolean hasObjects() {
        return mediaObjects.size() > 0;
    }

    public void clear() {
        clearObjects(true);
    }

}
