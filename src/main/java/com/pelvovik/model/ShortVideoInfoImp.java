/*
 * Holds one draft: its scenes, the picture-in-picture items, four sound track lists, effects,
 * cover data, project settings and cloud backup state, all flattened by writeToParcel. moveToDraft
 * gives the draft a folder named after createTime and has each sound, the watermark and each
 * movable picture-in-picture item copy its files there; deleteData and calculateDraftSize work on
 * that folder. restoreData keeps the parcelled bytes as a snapshot, and reset2Snapshot rebuilds a
 * draft from them and stores it through DraftData under the current id. The Parcel constructor
 * reads fields in exactly the order writeToParcel writes them.
 */
package com.pelvovik.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionLiteObject;
import com.pelvovik.api.IShortVideoInfo;
import com.pelvovik.database.DraftData;
import com.pelvovik.listener.IMoveToDraft;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.model.pk.PackingData;
import com.pelvovik.model.ruler.RulerInfo;
import com.pelvovik.model.theme.ThemeData;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * One draft: the scenes, the picture-in-picture list (captions, stickers, effects, filters,
 * doodles...), the sound tracks, the cover and the project settings, and the draft's folder for
 * its own copies of files. Durations are in seconds.
 */
public class ShortVideoInfoImp implements IShortVideoInfo, Parcelable {

    /**
     * Starts at -1; reset2Snapshot puts this value on the rebuilt draft so that DraftData updates
     * this draft's stored entry.
     */
    private int id = -1;
    private String name;
    private long createTime;
    private long updateTime;
    private float duration;
    /**
     * The draft's own folder; empty until moveToDraft or setBackup assigns it, and deleteData and
     * calculateDraftSize do nothing with it while empty.
     */
    private String basePath;
    private long draftSize;
    /** 0 editor draft, 1 template draft, 2 lite editor draft. */
    private int extDraftType;

    /**
     * The list setters and the Parcel constructor never leave these lists null.
     */
    private ArrayList<Scene> sceneList = new ArrayList<>();
    /**
     * One list holds all kinds of picture-in-picture items; the getters below filter it by class
     * through getChildList.
     */
    private PipSortList pipList = new PipSortList();
    private ArrayList<SoundInfo> musicInfos = new ArrayList<>();
    private ArrayList<SoundInfo> soundInfos = new ArrayList<>();
    private ArrayList<SoundInfo> audioInfoList = new ArrayList<>();
    private ArrayList<SoundInfo> fictitiousCvInfos = new ArrayList<>();
    private ArrayList<ExtEffectInfo> mExtEffectInfos = new ArrayList<>();
    private int soundEffectId;
    /**
     * The volume of the clips' own sound, set together with mediaMute through setMusic.
     */
    private int factor = 100;
    private boolean mediaMute;
    private boolean mute;
    private float musicPitch;
    /**
     * 0 means the project takes the media's own proportion (see getProportionAsp).
     */
    private float proportion;
    private float previousAsp;
    private int bgColor;
    private int previewWidth;
    private int previewHeight;
    private boolean ending;
    private WordInfo endingText;
    private CollageInfo watermark;
    private ThemeData themeInfo;
    private RulerInfo rulerInfo;
    private PackingData packingData;

    /**
     * Cover path shown for the draft; coverCaption and coverInfo hold the cover as edited.
     */
    private String cover;
    private CaptionLiteObject coverCaption;
    private MediaCoverInfo coverInfo;

    private UIConfiguration uiConfiguration;
    private ExportConfiguration exportConfiguration;

    private boolean template;
    private boolean afreshApply;
    private boolean backupRecover;
    private boolean restored;

    private String uBid;
    private String backupFile;
    private boolean backup;
    private boolean upload;

    /** The draft as it was stored when editing began, for {@link #reset2Snapshot()}. */
    private transient byte[] snapshot;

    /**
     * updateTime starts equal to createTime; every other field keeps its default until a setter or
     * moveToDraft changes it.
     */
    public ShortVideoInfoImp(long createTime, float duration) {
        this.createTime = createTime;
        this.updateTime = createTime;
        this.duration = duration;
    }

    // ------------------------------------------------------------------ draft files

