/*
 * Adapts the edit activity to ThemeManager's callback, giving the theme code the activity's edit
 * data handler and scene list. When theming finishes, onEnd notifies the activity first and then
 * posts the dialog dismissal and scroll to the thumbnail scroll view.
 */
package com.pelvovik.activity;

import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.manager.ThemeManager;

import java.util.List;

class AbstractEditActivity$25 implements ThemeManager.OnThemeCallback {

    public final AbstractEditActivity editActivity;

    public AbstractEditActivity$25(AbstractEditActivity editActivity) {
        this.editActivity = editActivity;
    }

    @Override
    public EditDataHandler getParamHandler() {
        return AbstractEditActivity.getEditDataHandler(editActivity);
    }

    @Override
    public List getSceneList() {
        return AbstractEditActivity.getSceneList(editActivity);
    }

    @Override
    public void onEnd() {
        editActivity.onThemeEnd();
        // Posting queues the work on the view's message queue, so dismiss2 and the scroll to the
        // transition start time run after onThemeEnd has returned.
        AbstractEditActivity.getThumbScrollView(editActivity).post(() -> {
            editActivity.dismiss2();
            AbstractEditActivity.scrollToPosition(editActivity, AbstractEditActivity.getTransitionStartTime(editActivity));
        });
    }
}
