package com.dalrivio.publik.undo.listener;

/**
 * Marks an editing panel whose changes are kept in the undo list (EditUndoHandler).
 */
public interface IUndoReductionListener {
}
