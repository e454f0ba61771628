package com.pelvovik.contracts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.activity.CropImportActivity;
import com.alvaza.models.Scene;

/**
 * Opens CropImportActivity with the scene and aspect ratio from ICrop. On RESULT_OK it returns the
 * Scene parcelable found under "intent_extra_scene", and null otherwise.
 */
public class ImportEditContact extends ActivityResultContract<ImportEditContact.ICrop, Scene> {
    @Override
    public Intent createIntent(@NonNull Context context, ICrop iCrop) {
        return CropImportActivity.createIntent(context, iCrop.scene, iCrop.ratio);
    }

    @Override
    public Scene parseResult(int resultCode, @Nullable Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            return intent.getParcelableExtra("intent_extra_scene");
        }
        return null;
    }

    /**
     * Carries the scene and ratio, which createIntent passes in that order.
     */
    public static class ICrop {
        public Scene scene;
        public float ratio;

        public ICrop(Scene scene, float ratio) {
            this.scene = scene;
            this.ratio = ratio;
        }
    }
}
