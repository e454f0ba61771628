/*
 * Stand-in for the draggable image viewer library (com.draggable.library, not served): shows the
 * given pictures full screen, starting at one of them; a tap goes to the next one, back closes.
 */
package com.draggable.library.extension;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

public final class ImageViewerHelper {
    public static final ImageViewerHelper INSTANCE = new ImageViewerHelper();

    private ImageViewerHelper() {
    }

    public void showImages(Context context, List<String> images, int index, boolean showDownLoadBtn) {
        if (images == null || images.isEmpty()) {
            return;
        }
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView image = new ImageView(context);
        image.setBackgroundColor(Color.BLACK);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int[] current = {Math.max(0, Math.min(index, images.size() - 1))};
        Glide.with(context).load(images.get(current[0])).into(image);
        image.setOnClickListener(v -> {
            current[0] = (current[0] + 1) % images.size();
            Glide.with(context).load(images.get(current[0])).into(image);
        });
        dialog.setContentView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.show();
    }
}
