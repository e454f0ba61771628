package com.pelvovik.contracts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.activity.InterceptAndCropActivity;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;

/**
 * Launches InterceptAndCropActivity with the fields of Param. When the result is RESULT_OK it
 * unpacks trim start, show and crop rectangles, rotation angle and flip type from the result
 * extras into a Result; otherwise it returns null.
 */
public class CropMediaContract extends ActivityResultContract<CropMediaContract.Param, CropMediaContract.Result> {
    @Override
    public Intent createIntent(@NonNull Context context, Param param) {
        return InterceptAndCropActivity.createIntent(context, param.mediaObject, param.trimTime, param.previewAspect, param.keepRatio);
    }

    @Override
    public Result parseResult(int resultCode, @Nullable Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Defaults to -1 when the activity sets no "trim_start" extra.
            float trimStart = data.getFloatExtra("trim_start", -1);
            // The rectangles stay null if their extras are absent.
            RectF show = data.getParcelableExtra("show");
            RectF crop = data.getParcelableExtra("crop");
            int angle = data.getIntExtra("angle", 0);
            // The "flip" extra is an ordinal into FlipType.values(); a missing extra gives 0,
            // which is the first declared constant.
            FlipType flipType = FlipType.values()[data.getIntExtra("flip", 0)];
            return new Result(trimStart, show, crop, angle, flipType);
        }
        return null;
    }

    /**
     * Holds what parseResult unpacked: trimStart, the two rectangles, angle and flipType.
     */
    public static class Result {
        public float trimStart;
        public RectF showRect;
        public RectF cropRect;
        public int angle;
        public FlipType flipType;

        public Result(float trimStart, RectF showRect, RectF cropRect, int angle, FlipType flipType) {
            this.trimStart = trimStart;
            this.showRect = showRect;
            this.cropRect = cropRect;
            this.angle = angle;
            this.flipType = flipType;
        }
    }

    /**
     * Carries the arguments for InterceptAndCropActivity.createIntent, in the order createIntent
     * passes them.
     */
    public static class Param {
        public MediaObject mediaObject;
        public int trimTime;
        public float previewAspect;
        public boolean keepRatio;

        public Param(@NonNull MediaObject mediaObject, int trimTime, float previewAspect, boolean keepRatio) {
            this.mediaObject = mediaObject;
            this.trimTime = trimTime;
            this.previewAspect = previewAspect;
            this.keepRatio = keepRatio;
        }

        /**
         * Leaves keepRatio out of the string.
         */
        @Override
        public String toString() {
            return "Param{" +
                    "mediaObject=" + mediaObject +
                    ", trimTime=" + trimTime +
                    ", previewAsp=" + previewAspect +
                    '}';
        }
    }
}
