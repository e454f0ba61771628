package com.alvaza.internal.editor.modal;

import com.alvaza.internal.editor.EnhanceVideoEditor;

/** An object laid out against the editor's output size when it is built or updated. */
public interface MediaObjectRegionInterface {

    void applyOutputRectangle(int width, int height, EnhanceVideoEditor editor);
}
