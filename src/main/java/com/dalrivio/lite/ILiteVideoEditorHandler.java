/*
 * Extends the video editor handler contract with applying an AETemplateInfo template.
 */
package com.dalrivio.lite;

import com.dalrivio.publik.IVideoEditorHandler;
import com.dalrivio.camera.model.AETemplateInfo;

public interface ILiteVideoEditorHandler extends IVideoEditorHandler {

    void applyTemplate(AETemplateInfo info);
}
