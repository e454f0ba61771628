/*
 * Holds the text animation's editing state (captions, extra music, TTS text nodes, aspect ratio,
 * canvas and background music) and builds it into a VirtualVideo. createScene adds one scene,
 * either a muted video or a transparent placeholder lasting duration, then sets the canvas
 * background. It then adds all music and, on request, captions. The mix factor methods read and
 * write volumes for the same music groups that addMusicToVideo adds.
 */
package com.pelvovik.demo.text.vm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.lifecycle.ViewModel;

import com.pelvovik.demo.text.bean.CanvasInfo;
import com.pelvovik.demo.text.bean.MusicInfo;
import com.pelvovik.model.TextNode;
import com.pelvovik.model.WordInfoExt;
import com.alvaza.Music;
import com.alvaza.VirtualVideo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TextAnimActivityViewModel extends ViewModel {

    public final ArrayList<WordInfoExt> captions = new ArrayList<>();
    public final ArrayList<Music> musicList = new ArrayList<>();
    public final ArrayList<TextNode> textNodes = new ArrayList<>();

    public final List<TextNode> pendingFiles = new ArrayList<>();

    public float duration;
    public float maxDuration;
    /**
     * Width over height; 9/16 matches the default code in ProportionFragmentViewModel.
     */
    public float aspectRatio = (9 / 16f);

    public CanvasInfo canvasInfo = new CanvasInfo(Color.BLACK);
    public MusicInfo musicInfo;

    public Scene createScene(VirtualVideo vvContext, CanvasFragmentViewModel model, boolean caption) {
        // 定义一个新的主时间线
        Scene scene = VirtualVideo.createScene();

        // The video is muted, so only the music added below is heard. If MediaObject throws, the
        // scene is still added without media.
        if (model.isVideoBackground() && !TextUtils.isEmpty(model.videoPath)) {
            try {
                MediaObject mediaObject = new MediaObject(model.videoPath);
                mediaObject.setAudioMute(true);
                scene.addMedia(mediaObject);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        } else {
            // The placeholder is 360 px wide and 360 / aspectRatio tall, 640 for 9/16. It is
            // transparent so the scene background shows through, and it lasts duration.
            int width = 360;
            try {
                Bitmap bitmap = Bitmap.createBitmap(width, (int) (width / aspectRatio), Bitmap.Config.ARGB_8888);
                new Canvas(bitmap).drawColor(Color.TRANSPARENT);
                MediaObject object = new MediaObject(bitmap);
                object.setClearImageDefaultAnimation(true);
                object.setIntrinsicDuration(duration);
                scene.addMedia(object);
                bitmap.recycle();
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        setSceneBackground(scene);

        vvContext.addScene(scene);
        addMusicToVideo(vvContext);
        // Captions go in only when the caller asks for them, after the scene and its music.
        if (captions != null && caption) {
            for (WordInfoExt wordInfoExt : captions) {
                vvContext.addSubTemplate(wordInfoExt.getCaption());
            }
        }
        return scene;
    }

    public void setCanvas(int bgType, String mediaPath) {
        if (canvasInfo == null) {
            canvasInfo = new CanvasInfo(Color.BLACK);
        }
        canvasInfo.setType(bgType);
        canvasInfo.setPath(mediaPath);
    }

    /**
     * Deletes only the files of musicList; the list entries stay in place, and TTS and background
     * music files are not touched.
     */
    public void deleteMusicFiles() {
        for (Music music : musicList) {
            new File(music.getMusicPath()).delete();
        }
    }

    /**
     * Returns {tts, bgm}. The TTS value comes from the first musicList entry, or else from the
     * first text node's TTS clip, and -1 means none was found; this relies on all clips sharing
     * one factor, as setAllMixFactors sets.
     */
    public int[] getMixFactors() {
        int ttsMixer = -1;
        if (!musicList.isEmpty()) {
            ttsMixer = musicList.get(0).getMixFactor();
        }
        if (ttsMixer == -1 && !textNodes.isEmpty()) {
            Music ttsMusic = textNodes.get(0).getTTSMusic();
            if (ttsMusic != null)
                ttsMixer = ttsMusic.getMixFactor();
        }
        int musicMixer = -1;
        if (musicInfo != null && musicInfo.getMusic() != null) {
            musicMixer = musicInfo.getMusic().getMixFactor();
        }
        return new int[]{ttsMixer, musicMixer};
    }

    /**
     * Adds background music, then musicList, then each node's TTS clip; a clip that throws is
     * logged and skipped while the rest still go in.
     */
    public void addMusicToVideo(VirtualVideo vvContext) {
        if (musicInfo != null && musicInfo.getMusic() != null) {
            try {
                vvContext.addMusic(musicInfo.getMusic());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        if (!musicList.isEmpty()) {
            for (Music music : musicList) {
                try {
                    vvContext.addMusic(music);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!textNodes.isEmpty()) {
            for (TextNode textNode : textNodes) {
                Music ttsMusic = textNode.getTTSMusic();
                if (ttsMusic != null) {
                    try {
                        // Re-anchors the clip at its word's start (ms to seconds) and keeps its
                        // length: start 2500 with range 4.0-6.6 becomes 2.5-5.1. Any node with a
                        // TTS clip must have a word info here.
                        float start = textNode.getWordExt().getStart() / 1000f;
                        ttsMusic.setTimelineRange(start, ttsMusic.getTimelineEnd() - ttsMusic.getTimelineStart() + start);
                        vvContext.addMusic(ttsMusic);
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Uses the canvas media when createMediaObject returns one, otherwise a background of the
     * canvas type; canvasInfo must not be null here.
     */
    public void setSceneBackground(Scene scene){
        MediaObject mediaObject = canvasInfo.createMediaObject(aspectRatio);
        if (mediaObject != null) {
            scene.setBackground(mediaObject);
        } else {
            scene.setBackground(canvasInfo.getType());
        }
    }


    /**
     * Covers musicList and TTS clips only; background music has its own setter, setBgmMixFactor.
     */
    public void setAllMixFactors(int factor) {
        if (!musicList.isEmpty()) {
            for (Music music : musicList) {
                music.setMixFactor(factor);
            }
        }
        if (!textNodes.isEmpty()) {
            for (TextNode textNode : textNodes) {
                Music ttsMusic = textNode.getTTSMusic();
                if (ttsMusic != null) {
                    ttsMusic.setMixFactor(factor);
                }
            }
        }
    }

    public void setBgmMixFactor(int bgmMixer) {
        if (this.musicInfo != null && this.musicInfo.getMusic() != null) {
            musicInfo.getMusic().setMixFactor(bgmMixer);
        }
    }

}
