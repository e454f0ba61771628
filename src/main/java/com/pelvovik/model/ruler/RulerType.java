/*
 * The two orientations a ruler can take: horizontal or vertical.
 */
package com.pelvovik.model.ruler;

public enum RulerType {
    HORIZONTAL, VERTICAL
}
