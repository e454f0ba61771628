package com.pelvovik.contracts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.activity.SelectMediaActivity;

import java.util.ArrayList;

/**
 * Opens SelectMediaActivity in its extract-music mode with no input. It returns the first path
 * from the "album_result" list.
 */
public class ExtractMusicContract extends ActivityResultContract<Void,String> {

    @Override
    public Intent createIntent(@NonNull Context context, Void input) {
        return SelectMediaActivity.createExtractMusicIntent(context);
    }

    @Override
    public String parseResult(int resultCode, @Nullable Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<String> pathList = intent.getStringArrayListExtra("album_result");
            if (pathList != null && !pathList.isEmpty()) {
                return pathList.get(0);
            }
        }
        return null;
    }
}
