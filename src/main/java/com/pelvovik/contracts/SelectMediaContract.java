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
 * Chooses between two SelectMediaActivity intents depending on IParam.maxCount. On RESULT_OK it
 * returns the path list in the "album_result" extra, and null otherwise.
 */
public class SelectMediaContract extends ActivityResultContract<SelectMediaContract.IParam, List<String>> {

    @Override
    public Intent createIntent(@NonNull Context context, IParam iParam) {
        int maxCount = iParam.maxCount;
        // A positive maxCount, as set by the two-argument count constructor, selects the limited
        // multi-select intent. In that case showCamera, showImage, minDuration and showGif are
        // ignored. A maxCount of -1 or 0 uses the general intent with those options.
        if (maxCount > 0) {
            return SelectMediaActivity.createSelectIntent(context, true,iParam.mediaType,maxCount);
        }
        return SelectMediaActivity
                .createIntent(context, iParam.mediaType, iParam.showCamera, iParam.showImage, iParam.minDuration,iParam.showGif);
    }

    @Override
    public List parseResult(int resultCode, @Nullable Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            return intent.getStringArrayListExtra("album_result");
        }
        return null;
    }

    public static class IParam {
        public int mediaType;
        public boolean showCamera;

        public int maxCount=-1;

        /**
         * Leaves maxCount at -1, so the general intent is used.
         */
        public IParam(int mediaType, boolean showCamera) {
            this.mediaType = mediaType;
            this.showCamera = showCamera;
        }

        /**
         * Leaves showCamera false; a positive maxCount also routes createIntent to the limited
         * select intent.
         */
        public IParam(int mediaType,int maxCount) {
            this.mediaType = mediaType;
            this.maxCount=maxCount;
        }

        public int minDuration=0;
        public boolean showImage = false;
        public boolean showGif = false;
    }
}
