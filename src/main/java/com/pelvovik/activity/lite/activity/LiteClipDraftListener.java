/*
 * Gives DraftManager the LiteClip editor view, edit handler, scene list and preview container
 * size. When a draft operation ends during a save, it closes the activity with the draft id as its
 * result. That id goes under "imgPath", the key LiteClipContract.parseResult reads.
 */
package com.pelvovik.activity.lite.activity;

import android.app.Activity;
import android.content.Intent;

import com.pelvovik.contracts.ShortVideoInfo;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.manager.DraftManager;
import com.alvaza.VirtualVideoView;

import java.util.List;

class LiteClipDraftListener implements DraftManager.OnDraftListener {

    private final LiteClipActivity liteActivity;

    public LiteClipDraftListener(LiteClipActivity liteActivity) {
        this.liteActivity = liteActivity;
    }

    @Override
    public VirtualVideoView getEditor() {
        return LiteClipActivity.getBinding(liteActivity).vvpVideo;
    }

    @Override
    public EditDataHandler getHandler() {
        return LiteClipActivity.getEditDataHandler(liteActivity);
    }

    @Override
    public int getHeight() {
        return LiteClipActivity.getBinding(liteActivity).linearContainer.getHeight();
    }

    @Override
    public List getScene() {
        return LiteClipActivity.getSceneListStatic(liteActivity);
    }

    @Override
    public int getWidth() {
        return LiteClipActivity.getBinding(liteActivity).linearContainer.getWidth();
    }

    @Override
    public void onEnd() {
        // onEnd does nothing unless the activity is saving; the closing steps run on the UI
        // thread.
        if (LiteClipActivity.isSaving(liteActivity)) {
            liteActivity.runOnUiThread(() -> {
                // onExit runs before the id is read from the manager's current short-video info.
                DraftManager.getInstance().onExit();
                int id = DraftManager.getInstance().getShortVideoInfoImp().getId();
                new ShortVideoInfo(null, null, id, null);
                Intent intent = new Intent();
                // Matches LiteClipContract: RESULT_OK with an int extra "imgPath".
                intent.putExtra("imgPath", id);
                liteActivity.dismiss2();
                liteActivity.setResult(Activity.RESULT_OK, intent);
                liteActivity.finish();
            });
        }
    }
}
