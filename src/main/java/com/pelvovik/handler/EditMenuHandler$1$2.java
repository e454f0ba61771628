package com.pelvovik.handler;

import com.pelvovik.ui.dialog.MorphDialog;

class EditMenuHandler$1$2 implements MorphDialog.OnClickListener {

    public final EditMenuHandler$1 this$1;
    public final int val$index;

    public EditMenuHandler$1$2(EditMenuHandler$1 outer, int index) {
        this$1 = outer;
        val$index = index;
    }

    /**
     * Cancel only closes the dialog; no item is selected.
     */
    @Override
    public void onCancel() {
        EditMenuHandler.getMorphDialog(this$1.this$0).dismiss();
    }

    @Override
    public void onPrompt() {
        EditMenuHandler.showTipDialog(this$1.this$0);
    }

    @Override
    public void onSure() {
        // The dialog is dismissed before the captured index is reported as selected.
        EditMenuHandler.getMorphDialog(this$1.this$0).dismiss();
        EditMenuHandler.getMenuHandleListener(this$1.this$0).onItemSelected(val$index);
    }
}
