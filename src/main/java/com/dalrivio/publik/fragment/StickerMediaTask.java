/*
 * Builds a sticker style from a picked media file on a worker thread, saves it to local storage
 * and the shared style list, then clears the fragment's selection and applies the new style.
 */
package com.dalrivio.publik.fragment;

import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.MediaObject;
import com.dalrivio.publik.database.StickerLocalData;
import com.pelvovik.model.StyleInfo;
import com.dalrivio.publik.net.StickerUtils;
import com.dalrivio.publik.utils.PathUtils;

import java.io.File;

class StickerMediaTask extends ThreadPoolUtils.ThreadPoolRunnable {
    private MediaObject media;
    private StyleInfo styleInfo = null;
    private StickerFragment fragment;

    public StickerMediaTask(final StickerFragment owner, MediaObject obj) {
        fragment = owner;
        media = obj;
    }

    private void applyResult() {
        fragment.applyStyle(styleInfo);
    }

    @Override
    public void onBackground() {
        styleInfo = StickerUtils.getInstance().createLocalStyle(fragment.getContext(), media, new File(PathUtils.getRdSpecialPath()));
        // The icon is the picked file itself, so the sticker previews its own media.
        styleInfo.icon = media.getMediaPath();
        StickerLocalData.getInstance().replace(styleInfo);
        StickerUtils.getInstance().addStyle(styleInfo);
    }

    @Override
    public void onEnd() {
        super.onEnd();
        // Setting -1 in both places leaves no item checked before the new style is applied.
        fragment.stylePosition = -1;
        fragment.dataAdapter.setChecked(-1);
        // The style is applied 100 ms later, on the view's thread.
        fragment.rootView.postDelayed(this::applyResult, 100L);
    }
}
