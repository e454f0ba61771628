package com.pelvovik.contracts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.activity.SelectMediaActivity;

import java.util.List;

/**
 * Opens SelectMediaActivity's select intent for one item and returns the first path from
 * "album_result".
 */
public class SelectVideoContract extends ActivityResultContract<Void,String>{
    @Override
    public Intent createIntent(@NonNull Context context, Void unused) {
        // The arguments sit in the positions where SelectMediaContract passes media type and max
        // count, so this asks for at most one item of media type 1.
        return SelectMediaActivity.createSelectIntent(context, true, 1, 1);
    }

    @Override
    public String parseResult(int resultCode, @Nullable Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            List<String> pathList = intent.getStringArrayListExtra("album_result");
            // Returns null on a cancelled result and also when no path came back.
            if (pathList != null && !pathList.isEmpty()) {
                return pathList.get(0);
            }
        }
        return null;
    }
}
