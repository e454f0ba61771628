/*
 * Shows a video passed in the launch intent, plays it automatically once prepared, and on
 * confirmation hands the path to ExtractAudioHelper. onCreate reads the path, binds the player
 * view, builds playback through loadVideo and wires the buttons. When extraction succeeds, the
 * resulting file path goes back to the caller through the "album_result" extra, the same key used
 * for the input, with RESULT_OK.
 */
package com.pelvovik.demo.recorder.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.demo.text.helper.ExtractAudioHelper;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualAudio;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;

//预览视频并提取其中的音频

public class ExtractAudioActivity extends BaseActivity {

    /**
     * Assigned in onCreate; loadVideo dereferences it, so it must be set before loadVideo runs.
     */
    public VirtualVideoView videoView;
    /**
     * Created lazily by loadVideo and reused on later loads.
     */
    public VirtualVideo virtualVideo;

    /**
     * Builds the launch intent; onCreate finishes at once if this path is null or empty.
     */
    public static Intent createIntent(Context context, String videoPath) {
        Intent intent = new Intent(context, ExtractAudioActivity.class);
        intent.putExtra("album_result", videoPath);
        return intent;
    }

    /**
     * Reads media info for the path into a fresh VideoConfig, then starts extraction; the result
     * arrives asynchronously through the callback.
     */
    public final void extractAudio(Context context, String videoPath) {
        VideoConfig videoConfig = new VideoConfig();
        VirtualAudio.getMediaInfo(videoPath, videoConfig);
        ExtractAudioHelper extractAudioHelper = new ExtractAudioHelper(context, new ExtractAudioHelper.Callback() {
            @Override
            public void onSuccess(String path) {
                // Returns the extracted file's path under the same "album_result" key used to
                // launch this screen, so the caller reads one key either way.
                Intent intent = new Intent();
                intent.putExtra("album_result", path);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void failed(String errorType) {

            }
        });
        extractAudioHelper.extract(videoPath);
    }

    /**
     * Resets the view and the engine, then adds one scene holding the single media object and
     * builds it into the view. If either library exception is thrown, it is only printed and
     * nothing is built.
     */
    public void loadVideo(String videoPath) {
        if (virtualVideo == null) {
            virtualVideo = new VirtualVideo();
        }
        // Both are reset before the new scene is added, so each call starts from an emptied player
        // rather than appending to earlier scenes.
        videoView.reset();
        virtualVideo.reset();
        videoView.setBackgroundColor(Color.BLACK);
        try {
            Scene scene = VirtualVideo.createScene();
            MediaObject object = new MediaObject(videoPath);
            scene.addMedia(object);
            virtualVideo.addScene(scene);
            virtualVideo.build(videoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * The view must be looked up before loadVideo, and the playback listener is attached
     * afterwards; the listener starts playback as soon as the player reports it is prepared.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extract_audio);

        String videoPath = getIntent().getStringExtra("album_result");
        // A missing path ends the screen before any view wiring, so later handlers can rely on
        // videoPath being non-empty.
        if (TextUtils.isEmpty(videoPath)) {
            finish();
            return;
        }
        findViewCast(R.id.iv_left).setOnClickListener(v -> {
            finish();
        });

        // Bound before loadVideo because loadVideo calls reset on this view.
        videoView = (VirtualVideoView) findViewCast(R.id.vvp_video);
        loadVideo(videoPath);

        // Only the prepared event is used; completion and position updates are ignored.
        videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                videoView.start();
            }

            @Override
            public void onPlayerCompletion() {

            }

            @Override
            public void onGetCurrentPosition(float v) {

            }
            });

        // Extraction runs only on this confirm tap, using the same path that is being previewed.
        findViewCast(R.id.tv_sure).setOnClickListener(v -> {
            extractAudio(this, videoPath);
        });

    }
}
