/*
 * Wraps a Composition, taking width and height from its bounds, and sorts its layers into editable
 * and non-editable groups. Callers run classifyLayers to tag and sort the layers into the main
 * list, then splitLayers to fill the two group lists from those tags; findLayer and the group
 * getters read only the group lists, so they stay empty until both steps have run. The getters
 * hand out new lists, so callers cannot add to or remove from the internal ones, and copy builds a
 * new instance over the same composition with copied layers.
 */
package com.alvaza.models.internal;

import com.alvaza.models.BelveZaInfo;
import composition.Composition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentInfoImpl implements BelveZaInfo {
    private static final String REPLACEABLE_MARK = "Replaceable".toLowerCase();
    private static final String FROM_PIC_MARK = "fromPic".toLowerCase();
    private List<LayerInfo> layers = new ArrayList<>();
    public int extraFlag ;
    private List<LayerInfoImpl> editableLayers = new ArrayList<>();
    private List<LayerInfoImpl> noneEditLayers = new ArrayList<>();
    private boolean useAllScene;
    private float trimStart = 0, trimEnd = 0;
    private Composition composition;

    private int renderType = 0;
    private String imagesFolder;
    private int width;
    private int height;

    public FragmentInfoImpl(Composition composition) {
        this.composition = composition;
        width = composition.getBounds().width();
        height = composition.getBounds().height();

    }

    /**
     * 图层分类
     *
     * @param allLayerInfos 全部的图层信息
     * @param editType      编辑类型
     */
    public void classifyLayers(List<LayerInfoImpl> allLayerInfos, int editType) {
        // Clearing first means a repeated call replaces rather than appends; a null or empty input
        // leaves the main list empty.
        layers.clear();
        //图层分类
        if (null != allLayerInfos && allLayerInfos.size() > 0) {
            for (LayerInfo info : allLayerInfos) {
                // Layers already carrying a type other than UNKNOWN keep it; only untyped layers
                // are classified below.
                if (info.getLayerType() != LayerType.UNKNOWN) {
                    continue;
                }
                // Matching ignores case because both the name and the marks are lower-cased, e.g.
                // ReplaceableLogo becomes replaceablelogo and is editable when editType is 2 or
                // more.
                String name = info.getName().toLowerCase();
                if (editType >= 2) {
                    if (name.startsWith(REPLACEABLE_MARK) || name.contains
                            (FROM_PIC_MARK)) {
                        //名称开头为replaceable或包含frompic，为可编辑图层
                        info.setLayerType(LayerType.EDIT);
                    } else {
                        //剩余部分，都为不可编辑图层
                        info.setLayerType(LayerType.NONE_EDIT);
                    }
                } else {
                    //名称包含background或背景的为不可编辑图层，其余为可编辑图层
                    if (name.contains("background".toLowerCase()) || name.contains
                            ("背景".toLowerCase())) {
                        info.setLayerType(LayerType.NONE_EDIT);
                    } else {
                        info.setLayerType(LayerType.EDIT);
                    }

                }
            }
            //对图层进行排序
            Collections.sort(allLayerInfos);
            // The caller's list has just been sorted in place by LayerInfoImpl's natural order,
            // and the main list keeps that order.
            layers.addAll(allLayerInfos);

        }
    }


    /**
     * 获取宽高比
     *
     * @return aspectRatio
     */
    public float aspectRatio() {
        // Float division: width 1920 and height 1080 give about 1.78, and a height of 0 yields
        // infinity or NaN rather than an exception.
        return ((float) width / height);
    }

    /**
     * 获取可以编辑图层集合的副本
     */
    public List<LayerInfoImpl> getEditableLayers() {
        List<LayerInfoImpl> layersLayerCache = new ArrayList<>(editableLayers);

        return layersLayerCache;
    }

    public List<LayerInfoImpl> getNoneEditableLayers() {

        return new ArrayList<>(noneEditLayers);
    }

    @Override
    public BelveZaInfo copy() {
        // The private constructor takes only the composition, so width and height are re-read from
        // its bounds and the other settings are copied one by one here.
        FragmentInfoImpl copy = new FragmentInfoImpl(this);
        copy.setTrimStart(trimStart);
        copy.setTrimEnd(trimEnd);
        copy.setUseAllScene(useAllScene);
        copy.setImagesFolder(imagesFolder);
        copy.setRenderType(renderType);

        int i;
        if (null != layers) {
            int layerSize = layers.size();
            if (layerSize > 0) {
                // Each layer is copied through its own copy method, and the three lists are copied
                // independently of one another.
                for (i = 0; i < layerSize; i++) {
                    copy.layers.add(layers.get(i).copy());

                }
            }
        }
        if (null != editableLayers) {
            int editLayerSize = editableLayers.size();
            if (editLayerSize > 0) {
                for (i = 0; i < editLayerSize; i++) {
                    copy.editableLayers.add(editableLayers.get(i).copy());

                }
            }
        }
        if (null != noneEditLayers) {
            int noneEditSize = noneEditLayers.size();
            if (noneEditSize > 0) {
                for (i = 0; i < noneEditSize; i++) {
                    copy.noneEditLayers.add(noneEditLayers.get(i).copy());

                }
            }
        }

        return copy;
    }

    @Override
    public String toString() {
        return "BelveZaInfoImpl{"
                + "mLottieComposition=" + composition
                + ", mListLayerInfo=" + layers
                + ", width=" + width
                + ", height=" + height
                + ", nTrimStart=" + trimStart
                + ", nTrimEnd=" + trimEnd
                + ", editableLayers=" + editableLayers
                + ", noneEditLayers=" + noneEditLayers
                + ", mUseAllScene=" + useAllScene
                + '}';
    }

    public String getImagesFolder() {
        return imagesFolder;
    }

    public Composition getComposition() {
        return composition;
    }

    public int getRenderType() {
        return renderType;
    }

    @Override
    public float getDuration() {
        // Divides the composition's duration by 1000, so 2500 becomes 2.5.
        return (composition).getDuration() / 1000f;
    }

    @Override
    public float getFPS() {
        return composition.getFrameRate();
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public List<LayerInfo> getLayers() {
        List<LayerInfo> layersLayerCache = new ArrayList<>();
        layersLayerCache.addAll(layers);
        return layersLayerCache;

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
    public void setImagesFolder(String folder) {
        this.imagesFolder = folder;
    }

    @Override
    public void setRenderType(int renderType) {
        // Values other than 0 and 1 are ignored and the previous render type stays in place.
        if ((renderType == 0) || (renderType == 1)) {
            this.renderType = renderType;
        }
    }

    @Override
    public void setTrimEnd(float nTrimEndMillis) {

        this.trimEnd = nTrimEndMillis;
    }

    @Override
    public void setTrimStart(float nTrimStartMillis) {

        this.trimStart = nTrimStartMillis;
    }

    @Override
    public BelveZaInfo setUseAllScene(boolean bUseAllScene) {
        useAllScene = bUseAllScene;
        return this;
    }

    /**
     * 图层拆分
     */
    public void splitLayers() {
        // Reads the types set by classifyLayers; a layer of any type other than EDIT or NONE_EDIT
        // goes into neither list. The casts need every entry of the main list to be a
        // LayerInfoImpl.
        editableLayers.clear();
        noneEditLayers.clear();
        for (LayerInfo layer : layers) {
            if (layer.getLayerType() == LayerType.NONE_EDIT) {
                noneEditLayers.add((LayerInfoImpl) layer);
            } else if (layer.getLayerType() == LayerType.EDIT) {
                editableLayers.add((LayerInfoImpl) layer);
            }
        }
    }

    /**
     * 不可编辑图层中的匹配优先于可编辑图层中的匹配
     */
    public LayerInfo findLayer(String refId) {
        // An editable match is remembered but not returned at once, because a later non-editable
        // match with the same refId replaces it; null means neither list matched. Each layer's
        // refId must be non-null for the equals call.
        LayerInfo info = null;
        int editSize = editableLayers.size();
        for (int i = 0; i < editSize; i++) {
            info = editableLayers.get(i);
            if (info.getRefId().equals(refId)) {
                break;
            }
            // Reset so that a full pass without a match leaves null rather than the last layer
            // examined.
            info = null;
        }

        int noneEditSize = noneEditLayers.size();
        for (int i = 0; i < noneEditSize; i++) {
            LayerInfo noneEditInfo = noneEditLayers.get(i);
            if (noneEditInfo.getRefId().equals(refId)) {
                return noneEditInfo;
            }
        }
        return info;
    }

    private FragmentInfoImpl(FragmentInfoImpl obj) {
        this.composition = obj.composition;
        width = composition.getBounds().width();
        height = composition.getBounds().height();
    }
}
