/*
 * Answers a morph dialog raised for one edit-menu item, reaching the dialog, the tip dialog and
 * the selection callback through the outer listener's handler.
 */
package com.pelvovik.handler;

import com.pelvovik.ui.dialog.MorphDialog;

class EditMenuMorphDialogListener implements MorphDialog.OnClickListener {

    public final EditMenuListener menuListener;
    public final int index;

    public EditMenuMorphDialogListener(EditMenuListener outer, int index) {
        menuListener = outer;
        this.index = index;
    }

    @Override
    public void onCancel() {
        menuListener.handler.morphDialog.dismiss();
    }

    @Override
    public void onPrompt() {
        menuListener.handler.showTipDialog();
    }

    @Override
    public void onSure() {
        menuListener.handler.morphDialog.dismiss();
        // The dialog is dismissed first, then the handler is told the item index this listener was
        // built with.
        menuListener.handler.menuHandleListener.onItemSelected(index);
    }
}
