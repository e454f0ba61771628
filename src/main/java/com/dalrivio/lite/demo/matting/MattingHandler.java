package com.dalrivio.lite.demo.matting;

import androidx.annotation.NonNull;

import com.alvaza.models.MattingStrokeObject;

/**
 * Operations of the matting screen that its panels call: colour picking, stroke width and offset,
 * background and music, undo and redo.
 */
public interface MattingHandler {
    void startColorPick(boolean strokeColor);

    boolean isErasing();

    void select(int mode,
                     @NonNull MattingStrokeObject stroke, boolean enabled);


    void setStrokeColor(int color);

    void setLineWidth(float width);

    void setOffsetY(float offset);

    void setOffsetX(float offset);

    void showColorPicker(boolean strokeColor);

    void setStrength(float ratio);

    void select(int action, String resPath);

    void removeMusic();

    void apply();

    void setOriginalVolume(int volume);

    void undo();

    void redo();

    String getPath();

    void setMusicVolume(int volume);

    void setAlpha(float alpha);

    void settingBackgroundColor(int color);
}
