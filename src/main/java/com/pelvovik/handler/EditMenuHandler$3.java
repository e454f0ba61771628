/*
 * Reacts to EditPIPHandler events for an EditMenuHandler: data changes, a snapshot for cutout,
 * state changes and control visibility. A data change ends cutout, reloads collages with -1 and
 * switches the menu to 4. A snapshot prepares the colour picker from the current collage's media
 * object and opens the cutout fragment.
 */
package com.pelvovik.handler;

import android.graphics.Bitmap;
import android.view.View;

import com.pelvovik.fragment.edit.CutoutFragment;
import com.pelvovik.handler.edit.EditPIPHandler;
import com.pelvovik.model.CollageInfo;
import com.alvaza.models.MediaObject;

class EditMenuHandler$3 implements EditPIPHandler.OnPIPHandlerListener {

    public final EditMenuHandler this$0;

    public EditMenuHandler$3(EditMenuHandler handler) {
        this$0 = handler;
    }

    @Override
    public void onDataChanged() {
        EditMenuHandler.setCutoutActive(this$0, false);
        EditMenuHandler.getPipHandler(this$0).loadCollage(-1);
        EditMenuHandler.getEditMenuFragment(this$0).switchMenu(4);
    }

    @Override
    public void onSnapshotReady(Bitmap bitmap) {
        // The cutout fragment and its hide-colour callback are created only once, then reused on
        // later snapshots.
        if (EditMenuHandler.getCutoutFragment(this$0) == null) {
            EditMenuHandler.setCutoutFragment(this$0, CutoutFragment.newInstance());
            EditMenuHandler.getCutoutFragment(this$0).setHideColorCallback(hide -> {
                if (hide) {
                    // 8 is View.GONE. Showing the picker again also turns zoom back on, through a
                    // posted call that runs after the current UI work.
                    EditMenuHandler.getColorPicker(this$0).setVisibility(8);
                    return;
                }
                EditMenuHandler.getColorPicker(this$0).setVisibility(View.VISIBLE);
                EditMenuHandler.getColorPicker(this$0).post(() -> EditMenuHandler.getColorPicker(this$0).setShowZoom(true));
            });
        }
        // getCurrent must return a CollageInfo here, or the cast throws ClassCastException.
        MediaObject mediaObject = ((CollageInfo) EditMenuHandler.getMenuHandleListener(this$0).getCurrent()).getMediaObject();
        // The picker gets the snapshot, the media object's show angle and rectangle, and the
        // container's pixel size. It then starts hidden, with zoom turned on by a posted call.
        EditMenuHandler.getColorPicker(this$0).setOriginalDrawable(bitmap, mediaObject.getShowAngle(), mediaObject.getShowRectF(), EditMenuHandler.getVideoListener(this$0).getContainer().getWidth(), EditMenuHandler.getVideoListener(this$0).getContainer().getHeight());
        EditMenuHandler.getColorPicker(this$0).setVisibility(8);
        EditMenuHandler.getColorPicker(this$0).post(() -> EditMenuHandler.getColorPicker(this$0).setShowZoom(true));
        // Cutout is marked active before the fragment is switched in; onDataChanged clears the
        // flag again.
        EditMenuHandler.setCutoutActive(this$0, true);
        EditMenuHandler.getCutoutFragment(this$0).setMediaObject(((CollageInfo) EditMenuHandler.getMenuHandleListener(this$0).getCurrent()).getMediaObject());
        this$0.switchFragment(EditMenuHandler.getCutoutFragment(this$0));
    }

    @Override
    public void onStateChanged() {
        EditMenuHandler.getVideoListener(this$0).updatePreview();
    }

    @Override
    public void setControlsVisible(boolean visible) {
        EditMenuHandler.getMenuHandleListener(this$0).setMenuVisible(visible);
    }
}
