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
        this$1.this$0.morphDialog.dismiss();
    }

    @Override
    public void onPrompt() {
        this$1.this$0.showTipDialog();
    }

    @Override
    public void onSure() {
        // The dialog is dismissed before the captured index is reported as selected.
        this$1.this$0.morphDialog.dismiss();
        this$1.this$0.menuHandleListener.onItemSelected(val$index);
    }
}
