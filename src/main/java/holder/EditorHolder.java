/*
 * Plain stand-in for a piece of the editing engine's native scene layer, which is not in the
 * tree. Written from its callers: it keeps the state they hand it and renders nothing.
 */
package holder;

import android.graphics.RectF;

import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.caption.CaptionSeo;
import com.alvaza.models.internal.MusicFilterParams;

import java.util.ArrayList;
import java.util.List;

import captions.CaptionScene;
import extension.DataSink;
import overlay.VirtualViewProvider;

/**
 * Holds the editor a timeline builds into (the view's sink while previewing), the layer order
 * it inserts against, the visuals laid so far and the music filter parameters. The caption
 * view calls keep the caption objects' own lists in step; nothing is drawn.
 */
public class EditorHolder {
    /**
     * The scene refreshed by fastCaptionLiteView and updateCaptionPosition; it stays null until
     * setEditor is called, and while it is null those calls do nothing.
     */
    private CaptionScene editor;
    private VirtualViewProvider layerOrder;
    /**
     * Final and handed out live by getVisualList, so callers change the holder's visuals in place
     * and the list itself is never replaced.
     */
    private final List<VisualM> visualList = new ArrayList<>();
    private MusicFilterParams musicFilterParams;
    /**
     * Also a live list returned by getWatermarkParams, which callers fill directly.
     */
    private final List<Object> watermarkParams = new ArrayList<>();

    public EditorHolder() {
    }

    public EditorHolder(VirtualViewProvider layerOrder) {
        this.layerOrder = layerOrder;
    }

    public CaptionScene getEditor() {
        return editor;
    }

    public void setEditor(CaptionScene editor) {
        this.editor = editor;
    }

    public VirtualViewProvider getLayerOrder() {
        return layerOrder;
    }

    public void setLayerOrder(VirtualViewProvider layerOrder) {
        this.layerOrder = layerOrder;
    }

    public List<VisualM> getVisualList() {
        return visualList;
    }

    public MusicFilterParams getMusicFilterParams() {
        return musicFilterParams;
    }

    public void setMusicFilterParams(MusicFilterParams musicFilterParams) {
        this.musicFilterParams = musicFilterParams;
    }

    public List<Object> getWatermarkParams() {
        return watermarkParams;
    }

    /**
     * Unlinks the caption's bound object from seoObjects and refreshes nothing; captionObject must
     * not be null because it is dereferenced first.
     */
    public void deleteCaptionView(DataSink view, CaptionObject captionObject, List<Object> seoObjects) {
        removeBound(seoObjects, captionObject.getBindInternalObject());
    }

    /**
     * Links the caption's bound object into seoObjects at most once, then refreshes the view
     * whenever one is given, unlike updateSubtitleView, which also needs its refresh flag.
     */
    public void refreshCaptionView(DataSink view, CaptionObject captionObject, List<Object> seoObjects,
                                   VisualM insertAt) {
        addBound(seoObjects, captionObject.getBindInternalObject());
        if (view != null) {
            view.refresh();
        }
    }

    /**
     * The subtitle counterpart of deleteCaptionView: it unlinks the lite caption's bind object and
     * does not refresh.
     */
    public void deleteSubtitleView(DataSink view, CaptionLiteObject captionLiteObject, List<Object> seoObjects) {
        removeBound(seoObjects, captionLiteObject.getBindObject());
    }

    public void updateSubtitleView(DataSink view, CaptionLiteObject captionLiteObject, List<Object> seoObjects,
                                   VisualM insertAt, boolean refresh) {
        addBound(seoObjects, captionLiteObject.getBindObject());
        if (refresh && view != null) {
            view.refresh();
        }
    }

    /**
     * Refreshes the held editor rather than a passed scene, so it has an effect only after
     * setEditor has run.
     */
    public void fastCaptionLiteView(CaptionLiteObject captionLiteObject, boolean refresh) {
        if (refresh && editor != null) {
            editor.refresh();
        }
    }

    public void applyRectView(CaptionLiteObject captionLiteObject) {
    }

    public void syncRenderer(CaptionLiteObject captionLiteObject, RectF position, int ratio, float time) {
    }

    public void prepareCaptionExt(CaptionScene scene, CaptionExtObject captionExtObject, List<Object> seoObjects) {
        removeBound(seoObjects, captionExtObject.getBindInternalObject());
    }

    /**
     * Either flag is enough to refresh: refresh false with isRefresh true still calls
     * scene.refresh().
     */
    public void updateCaptionExtView(CaptionScene scene, CaptionExtObject captionExtObject, List<Object> seoObjects,
                                     VisualM insertAt, boolean refresh, boolean isRefresh) {
        addBound(seoObjects, captionExtObject.getBindInternalObject());
        if ((refresh || isRefresh) && scene != null) {
            scene.refresh();
        }
    }

    public void fastApplyCaptionExt(CaptionScene scene, CaptionExtObject captionExtObject, boolean refresh) {
        if (refresh && scene != null) {
            scene.refresh();
        }
    }

    public void updateMaskView(CaptionScene scene, CaptionExtObject captionExtObject, CaptionSeo captionSeo,
                               VisualM insertAt) {
    }

    /**
     * A position change is surfaced only through a refresh of the held editor.
     */
    public void updateCaptionPosition(CaptionObject captionObject) {
        if (editor != null) {
            editor.refresh();
        }
    }

    public void deleteMaskView(CaptionScene scene, CaptionExtObject captionExtObject) {
    }

    /**
     * List.remove(Object) drops only the first equal element, and addBound keeps at most one copy,
     * so this removes the link fully. A null list or a null bound leaves everything as it was.
     */
    private static void removeBound(List<Object> seoObjects, Object bound) {
        if (seoObjects != null && bound != null) {
            seoObjects.remove(bound);
        }
    }

    /**
     * The contains check makes repeated updates idempotent: calling refreshCaptionView twice for
     * one caption leaves a single entry. The check is a linear scan of seoObjects.
     */
    private static void addBound(List<Object> seoObjects, Object bound) {
        if (seoObjects != null && bound != null && !seoObjects.contains(bound)) {
            seoObjects.add(bound);
        }
    }
}
