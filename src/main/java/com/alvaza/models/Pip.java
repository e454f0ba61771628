package com.alvaza.models;

import com.alvaza.internal.editor.modal.VisualM;

/** An item laid over the main timeline (picture-in-picture, caption, effect, doodle...). */
public interface Pip {

    /** The object the item is bound to (the owner it follows), or null. */
    Object getBindObject();

    /** The engine object the item is inserted at, or null while not built. */
    VisualM getInsertAtImp();
}
