/*
 * Plain stand-in for the editing engine's timeline (the native renderer is not in the tree).
 * Written from its callers: it keeps the scenes, music, effects and settings they hand it, lays
 * them out through the timeline classes, renders nothing, and a video export ends with the
 * encoder-open failure code since there is no encoder (an audio export writes its sources' bytes).
 */
package com.alvaza;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.listener.ExportListener;
import com.alvaza.listener.MeasureLabelCallback;
import com.alvaza.models.AudioConfig;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Pip;
import com.alvaza.models.Scene;
import com.alvaza.models.Trailer;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.Watermark;
import com.alvaza.models.WatermarkBuilder;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.utils.MiscUtils;
import com.alvaza.models.internal.MusicFilterParams;
import com.alvaza.models.MusicFilterType;

import java.util.ArrayList;
import java.util.List;

import holder.EditorHolder;
import support.ParticleManager2;
import timeline.MediaObjectManager;
import timeline.PipTimeline;

public class VirtualVideo extends BaseVirtual<EditorHolder, Object> {

    private final List<Scene> scenes = new ArrayList<>();
    private final List<Music> musics = new ArrayList<>();
    /** The media object given as the watermark, kept among the overlays. */
    private MediaObject watermarkMedia;
    private final List<EffectInfo> effects = new ArrayList<>();
    private final List<Object> overlays = new ArrayList<>();
    private VisualFilterConfig filterConfig;
    private float mvFactor = 1f;
    private int originalMixFactor = 100;
    private boolean removeMVMusic;
    private int mvId;
    private boolean buildOk;

    public VirtualVideo() {
        super();
        extVirtual = new EditorHolder(this);
        pipTimeline = new PipTimeline(extVirtual);
        particleManager = new ParticleManager2(pipTimeline);
        mainObjects = new MediaObjectManager(extVirtual);
        pipObjects = new MediaObjectManager(extVirtual);
        textObjects = new MediaObjectManager(extVirtual);
    }

    public static Scene createScene() {
        return new Scene();
    }

    public VirtualVideo addScene(Scene scene) {
        if (scene != null) {
            scenes.add(scene);
        }
        return this;
    }

    public void updateScene(Scene scene) {
        if (scene != null && !scenes.contains(scene)) {
            scenes.add(scene);
        }
        if (baseView != null) {
            baseView.refresh();
        }
    }

    public List<Scene> getScenes() {
        return scenes;
    }

    /**
     * The media of every scene, in timeline order.
     */
    public List<MediaObject> getAllMedia() {
        List<MediaObject> all = new ArrayList<>();
        for (Scene scene : scenes) {
            all.addAll(scene.getAllMedia());
        }
        return all;
    }

    public VirtualVideo addMusic(Music music) {
        if (music != null) {
            musics.add(music);
        }
        return this;
    }

    public void clearMusic() {
        musics.clear();
    }

    public List<Music> getMusics() {
        return musics;
    }

    public void addEffect(EffectInfo effectInfo) {
        if (effectInfo != null) {
            effects.add(effectInfo);
        }
    }

    public void clearEffects(VirtualVideoView view) {
        effects.clear();
        if (view != null) {
            view.refresh();
        }
    }

    public void updateEffects(VirtualVideoView view) {
        if (view != null) {
            view.refresh();
        }
    }

    public void addSubtitle(CaptionLiteObject captionLiteObject) {
        addCaptionLiteObject(captionLiteObject);
    }

    @Override
    public void changeFilter(int filterType, float... values) throws InvalidArgumentException {
        filterConfig = new VisualFilterConfig(filterType, values);
    }

    @Override
    public void changeFilter(VisualFilterConfig config) throws InvalidArgumentException {
        filterConfig = config;
    }

    public VisualFilterConfig getFilter() {
        return filterConfig;
    }

    public void setMVFactor(float factor) {
        mvFactor = factor;
    }

    public void setOriginalMixFactor(int factor) {
        originalMixFactor = factor;
    }

    public void removeMVMusic(boolean remove) {
        removeMVMusic = remove;
    }

    /** The registered MV (AlvaZa.registerMV) laid over the scenes; 0 for none. */
    public void setMV(int id) {
        mvId = id;
    }

