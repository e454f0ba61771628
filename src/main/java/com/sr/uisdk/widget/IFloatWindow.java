package com.sr.uisdk.widget;

/**
 * A floating tool window (tools, paint).
 */
public interface IFloatWindow {
}
