package com.pelvovik.contracts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.activity.CorrectionActivity;
import com.alvaza.models.Scene;

/**
 * Launches CorrectionActivity for the scene held in Param and returns the Scene parcelable from
 * the "intent_extra_scene" extra on RESULT_OK. It returns null on any other result. Param only
 * carries the scene into createIntent.
 */
public class CorrectionMediaContract extends ActivityResultContract<CorrectionMediaContract.Param, Scene> {
    @Override
    public Intent createIntent(@NonNull Context context, Param input) {
        return CorrectionActivity.createIntent(context, input.scene);
    }

    @Override
    public Scene parseResult(int resultCode, @Nullable Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            // Uses the same extra key that TrimContract and ImportEditContact read their Scene
            // from.
            return intent.getParcelableExtra("intent_extra_scene");
        }
        return null;
    }

    public static class Param {
        public Scene scene;

        public Param(Scene scene) {
            this.scene = scene;
        }
    }
}