    /**
     * The music filter of the whole timeline; for the custom type the value is its mix.
     */
    public void setMusicFilter(MusicFilterType type, float value) {
        MusicFilterParams params = extVirtual.getMusicFilterParams();
        if (params == null) {
            params = new MusicFilterParams();
            extVirtual.setMusicFilterParams(params);
        }
        params.setFilterType(type);
        if (type == MusicFilterType.MUSIC_FILTER_CUSTOM) {
            params.setReverbParams(value, params.getPrimaryOptions(), params.getSecondaryOptions(),
                    params.getIndices(), params.getWeights());
        }
    }

    public void updateSceneTimeline(Scene scene, boolean refresh) {
        updateScene(scene);
    }

    @Override
    public void changeFilterList(List<VisualFilterConfig> list) throws InvalidArgumentException {
        filterConfig = list == null || list.isEmpty() ? null : list.get(0);
    }

    @Override
    public List<VisualFilterConfig> getFilterList() {
        List<VisualFilterConfig> list = new ArrayList<>();
        if (filterConfig != null) {
            list.add(filterConfig);
        }
        return list;
    }

    /**
     * Measures the text captions for a preview of width by height: each is laid out against that
     * size and the callback told once per caption.
     */
    public void measureLabel(Context context, int width, int height, MeasureLabelCallback callback) {
        for (Object caption : captions) {
            if (caption instanceof CaptionExtObject) {
                ((CaptionExtObject) caption).setParentSize(width, height, false);
                ((CaptionExtObject) caption).refreshSize();
                if (callback != null) {
                    callback.onStatusUpdated();
                }
            }
        }
    }

    public void setTrailer(Trailer trailer) {
        this.trailer = trailer;
    }

    public void updateMusic(VirtualVideoView view) {
        if (view != null) {
            view.refresh();
        }
    }

    /**
     * Sum of the scenes' lengths, in seconds.
     */
    public float getDuration() {
        float total = 0;
        for (Scene scene : scenes) {
            total += scene.getDuration();
        }
        return total;
    }

    public void build(VirtualVideoView view) throws InvalidStateException {
        build(view, 0f);
    }

    public void build(VirtualVideoView view, float timeSec) throws InvalidStateException {
        if (view == null) {
            throw new InvalidStateException("no view to build into");
        }
        baseView = view;
        view.setBuildVirtualVideo(this);
        extVirtual.setEditor(view.getExtVirtualView());
        // The player is fed anew: each scene's media one after the other on the timeline, each
        // for its scene's length.
        view.getInternalView().reset();
        int lineFrom = 0;
        for (Scene scene : scenes) {
            int lineTo = lineFrom + MiscUtils.s2ms(scene.getDuration());
            for (MediaObject media : scene.getAllMedia()) {
                ImageObject object = media.getInternalObj().createImageObject();
                object.setTimelineRange(lineFrom, lineTo);
                view.getExtVirtualView().addDataSource(object);
            }
            lineFrom = lineTo;
        }
        view.getExtVirtualView().build();
        buildOk = true;
        // As the engine's build, the player is then prepared at the built time (its prepared
        // listener hears of it once the media are loaded).
        view.getInternalView().seekTo(MiscUtils.s2ms(timeSec), 0);
    }

    public boolean isBuilt() {
        return buildOk;
    }

    void syncAEFragments() {
    }

    void pushAEFragments() {
    }

