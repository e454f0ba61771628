/*
 * Parses a composition from a stream into a BelveZaInfo, and can first stretch its timing so that
 * each custom text's focus span ends at the requested time. buildTextTimeLines finds image layers
 * whose names contain "ReplaceableText" and gives each a start/end frame span. For each custom
 * text, shiftLayerTimes pushes every keyframe after that span's start forward by the same amount.
 * The composition duration is then set, and collectImageLayers walks the layer tree, through
 * pre-comps, into LayerInfoImpl entries. processedLayers is static, so every parse in the process
 * shares the one list; loading is offered as blocking calls or as a thread-pool task that reports
 * to a listener.
 */
package com.alvaza.utils;

import android.content.Context;
import android.graphics.RectF;

import imagelayer.LayerData;

import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AECustomTextInfo;
import com.alvaza.models.BelveZaInfo;
import com.alvaza.models.AETextFocusTimeLine;
import com.alvaza.models.internal.FragmentInfoImpl;
import com.alvaza.models.internal.LayerInfoImpl;

import composition.CompositionLoader;
import composition.Composition;
import composition.ResourceRequest;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import param.ParamSource;
import param.PointArrayParamSource;

import keyframe.Keyframe;

public class BelveZaUtils {
    /**
     * Layers already handled in the current custom-text pass, matched by name; parseFragment
     * creates or clears it before each pass, and shiftLayerTimes needs it to be non-null.
     */
    private static List<LayerData> processedLayers;

    /**
     * Callback pair for the asynchronous load methods; onEnd of the background task calls exactly
     * one of them, and only when a listener was given.
     */
    public interface BelveZaListener {
        void onLoadComplete(BelveZaInfo belveZa);

        void onLoadFailed(int errorCode,String errorMessage);
    }

    /**
     * Delegates straight to parseFragment and returns null when the loader yields no composition;
     * the stream is left open for the caller to close.
     */
    public static BelveZaInfo parseStream(InputStream inputStream, List<AECustomTextInfo> customTextInfos,float duration) {
        return parseFragment(inputStream, customTextInfos,duration);
    }

    private static BelveZaInfo parseFragment(InputStream inputStream, List<AECustomTextInfo> customTextInfos,float duration) {
        // getResult can be null when parsing fails; the method then skips all work and returns
        // null.
        Composition fragment = CompositionLoader.parse(inputStream, null).getResult();
        FragmentInfoImpl fragmentInfo = null;
        if (fragment != null) {
            fragmentInfo = new FragmentInfoImpl(fragment);
            List<LayerInfoImpl> replaceableTexts = new ArrayList<>();

            float maxDuration = 0;
            if (customTextInfos != null && customTextInfos.size() > 0) {
                List<AETextFocusTimeLine> textFocusTimeLines = buildTextTimeLines(fragment);
                // Custom texts and focus spans are paired by index, and entries beyond the shorter
                // list are ignored.
                int size = customTextInfos.size() < textFocusTimeLines.size() ?
                        customTextInfos.size() : textFocusTimeLines.size();
                for (int i = 0; i < size; i++) {
                    // The list is reset on each pass, so within one pass a name is shifted once
                    // and later layers with that name copy its frames.
                    if (processedLayers == null) {
                        processedLayers = new ArrayList<>();
                    } else {
                        processedLayers.clear();
                    }
                    final AECustomTextInfo customTextInfo = customTextInfos.get(i);
                    final AETextFocusTimeLine focusTimeLine = textFocusTimeLines.get(i);
                    // addFrame is the frame shift that moves the span end onto the requested end
                    // time. For example, endTime 4 s at 25 fps gives 100; with span endFrame 80,
                    // addFrame = 100 - 80 + 1 = 21. A requested time earlier than the span gives a
                    // negative shift, which pulls later keyframes back.
                    float addFrame = customTextInfo.getEndTime() * fragment.getFrameRate() - focusTimeLine.getEndFrame() + 1;
                    float startFrame = focusTimeLine.getStartFrame();
                    List<LayerData> rootLayers = fragment.getLayers();
                    for (LayerData layerData : rootLayers) {
                        // Only keyframe times strictly after startFrame move, so animation up to
                        // the span start keeps its timing.
                        shiftLayerTimes(layerData, startFrame, addFrame);
                    }
                    // Every span is moved the same way as the layers so that later passes compute
                    // addFrame from the shifted frames. The current span's start stays put while
                    // its end moves.
                    for (AETextFocusTimeLine timeLine : textFocusTimeLines) {
                        if (timeLine.getStartFrame() > startFrame) {
                            timeLine.setStartFrame(timeLine.getStartFrame() + addFrame);
                        }
                        if (timeLine.getEndFrame() > startFrame) {
                            timeLine.setEndFrame(timeLine.getEndFrame() + addFrame);
                        }
                    }
                    // The largest requested end time, in seconds, becomes a lower bound on the
                    // composition duration below.
                    maxDuration = Math.max(maxDuration, customTextInfo.getEndTime());
                }
            }
            float offset = 0;
            if(fragment.getStartOffset()>0){
                // offset is startOffset divided by timeScale; it is passed negated as the inFrame
                // shift for every root layer.
                offset = fragment.getStartOffset()/fragment.getTimeScale();
            }
            // Seconds are converted to frames: max(4, 3) * 25 fps = 100 frames. When both are 0,
            // durationFrames is 0 and the composition keeps its own duration.
            float durationFrames=Math.max(maxDuration,duration)*fragment.getFrameRate();
            if(durationFrames>0){
                fragment.setDuration(durationFrames);
            }

            for (LayerData layerData : fragment.getLayers()) {
                // Root calls pass outFrame 0, which means no upper clip.
                collectImageLayers(layerData,-offset, 0, fragment.getResources(), replaceableTexts);
            }
            fragmentInfo.classifyLayers( replaceableTexts, fragment.getRenderType());
        }
        return fragmentInfo;
    }

