/*
 * Process-wide registry that attaches a segmentation-based extra draw listener to media objects
 * and keeps every attached listener so they can all be released together. The shared engine is
 * created and initialized lazily on the first non-null add. `release` closes that engine and then
 * releases and forgets all listeners, after which a later add creates a fresh engine.
 */
package com.dalrivio.publik.analyzer;

import com.alvaza.models.MediaObject;
import com.dalrivio.publik.analyzer.engine.SegmentationEngine;
import com.dalrivio.publik.analyzer.engine.segmentation.MLKitSegmentationEngine;
import com.dalrivio.publik.analyzer.listener.ExtraPreviewFrameListener;

import java.util.ArrayList;

/**
 * 识别管理类
 */
public class AnalyzerManager {

    public final ArrayList<ExtraPreviewFrameListener> listeners;
    public SegmentationEngine engine; //分割引擎

    /**
     * `getInstance` uses double-checked locking on this volatile field so concurrent first calls
     * create only one instance through that method.
     */
    public static volatile AnalyzerManager instance;

    public static AnalyzerManager getInstance() {
        if (null == instance) {
            synchronized (AnalyzerManager.class) {
                if (null == instance) {
                    instance = new AnalyzerManager();
                }
            }
        }
        return instance;
    }

    public AnalyzerManager() {
        listeners = new ArrayList<>();
    }

    /**
     * A null object is ignored. Each call adds a new listener, even for an object already
     * registered. Earlier listeners stay in the list until `releaseListeners` runs. `force` makes
     * the listener segment every new frame instead of skipping while one is in flight.
     */
    public void addPreviewListener(MediaObject object, boolean force) {
        if (null == object) {
            return;
        }
        if (null == engine) {
            engine = new MLKitSegmentationEngine();
            engine.init();
        }
        ExtraPreviewFrameListener listener = new ExtraPreviewFrameListener(object, object.getId());
        listener.setForceSegment(force);
        object.setExtraDrawListener(listener);
        listeners.add(listener);
    }

    public void release() {
        releaseEngine();
        releaseListeners();
    }

    /**
     * Clearing the list after releasing each listener drops the references, so a second call does
     * nothing.
     */
    public void releaseListeners() {
        if (!listeners.isEmpty()) {
            for (ExtraPreviewFrameListener listener : listeners) {
                listener.release();
            }
            listeners.clear();
        }
    }

    public final void releaseEngine() {
        if (null != engine) {
            engine.close();
            engine = null;
        }
    }

}
