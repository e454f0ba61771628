package com.dalrivio.lite.ui.exoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A template card's preview video: plays its clip over and over.
 */
public class ExtExoPlayerView extends VideoView {
    public ExtExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
        setOnPreparedListener(mp -> mp.setLooping(true));
    }
}
