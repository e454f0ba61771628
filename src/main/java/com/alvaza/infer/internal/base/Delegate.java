/*
 * Written from its callers for the face-inference layer, whose native part is not in the tree.
 */
package com.alvaza.infer.internal.base;

/**
 * Where inference runs.
 */
public enum Delegate {
    AUTO, CPU, GPU
}
