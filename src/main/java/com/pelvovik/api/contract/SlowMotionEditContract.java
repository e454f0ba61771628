/*
 * Wraps the slow-motion editing screen as an activity-result contract: the String input becomes
 * the launch Intent, and the String extra "edit_result" is read back when the screen finishes with
 * RESULT_OK.
 */
package com.pelvovik.api.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.api.SdkEntry;
import com.pelvovik.demo.slowmotion.SlowMotionEditActivity;

public class SlowMotionEditContract extends ActivityResultContract<String, String> {
    public static final int DST_FPS = 60;

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, String path) {
        // When the SDK app key check fails, no Intent is built and null is returned instead.
        if (SdkEntry.appKeyIsInvalid(context)) {
            return null;
        }
        return SlowMotionEditActivity.createIntent(context,path);
    }

    @Override
    public String parseResult(int resultCode, @Nullable Intent intent) {
        // Any other result code, including a cancel, yields null.
        if (resultCode == Activity.RESULT_OK) {
            return intent.getStringExtra("edit_result");
        }
        return null;
    }

}
