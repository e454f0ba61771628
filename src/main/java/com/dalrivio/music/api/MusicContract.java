/*
 * Wraps the music screen as an activity-result contract: createIntent delegates to MusicEntry to
 * open MusicActivity, and parseResult turns the returned Intent into an IResult that carries the
 * chosen MusicData. The caller gets null unless the activity reports RESULT_OK and the Intent
 * holds both a MusicData parcel and a non-empty type string.
 */
package com.dalrivio.music.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrivio.bean.MusicData;

public class MusicContract extends ActivityResultContract<Void, MusicContract.IResult> {
    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, Void input) {
        return MusicEntry.createIntent(context);
    }

    @Override
    public MusicContract.IResult parseResult(int resultCode, @Nullable Intent intent) {
        if (resultCode == Activity.RESULT_OK && intent != null) {
            String type = intent.getStringExtra("_music_result_type");
            MusicData data = intent.getParcelableExtra("_music_result_data");
            // The type extra only decides whether a result is produced; IResult keeps just the
            // MusicData.
            if (data != null && !TextUtils.isEmpty(type)) {
                return new MusicContract.IResult(data);
            }
        }
        return null;
    }

    public class IResult {
        public MusicData musicData;

        public IResult(MusicData musicData) {
            this.musicData = musicData;
        }

        public MusicData getMusicData() {
            return musicData;
        }
    }
}