    /**
     * There is no encoder: the export starts and ends with RESULT_CORE_ERROR_OPEN_VIDEO_ENCODER,
     * reported on the main thread as the engine reports.
     */
    public void export(Context context, String outputPath, VideoConfig config, ExportListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onExportStart();
            listener.onExportEnd(RESULT_CORE_ERROR_OPEN_VIDEO_ENCODER, 0, outputPath);
        });
    }

    public void release() {
        reset();
    }

    @Override
    public void reset() {
        scenes.clear();
        musics.clear();
        effects.clear();
        overlays.clear();
        pipTimeline.clearAll();
        buildOk = false;
    }

    @Override
    public BaseVirtualView getVirtualView() {
        return baseView;
    }

    @Override
    public boolean getSnapshot(Context context, float timeSec, Bitmap out, boolean isKeyFrame, boolean removeLogo,
                               int background) {
        if (out == null || scenes.isEmpty()) {
            return false;
        }
        out.eraseColor(background);
        return true;
    }

    @Override
    public void addOverLayMediaObject(Object item) {
        if (item instanceof MediaObject) {
            textObjects.addObject((MediaObject) item);
        }
        overlays.add(item);
    }

    @Override
    public void deleteOverLayMediaObject(Object item) {
        overlays.remove(item);
        if (item instanceof MediaObject) {
            textObjects.removeObject((MediaObject) item, false);
        }
    }

    @Override
    public void updateOverLayMediaObject(Object item) {
        updateOverLayMediaObject(item, true);
    }

    @Override
    public void updateOverLayMediaObject(Object item, boolean refresh) {
        if (item instanceof MediaObject) {
            textObjects.updateObject((MediaObject) item, null, true, 1, false);
        }
    }

    @Override
    public void addPIPMediaObject(Object item) {
        if (item instanceof Pip) {
            addPip((Pip) item);
        }
    }

    @Override
    public void deletePIPMediaObject(Object item) {
        if (item instanceof Pip) {
            deletePIP((Pip) item, false);
        }
    }

    /**
     * As deletePIPMediaObject(item); bindScene tells that the media is bound to a scene, whose
     * layer the renderer keeps it in. The pips here are kept in one list, so it changes nothing.
     */
    public void deletePIPMediaObject(Object item, boolean bindScene) {
        deletePIPMediaObject(item);
    }

    @Override
    public boolean updatePIPMediaInsertAt(Object item, Object object, boolean refresh) {
        return item instanceof Pip && object instanceof Pip && updatePIPInsertAt((Pip) item, (Pip) object, refresh);
    }

    @Override
    public void updatePIPMediaObject(Object item) {
        updatePIPMediaObject(item, true);
    }

    @Override
    public void updatePIPMediaObject(Object item, boolean refresh) {
        if (item instanceof Pip) {
            updatePip((Pip) item, refresh);
        }
    }

    @Override
    public void updatePIPMediaObject(Object item, int attachType, boolean onGlThread) {
        updatePIPMediaObject(item, true);
    }

    /**
     * The watermark of the export: a builder (a text watermark, drawn when applied), a picture
     * (Watermark), or a media object laid over the timeline like an overlay. A later call replaces
     * the earlier one; null removes it.
     */
    @Override
    public void setWatermark(Object item) {
        if (null != watermarkBuilder && watermarkBuilder != item) {
            watermarkBuilder.recycle();
        }
        watermarkBuilder = item instanceof WatermarkBuilder ? (WatermarkBuilder) item : null;
        watermark = item instanceof Watermark ? (Watermark) item : null;
        if (null != watermarkMedia && watermarkMedia != item) {
            deleteOverLayMediaObject(watermarkMedia);
        }
        watermarkMedia = item instanceof MediaObject ? (MediaObject) item : null;
        if (null != watermarkMedia && !overlays.contains(watermarkMedia)) {
            addOverLayMediaObject(watermarkMedia);
        }
    }

    /**
     * Sound-only export of the timeline with the given audio settings. As with the video export
     * there is no encoder, so it starts and ends with RESULT_CORE_ERROR_OPEN_VIDEO_ENCODER.
     */
    public void export(Context context, String outputPath, AudioConfig config, ExportListener listener) {
        if (listener == null) {
            return;
        }
        // No encoder: the sound is written in the plainest way, the bytes of every source that has
        // sound (the scenes' clips with a sound track, then the music files), one after another.
        List<String> sources = new ArrayList<>();
        for (Scene scene : scenes) {
            for (MediaObject media : scene.getAllMedia()) {
                if (media.isHasAudio()) sources.add(media.getMediaPath());
            }
        }
        for (Music music : musics) {
            sources.add(music.getMusicPath());
        }
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(listener::onExportStart);
        new Thread(() -> {
            int result = sources.isEmpty() ? RESULT_CORE_ERROR_OPEN_VIDEO_ENCODER : RESULT_SUCCESS;
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(outputPath)) {
                for (String source : sources) {
                    java.nio.file.Files.copy(new java.io.File(source).toPath(), out);
                }
            } catch (java.io.IOException e) {
                result = RESULT_CORE_ERROR_OPEN_VIDEO_ENCODER;
            }
            final int code = result;
            mainHandler.post(() -> listener.onExportEnd(code, 0, outputPath));
        }).start();
    }

    /**
     * The picture shown after the last scene (the end cover of an export); null for none.
     */
    private MediaObject endMedia;

    public void setEndMedia(MediaObject endMedia) {
        this.endMedia = endMedia;
    }
}
