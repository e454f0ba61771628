/*
 * Activity result contract that starts VideoMattingActivity for a media path and trim window and
 * returns the string it puts under the edit_result extra. Param carries that input and is
 * Parcelable so it can travel inside an Intent. TrimMediaContract returns a Param, so its output
 * can feed this contract's input directly.
 */
package com.dalrivio.lite.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrivio.lite.demo.matting.VideoMattingActivity;

public class VideoMattingContract extends ActivityResultContract<VideoMattingContract.Param, String> {

    @Override
    @NonNull
    public Intent createIntent(@NonNull Context context, Param input) {
        // input must be non-null; its three fields are passed separately rather than as the
        // Parcelable itself.
        return VideoMattingActivity.createIntent(context, input.path, input.trimStart, input.trimEnd);
    }

    @Override
    public String parseResult(int resultCode, @Nullable Intent intent) {
        if (resultCode == Activity.RESULT_OK && intent != null) {
            // Null on cancel, on a missing intent, or when the extra is absent.
            return intent.getStringExtra("edit_result");
        }
        return null;
    }

    public static class Param implements Parcelable {
        public String path;
        public float trimStart;
        public float trimEnd;

        /**
         * @param path:      素材路径
         * @param trimStart: 素材裁剪起始点
         * @param trimEnd:   素材裁剪终点
         */
        public Param(String path, float trimStart, float trimEnd) {
            this.path = path;
            this.trimStart = trimStart;
            this.trimEnd = trimEnd;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order here must match the read order in Param(Parcel); reordering or
            // adding a field on only one side shifts every later value.
            dest.writeString(this.path);
            dest.writeFloat(this.trimStart);
            dest.writeFloat(this.trimEnd);
        }

        public Param(Parcel in) {
            this.path = in.readString();
            this.trimStart = in.readFloat();
            this.trimEnd = in.readFloat();
        }

        /**
         * The Parcelable mechanism finds this static field by name when unparcelling, for example
         * inside getParcelableExtra.
         */
        public static final Creator<Param> CREATOR = new Creator<Param>() {
            @Override
            public Param createFromParcel(Parcel source) {
                return new Param(source);
            }

            @Override
            public Param[] newArray(int size) {
                return new Param[size];
            }
        };
    }
}
