/*
 * Launches ImageClipActivity for an image path and returns the path in the "imgPath" extra when
 * the result is RESULT_OK. It returns null otherwise.
 */
package com.pelvovik.contracts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.activity.ImageClipActivity;

public class ClipImageContract extends ActivityResultContract<String, String> {


    @Override
    public Intent createIntent(@NonNull Context context, String path) {
        return ImageClipActivity.createIntent(context, path);
    }

    @Override
    public String parseResult(int resultCode, @Nullable Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
           // Relies on the result intent being present whenever the activity reports RESULT_OK.
           return intent.getStringExtra("imgPath");
        }
        return null;
    }
}
