/*
 * Holds a Composition's layer list and playback settings, reading width and height from the
 * composition's bounds at construction. assignLayerTypes gives a type to each layer still marked
 * UNKNOWN, sorts the list and stores it in layers. splitLayers then copies those layers into the
 * editable and non-editable lists that findLayer and the two list getters read. Those lists stay
 * stale until splitLayers runs again after layers change. copy builds a new instance that shares
 * the composition but holds copied layer objects.
 */
package com.alvaza.models.internal;

import com.alvaza.models.BelveZaInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import composition.Composition;

/**
 * Layer data for an Composition. layers holds every layer; splitLayers derives the
 * editable and non-editable lists from it.
 */
public class BelveZaInfoImpl implements BelveZaInfo {
    /**
     * Lowercased once so they can be matched against lowercased layer names.
     */
    private static final String replaceablePrefix = "Replaceable".toLowerCase();
    private static final String fromPicKeyword = "fromPic".toLowerCase();
    private Composition composition;
    /**
     * Typed as LayerInfo, but splitLayers casts every entry to LayerInfoImpl, so only
     * LayerInfoImpl objects may be stored.
     */
    private List<LayerInfo> layers = new ArrayList<>();
    private List<LayerInfoImpl> editableLayers = new ArrayList<>();
    private List<LayerInfoImpl> noneEditLayers = new ArrayList<>();
    /**
     * Fixed at construction from the composition bounds. No setter changes them.
     */
    private int width, height;
    private float trimStart = 0.0f, trimEnd = 0.0f;
    private String imagesFolder;
    private boolean useAllScene;
    /**
     * setRenderType keeps this at 0 or 1.
     */
    private int renderType = 0;
    public int extraFlags;

    /**
     * Used only by copy. The composition reference is shared, not copied, and copy fills every
     * other field.
     */
    private BelveZaInfoImpl(BelveZaInfoImpl info) {
        this.composition = info.composition;
        this.width = this.composition.getBounds().width();
        this.height = this.composition.getBounds().height();
    }

    /**
     * Clears layers first, so null or empty input leaves layers empty. Layers whose type is
     * already set keep it. At strategy 2, "Replaceable_1" and "img_fromPic" become EDIT and "bg"
     * becomes NONE_EDIT. At strategy 1, "Background" becomes NONE_EDIT and "title" becomes EDIT.
     * splitLayers is not called here.
     */
    public void assignLayerTypes(List<LayerInfoImpl> allLayersInfo, int layerStrategy) {
        layers.clear();
        if (null == allLayersInfo || allLayersInfo.size() <= 0) {
            return;
        }
        for (LayerInfo lInfo : allLayersInfo) {
            if (lInfo.getLayerType() == LayerType.UNKNOWN) {
                String lName = lInfo.getName().toLowerCase();
                if (layerStrategy >= 2) {
                    if (lName.startsWith(replaceablePrefix) || lName.contains(fromPicKeyword)) {
                        lInfo.setLayerType(LayerType.EDIT);
                    } else {
                        lInfo.setLayerType(LayerType.NONE_EDIT);
                    }
                } else {
                    // Lowercasing leaves the Chinese keyword unchanged. Any name containing it is
                    // treated as background.
                    if (lName.contains("background".toLowerCase())
                            || lName.contains("背景".toLowerCase())) {
                        lInfo.setLayerType(LayerType.NONE_EDIT);
                    } else {
                        lInfo.setLayerType(LayerType.EDIT);
                    }
                }
            }
        }
        // Sorts the caller's list in place by LayerInfoImpl's natural order, so the caller also
        // sees the new order.
        Collections.sort(allLayersInfo);
        layers.addAll(allLayersInfo);
    }

    /**
     * Returns a new list, but the layer objects in it are the same ones this instance holds.
     */
    public List<LayerInfoImpl> getEditableLayers() {
        return new ArrayList<>(editableLayers);
    }

    @Override
    public BelveZaInfo copy() {
        BelveZaInfoImpl copyInfo = new BelveZaInfoImpl(this);
        copyInfo.trimStart = trimStart;
        copyInfo.trimEnd = trimEnd;
        copyInfo.useAllScene = useAllScene;
        copyInfo.imagesFolder = imagesFolder;
        copyInfo.renderType = renderType;
        copyInfo.extraFlags = extraFlags;
        int size;
        // size is assigned inside the condition and reused as the loop bound.
        if (null != layers && (size = layers.size()) > 0) {
            for (int i = 0; i < size; i++) {
                copyInfo.layers.add(layers.get(i).copy());
            }
        }
        // Each list is copied separately, so in the copy the editable and non-editable entries are
        // different objects from those in its layers list. A later splitLayers on the copy links
        // them again.
        if (null != editableLayers && (size = editableLayers.size()) > 0) {
            for (int i = 0; i < size; i++) {
                copyInfo.editableLayers.add(editableLayers.get(i).copy());
            }
        }
        if (null != noneEditLayers && (size = noneEditLayers.size()) > 0) {
            for (int i = 0; i < size; i++) {
                copyInfo.noneEditLayers.add(noneEditLayers.get(i).copy());
            }
        }
        return copyInfo;
    }