    /**
     * Gives the draft its folder (once) and copies the files of its items there.
     */
    public void moveToDraft(Context context) {
        // The folder is derived only while basePath is empty, so a path set earlier by setBackup
        // or a previous call is kept; e.g. createTime 42 asks PathUtils.getDraftFilePath for "42".
        if (TextUtils.isEmpty(basePath)) {
            basePath = PathUtils.getDraftFilePath(Long.toString(createTime));
        }
        // All four sound lists go through the same helper, which skips a null list.
        moveSounds(context, musicInfos);
        moveSounds(context, soundInfos);
        moveSounds(context, audioInfoList);
        moveSounds(context, fictitiousCvInfos);
        if (watermark != null) {
            // The watermark is replaced by the object moveToDraft returns, so the draft keeps
            // whatever that call hands back.
            watermark = watermark.moveToDraft(basePath);
        }
        if (pipList != null) {
            // Only items implementing IMoveToDraft are asked to move; other items keep their file
            // paths.
            for (IPip pip : pipList) {
                if (pip instanceof IMoveToDraft) {
                    ((IMoveToDraft<?>) pip).moveToDraft(basePath);
                }
            }
        }
    }

    private void moveSounds(Context context, List<SoundInfo> list) {
        if (list != null) {
            for (SoundInfo info : list) {
                info.moveToDraft(context, basePath);
            }
        }
    }

    /**
     * Makes the stored draft ready for editing and keeps it as the snapshot that
     * {@link #reset2Snapshot()} goes back to.
     */
    public void restoreData(Context context) {
        restoreData(context, false);
    }

    /**
     * @param keepSnapshot true keeps an earlier snapshot
     */
    public void restoreData(Context context, boolean keepSnapshot) {
        restored = true;
        // Without keepSnapshot every call takes a new snapshot; with it, only the first call does,
        // and later calls keep that first one.
        if (snapshot == null || !keepSnapshot) {
            // The snapshot is exactly what writeToParcel writes at this moment, so fields left out
            // of the parcel are not in it either.
            snapshot = marshall();
        }
    }

    /**
     * Stores the draft back as it was when editing began.
     *
     * @return false when there is no snapshot or it could not be stored
     */
    public boolean reset2Snapshot() {
        if (snapshot == null) {
            return false;
        }
        Parcel parcel = Parcel.obtain();
        try {
            // unmarshall leaves the read position at the end of the data, so it is set back to 0
            // before the creator reads.
            parcel.unmarshall(snapshot, 0, snapshot.length);
            parcel.setDataPosition(0);
            ShortVideoInfoImp old = CREATOR.createFromParcel(parcel);
            // The bytes carry the id the draft had when the snapshot was taken; this object's
            // current id replaces it so the update targets this draft.
            old.setId(id);
            // True only when the update reports at least one row; this object's own fields are not
            // changed by the reset.
            return DraftData.getInstance().update(old) > 0;
        } finally {
            // The parcel is recycled even when reading throws.
            parcel.recycle();
        }
    }

