/*
 * Launch contract for the LiteClip activity: an Integer input builds the launch intent, and a
 * successful result yields the int stored under "imgPath".
 */
package com.pelvovik.activity.lite.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.pelvovik.api.SdkEntry;

class LiteClipContract extends ActivityResultContract<Integer, Integer> {
    @Override
    public Intent createIntent(Context context, Integer input) {
        // A null intent is returned when the app key is invalid.
        if (SdkEntry.appKeyIsInvalid(context)) {
            return null;
        }
        return LiteClipActivity.createLaunchIntent(context, input);
    }

    @Override
    public Integer parseResult(int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            // A missing extra also yields -1, the same as a cancelled result.
            return intent.getIntExtra("imgPath", -1);
        }
        return -1;
    }
}
