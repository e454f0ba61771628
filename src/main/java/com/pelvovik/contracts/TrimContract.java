package com.pelvovik.contracts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.activity.TrimMediaActivity;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

/**
 * Opens TrimMediaActivity for a MediaObject, passing false as the third argument of
 * getStartIntent. On RESULT_OK it returns the Scene parcelable from "intent_extra_scene", and null
 * otherwise.
 */
public class TrimContract extends ActivityResultContract<MediaObject, Scene> {
    @Override
    public Intent createIntent(@NonNull Context context, MediaObject mediaObject) {
        return TrimMediaActivity.getStartIntent(context, mediaObject, false);
    }

    @Override
    public Scene parseResult(int resultCode, @Nullable Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            // The same extra key is used by CorrectionMediaContract and ImportEditContact.
            return intent.getParcelableExtra("intent_extra_scene");
        }
        return null;
    }
}
