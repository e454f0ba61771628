/*
 * Keeps a music label and a clear button in step with the current selection. bind wires the
 * label's clicks to a Callback and the clear button to updateMusic(null). updateMusic switches
 * between the empty and selected looks and forwards the Music, or null, to the MusicCallback given
 * to the constructor. Calls before bind are ignored.
 */
package com.dalrivio.camera.fragment;

import android.view.View;
import android.widget.TextView;

import com.dalrivio.bean.MusicData;
import com.dalrivio.camera.R;

public class MusicHelper  {
    public interface Callback{
        void onMusicClick();
    }
    public TextView musicTextView;
    public View clearView;
    public MusicCallback callback;

    public MusicHelper(MusicCallback callback) {
        this.callback = callback;
    }

    /**
     * The callback parameter hides the field: label clicks go to this Callback, while changes go
     * to the constructor's MusicCallback.
     */
    public void bind(View rootView, Callback callback) {
        musicTextView = rootView.findViewById(R.id.tv_music);
        clearView = rootView.findViewById(R.id.tvClearSound);
        musicTextView.setOnClickListener(v -> callback.onMusicClick());
        clearView.setOnClickListener(v -> updateMusic(null));
    }

    public void updateMusic(MusicData data) {
        if (musicTextView == null){
            return;
        }
        // With null the label shows the default prompt and the clear button hides; otherwise it
        // shows getName3 and the clear button appears.
        if (data == null) {
            musicTextView.setText(R.string.vecamera_music_selected);
            clearView.setVisibility(View.GONE);
            musicTextView.setBackgroundResource(R.drawable.vecamera_bg_select_music);
            callback.onMusicChanged(null);
        } else {
            musicTextView.setBackgroundResource(R.drawable.vecamera_bg_select_music_left);
            clearView.setVisibility(View.VISIBLE);
            musicTextView.setText(data.getName3());
            callback.onMusicChanged(data.getMusic());
        }
    }
}
