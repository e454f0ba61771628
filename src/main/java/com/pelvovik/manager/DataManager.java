/*
 * Static helpers that load edit state into a VirtualVideo: scenes, picture-in-picture layers
 * (collages, text, captions, templates, particles, doodles), mosaic regions, a watermark, mixed
 * audio tracks and a voice filter. loadPreview, loadExport and loadShort each turn on PIP mode,
 * pass the collages to AnalyzerManager.extraCollage, and then hand every layer to addPips.
 * loadPreviewCopy works on copies instead. It copies the scenes with copyScenes, which also builds
 * a map from old to new scene identifiers, and addPipsBeforeTime uses that map to rebind copied
 * layers to the copied scenes. Audio is always gathered in one order before each addMusic: audio
 * list, sound effects, TTS, then music. The remaining methods add, update or remove single
 * collages, watermarks and graffiti on a live VirtualVideo.
 */
package com.pelvovik.manager;

import android.text.TextUtils;

import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.WordCaptionInfoExt;
import com.pelvovik.model.WordInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.Music;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description: 数据管理易于整理
 */
public class DataManager {

    /**
     * Adds the effects in list order and does nothing for a null video, a null list or an empty
     * list. The try surrounds the whole loop, so an InvalidArgumentException from one effect stops
     * every later effect from being added, and the error is only printed.
     */
    public static void loadEffects(VirtualVideo virtualVideo, ArrayList<EffectInfo> effects) {
        if (virtualVideo != null && effects != null && effects.size() > 0) {
            try {
                for (EffectInfo info : effects) {
                    virtualVideo.addEffect(info);
                }
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * type chooses what is loaded: 2 skips the visual part (pips, mosaics, watermark), 1 skips the
     * audio part, and any other value loads both. Pips are handed over through addPips with isCopy
     * false, so the handler's own pip objects go to the video.
     */
    public static void loadPreview(VirtualVideo virtualVideo, EditDataHandler editDataHandler, int type, boolean isMv) {
        if (virtualVideo == null || editDataHandler == null)
            return;
        // PIP mode is enabled before any pip or dewatermark is added below.
        virtualVideo.enablePIPMode(true);
        // Stays 0 for every filter except the custom one; it is only read in the audio block.
        float musicPitch = 0.0F;
        if (type != 2) {
            List<IPip> pips = editDataHandler.getPipList();
            // Only CollageInfo entries are collected, so that AnalyzerManager can process them
            // with flag false before the pips are added; the export and short paths pass true.
            List<CollageInfo> collageInfos = new ArrayList<>();
            for (IPip iPip : pips) {
                if (iPip instanceof CollageInfo) {
                    collageInfos.add((CollageInfo) iPip);
                }
            }
            AnalyzerManager.getInstance().extraCollage(collageInfos,false);
            addPips(virtualVideo, editDataHandler.getPipList(), false);

            // A null or empty mosaic list adds nothing; each object is added as is, not copied.
            ArrayList<DewatermarkObject> mosaiList = editDataHandler.getMosaicObjects();
            if (mosaiList != null && !mosaiList.isEmpty()) {
                for (DewatermarkObject object : mosaiList) {
                    virtualVideo.addDewatermark(object);
                }
            }
            // The watermark is only set when isMv is true and the display mode is not 10. Its
            // timeline is first fixed from 0 to getDuration() passed through
            // Utils.intMillisToSeconds.
            if (isMv && editDataHandler.getDisplayMode() != 10) {
                CollageInfo info = editDataHandler.getWatermark();
                if (info != null) {
                    info.fixMediaLine(0, Utils.intMillisToSeconds(editDataHandler.getDuration()));
                    virtualVideo.setWatermark(info.getMediaObject());
                }
            }
        }
        if (type != 1) {
            // Music on the video is cleared before the tracks below are added, so this call sets
            // the full audio list rather than appending to it.
            virtualVideo.clearMusic();
            List<Music> musics = new ArrayList<>();

            ArrayList<SoundInfo> soundInfos = editDataHandler.getAudioList();
            for (SoundInfo soundInfo : soundInfos) {
                Music music = soundInfo.getMusic();
                if (music != null) {
                    musics.add(music);
                }
            }
            ArrayList<SoundInfo> effects = editDataHandler.getSoundEffects();
            for (SoundInfo soundInfo : effects) {
                Music music = soundInfo.getMusic();
                if (music != null) {
                    musics.add(music);
                }
            }
            ArrayList<SoundInfo> ttsConfigList = editDataHandler.getTtsList();
            for (SoundInfo soundInfo : ttsConfigList) {
                musics.add(soundInfo.getMusic());
            }
            ArrayList<SoundInfo> infos = editDataHandler.getMusicList();
            for (SoundInfo soundInfo : infos) {
                Music music = soundInfo.getMusic();
                if (music != null) {
                    musics.add(music);
                }
            }
            // Each track has its own try, so one rejected track is printed and the remaining
            // tracks are still added, unlike loadEffects.
            int length = musics.size();
            for (int i = 0; i < length; i++) {
                try {
                    virtualVideo.addMusic(musics.get(i));
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
            // The voice type is stored as a MusicFilterType ordinal. NORMAL makes no filter call,
            // and a null from valueOf also skips setMusicFilter.
            int voiceId = editDataHandler.getVoiceType();
            if (voiceId != MusicFilterType.MUSIC_FILTER_NORMAL.ordinal()) {
                MusicFilterType filterType = MusicFilterType.valueOf(voiceId);
                if (filterType != null) {
                    // Only the custom filter uses the stored pitch; any other filter is set with
                    // pitch 0.
                    if (MusicFilterType.MUSIC_FILTER_CUSTOM == filterType)
                        musicPitch = editDataHandler.getMusicPitch();

                    virtualVideo.setMusicFilter(filterType, musicPitch);
                }
            }
        }
    }

    /**
     * Rebuilds the audio exactly as the audio half of loadPreview does, but without the null
     * guard: both arguments are dereferenced at once. loadExport calls it as its last step.
     */
    public static void loadAudio(VirtualVideo virtualVideo, EditDataHandler editDataHandler) {
        virtualVideo.clearMusic();
        List<Music> musics = new ArrayList<>();
        ArrayList<SoundInfo> soundInfos = editDataHandler.getAudioList();
        for (SoundInfo soundInfo : soundInfos) {
            Music music = soundInfo.getMusic();
            if (music != null) {
                musics.add(music);
            }
        }
        ArrayList<SoundInfo> effects = editDataHandler.getSoundEffects();
        for (SoundInfo soundInfo : effects) {
            Music music = soundInfo.getMusic();
            if (music != null) {
                musics.add(music);
            }
        }
        ArrayList<SoundInfo> ttsConfigList = editDataHandler.getTtsList();
        for (SoundInfo soundInfo : ttsConfigList) {
            musics.add(soundInfo.getMusic());
        }
        ArrayList<SoundInfo> infos = editDataHandler.getMusicList();
        for (SoundInfo soundInfo : infos) {
            Music music = soundInfo.getMusic();
            if (music != null) {
                musics.add(music);
            }
        }
        int length = musics.size();
        for (int i = 0; i < length; i++) {
            try {
                virtualVideo.addMusic(musics.get(i));
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        int voiceType = editDataHandler.getVoiceType();
        if (voiceType != MusicFilterType.MUSIC_FILTER_NORMAL.ordinal()) {
            MusicFilterType filterType = MusicFilterType.valueOf(voiceType);
            if (filterType != null) {
                float musicPitch = 0.0F;
                if (MusicFilterType.MUSIC_FILTER_CUSTOM == filterType)
                    musicPitch = editDataHandler.getMusicPitch();
                virtualVideo.setMusicFilter(filterType, musicPitch);
            }
        }
    }


    /**
     * Uses a fixed 5-second window.
     */
    public static void loadPreviewCopy(VirtualVideo virtualVideo, List<Scene> scenes, EditDataHandler editDataHandler, boolean isMv) {
        loadPreviewCopy(virtualVideo, scenes, editDataHandler, isMv, 5.0F);
    }

    /**
     * Builds a preview of only the start of the project from copies of the scenes, mosaics and
     * layers. The order matters: copyScenes has to run first, because it fills sceneMap (original
     * scene identifier to copied identifier), and addPipsBeforeTime needs that map to bind layers
     * to the copied scenes. No audio is loaded here.
     */
    public static void loadPreviewCopy(VirtualVideo virtualVideo, List<Scene> scenes, EditDataHandler editDataHandler, boolean isMv, float seconds) {
        if (virtualVideo == null || editDataHandler == null)
            return;

        List<Scene> sceneList = new ArrayList<>();
        HashMap<String, String> sceneMap = new HashMap<>();
        copyScenes(scenes, sceneList, sceneMap);

        // Scenes are appended until the video's duration reaches seconds. The check runs before
        // each add, so the last scene added can go past the limit. For example, with seconds 5 and
        // copied scenes of 3 each, scene one (0→3) and scene two (3→6) are added, and the loop
        // stops at scene three because 6 ≥ 5.
        int length = sceneList.size();
        for (int i = 0; i < length; i++) {
            if (virtualVideo.getDuration() >= seconds)
                break;
            virtualVideo.addScene(sceneList.get(i));
        }
        virtualVideo.enablePIPMode(true);
        addPipsBeforeTime(virtualVideo, editDataHandler.getPipList(), sceneList, sceneMap, false, seconds);

        ArrayList<DewatermarkObject> mosaiList = editDataHandler.getMosaicObjects();
        // Only mosaics whose timeline starts before seconds are added, and each is added as a
        // copy.
        if (mosaiList != null) {
            int size = mosaiList.size();
            if (size > 0)
                for (DewatermarkObject object : mosaiList) {
                    if (object.getTimelineStart() < seconds)
                        virtualVideo.addDewatermark(object.copy());
                }
        }
        if (isMv && editDataHandler.getDisplayMode() != 10) {
            CollageInfo info = editDataHandler.getWatermark();
            if (info != null) {
                info.fixMediaLine(0, Utils.intMillisToSeconds(editDataHandler.getDuration()));
                virtualVideo.setWatermark(info.getMediaObject().copy());
            }
        }
    }

    /**
     * Adds copies of layers for a preview window. Collages, texts, captions and templates that
     * start at or after seconds are skipped. Particles and every other type are copied without a
     * start check. Copied texts, captions and templates get a new id from Utils.getNanoSuffix and,
     * if they were bound to a scene, are rebound to the copied scene found through hashMap. The
     * copied collages are passed to extraCollage with true after all pips are on the video.
     */
    public static void addPipsBeforeTime(VirtualVideo virtualVideo, List<IPip> pips, List<Scene> scenes, HashMap<String, String> hashMap, boolean isCopy, float seconds) {

        List<CollageInfo> collageInfos = new ArrayList<>();

        // Holds the scene identifier read from the original before copy(), so that the copy can be
        // bound to the matching copied scene.
        String oldIdentifier = "";

        for (int i = 0; i < pips.size(); i++) {
            IPip iPip = pips.get(i);
            if (iPip instanceof CollageInfo) {
                CollageInfo collageInfo = (CollageInfo) iPip;
                if (collageInfo.getStart() >= seconds)
                    continue;
                oldIdentifier = collageInfo.getBindSceneId();
                collageInfo = collageInfo.copy();
                // If hashMap has no entry for the old identifier, findSceneByIdentifier gets null
                // and returns null, so the copy is bound to null.
                if (!TextUtils.isEmpty(oldIdentifier))
                    collageInfo.setBindScene(findSceneByIdentifier(hashMap.get(oldIdentifier), scenes));
                if (collageInfo.getPip() != null)
                    virtualVideo.addPip(collageInfo.getPip());
                collageInfos.add(collageInfo);
            } else if (iPip instanceof WordInfoExt) {
                WordInfoExt wordInfo = (WordInfoExt) iPip;
                if (wordInfo.getStart() >= seconds)
                    continue;
                oldIdentifier = wordInfo.getIdentifierScene();
                wordInfo = wordInfo.copy();
                wordInfo.setId(Utils.getNanoSuffix());
                if (!TextUtils.isEmpty(oldIdentifier)) {
                    // A text copy bound to a scene gets the identifier "text_" plus its new id;
                    // captions use "caption_", and templates keep their identifier.
                    wordInfo.setIdentifier("text_" + wordInfo.getId());
                    wordInfo.setApplyScene(findSceneByIdentifier(hashMap.get(oldIdentifier), scenes), true);
                }
                if (wordInfo.getPip() != null)
                    virtualVideo.addPip(wordInfo.getPip());
            } else if (iPip instanceof WordCaptionInfoExt) {
                WordCaptionInfoExt captionInfo = (WordCaptionInfoExt) iPip;
                if (captionInfo.getStart() >= seconds)
                    continue;
                oldIdentifier = captionInfo.getIdentifierScene();
                captionInfo = captionInfo.copy();
                captionInfo.setId(Utils.getNanoSuffix());
                if (!TextUtils.isEmpty(oldIdentifier)) {
                    captionInfo.setIdentifier("caption_" + captionInfo.getId());
                    captionInfo.setApplyScene(findSceneByIdentifier(hashMap.get(oldIdentifier), scenes), true);
                }
                if (captionInfo.getPip() != null)
                    virtualVideo.addPip(captionInfo.getPip());

            } else if (iPip instanceof WordTemplateInfo) {
                WordTemplateInfo wordTemplateInfo = (WordTemplateInfo) iPip;
                if (wordTemplateInfo.getStart() >= seconds)
                    continue;
                oldIdentifier = wordTemplateInfo.getIdentifierScene();
                wordTemplateInfo = wordTemplateInfo.copy();
                wordTemplateInfo.setId(Utils.getNanoSuffix());
                if (!TextUtils.isEmpty(oldIdentifier))
                    wordTemplateInfo.setApplyScene(findSceneByIdentifier(hashMap.get(oldIdentifier), scenes), true);
                if (wordTemplateInfo.getPip() != null)
                    virtualVideo.addPip(wordTemplateInfo.getPip());
            } else if (iPip instanceof ParticleInfo) {
                // Both branches add a copy's pip. With isCopy true no null check is made on the
                // original pip, and with false the check comes first.
                if (isCopy)
                    virtualVideo.addPip(((ParticleInfo) iPip).copy().getPip());
                else if (iPip.getPip() != null)
                    virtualVideo.addPip(iPip.copy().getPip());
            } else if (iPip.getPip() != null)
                virtualVideo.addPip(iPip.copy().getPip());
        }

        // collageInfos holds only the copied collages, so AnalyzerManager sees the copies and not
        // the handler's originals.
        AnalyzerManager.getInstance().extraCollage(collageInfos, true);
    }


    /**
     * Linear search that returns the first scene whose non-empty identifier equals oldIdentifier.
     * It returns null when nothing matches, when the list is empty or when oldIdentifier is null.
     */
    public static Scene findSceneByIdentifier(String oldIdentifier, List<Scene> scenes) {
        for (Scene scene : scenes) {
            if (!TextUtils.isEmpty(scene.identifier) && TextUtils.equals(scene.identifier, oldIdentifier)) {
                return scene;
            }
        }
        return null;
    }

    /**
     * Appends one copy per scene in the same order and maps the original identifier to the copy's
     * new one. Scenes with equal original identifiers share one map key, and the later scene wins.
     */
    public static void copyScenes(List<Scene> scenes, List<Scene> sceneList, HashMap<String, String> hashMap) {
        for (Scene scene : scenes) {
            Scene copy = scene.copy();
            // The new name comes from the copy's hashCode; for example, a copy with hashCode 12345
            // becomes "scene_12345".
            copy.identifier = "scene_" + copy.hashCode();
            sceneList.add(copy);
            hashMap.put(scene.identifier, copy.identifier);
        }
    }


    /**
     * Loads a short-video draft in a fixed order: the draft update and deletion check, scenes, the
     * optional ending clip and its text, pips, watermark, end cover, audio and filter. When
     * isNoExit is true, the draft is still passed to DraftManager.update, and then the exception
     * is thrown before any scene is added.
     */
    public static void loadShort(VirtualVideo virtualVideo, ShortVideoInfoImp imp, boolean iscopy) throws InvalidArgumentException {
        if (virtualVideo == null || imp == null)
            return;
        virtualVideo.enablePIPMode(true);
        boolean eixt = imp.isNoExit();
        DraftManager.getInstance().update(imp);
        if (eixt)
            throw new InvalidArgumentException("MediaObject is deleted...");
        // extraMedia processes the scene list before the scenes are handed to the video.
        AnalyzerManager.getInstance().extraMedia(imp.getSceneList(), true);

        for (Scene scene : imp.getSceneList()) {
            virtualVideo.addScene(scene);
        }
        if (imp.isEnding()) {
            String endingPath = PathUtils.getAssetFile("ending.mp4");
            MediaObject obj;
            Scene scene;
            if (FileUtils.isExist(endingPath)) {
                obj = new MediaObject(endingPath);
                if (imp.isMute())
                    obj.setMixFactor(0);
                scene = VirtualVideo.createScene();
                scene.addMedia(obj);
                virtualVideo.addScene(scene);
            } else {
                obj = new MediaObject("asset:///ending.mp4");
                if (imp.isMute())
                    obj.setMixFactor(0);
                scene = VirtualVideo.createScene();
                scene.addMedia(obj);
                virtualVideo.addScene(scene);
            }
            WordInfo wordInfo = imp.getEndingText();
            if (wordInfo != null)
                virtualVideo.addCaption(wordInfo.getCaptionObject());
        }

        List<IPip> pips = imp.getPipList();
        List<CollageInfo> collageInfos = new ArrayList<>();
        for (IPip iPip : pips) {
            if (iPip instanceof CollageInfo) {
                collageInfos.add((CollageInfo) iPip);
            }
        }
        AnalyzerManager.getInstance().extraCollage(collageInfos,true);

        addPips(virtualVideo, imp.getPipList(), iscopy);

        CollageInfo info = imp.getWatermark();
        if (info != null)
            virtualVideo.setWatermark(info.getMediaObject());

        // The end media is replaced only when the cover has changed, and it is built for the
        // current proportion.
        if (imp.getCoverInfo() != null && imp.getCoverInfo().isChange()) {
            virtualVideo.setEndMedia(imp.getCoverInfo().getMediaCover(imp.getCurProportion()));
        }
        List<Music> musics = new ArrayList<>();

        ArrayList<SoundInfo> infos = imp.getAudioInfoList();
        if (infos != null) {
            for (SoundInfo soundInfo : infos) {
                Music music = soundInfo.getMusic();
                if (music != null) {
                    musics.add(music);
                }
            }
        }
        ArrayList<SoundInfo> effects = imp.getSoundInfos();
        if (effects != null) {
            for (SoundInfo soundInfo : effects) {
                Music music = soundInfo.getMusic();
                if (music != null) {
                    musics.add(music);
                }
            }
        }
        ArrayList<SoundInfo> ttsConfigList = imp.getFictitiousCvInfos();
        if (ttsConfigList != null) {
            for (SoundInfo soundInfo : ttsConfigList) {
                Music music = soundInfo.getMusic();
                if (music != null) {
                    musics.add(music);
                }
            }
        }
        ArrayList<SoundInfo> musicInfos = imp.getMusicInfos();
        if (musicInfos != null) {
            for (SoundInfo soundInfo : musicInfos) {
                Music music = soundInfo.getMusic();
                if (music != null) {
                    musics.add(music);
                }
            }
        }
        // There is no try here, so an InvalidArgumentException leaves loadShort with the tracks
        // before the failing one already added.
        for (Music music : musics) {
            virtualVideo.addMusic(music);

        }
        // The same filter rule as loadPreview: NORMAL or an unknown id sets no filter, and only
        // the custom filter uses the stored pitch.
        if (imp.getSoundEffectId() != MusicFilterType.MUSIC_FILTER_NORMAL.ordinal()) {
            MusicFilterType filterType = MusicFilterType.valueOf(imp.getSoundEffectId());
            if (filterType != null) {
                float musicPitch = 0.0F;
                if (MusicFilterType.MUSIC_FILTER_CUSTOM == filterType)
                    musicPitch = imp.getMusicPitch();
                virtualVideo.setMusicFilter(filterType, musicPitch);
            }
        }
    }

    /**
     * Adds each layer's pip in list order. For particles and doodles, isCopy true adds the pip of
     * a copy with no null check, and false adds the original pip after a null check. Other types
     * are never copied here. A null pip is logged with LogUtil.w and skipped.
     */
    public static void addPips(VirtualVideo virtualVideo, List<IPip> pips, boolean isCopy) {
        for (int i = 0; i < pips.size(); i++) {
            IPip iPip = pips.get(i);
            if (iPip instanceof ParticleInfo) {
                if (isCopy)
                    virtualVideo.addPip(((ParticleInfo) iPip).copy().getPip());
                else if (iPip.getPip() != null)
                    virtualVideo.addPip(iPip.getPip());
                else
                    LogUtil.w("DataManager", "addSeo: null ," + iPip);
            } else if (iPip instanceof DoodleInfo) {
                if (isCopy)
                    virtualVideo.addPip(((DoodleInfo) iPip).copy().getPip());
                else if (iPip.getPip() != null)
                    virtualVideo.addPip(iPip.getPip());
                else
                    LogUtil.w("DataManager", "addSeo: null ," + iPip);
            } else if (iPip.getPip() != null)
                virtualVideo.addPip(iPip.getPip());
            else
                LogUtil.w("DataManager", "addSeo: null >" + iPip);
        }
    }


    /**
     * Updates the collage's media object on the video directly; unlike the three-argument
     * overload, AnalyzerManager is not told.
     */
    @Deprecated
    public static void upInsertCollage(VirtualVideo virtualVideo, CollageInfo collageInfo) {
        virtualVideo.updatePip(collageInfo.getMediaObject());
    }


    /**
     * Registers the collage with AnalyzerManager and then updates it on the video, inserted
     * relative to iPip's pip (null when iPip is null). Does nothing if the collage or the video is
     * null.
     */
    public static void upInsertCollage(VirtualVideo virtualVideo, CollageInfo collageInfo, IPip iPip) {
        if (collageInfo != null && virtualVideo != null) {
            AnalyzerManager.getInstance().extraCollageInsert(collageInfo);
            virtualVideo.updatePIPInsertAt(collageInfo.getMediaObject(), iPip != null ? iPip.getPip() : null, true);
        }
    }

    public static void removeCollage(VirtualVideo virtualVideo, CollageInfo collageInfo) {
        removeCollage(virtualVideo, collageInfo, true);
    }

    /**
     * The scene binding is released only when the collage is bound and isBindScene is true; the
     * two-argument overload passes true.
     */
    public static void removeCollage(VirtualVideo virtualVideo, CollageInfo collageInfo, boolean isBindScene) {
        if (collageInfo != null && virtualVideo != null) {
            AnalyzerManager.getInstance().extraCollageRemove(collageInfo);
            virtualVideo.deletePIPMediaObject(collageInfo.getMediaObject(), collageInfo.isBindScene() && isBindScene);
        }
    }

    /**
     * Bulk removal calls the deletePIPMediaObject overload that has no binding flag.
     */
    public static void removeCollage(VirtualVideo virtualVideo, ArrayList<CollageInfo> collageInfos) {
        if (virtualVideo != null && collageInfos != null && collageInfos.size() > 0) {
            for (CollageInfo collageInfo : collageInfos) {
                AnalyzerManager.getInstance().extraCollageRemove(collageInfo);
                virtualVideo.deletePIPMediaObject(collageInfo.getMediaObject());
            }
        }

    }

    /**
     * Re-registers and updates each collage in order. The flag passed to updatePIPMediaObject is
     * true only for the last item, so with 3 items it is false, false, true.
     */
    public static void updateCollage(VirtualVideo virtualVideo, ArrayList<CollageInfo> mRemoveCollages) {
        if (mRemoveCollages != null && mRemoveCollages.size() > 0 && virtualVideo != null) {
            int index = mRemoveCollages.size() - 1;
            for (int i = 0; i <= index; i++) {
                CollageInfo removeCollage = mRemoveCollages.get(i);
                AnalyzerManager.getInstance().extraCollageInsert(removeCollage);
                virtualVideo.updatePIPMediaObject(removeCollage.getMediaObject(), i >= index);
            }
        }
    }


    public static void insertWatermark(VirtualVideo virtualVideo, CollageInfo collageInfo) {
        if (collageInfo != null && virtualVideo != null)
            virtualVideo.setWatermark(collageInfo.getMediaObject());
    }

    public static void updateWatermark(VirtualVideo virtualVideo, CollageInfo collageInfo) {
        if (collageInfo != null && virtualVideo != null)
            virtualVideo.setWatermark(collageInfo.getMediaObject());
    }

    /**
     * collageInfo only guards the call; the watermark is cleared by setting null.
     */
    public static void removeWatermark(VirtualVideo virtualVideo, CollageInfo collageInfo) {
        if (collageInfo != null && virtualVideo != null)
            virtualVideo.setWatermark((MediaObject) null);
    }

    /**
     * Delegates to the graffiti object, which updates its subtitle object on the video.
     */
    public static void upInsertGraffiti(VirtualVideo virtualVideo, GraffitiInfo graffitiInfo) {
        if (virtualVideo != null && graffitiInfo != null) {
            graffitiInfo.updateSubtitleObject(virtualVideo);
        }
    }

    /**
     * Same visual setup as loadPreview, with three differences: collages go to extraCollage with
     * true, particles and doodles are added as copies, and the watermark line starts at timeOffset
     * instead of 0. Audio is then loaded through loadAudio.
     */
    public static void loadExport(VirtualVideo virtualVideo, EditDataHandler editDataHandler, float timeOffset, boolean isMv) {
        if (virtualVideo == null || editDataHandler == null)
            return;
        virtualVideo.enablePIPMode(true);
        List<IPip> pips = editDataHandler.getPipList();
        List<CollageInfo> collageInfos = new ArrayList<>();
        for (IPip iPip : pips) {
            if (iPip instanceof CollageInfo) {
                collageInfos.add((CollageInfo) iPip);
            }
        }
        AnalyzerManager.getInstance().extraCollage(collageInfos,true);

        addPips(virtualVideo, editDataHandler.getPipList(), true);
        ArrayList<DewatermarkObject> mosaiList = editDataHandler.getMosaicObjects();
        if (mosaiList != null && !mosaiList.isEmpty()) {
            for (DewatermarkObject object : mosaiList) {
                virtualVideo.addDewatermark(object);
            }
        }

        if (editDataHandler.getDisplayMode() != 10 && isMv) {
            CollageInfo info = editDataHandler.getWatermark();
            if (info != null) {
                info.fixMediaLine(timeOffset, Utils.intMillisToSeconds(editDataHandler.getDuration()));
                virtualVideo.setWatermark(info.getMediaObject());
            }
        }
        loadAudio(virtualVideo, editDataHandler);
    }

}
