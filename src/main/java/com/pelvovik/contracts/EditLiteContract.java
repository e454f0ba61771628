package com.pelvovik.contracts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.activity.lite.activity.EditLiteActivity;
import com.pelvovik.api.SdkEntry;

/**
 * Opens EditLiteActivity with a ShortVideoInfo and returns the ShortVideoInfo parcelable placed in
 * the result. It returns null when the result is not RESULT_OK.
 */
public class EditLiteContract extends ActivityResultContract<ShortVideoInfo, ShortVideoInfo> {
    @Override
    public Intent createIntent(@NonNull Context context, ShortVideoInfo input) {
        // When SdkEntry reports the app key as invalid, no intent is built and null is returned.
        if (SdkEntry.appKeyIsInvalid(context)) {
            return null;
        }
        return EditLiteActivity.newIntent(context, input);
    }

    @Override
    public ShortVideoInfo parseResult(int resultCode, @Nullable Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            // The ShortVideoInfo is read from the extra named "imgPath".
            return intent.getParcelableExtra("imgPath");
        }
        return null;
    }
}
