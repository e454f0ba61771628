/*
 * Activity result contract that opens SelectMediaActivity with a limit and selection mode chosen
 * by the caller, and returns the chosen paths.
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

public class ReplaceMediaContract extends ActivityResultContract<ReplaceMediaContract.IParam, List<String>> {
    /**
     * Carries both launch settings, because the contract takes one input; they are passed
     * unchanged to createMediaIntent.
     */
    public static class IParam {
        public int maxCount;
        public boolean multiSelect;

        public IParam(int maxCount, boolean multiSelect) {
            this.maxCount = maxCount;
            this.multiSelect = multiSelect;
        }
    }

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, IParam input) {
        return SelectMediaActivity.createMediaIntent(context, input.maxCount, input.multiSelect);
    }

    @Override
    public List<String> parseResult(int resultCode, @Nullable Intent intent) {
        // Only RESULT_OK yields a list, read from the "album_result" extra; every other code gives
        // null.
        if (resultCode == Activity.RESULT_OK) {
            return intent.getStringArrayListExtra("album_result");
        }
        return null;
    }
}
