package com.alvaza.models;

/** How a scene's media are arranged: one after another, or combined (shown together). */
public enum PermutationMode {
    LINEAR_MODE,
    COMBINATION_MODE
}
