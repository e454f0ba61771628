/*
 * Builds the Intent that opens MusicActivity, and provides initDatabases, which must run before
 * MusicLikeData or ImportData do any work, because both return early until it has run.
 */
package com.dalrivio.music.api;

import android.content.Context;
import android.content.Intent;

import com.dalrivio.music.MusicActivity;
import com.dalrivio.music.database.ImportData;
import com.dalrivio.music.database.MusicLikeData;

public class MusicEntry {
    public static Intent createIntent(final Context context) {
        return new Intent(context, MusicActivity.class);
    }

    public static void initDatabases(final Context context) {
        MusicLikeData.getInstance().init(context);
        ImportData.getInstance().init(context);
    }
}
