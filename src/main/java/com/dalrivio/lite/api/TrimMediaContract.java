/*
 * Activity result contract that launches InterceptActivity with a media path and returns the trim
 * parameters it produces. That Param can then be passed straight to VideoMattingContract, chaining
 * trimming before matting.
 */
package com.dalrivio.lite.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrivio.lite.demo.InterceptActivity;

public class TrimMediaContract extends ActivityResultContract<String, VideoMattingContract.Param> {
    public static final float MAX_TRIM = 60f;

    @Override
    @NonNull
    public Intent createIntent(@NonNull Context context, String input) {
        return InterceptActivity.createIntent(context, input);
    }

    @Override
    public VideoMattingContract.Param parseResult(int resultCode, @Nullable Intent intent) {
        if (resultCode == Activity.RESULT_OK && intent != null) {
            // Yields null if the result intent carries no Param under this key.
            return intent.getParcelableExtra("_result_info");
        }
        // A cancelled result or a missing intent gives null, so callers must null-check.
        return null;
    }
}
