/*
 * Activity result contract that sends a Scene and a rotation to CropRotateMirrorActivity and reads
 * the edited Scene back.
 */
package com.dalrivio.publik.contracts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvaza.models.Scene;
import com.pelvovik.activity.CropRotateMirrorActivity;

public class CoverCropContact extends ActivityResultContract<CoverCropContact.ICrop, Scene> {

    /**
     * Input holder, because a contract takes a single input object.
     */
    public static class ICrop {
        public Scene scene;
        public float rotation;

        public ICrop(Scene scene, float rotation) {
            this.scene = scene;
            this.rotation = rotation;
        }
    }

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, ICrop input) {
        // The two booleans and the empty string are the same for every launch from this contract.
        return CropRotateMirrorActivity.createCropIntent(context, input.scene, input.rotation,
            true, false,"");
    }

    @Override
    public Scene parseResult(int resultCode, @Nullable Intent intent) {
        // A cancel or any other code gives null; on success the Scene is read from the
        // "intent_extra_scene" extra.
        if (resultCode == Activity.RESULT_OK) {
            return intent.getParcelableExtra("intent_extra_scene");
        }
        return null;
    }
}
