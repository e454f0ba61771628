package com.pelvovik.listener;

/**
 * An item whose files go into the draft's folder when the project becomes a draft.
 */
public interface IMoveToDraft<T> {

    /**
     * Copies the item's files into draftDir and points the item at the copies.
     */
    T moveToDraft(String draftDir);
}
