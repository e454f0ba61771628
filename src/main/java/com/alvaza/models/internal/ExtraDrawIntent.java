/*
 * Intent carrying an ExtraDrawFrame plus public start and end times; its action is built from an
 * object's id, e.g. id 7 gives extra_draw_7, and bindDrawFrame returns this for chaining.
 */
package com.alvaza.models.internal;

import android.content.Intent;

import com.alvaza.internal.editor.modal.M;
import com.alvaza.models.ExtraDrawFrame;

public class ExtraDrawIntent extends Intent {

    private ExtraDrawFrame drawFrame;


    public long startMs;
    public long endMs;
    public static String actionOf(M obj) {
        return "extra_draw_" + obj.getId();
    }

    public ExtraDrawIntent bindDrawFrame(M audioM, ExtraDrawFrame frame) {
        setAction(actionOf(audioM));
        this.drawFrame = frame;
        return this;
    }

    public ExtraDrawFrame getDrawFrame() {
        return drawFrame;
    }

}