    @Override
    public String toString() {
        return "BelveZaInfoImpl{" +
                "mLottieComposition=" + composition +
                ", mListLayerInfo=" + layers +
                ", width=" + width +
                ", height=" + height +
                ", nTrimStart=" + trimStart +
                ", nTrimEnd=" + trimEnd +
                ", editableLayers=" + editableLayers +
                ", noneEditLayers=" + noneEditLayers +
                ", mUseAllScene=" + useAllScene +
                '}';
    }

    public BelveZaInfoImpl(Composition info) {
        this.composition = info;
        this.width = this.composition.getBounds().width();
        this.height = this.composition.getBounds().height();
    }

    public List<LayerInfoImpl> getNoneEditableLayers() {
        return new ArrayList<>(noneEditLayers);
    }


    /**
     * Layers of any type other than NONE_EDIT or EDIT, such as UNKNOWN, go into neither list.
     */
    public void splitLayers() {
        editableLayers.clear();
        noneEditLayers.clear();
        for (LayerInfo lInfo : layers) {
            if (lInfo.getLayerType() == LayerType.NONE_EDIT) {
                noneEditLayers.add((LayerInfoImpl) lInfo);
            } else if (lInfo.getLayerType() == LayerType.EDIT) {
                editableLayers.add((LayerInfoImpl) lInfo);
            }
        }
    }

    /**
     * Searches editable layers, then non-editable ones. The second loop runs even after a hit, so
     * a non-editable match with the same refId wins. Returns null if nothing matches, including
     * when splitLayers has not run yet.
     */
    public LayerInfo findLayer(String sRefId) {
        LayerInfo layerInfo = null;
        int size = editableLayers.size();
        for (int i = 0; i < size; i++) {
            LayerInfo l = editableLayers.get(i);
            if (l.getRefId().equals(sRefId)) {
                layerInfo = l;
                break;
            }
        }
        size = noneEditLayers.size();
        for (int i = 0; i < size; i++) {
            LayerInfo l = noneEditLayers.get(i);
            if (l.getRefId().equals(sRefId)) {
                layerInfo = l;
                break;
            }
        }
        return layerInfo;
    }

    @Override
    public float getDuration() {
        // Divides the composition's duration by 1000, so 2500 becomes 2.5.
        return composition.getDuration() / 1000f;
    }

    public float getAspectRatio() {
        // Multiplying by 1f forces float division, so 1080 by 1920 gives 0.5625. A height of zero
        // gives Infinity, or NaN when the width is also zero.
        return width * 1f / height;
    }

    @Override
    public float getFPS() {
        return composition.getFrameRate();
    }


    public String getImagesFolder() {
        return imagesFolder;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public List<LayerInfo> getLayers() {
        // Returns a snapshot, so adding to or removing from the result does not change layers.
        List<LayerInfo> layerInfos = new ArrayList<>();
        layerInfos.addAll(layers);
        return layerInfos;
    }

    public Composition getComposition() {
        return composition;
    }

    public int getRenderType() {
        return renderType;
    }

    @Override
    public float getTrimEnd() {
        return trimEnd;
    }

    @Override
    public float getTrimStart() {
        return trimStart;
    }

    @Override
    public String getVersion() {
        return "";
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public boolean isUseAllScene() {
        return useAllScene;
    }

    @Override
    public void setImagesFolder(String sPath) {
        imagesFolder = sPath;
    }

    @Override
    public void setRenderType(int renderType) {
        // Any other value is ignored without error, and the previous type is kept.
        if (renderType == 0 || renderType == 1) {
            this.renderType = renderType;
        }
    }

    @Override
    public void setTrimEnd(float end) {
        trimEnd = end;
    }

    @Override
    public void setTrimStart(float start) {
        trimStart = start;
    }

    @Override
    public BelveZaInfo setUseAllScene(boolean useAllScene) {
        this.useAllScene = useAllScene;
        return this;
    }
}
