package com.dalrivio.publik.mvp.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alvaza.Music;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.pelvovik.api.TextCallback;
import com.pelvovik.demo.text.helper.Audio2TextHelper;
import com.pelvovik.model.TextNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Speech recognition of the caption tool: the sound of the video scenes is mixed into one file
 * and recognized into timed text nodes (Audio2TextHelper, with the account of
 * com.pelvovik.mvp.model.SubtitleFragmentModel).
 */
public class SubtitleFragmentModel implements BaseModel {

    /** The recognized nodes, or null and the reason. Runs on the main thread. */
    public interface Callback {
        void onResult(List<TextNode> list, String message);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Audio2TextHelper helper;
    private boolean cancelled;

    public SubtitleFragmentModel(Context context) {
    }

    /** Recognition is offered only with the speech account set. */
    public static boolean isEnabled() {
        return com.pelvovik.mvp.model.SubtitleFragmentModel.isConfigured();
    }

    public static void setParams(String accessKey, String secretKey) {
        com.pelvovik.mvp.model.SubtitleFragmentModel.setCredentials(null, accessKey, secretKey);
    }

    /** Whether a scene holds a video, whose sound can be recognized. */
    public boolean hasAudio(List<Scene> scenes) {
        return !buildMusicList(scenes).isEmpty();
    }

    public void recognize(Context context, List<Scene> scenes, Callback callback) {
        cancelled = false;
        helper = new Audio2TextHelper(context, buildMusicList(scenes), new TextCallback() {
            @Override
            public void onSuccess(List<TextNode> textNodes) {
                post(callback, textNodes, null);
            }

            @Override
            public void onFailed(String msg) {
                post(callback, null, msg);
            }
        }, true);
        helper.process(false);
    }

    public void cancel() {
        cancelled = true;
        if (helper != null) {
            helper.cancel();
            helper = null;
        }
    }

    @Override
    public void release() {
        cancel();
    }

    private void post(Callback callback, List<TextNode> list, String message) {
        handler.post(() -> {
            if (!cancelled) {
                callback.onResult(list, message);
            }
        });
    }

    /** One track a video scene, placed where the scene plays (s); pictures add only their time. */
    private static List<Music> buildMusicList(List<Scene> scenes) {
        List<Music> list = new ArrayList<>();
        float start = 0;
        if (scenes == null) {
            return list;
        }
        for (Scene scene : scenes) {
            if (scene == null || scene.getAllMedia().isEmpty()) {
                continue;
            }
            MediaObject media = scene.getAllMedia().get(0);
            float duration = scene.getDuration();
            if (media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                Music music = new Music(media.getMediaPath());
                music.setTimeRange(media.getTrimStart(), media.getTrimStart() + duration);
                music.setTimelineRange(start, start + duration);
                list.add(music);
            }
            start += duration;
        }
        return list;
    }
}
