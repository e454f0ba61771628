/*
 * Shows the music-selection panel: it marks which music source is in use (default, network, local
 * or video), shows the track name and a playing animation, and reports choices to an
 * OnMusicListener. The listener must be set before onCreateView, because init asks it for the
 * current music and playing state. After that, musicInfo changes through setMusic or
 * setMusicFromSound, which redraw the views and then notify the listener. Tapping network, local
 * or video only reports the chosen type. Tapping default replaces the music at once.
 */
package com.pelvovik.demo.text.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.demo.text.bean.MusicInfo;
import com.pelvovik.demo.text.widget.VoicePlayingIcon;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.model.SoundInfo;
import com.alvaza.Music;

/**
 * 音乐选择界面
 */

public class MusicFragment extends BaseFragment implements View.OnClickListener {
    public VoicePlayingIcon playingIcon;
    public TextView typeText, nameText, defaultText, networkText, localText, videoText;

    public MusicInfo musicInfo;
    public OnMusicListener musicListener;

    /**
     * Host callbacks. getMusic and isPlaying are read when the view is set up, onTypeSelected and
     * onMusicChanged report user choices, and onCancel handles back presses.
     */
    public interface OnMusicListener {
        MusicInfo getMusic();

        boolean isPlaying();

        void onTypeSelected(MusicInfo.MusicType type);

        void onMusicChanged(MusicInfo info);

        void onCancel();
    }

    /**
     * Must run after rootView is inflated, since findView looks up views in it. Only the four
     * source rows get click handlers.
     */
    private void bindViews() {
        playingIcon = findView(R.id.voise_playint_icon);
        typeText = findView(R.id.music_type);
        nameText = findView(R.id.tv_music_name);
        defaultText = findView(R.id.tv_default);
        networkText = findView(R.id.tv_network);
        localText = findView(R.id.tv_local);
        videoText = findView(R.id.tv_video);

        findView(R.id.music_default).setOnClickListener(this);
        findView(R.id.music_network).setOnClickListener(this);
        findView(R.id.music_local).setOnClickListener(this);
        findView(R.id.music_video).setOnClickListener(this);
    }

    /**
     * If the listener is missing or returns null, musicInfo becomes the default entry (null music,
     * default-music string, DEFAULT type), so refreshViews always has something to show.
     */
    private void init() {
        bindViews();
        if (null != musicListener) {
            musicInfo = musicListener.getMusic();
            updatePlayingIcon();
        }
        if (null == musicInfo) {
            musicInfo = new MusicInfo(null, getString(R.string.vemultitrack_default_music), MusicInfo.MusicType.DEFAULT);
        }
        refreshViews();
    }

    @Override
    public int onBackPressed() {
        if (null != musicListener) {
            musicListener.onCancel();
            return -1;
        }
        return super.onBackPressed();
    }

    public static MusicFragment newInstance() {
        return new MusicFragment();
    }

    /**
     * Null type falls back to DEFAULT and an empty or null name to the default-music string. The
     * views are redrawn before the listener hears about the change.
     */
    public final void setMusic(Music music, String name, MusicInfo.MusicType musicType) {
        if (null == musicType) musicType = MusicInfo.MusicType.DEFAULT;
        if (TextUtils.isEmpty(name)) name = getString(R.string.vemultitrack_default_music);
        musicInfo = new MusicInfo(music, name, musicType);
        refreshViews();
        if (null != musicListener) {
            musicListener.onMusicChanged(musicInfo);
        }
    }

    /**
     * Does nothing until both the icon is bound and a listener exists. The animation follows
     * isPlaying at the moment of the call.
     */
    public void updatePlayingIcon() {
        if (null != playingIcon && null != musicListener) {
            if (musicListener.isPlaying()) {
                playingIcon.startAnimation();
            } else {
                playingIcon.stopAnimation();
            }
        }
    }

    /**
     * When the fragment has no context, nothing is redrawn and musicInfo is left alone.
     */
    public final void refreshViews() {
        Context context = getContext();
        if (null != context) {
            // All four source labels are first reset to the menu colour, so only the selected one
            // ends up white.
            int colorInt = ContextCompat.getColor(context, com.dalrivio.camera.R.color.vecamera_fu_menu_text_color);
            defaultText.setTextColor(colorInt);
            networkText.setTextColor(colorInt);
            localText.setTextColor(colorInt);
            videoText.setTextColor(colorInt);
            // musicInfo can still be null here if setMusic was never called and init has not run.
            if (null == musicInfo)
                musicInfo = new MusicInfo(null, getString(R.string.vemultitrack_default_music), MusicInfo.MusicType.DEFAULT);
            MusicInfo.MusicType musicType = musicInfo.getType();
            if (musicType == MusicInfo.MusicType.NETWORK) {
                networkText.setTextColor(Color.WHITE);
                typeText.setText(R.string.vemultitrack_add_network_music);
            } else if (musicType == MusicInfo.MusicType.LOCAL) {
                localText.setTextColor(Color.WHITE);
                typeText.setText(R.string.vemultitrack_local_music);
            } else if (musicType == MusicInfo.MusicType.VIDEO) {
                videoText.setTextColor(Color.WHITE);
                typeText.setText(R.string.vemultitrack_local_video_music);
            } else {
                defaultText.setTextColor(Color.WHITE);
                typeText.setText("");
            }
            nameText.setText(musicInfo.getName());
        }
    }

    /**
     * A thin adapter. It uses the sound's music and name, with the same fallbacks as setMusic.
     */
    public void setMusicFromSound(SoundInfo info, MusicInfo.MusicType musicType) {
        setMusic(info.getMusic(), info.getName(), musicType);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivSure) {
            onBackPressed();
        } else if (id == R.id.music_default) {
            setMusic(null, null, MusicInfo.MusicType.DEFAULT);
        } else if (id == R.id.music_network) {
            if (null != musicListener) musicListener.onTypeSelected(MusicInfo.MusicType.NETWORK);
        } else if (id == R.id.music_local) {
            if (null != musicListener) musicListener.onTypeSelected(MusicInfo.MusicType.LOCAL);
        } else if (id == R.id.music_video) {
            if (null != musicListener) musicListener.onTypeSelected(MusicInfo.MusicType.VIDEO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.rootView = inflater.inflate(R.layout.vemultitrack_fragment_anim_music, container, false);
        // Runs after rootView is assigned, because bindViews needs the inflated layout.
        init();
        return rootView;
    }

    public void setMusicListener(OnMusicListener musicListener) {
        this.musicListener = musicListener;
    }
}
