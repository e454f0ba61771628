/*
 * Activity result contract that opens SelectMediaActivity through its cover intent with fixed
 * arguments and returns the picked paths.
 */
package com.dalrivio.publik.contracts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrivio.publik.SelectMediaActivity;

import java.util.List;

public class CoverContact extends ActivityResultContract<Void, List<String>> {
    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, Void input) {
        return SelectMediaActivity.createCoverIntent(context, true, 2, 1);
    }

    @Override
    public List<String> parseResult(int resultCode, @Nullable Intent intent) {
        // A result other than RESULT_OK, such as a cancel, yields null; otherwise the list comes
        // from the "album_result" extra.
        if (resultCode == Activity.RESULT_OK) {
            return intent.getStringArrayListExtra("album_result");
        }
        return null;
    }
}
