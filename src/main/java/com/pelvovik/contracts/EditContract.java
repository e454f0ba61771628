package com.pelvovik.contracts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.activity.MainEditIntentHelper;

import java.util.ArrayList;

/**
 * Builds the edit screen intent through MainEditIntentHelper from the flags and media list in
 * IParam. On RESULT_OK it returns the whole result intent, so callers read its extras themselves;
 * otherwise it returns null.
 */
public class EditContract extends ActivityResultContract<EditContract.IParam, Intent> {
    @Override
    public Intent createIntent(@NonNull Context context, IParam iParam) {
        return MainEditIntentHelper
                .createExampleEditIntent(context, iParam.fromLite, iParam.fromDraft, iParam.mediaList);
    }

    @Override
    public Intent parseResult(int resultCode, @Nullable Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            return intent;
        }
        return null;
    }

    public static class IParam {
        public boolean fromDraft;
        public boolean fromLite;
        public ArrayList<?> mediaList;

        /**
         * The arguments are taken in fromLite, fromDraft order, which is the order createIntent
         * passes them to the helper.
         */
        public IParam(boolean fromLite, boolean fromDraft, ArrayList<?> mediaList) {
            this.fromLite = fromLite;
            this.fromDraft = fromDraft;
            this.mediaList = mediaList;
        }
    }
}
