/*
 * Base for segmentation engines, which set themselves up in init.
 */
package com.dalrivio.camera.analyzer.engine;

public abstract class SegmentationEngine {

    public abstract void init();

}
