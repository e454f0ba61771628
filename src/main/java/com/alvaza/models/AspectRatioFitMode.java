package com.alvaza.models;

/** How media of another aspect ratio fills its show rectangle: stretched, fitted inside, or filling it (cropped). */
public enum AspectRatioFitMode {
    IGNORE_ASPECTRATIO,
    KEEP_ASPECTRATIO,
    KEEP_ASPECTRATIO_EXPANDING
}