    /**
     * Gathers image layers into layerInfos, recursing into pre-comps. Each image layer's in/out
     * points are shifted by inFrame, clamped, and stored as a TimeLineImpl. Entries sharing a
     * refId merge into one LayerInfoImpl holding several time lines.
     */
    private static void collectImageLayers(LayerData layerData, float inFrame, float outFrame, Map<String, ResourceRequest> resourceRequests, List<LayerInfoImpl> layerInfos) {
        if (layerData.getLayerType() == LayerData.LayerType.IMAGE) {
            // Composition duration in milliseconds is converted to seconds, e.g. 5000 ms becomes
            // 5.0.
            float duration = layerData.getComposition().getDurationMs() / 1000.0f;
            float inPoint = layerData.getInPoint();
            float outPoint = layerData.getOutPoint();
            // A positive outFrame caps the out point; 0 leaves it unbounded.
            if (outFrame > 0) {
                outPoint = Math.min(outFrame, outPoint);
            }
            // inPoint is clamped to [0, 1], while outPoint is only capped at 1 and can fall below
            // 0 after the shift. For example, inPoint 0.2 with inFrame -0.5 gives 0.
            inPoint = Math.max(0, Math.min(1, inPoint + inFrame));
            outPoint = Math.min(1, outPoint + inFrame);
            boolean hasFound = false;
            LayerInfoImpl info = null;
            // A layer whose refId is already collected only adds a time line. It is added only
            // when no existing time line matches both progress values exactly, compared as floats
            // with ==.
            for (LayerInfoImpl layerInfo : layerInfos) {
                if (layerInfo.getRefId().equals(layerData.getRefId())) {
                    hasFound = true;
                    boolean hasSameTimeLine = false;
                    for (BelveZaInfo.TimeLine timeLine : layerInfo.getTimeLine()) {
                        LayerInfoImpl.TimeLineImpl timeLineImpl = (LayerInfoImpl.TimeLineImpl) timeLine;
                        if (timeLineImpl.getStartProgress() == inPoint && timeLineImpl.getEndProgress() == outPoint) {
                            hasSameTimeLine = true;
                            break;
                        }
                    }
                    if (!hasSameTimeLine) {
                        layerInfo.addTimeLine(new LayerInfoImpl.TimeLineImpl(inPoint, outPoint, duration));
                    }
                    break;
                }
            }

            // A refId seen for the first time gets a new entry. When a resource request exists for
            // the refId, its width and height set the aspect ratio.
            if (!hasFound) {
                String layerName = layerData.getName();
                String refId = layerData.getRefId();
                info = new LayerInfoImpl(layerName, refId, duration);

                info.addTimeLine(new LayerInfoImpl.TimeLineImpl(inPoint, outPoint, duration));

                ResourceRequest request = resourceRequests.get(layerData.getRefId());
                if (request != null) {
                    info.setAspectRatioFrom(new RectF(0, 0, request.getWidth(), request.getHeight()));
                }
                layerInfos.add(info);
            }
        } else if (layerData.getLayerType() == LayerData.LayerType.PRE_COMP) {
            // Children of a pre-comp are offset by the pre-comp layer's own start frame, added on
            // top of the shift inherited from the parent.
            float innerInFrame = inFrame + layerData.getStartFrame();
            List<LayerData> preCompLayers = layerData.getComposition().findLayers(layerData.getRefId());
            float innerOutFrame = outFrame;
            // Starting from parseFragment's 0, outFrame stays 0 through every level, so no clip
            // applies on that path.
            if (outFrame > 0) {
                innerOutFrame = Math.min(layerData.getOutPoint(), outFrame);
            }
            if (preCompLayers != null) {
                for (LayerData preCompLayer : preCompLayers) {
                    collectImageLayers(preCompLayer, innerInFrame, innerOutFrame, resourceRequests, layerInfos);
                }
            }
        }
    }

