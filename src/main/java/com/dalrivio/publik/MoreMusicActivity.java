package com.dalrivio.publik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.dalrivio.lite.fragment.MusicFragment;
import com.dalrivio.publik.model.AudioMusicInfo;

/**
 * The music picker an editing screen opens for its background music: the lite music panel (the
 * server's music sorts and the phone's music) on a screen of its own. The chosen music goes back as
 * "musicinfo....." with the source type ("_local_music_type": musicSourceType of the opening, 0
 * local music, 1 a video's sound; -1 from the cloud list).
 */
public class MoreMusicActivity extends FragmentActivity {
    /** Request code of the cloud list; the local pickers take the caller's. */
    public static final int REQUEST_CLOUD_MUSIC = 1000;
    /** Source of the next local pick: 0 music, 1 a video's sound. */
    public static int musicSourceType = 0;

    public static void onLocalMusic(Activity activity, boolean forResult, int requestCode) {
        activity.startActivityForResult(new Intent(activity, MoreMusicActivity.class)
                .putExtra("_local_music_type", musicSourceType), requestCode);
    }

    public static void onCloudMusic(Activity activity, boolean forResult, String typeUrl, String url) {
        activity.startActivityForResult(new Intent(activity, MoreMusicActivity.class)
                .putExtra("_local_music_type", -1), REQUEST_CLOUD_MUSIC);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MusicFragment fragment = new MusicFragment();
        fragment.setOnMusicListener(new MusicFragment.OnMusicListener() {
            @Override
            public void onAudioSelected(AudioMusicInfo audioMusicInfo) {
                setResult(RESULT_OK, new Intent().putExtra("musicinfo.....", audioMusicInfo)
                        .putExtra("_local_music_type", getIntent().getIntExtra("_local_music_type", -1)));
                finish();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
    }
}
