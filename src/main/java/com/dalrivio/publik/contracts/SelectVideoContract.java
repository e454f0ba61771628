/*
 * Activity result contract that opens SelectMediaActivity for one item, without multi-select, and
 * returns a single path.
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

public class SelectVideoContract extends ActivityResultContract<Void, String> {
    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, Void input) {
        return SelectMediaActivity.createMediaIntent(context, 1, false);
    }

    @Override
    public String parseResult(int resultCode, @Nullable Intent intent) {
        // Returns the first entry of the "album_result" list. A cancel, a missing list or an empty
        // list all give null.
        if (resultCode == Activity.RESULT_OK) {
            List<String> list;
            list = intent.getStringArrayListExtra("album_result");
            if (null != list && !list.isEmpty()) {
                return list.get(0);
            } else {
                return null;
            }
        }
        return null;
    }
}