    /**
     * Loads with no custom texts and duration 0, so the composition keeps its parsed duration.
     */
    public static BelveZaInfo loadSync(String filePath) throws InvalidArgumentException {
        return loadSync(filePath, null,0);
    }

    /**
     * Opens the file and closes it in the finally block once parsing returns or throws. An
     * IOException while opening, including a missing file, is rethrown as InvalidArgumentException
     * carrying its message.
     */
    public static BelveZaInfo loadSync(String filePath, List<AECustomTextInfo> customTextInfos,float duration) throws InvalidArgumentException {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(filePath);
            return loadSync(inputStream, customTextInfos,duration);
        } catch (IOException e) {
            // Only IOException is converted here; an InvalidArgumentException from the stream
            // overload passes through unchanged.
            throw new InvalidArgumentException(e.getMessage());
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static BelveZaInfo loadSync(InputStream inputStream) throws InvalidArgumentException {
        return loadSync(inputStream, null,0);
    }

    /**
     * Rejects a null stream, then wraps every parse outcome other than a non-null result in
     * InvalidArgumentException. The caller keeps ownership of the stream.
     */
    public static BelveZaInfo loadSync(InputStream inputStream, List<AECustomTextInfo> customTextInfos,float duration) throws InvalidArgumentException {
        if (inputStream == null) {
            throw new InvalidArgumentException("null stream");
        } else {
            try {
                BelveZaInfo fragmentInfo = parseFragment(inputStream, customTextInfos,duration);
                if (fragmentInfo != null) {
                    return fragmentInfo;
                } else {
                    // This throw is itself caught by the catch below and rethrown with the same
                    // message.
                    throw new InvalidArgumentException("Invalid AE fragment.");
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new InvalidArgumentException("Invalid AE fragment.");
            }
        }
    }

    /**
     * The stream opened here is closed by the closeAfterLoad wrapper once the listener is reached.
     * If opening fails, no task is scheduled.
     */
    public static void load(String filePath, final BelveZaListener listener) throws InvalidArgumentException {
        try {
            FileInputStream inputStream = new FileInputStream(filePath);
            load(inputStream, closeAfterLoad(inputStream, listener));
        } catch (IOException e) {
            throw new InvalidArgumentException("AE fragment resource invalid.", e);
        }
    }

    /**
     * Schedules parseStream on the thread pool and reports the outcome from onEnd. This overload
     * never closes the stream; callers that open one pass a closeAfterLoad wrapper.
     */
    public static void load(final InputStream inputStream, final BelveZaListener listener) throws InvalidArgumentException {
        if (inputStream == null) {
            throw new InvalidArgumentException("null stream");
        } else {
            try {
                ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                    // These fields carry the result from onBackground to onEnd. errorCode stays 0
                    // until a failure sets it.
                    BelveZaInfo info;
                    private int errorCode;
                    private String errorMessage;
                    @Override
                    public void onBackground() {
                        try {
                            info = parseStream(inputStream, null,0);
                            if (info == null) {
                               // A null result and a thrown exception both report code -9 with the
                               // same message.
                               errorCode = -9;
                               errorMessage = "Invalid AE fragment.";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            errorCode = -9;
                            errorMessage = "Invalid AE fragment.";
                        }
                    }

                    @Override
                    public void onEnd() {
                        // With a null listener the parsed result is dropped without any callback.
                        if (listener!=null){
                        if (info != null) {
                            listener.onLoadComplete(info);
                        } else {
                            listener.onLoadFailed(errorCode, errorMessage);
                        }
                        }

                    }
                });
            } catch (Exception e) {
                // Only failures while scheduling reach this catch; parse failures are reported
                // through the listener.
                throw new InvalidArgumentException("Invalid AE frament", e);
            }
        }
    }

    /**
     * Paths starting with "asset" are read from the app's assets, and every other path is read as
     * a file. filePath must be non-null because startsWith is called on it directly.
     */
    public static void load(Context context, String filePath, BelveZaListener listener) throws InvalidArgumentException {
        if (filePath.startsWith("asset")) {
            if (context == null) {
                // A missing context raises the unchecked IllegalArgumentException, not
                // InvalidArgumentException.
                throw new IllegalArgumentException("Asset resource need context.");
            } else {
                String assetName = filePath.replaceFirst("asset:///", "").replaceFirst("asset://", "");

                try {
                    InputStream inputStream = context.getAssets().open(assetName);
                    load(inputStream, closeAfterLoad(inputStream, listener));
                } catch (IOException e) {
                    throw new InvalidArgumentException("AE fragment asset resource invalid.", e);
                }
            }
        } else {
            load(filePath, listener);
        }

    }

    /**
     * Wraps a listener so the stream is closed before either callback is forwarded, whether the
     * load succeeded or failed. A null listener is allowed, and the stream is still closed.
     */
    private static BelveZaListener closeAfterLoad(final InputStream inputStream, final BelveZaListener listener) {
        return new BelveZaListener() {
            @Override
            public void onLoadComplete(BelveZaInfo belveZa) {
                closeStream(inputStream);
                if (listener != null) {
                    listener.onLoadComplete(belveZa);
                }
            }

            @Override
            public void onLoadFailed(int errorCode, String errorMessage) {
                closeStream(inputStream);
                if (listener != null) {
                    listener.onLoadFailed(errorCode, errorMessage);
                }
            }
        };
    }

    /**
     * A failure while closing is only logged and never reaches the caller.
     */
    private static void closeStream(InputStream inputStream) {
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one focus span per distinct ReplaceableText layer. Layers are gathered depth-first,
     * deduplicated by name, and sorted by key frame, meaning the startFrame of the last layer
     * keyframe whose progress is exactly 1.0. Spans are contiguous: each ends where the next
     * layer's key frame begins.
     */
    private static List<AETextFocusTimeLine> buildTextTimeLines(Composition fragment) {
        List<AETextFocusTimeLine> textFocusTimeLines = new ArrayList<>();
        List<LayerData> flatReplaceableTextLayers = new ArrayList<>();

        List<LayerData> replaceableTextLayers = fragment.getLayers();

        for (LayerData replaceableTextLayer : replaceableTextLayers) {
            //递归找到模版里所有图片图层名字含ReplaceableText的图层
            flatReplaceableTextLayers.addAll(findReplaceableLayers(replaceableTextLayer));
        }
        //去重
        for (int i = 0; i < flatReplaceableTextLayers.size() - 1; i++) {
            // j runs backwards so that removing an element never skips the next candidate; the
            // first occurrence of each name is kept.
            for (int j = flatReplaceableTextLayers.size() - 1; j > i; j--) {
                if (flatReplaceableTextLayers.get(j).getName().equals(flatReplaceableTextLayers.get(i).getName())) {
                    flatReplaceableTextLayers.remove(j);
                }
            }
        }

        //排序
        Collections.sort(flatReplaceableTextLayers, new Comparator<LayerData>() {
            @Override
            public int compare(LayerData o1, LayerData o2) {
                // A layer with no keyframe at progress 1.0 sorts with key 0.
                float start1 = 0;
                float start2 = 0;
                List<Keyframe> keyFrameList = o1.getKeyframes();

                for (Keyframe keyFrame : keyFrameList) {
                    float progress = keyFrame.progress;
                    if (progress == 1.0f) {
                        start1 = keyFrame.startFrame;
                    }
                }
                List<Keyframe> keyFrameList1 = o2.getKeyframes();
                for (Keyframe keyFrame : keyFrameList1) {
                    float progress = keyFrame.progress;
                    if (progress == 1.0f) {
                        start2 = keyFrame.startFrame;
                    }
                }
                // The difference is truncated to int, so keys less than one frame apart compare
                // equal: 10.7 - 10.2 gives (int) 0.5 = 0.
                return (int) (start1 - start2);
            }
        });

        for (int i = 0; i < flatReplaceableTextLayers.size(); i++) {
            LayerData layerData = flatReplaceableTextLayers.get(i);
            float start = 0;
            float end = 0;
            // Computed for every layer, the first included, so a layer with no qualifying property
            // keyframe makes findEarliestStart throw even when its result is overridden below.
            start = findEarliestStart(layerData);
            // The last layer's span ends at the endFrame of its own key keyframe.
            if (i == (flatReplaceableTextLayers.size() - 1)) {
                for (Keyframe keyFrame : layerData.getKeyframes()) {
                    float progress = keyFrame.progress;
                    if (progress == 1.0f) {
                        end = keyFrame.endFrame;
                    }
                }
            } else {
                // Any other layer's span ends where the next layer's key keyframe starts.
                for (Keyframe keyFrame : flatReplaceableTextLayers.get(i + 1).getKeyframes()) {
                    float progress = keyFrame.progress;
                    if (progress == 1.0f) {
                        end = keyFrame.startFrame;
                    }
                }
            }


            // The first span starts at its own key keyframe's startFrame rather than at
            // findEarliestStart.
            if (i == 0) {
                for (Keyframe keyFrame : layerData.getKeyframes()) {
                    float progress = keyFrame.progress;
                    if (progress == 1.0f) {
                        start = keyFrame.startFrame;
                    }
                }
            }


            textFocusTimeLines.add(new AETextFocusTimeLine(start, end));

        }
        return textFocusTimeLines;
    }

    /**
     * Returns image layers whose names contain "replaceabletext" in any letter case. The search
     * recurses through pre-comps and keeps parent-first, depth-first order.
     */
    private static List<LayerData> findReplaceableLayers(LayerData layerData) {
        List<LayerData> replaceableLayers = new ArrayList<>();

        if (layerData.getLayerType() == LayerData.LayerType.IMAGE
                && layerData.getName().toLowerCase().contains("ReplaceableText".toLowerCase())) {
            replaceableLayers.add(layerData);
        }
        if (layerData.getLayerType() == LayerData.LayerType.PRE_COMP) {
            List<LayerData> preCompLayers = layerData.getComposition().findLayers(layerData.getRefId());

            if (preCompLayers != null) {
                for (LayerData preCompLayer : preCompLayers) {
                    replaceableLayers.addAll(findReplaceableLayers(preCompLayer));
                }
            }

        }

        return replaceableLayers;
    }

    /**
     * Takes the key frame, the startFrame of the last layer keyframe at progress 1.0 (or 0 when
     * there is none). It then collects the endFrame of every position, scale, rotation, opacity
     * and point-array shape keyframe that ends strictly after it, and returns the smallest. For
     * example, key 30 with position ends 20 and 45 and a scale end of 40 gives min(45, 40) = 40.
     */
    private static float findEarliestStart(LayerData layerData) {
        List<Float> list = new ArrayList<>();
        float currentEnd = 0;
        for (Keyframe keyFrame : layerData.getKeyframes()) {
            if (keyFrame.progress == 1.0f) {
                currentEnd = keyFrame.startFrame;
            }
        }

        List<Keyframe> rootPositionKfs = layerData.getProperties().getPosition().getKeyframes();
        if (rootPositionKfs != null && rootPositionKfs.size() > 0) {
            for (Keyframe keyFrame : rootPositionKfs) {
                if (keyFrame.endFrame > currentEnd)
                    list.add(keyFrame.endFrame);
            }
        }

        List<Keyframe> rootScaleKfs = layerData.getProperties().getScale().getKeyframes();
        if (rootScaleKfs != null && rootScaleKfs.size() > 0) {
            for (Keyframe keyFrame : rootScaleKfs) {
                if (keyFrame.endFrame > currentEnd)
                    list.add(keyFrame.endFrame);

            }
        }

        List<Keyframe> rotationKfs = layerData.getProperties().getRotation().getKeyframes();
        if (rotationKfs != null && rotationKfs.size() > 0) {
            for (Keyframe keyFrame : rotationKfs) {
                if (keyFrame.endFrame > currentEnd)
                    list.add(keyFrame.endFrame);

            }
        }

        if (layerData.getProperties() != null && layerData.getProperties().getOpacity() != null) {
            List<Keyframe> opacityKFs = layerData.getProperties().getOpacity().getKeyframes();
            if (opacityKFs != null && opacityKFs.size() > 0) {
                for (Keyframe keyFrame : opacityKFs) {
                    if (keyFrame.endFrame > currentEnd)
                        list.add(keyFrame.endFrame);

                }
            }

        }

        ParamSource shape = layerData.getProperties().getShape();
        if (shape instanceof PointArrayParamSource) {
            List<Keyframe> shapeKFs = ((PointArrayParamSource) shape).getKeyframes();
            for (Keyframe keyFrame : shapeKFs) {
                if (keyFrame.endFrame > currentEnd)
                    list.add(keyFrame.endFrame);

            }
        }

        // Collections.min throws NoSuchElementException on an empty list. loadSync and the async
        // load both catch it as a failed parse, but direct parseStream callers receive it raw.
        return Collections.min(list);
    }

    /**
     * Moves every start and end frame greater than targetTime by addFrame across the layer
     * keyframes, transform keyframes and point-array shape keyframes. It then recurses into
     * pre-comp children. A layer whose name matches one already handled in this pass copies that
     * layer's frames instead of being shifted again.
     */
    private static void shiftLayerTimes(LayerData layerData, float targetTime, float addFrame) {
        boolean isProcessed = false;

        for (LayerData processedLayer : processedLayers) {
            if (processedLayer.getName().equals(layerData.getName())) {
                isProcessed = true;
                copyLayerTimes(layerData, processedLayer);
                break;
            }
        }
        if (!isProcessed) {

            // The layer is recorded before its frames change, so later same-name layers in this
            // pass take the shifted values.
            processedLayers.add(layerData);
            List<Keyframe> layerKfs = layerData.getKeyframes();
            for (Keyframe keyFrame : layerKfs) {
                float startFrame = keyFrame.startFrame;
                // The comparison is strict, so a keyframe straddling the target only has its end
                // moved. With target 50 and addFrame 21, 40–60 becomes 40–81, 60–70 becomes 81–91,
                // and 30–50 is left unchanged.
                if (startFrame > targetTime) {
                    keyFrame.startFrame = (startFrame + addFrame);
                }
                float endFrame = keyFrame.endFrame;
                if (endFrame > targetTime) {
                    keyFrame.endFrame = (endFrame + addFrame);
                }
            }

            List<Keyframe> rootPositionKfs = layerData.getProperties().getPosition().getKeyframes();
            for (Keyframe keyFrame : rootPositionKfs) {
                float startFrame = keyFrame.startFrame;
                if (startFrame > targetTime) {
                    keyFrame.startFrame = (startFrame + addFrame);
                }
                float endFrame = keyFrame.endFrame;
                if (endFrame > targetTime) {
                    keyFrame.endFrame = (endFrame + addFrame);
                }
            }


            List<Keyframe> rootScaleKfs = layerData.getProperties().getScale().getKeyframes();
            for (Keyframe keyFrame : rootScaleKfs) {
                float startFrame = keyFrame.startFrame;
                if (startFrame > targetTime) {
                    keyFrame.startFrame = (startFrame + addFrame);
                }
                float endFrame = keyFrame.endFrame;
                if (endFrame > targetTime) {
                    keyFrame.endFrame = (endFrame + addFrame);
                }
            }


            if (layerData.getProperties().getRotation() != null && layerData.getProperties().getRotation().getKeyframes() != null) {
                List<Keyframe> rotationKfs = layerData.getProperties().getRotation().getKeyframes();
                for (Keyframe keyFrame : rotationKfs) {
                    float startFrame = keyFrame.startFrame;
                    if (startFrame > targetTime) {
                        keyFrame.startFrame = (startFrame + addFrame);
                    }
                    float endFrame = keyFrame.endFrame;
                    if (endFrame > targetTime) {
                        keyFrame.endFrame = (endFrame + addFrame);
                    }
                }
            }

            if (layerData.getProperties().getOpacity() != null && layerData.getProperties().getOpacity().getKeyframes() != null) {
                List<Keyframe> opacityKFs = layerData.getProperties().getOpacity().getKeyframes();
                for (Keyframe keyFrame : opacityKFs) {
                    float startFrame = keyFrame.startFrame;
                    if (startFrame > targetTime) {
                        keyFrame.startFrame = (startFrame + addFrame);
                    }
                    float endFrame = keyFrame.endFrame;
                    if (endFrame > targetTime) {
                        keyFrame.endFrame = (endFrame + addFrame);
                    }
                }
            }

            // Shape keyframes are shifted only when the shape is a PointArrayParamSource; other
            // shape sources keep their frames.
            ParamSource shape = layerData.getProperties().getShape();
            if (shape instanceof PointArrayParamSource) {
                List<Keyframe> shapeKFs = ((PointArrayParamSource) shape).getKeyframes();
                for (Keyframe keyFrame : shapeKFs) {
                    float startFrame = keyFrame.startFrame;
                    if (startFrame > targetTime) {
                        keyFrame.startFrame = (startFrame + addFrame);
                    }
                    float endFrame = keyFrame.endFrame;
                    if (endFrame > targetTime) {
                        keyFrame.endFrame = (endFrame + addFrame);
                    }
                }
            }


            if (layerData.getLayerType() == LayerData.LayerType.PRE_COMP) {
                // Children receive the same targetTime and addFrame, with no adjustment for the
                // pre-comp's start frame.
                List<LayerData> layerDatas = layerData.getComposition().findLayers(layerData.getRefId());
                if (layerDatas != null) {
                    for (LayerData layerData1 : layerDatas) {
                        shiftLayerTimes(layerData1, targetTime, addFrame);

                    }
                }

            }

        }
    }

    /**
     * Copies frames pairwise by index up to the shorter list; surplus keyframes keep their own
     * values. Start and end frames are copied alike for every keyframe list.
     */
    private static void copyLayerTimes(LayerData dstLayer, LayerData srcLayer) {
        // The raw lists are cast element by element to Keyframe.
        List dstKeyframes = dstLayer.getKeyframes();
        List srcKeyframes = srcLayer.getKeyframes();
        int size = Math.min(dstKeyframes.size(), srcKeyframes.size());
        for (int i = 0; i < size; i++) {
            Keyframe dstKeyframe = (Keyframe) dstKeyframes.get(i);
            Keyframe srcKeyframe = (Keyframe) srcKeyframes.get(i);
            dstKeyframe.startFrame = srcKeyframe.startFrame;
            dstKeyframe.endFrame = srcKeyframe.endFrame;
        }

        List dstPositionKeyframes = dstLayer.getProperties().getPosition().getKeyframes();
        List srcPositionKeyframes = srcLayer.getProperties().getPosition().getKeyframes();
        int positionCount = Math.min(dstPositionKeyframes.size(), srcPositionKeyframes.size());
        for (int i = 0; i < positionCount; i++) {
            Keyframe dstKeyframe = (Keyframe) dstPositionKeyframes.get(i);
            Keyframe srcKeyframe = (Keyframe) srcPositionKeyframes.get(i);
            dstKeyframe.startFrame = srcKeyframe.startFrame;
            dstKeyframe.endFrame = srcKeyframe.endFrame;
        }

        List dstScaleKeyframes = dstLayer.getProperties().getScale().getKeyframes();
        List srcScaleKeyframes = srcLayer.getProperties().getScale().getKeyframes();
        int scaleCount = Math.min(dstScaleKeyframes.size(), srcScaleKeyframes.size());
        for (int i = 0; i < scaleCount; i++) {
            Keyframe dstKeyframe = (Keyframe) dstScaleKeyframes.get(i);
            Keyframe srcKeyframe = (Keyframe) srcScaleKeyframes.get(i);
            dstKeyframe.startFrame = srcKeyframe.startFrame;
            dstKeyframe.endFrame = srcKeyframe.endFrame;
        }

        // Rotation frames are copied only when both layers have rotation keyframes; otherwise each
        // layer keeps its own.
        if (dstLayer.getProperties().getRotation() != null && dstLayer.getProperties().getRotation().getKeyframes() != null
                && srcLayer.getProperties().getRotation() != null && srcLayer.getProperties().getRotation().getKeyframes() != null) {
            List dstRotationKeyframes = dstLayer.getProperties().getRotation().getKeyframes();
            List srcRotationKeyframes = srcLayer.getProperties().getRotation().getKeyframes();
            int rotationCount = Math.min(dstRotationKeyframes.size(), srcRotationKeyframes.size());
            for (int i = 0; i < rotationCount; i++) {
                Keyframe dstKeyframe = (Keyframe) dstRotationKeyframes.get(i);
                Keyframe srcKeyframe = (Keyframe) srcRotationKeyframes.get(i);
                dstKeyframe.startFrame = srcKeyframe.startFrame;
                dstKeyframe.endFrame = srcKeyframe.endFrame;
            }
        }

        // Opacity follows the same rule and needs keyframes on both sides.
        if (dstLayer.getProperties().getOpacity() != null && dstLayer.getProperties().getOpacity().getKeyframes() != null
                && srcLayer.getProperties().getOpacity() != null && srcLayer.getProperties().getOpacity().getKeyframes() != null) {
            List dstOpacityKeyframes = dstLayer.getProperties().getOpacity().getKeyframes();
            List srcOpacityKeyframes = srcLayer.getProperties().getOpacity().getKeyframes();
            int opacityCount = Math.min(dstOpacityKeyframes.size(), srcOpacityKeyframes.size());
            for (int i = 0; i < opacityCount; i++) {
                Keyframe dstKeyframe = (Keyframe) dstOpacityKeyframes.get(i);
                Keyframe srcKeyframe = (Keyframe) srcOpacityKeyframes.get(i);
                dstKeyframe.startFrame = srcKeyframe.startFrame;
                dstKeyframe.endFrame = srcKeyframe.endFrame;
            }
        }

        ParamSource dstShape = dstLayer.getProperties().getShape();
        ParamSource srcShape = srcLayer.getProperties().getShape();
        // Shape frames are copied only when both shapes are point-array sources.
        if (dstShape instanceof PointArrayParamSource && srcShape instanceof PointArrayParamSource) {
            List dstShapeKeyframes = ((PointArrayParamSource) dstShape).getKeyframes();
            List srcShapeKeyframes = ((PointArrayParamSource) srcShape).getKeyframes();
            int shapeCount = Math.min(dstShapeKeyframes.size(), srcShapeKeyframes.size());
            for (int i = 0; i < shapeCount; i++) {
                Keyframe dstKeyframe = (Keyframe) dstShapeKeyframes.get(i);
                Keyframe srcKeyframe = (Keyframe) srcShapeKeyframes.get(i);
                dstKeyframe.startFrame = srcKeyframe.startFrame;
                dstKeyframe.endFrame = srcKeyframe.endFrame;
            }
        }


        // Only the destination's type is checked. Children of both pre-comps are paired by index
        // and copied recursively, up to the shorter child list.
        if (dstLayer.getLayerType() == LayerData.LayerType.PRE_COMP) {

            List<LayerData> dstChildren = dstLayer.getComposition().findLayers(dstLayer.getRefId());
            List<LayerData> srcChildren = srcLayer.getComposition().findLayers(srcLayer.getRefId());
            if (dstChildren != null && srcChildren != null) {
                int childCount = Math.min(dstChildren.size(), srcChildren.size());
                for (int i = 0; i < childCount; i++) {
                    copyLayerTimes(dstChildren.get(i), srcChildren.get(i));
                }
            }

        }
    }


}