    private byte[] marshall() {
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Deletes the draft's folder.
     */
    public void deleteData() {
        if (!TextUtils.isEmpty(basePath)) {
            // Only the draft's own folder is removed; nothing is deleted while no folder is set.
            FileUtils.deleteAll(basePath);
        }
    }

    public void calculateDraftSize(Context context) {
        // 0 while no folder is set, otherwise the size Utils.getPathSize reports for the folder.
        draftSize = TextUtils.isEmpty(basePath) ? 0 : Utils.getPathSize(basePath);
    }

    /**
     * True when a scene's media file is gone.
     */
    public boolean isNoExit() {
        // Checks each media of each scene and returns at the first missing file; a media with an
        // empty path does not count as missing.
        for (Scene scene : sceneList) {
            for (MediaObject media : scene.getAllMedia()) {
                if (!TextUtils.isEmpty(media.getMediaPath()) && !FileUtils.isExist(media.getMediaPath())) {
                    return true;
                }
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ list view

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    @Override
    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String getBasePath() {
        return basePath;
    }

    @Override
    public long getDraftSize() {
        return draftSize;
    }

    public void setDraftSize(long draftSize) {
        this.draftSize = draftSize;
    }

    @Override
    public int getSceneNum() {
        // Both counts give 0 for a null list.
        return sceneList == null ? 0 : sceneList.size();
    }

    @Override
    public int getMusicNum() {
        return musicInfos == null ? 0 : musicInfos.size();
    }

    @Override
    public int getExtDraftType() {
        return extDraftType;
    }

    public void setExtDraftType(int extDraftType) {
        this.extDraftType = extDraftType;
    }

    // ------------------------------------------------------------------ cloud backup

    public void setBackup(String basePath, String name, String uBid, String backupFile, String cover) {
        // Marks this entry as a cloud backup; isBackupDownload later checks whether the folder
        // given here exists.
        this.basePath = basePath;
        this.name = name;
        this.uBid = uBid;
        this.backupFile = backupFile;
        this.cover = cover;
        this.backup = true;
    }

    @Override
    public String getUBid() {
        return uBid;
    }

    public void setUBid(String uBid) {
        this.uBid = uBid;
    }

    @Override
    public String getBackupFile() {
        return backupFile;
    }

    @Override
    public boolean isBackup() {
        return backup;
    }

    @Override
    public boolean isUpload() {
        return upload;
    }

    public void setUpload(boolean upload) {
        this.upload = upload;
    }

    /** A backup entry whose project has been fetched into the draft folder. */
    @Override
    public boolean isBackupDownload() {
        // All three conditions are required: marked as backup, a folder set, and that folder
        // present on disk.
        return backup && !TextUtils.isEmpty(basePath) && FileUtils.isExist(basePath);
    }

    public boolean isBackupRecover() {
        return backupRecover;
    }

    public void setBackupRecover(boolean backupRecover) {
        this.backupRecover = backupRecover;
    }

    // ------------------------------------------------------------------ project

    public ArrayList<Scene> getSceneList() {
        return sceneList;
    }

    public void setSceneList(ArrayList<Scene> sceneList) {
        // Null is replaced with an empty list so that getSceneNum and isNoExit can iterate it
        // directly.
        this.sceneList = sceneList == null ? new ArrayList<>() : sceneList;
    }

    public PipSortList getPipList() {
        return pipList;
    }

    public void setPipList(PipSortList pipList) {
        this.pipList = pipList == null ? new PipSortList() : pipList;
    }

    public void setPipList2(PipSortList pipList) {
        // Same as setPipList, including turning null into an empty PipSortList.
        setPipList(pipList);
    }

    public ArrayList<StickerInfo> getStickerList2() {
        // getChildList on pipList is called anew on each call, filtering by the class passed in.
        return pipList.getChildList(StickerInfo.class);
    }

    public ArrayList<WordInfoExt> getWordNewList2() {
        return pipList.getChildList(WordInfoExt.class);
    }

    public ArrayList<WordPagCaptionInfoExt> getCaptionPagList() {
        return pipList.getChildList(WordPagCaptionInfoExt.class);
    }

    public ArrayList<WordCaptionInfoExt> getCaptionList() {
        return pipList.getChildList(WordCaptionInfoExt.class);
    }

    public ArrayList<FilterInfo> getFilterInfos2() {
        return pipList.getChildList(FilterInfo.class);
    }

    public ArrayList<GraffitiInfo> getGraffitiList2() {
        return pipList.getChildList(GraffitiInfo.class);
    }

    public ArrayList<MagnifierEffectInfo> getMagnifierList() {
        return pipList.getChildList(MagnifierEffectInfo.class);
    }

    public ArrayList<ParticleInfo> getParticleList2() {
        return pipList.getChildList(ParticleInfo.class);
    }

    public ArrayList<DoodleInfo> getDoodleList2() {
        return pipList.getChildList(DoodleInfo.class);
    }

    public ArrayList<SoundInfo> getMusicInfos() {
        return musicInfos;
    }

    public void setMusicInfos(ArrayList<SoundInfo> musicInfos) {
        this.musicInfos = musicInfos == null ? new ArrayList<>() : musicInfos;
    }

    public ArrayList<SoundInfo> getSoundInfos() {
        return soundInfos;
    }

    public void setSoundInfos(ArrayList<SoundInfo> soundInfos) {
        this.soundInfos = soundInfos == null ? new ArrayList<>() : soundInfos;
    }

    public ArrayList<SoundInfo> getAudioInfoList() {
        return audioInfoList;
    }

    public void setAudioInfoList(ArrayList<SoundInfo> audioInfoList) {
        this.audioInfoList = audioInfoList == null ? new ArrayList<>() : audioInfoList;
    }

    /** The text-to-speech tracks. */
    public ArrayList<SoundInfo> getFictitiousCvInfos() {
        return fictitiousCvInfos;
    }

    public void setFictitiousCvInfos(ArrayList<SoundInfo> fictitiousCvInfos) {
        this.fictitiousCvInfos = fictitiousCvInfos == null ? new ArrayList<>() : fictitiousCvInfos;
    }

    public ArrayList<ExtEffectInfo> getEffectInfos() {
        return mExtEffectInfos;
    }

    public void setEffectInfos(ArrayList<ExtEffectInfo> effectInfos) {
        mExtEffectInfos = effectInfos == null ? new ArrayList<>() : effectInfos;
    }

    public int getSoundEffectId() {
        return soundEffectId;
    }

    public void setSoundEffectId(int soundEffectId) {
        this.soundEffectId = soundEffectId;
    }

    /**
     * @param factor the volume of the clips' own sound
     */
    public void setMusic(int factor, boolean mediaMute) {
        // Sets the clips' own sound volume and whether it is muted together.
        this.factor = factor;
        this.mediaMute = mediaMute;
    }

    public int getFactor() {
        return factor;
    }

    public boolean isMediaMute() {
        return mediaMute;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public float getMusicPitch() {
        return musicPitch;
    }

    public void setMusicPitch(float musicPitch) {
        this.musicPitch = musicPitch;
    }

    public void setProportion(float proportion) {
        this.proportion = proportion;
    }

    /** Aspect ratio of the project; 0: as the media. */
    public float getProportionAsp() {
        return proportion;
    }

    public float getCurProportion() {
        // Returns the same field as getProportionAsp.
        return proportion;
    }

    public float getPreviousAsp() {
        return previousAsp;
    }

    public void setPreviousAsp(float previousAsp) {
        this.previousAsp = previousAsp;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public void setEnding(WordInfo endingText, boolean ending) {
        this.endingText = endingText;
        this.ending = ending;
    }

    public boolean isEnding() {
        return ending;
    }

    public WordInfo getEndingText() {
        return endingText;
    }

    public CollageInfo getWatermark() {
        return watermark;
    }

    public void setWatermark(CollageInfo watermark) {
        this.watermark = watermark;
    }

    public ThemeData getThemeInfo() {
        return themeInfo;
    }

    public void setThemeInfo(ThemeData themeInfo) {
        this.themeInfo = themeInfo;
    }

    public RulerInfo getRulerInfo() {
        return rulerInfo;
    }

    public void setRulerInfo(RulerInfo rulerInfo) {
        this.rulerInfo = rulerInfo;
    }

    public PackingData getPackingData() {
        return packingData;
    }

    public void setPackingData(PackingData packingData) {
        this.packingData = packingData;
    }

    public CaptionLiteObject getCoverCaption() {
        return coverCaption;
    }

    public CaptionLiteObject getCoverCaptionLiteObject() {
        // Returns the same field as getCoverCaption.
        return coverCaption;
    }

    public void setCoverCaption(CaptionLiteObject coverCaption) {
        this.coverCaption = coverCaption;
    }

    public MediaCoverInfo getCoverInfo() {
        return coverInfo;
    }

    public void setCoverInfo(MediaCoverInfo coverInfo) {
        this.coverInfo = coverInfo;
    }

    public UIConfiguration getUIConfiguration() {
        return uiConfiguration;
    }

    public void setUIConfiguration(UIConfiguration uiConfiguration) {
        this.uiConfiguration = uiConfiguration;
    }

    public ExportConfiguration getExportConfiguration() {
        return exportConfiguration;
    }

    public void setExportConfiguration(ExportConfiguration exportConfiguration) {
        this.exportConfiguration = exportConfiguration;
    }

    public boolean isTemplate() {
        return template;
    }

    public void setTemplate(boolean template) {
        this.template = template;
    }

    /** The project is built anew from the draft when the editor opens it. */
    public boolean isAfreshApply() {
        return afreshApply;
    }

    public void setAfreshApply(boolean afreshApply) {
        this.afreshApply = afreshApply;
    }

    public void setRestored(boolean restored) {
        this.restored = restored;
    }

    // ------------------------------------------------------------------ parcel

    protected ShortVideoInfoImp(Parcel in) {
        id = in.readInt();
        name = in.readString();
        createTime = in.readLong();
        updateTime = in.readLong();
        duration = in.readFloat();
        basePath = in.readString();
        draftSize = in.readLong();
        extDraftType = in.readInt();
        // The class loader of this class is used for every list and parcelable read below.
        ClassLoader loader = getClass().getClassLoader();
        // Each list starts empty and is filled in place, so a list written as null comes back
        // empty rather than null.
        sceneList = new ArrayList<>();
        in.readList(sceneList, loader);
        pipList = new PipSortList();
        // pipList is written as a plain list and read back into a new PipSortList.
        in.readList(pipList, loader);
        musicInfos = new ArrayList<>();
        in.readList(musicInfos, loader);
        soundInfos = new ArrayList<>();
        in.readList(soundInfos, loader);
        audioInfoList = new ArrayList<>();
        in.readList(audioInfoList, loader);
        fictitiousCvInfos = new ArrayList<>();
        in.readList(fictitiousCvInfos, loader);
        mExtEffectInfos = new ArrayList<>();
        in.readList(mExtEffectInfos, loader);
        soundEffectId = in.readInt();
        factor = in.readInt();
        mediaMute = in.readByte() != 0;
        mute = in.readByte() != 0;
        musicPitch = in.readFloat();
        proportion = in.readFloat();
        previousAsp = in.readFloat();
        bgColor = in.readInt();
        previewWidth = in.readInt();
        previewHeight = in.readInt();
        ending = in.readByte() != 0;
        endingText = in.readParcelable(loader);
        watermark = in.readParcelable(loader);
        themeInfo = in.readParcelable(loader);
        rulerInfo = in.readParcelable(loader);
        // PackingData travels as four strings, not as a parcelable; it is rebuilt only when the
        // sort id or the id is present, so a draft written without it reads back with packingData
        // null.
        String packSort = in.readString();
        String packId = in.readString();
        String packLanguage = in.readString();
        String packTitle = in.readString();
        if (packSort != null || packId != null) {
            packingData = new PackingData(packSort, packId);
            packingData.setLanguage(packLanguage);
            packingData.setTitleJson(packTitle);
        }
        cover = in.readString();
        coverCaption = in.readParcelable(loader);
        coverInfo = in.readParcelable(loader);
        uiConfiguration = in.readParcelable(loader);
        exportConfiguration = in.readParcelable(loader);
        template = in.readByte() != 0;
        afreshApply = in.readByte() != 0;
        backupRecover = in.readByte() != 0;
        restored = in.readByte() != 0;
        uBid = in.readString();
        backupFile = in.readString();
        backup = in.readByte() != 0;
        upload = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is also the byte layout of the snapshot; any new field must go at the same
        // position here and in the Parcel constructor.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeFloat(duration);
        dest.writeString(basePath);
        dest.writeLong(draftSize);
        dest.writeInt(extDraftType);
        dest.writeList(sceneList);
        dest.writeList(pipList);
        dest.writeList(musicInfos);
        dest.writeList(soundInfos);
        dest.writeList(audioInfoList);
        dest.writeList(fictitiousCvInfos);
        dest.writeList(mExtEffectInfos);
        dest.writeInt(soundEffectId);
        dest.writeInt(factor);
        dest.writeByte((byte) (mediaMute ? 1 : 0));
        dest.writeByte((byte) (mute ? 1 : 0));
        dest.writeFloat(musicPitch);
        dest.writeFloat(proportion);
        dest.writeFloat(previousAsp);
        dest.writeInt(bgColor);
        dest.writeInt(previewWidth);
        dest.writeInt(previewHeight);
        dest.writeByte((byte) (ending ? 1 : 0));
        dest.writeParcelable(endingText, flags);
        dest.writeParcelable(watermark, flags);
        dest.writeParcelable(themeInfo, flags);
        dest.writeParcelable(rulerInfo, flags);
        // With no packingData all four strings are null, which the constructor reads back as no
        // packingData.
        dest.writeString(packingData == null ? null : packingData.getSortId());
        dest.writeString(packingData == null ? null : packingData.getId());
        dest.writeString(packingData == null ? null : packingData.getLanguage());
        dest.writeString(packingData == null ? null : packingData.getTitleJson());
        dest.writeString(cover);
        dest.writeParcelable(coverCaption, flags);
        dest.writeParcelable(coverInfo, flags);
        dest.writeParcelable(uiConfiguration, flags);
        dest.writeParcelable(exportConfiguration, flags);
        // These flags are read back as bytes in the same order: nonzero is true.
        dest.writeByte((byte) (template ? 1 : 0));
        dest.writeByte((byte) (afreshApply ? 1 : 0));
        dest.writeByte((byte) (backupRecover ? 1 : 0));
        dest.writeByte((byte) (restored ? 1 : 0));
        dest.writeString(uBid);
        dest.writeString(backupFile);
        dest.writeByte((byte) (backup ? 1 : 0));
        dest.writeByte((byte) (upload ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShortVideoInfoImp> CREATOR = new Creator<ShortVideoInfoImp>() {
        @Override
        public ShortVideoInfoImp createFromParcel(Parcel in) {
            // Also used by reset2Snapshot to rebuild a draft from the snapshot bytes.
            return new ShortVideoInfoImp(in);
        }

        @Override
        public ShortVideoInfoImp[] newArray(int size) {
            return new ShortVideoInfoImp[size];
        }
    };

    public void setTime(long createTime, long updateTime) {
        // Overwrites both times; moveToDraft derives the folder from createTime only while
        // basePath is still empty.
        this.createTime = createTime;
        this.updateTime = updateTime;
    }
}
