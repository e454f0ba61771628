package com.dalrivio.lite.demo.matting;

import androidx.annotation.NonNull;

import com.alvaza.models.MattingStrokeObject;

/**
 * Operations of a matting editor: stroke tools, brush parameters, undo and redo, and showing or
 * saving the result.
 */
public interface MattingHandler {
    void setEditable(boolean edit);

    boolean isErasing();

    void applyStroke(int color,
                     @NonNull MattingStrokeObject stroke, boolean update);


    void setTool(int mode);

    void setBrushSize(float size);

    void setFeather(float feather);

    void setHardness(float hardness);

    void setInverted(boolean invert);

    void setStrength(float strength);

    void showResult(int color, String alphaPath);

    void saveResult();

    void clearStrokes();

    void selectBrush(int brush);

    void undo();

    void redo();

    String getPath();

    void removeStroke(int color);

    void setAlpha(float alpha);

    void setBrushShape(int shape);
}
