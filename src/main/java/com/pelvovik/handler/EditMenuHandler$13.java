/*
 * Handles the IdentifyFragment's buttons for an EditMenuHandler. Cancel only hides the fragment.
 * Confirm clears the select-media and data-pending flags. It then lets AudioIdentifyHelper.copyAll
 * build three lists for the chosen type, and adds them as captions with the emoji choice. The
 * fragment is hidden only inside that callback, after the captions have been added.
 */
package com.pelvovik.handler;

import com.pelvovik.fragment.subtitle.IdentifyFragment;
import com.pelvovik.fragment.subtitle.utils.AudioIdentifyHelper;

class EditMenuHandler$13 implements IdentifyFragment.OnClickListener {

    public final EditMenuHandler this$0;

    public EditMenuHandler$13(EditMenuHandler handler) {
        this$0 = handler;
    }

    @Override
    public void onCancel() {
        this$0.hideFragment();
    }

    @Override
    public void onConfirm(int type, final boolean isEmoji, final String emojiText) {
        EditMenuHandler.setSelectMedia(this$0, false);
        EditMenuHandler.setDataPending(this$0, false);
        AudioIdentifyHelper.copyAll(type, EditMenuHandler.getVideoListener(this$0), EditMenuHandler.getEditDataHandler(this$0), (firstList, secondList, thirdList) -> {
            EditMenuHandler.getEditTextHandler(this$0).addCaptions(firstList, secondList, thirdList, isEmoji, emojiText, false, false, false, null);
            this$0.hideFragment();
        });
    }
}
