/*
 * Answers the translate alert for a single caption, val$ext. Cancelling checks its text with a
 * null translation. On success the caption is wrapped in a one-item list and translated through
 * the caption menu helper. The preview is then redrawn with postInvalidate, and the text is
 * checked against the translated result.
 */
package com.pelvovik.handler;

import com.pelvovik.fragment.subtitle.helper.callback.ICaptionTranslateAlert;
import com.pelvovik.model.WordBaseExt;

import java.util.ArrayList;
import java.util.List;

class EditMenuHandler$7 implements ICaptionTranslateAlert {

    public final EditMenuHandler this$0;
    public final WordBaseExt val$ext;

    public EditMenuHandler$7(EditMenuHandler handler, WordBaseExt wordBaseExt) {
        this$0 = handler;
        val$ext = wordBaseExt;
    }

    @Override
    public void onCancel() {
        EditMenuHandler.checkCvText(this$0, val$ext, null);
    }

    @Override
    public void onSuccess() {
        List list = new ArrayList();
        list.add(val$ext);
        EditMenuHandler.getCaptionMenuHelper(this$0).translateCaptions(list, translated -> {
            EditMenuHandler.getMenuHandleListener(this$0).getPreviewView().postInvalidate();
            EditMenuHandler.checkCvText(this$0, val$ext, translated);
        }, EditMenuHandler.getLoading(this$0));
    }
}
