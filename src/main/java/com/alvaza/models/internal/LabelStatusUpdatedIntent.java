/*
 * Intent whose action is status_updated_ followed by the object's id; bindLabel sets that action,
 * stores the object only when it is a LabelObject, and returns this.
 */
package com.alvaza.models.internal;

import android.content.Intent;

import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.internal.editor.modal.M;

public class LabelStatusUpdatedIntent extends Intent {

    private LabelObject label;

    public static String actionOf(M obj) {
        return "status_updated_" + obj.getId();
    }

    public LabelStatusUpdatedIntent bindLabel(M audioM) {
        setAction(actionOf(audioM));
        if (audioM instanceof LabelObject) {
            this.label = (LabelObject) audioM;
        }
        return this;
    }

}
