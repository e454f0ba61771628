package com.dalrivio.publik.undo.listener;

/**
 * Told by an editing panel that its undo state moved: a step of the given kind (0 for a plain
 * change), or that its data changed.
 */
public interface IUndoProcessChangeListener {
    void onProcessChanged(int type);

    void onChange();
}
