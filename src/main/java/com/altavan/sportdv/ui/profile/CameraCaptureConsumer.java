/*
 * On a true value, opens the system camera for one photo written through a FileProvider Uri to a
 * fixed cache file. It stores that Uri on the activity so AvatarActivity.onActivityResult can crop
 * it under request code 2. A false value, no camera app or a null cache file does nothing.
 */
package com.altavan.sportdv.ui.profile;

import android.content.Intent;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.altavan.sportdv.utils.MediaFileUtils;

import io.reactivex.functions.Consumer;

import java.io.File;

class CameraCaptureConsumer implements Consumer<Boolean> {
    /**
     * Must be assigned before accept runs; it is dereferenced without a check.
     */
    public AvatarActivity activity;

    @Override
    public void accept(Boolean result) {
        if (result) {
            Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //有可以处理拍照意图的Activity
            if (takeIntent.resolveActivity(activity.getPackageManager()) != null) {
                File file = MediaFileUtils.getCacheFile("avatar_from_camera.jpg");
                if (file != null) {
                    // The FileProvider authority is the package name, so the provider declared in
                    // the manifest must use that same authority.
                    activity.cameraUri = FileProvider.getUriForFile(activity.asContext(),
                            activity.asContext().getPackageName(), file);
                    takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, activity.cameraUri);
                    activity.startActivityForResult(takeIntent, 2);
                }
            }
        }
    }
}
