package com.pelvovik.contracts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.activity.ExportGifActivity;

/**
 * Starts ExportGifActivity for one clip index with a keep-size flag. On RESULT_OK it returns the
 * string in the "edit_result" extra, and null otherwise.
 */
public class ExportGifContract extends ActivityResultContract<ExportGifContract.IParam, String> {
    @Override
    public Intent createIntent(@NonNull Context context, IParam input) {
        return ExportGifActivity.createIntent(context, input.clipIndex, input.keepSize);

    }

    @Override
    public String parseResult(int resultCode, @Nullable Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            return intent.getStringExtra("edit_result");
        }
        return null;
    }

    public static class IParam {
        public int clipIndex;
        public boolean keepSize;

        /**
         * The item argument is stored as clipIndex, which createIntent passes first after the
         * context.
         */
        public IParam(int item, boolean keepSize) {
            this.clipIndex = item;
            this.keepSize = keepSize;
        }
    }
}
