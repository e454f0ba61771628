/*
 * Loads a video template's config.json into typed bean lists and can turn that data into a
 * ShortVideoInfoImp editing model (restoreShortInfoImp). It can also go the other way: it takes an
 * edited model and its replacement media back, then writes the template folder again. Reading runs
 * readInfo → toInfo, and the parsing also sets the static TemplateUtils.tempVersion and
 * tempPreviewSize. Writing runs writeInfo → moveFile, which copies the asset files, then rebuilds
 * the media summary and writes toJson's output. Helper classes receive `this` and read or fill the
 * package-private lists directly, so those lists are shared state between this class and the
 * helpers.
 */
package com.pelvovik.model.template;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.PipSortList;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.WordInfo;
import com.pelvovik.model.template.bean.TemplateBase;
import com.pelvovik.model.template.bean.TemplateCover;
import com.pelvovik.model.template.bean.TemplateDoodle;
import com.pelvovik.model.template.bean.TemplateDoodleInfo;
import com.pelvovik.model.template.bean.TemplateEffect;
import com.pelvovik.model.template.bean.TemplateFilter;
import com.pelvovik.model.template.bean.TemplateMagnifierEffect;
import com.pelvovik.model.template.bean.TemplateMedia;
import com.pelvovik.model.template.bean.TemplateMediaInfo;
import com.pelvovik.model.template.bean.TemplateMosaics;
import com.pelvovik.model.template.bean.TemplateMusics;
import com.pelvovik.model.template.bean.TemplateOldInfo;
import com.pelvovik.model.template.bean.TemplateOverlay;
import com.pelvovik.model.template.bean.TemplateParticle;
import com.pelvovik.model.template.bean.TemplateRuler;
import com.pelvovik.model.template.bean.TemplateScenes;
import com.pelvovik.model.template.bean.TemplateSticker;
import com.pelvovik.model.template.bean.TemplateSubtitle;
import com.pelvovik.model.template.bean.TemplateToning;
import com.pelvovik.model.template.bean.TemplateWatermark;
import com.pelvovik.model.template.bean.TemplateWordCaptionExt;
import com.pelvovik.model.template.bean.TemplateWordExt;
import com.pelvovik.model.template.bean.TemplateWordTemplate;
import com.pelvovik.model.template.group.GroupFragment;
import com.pelvovik.model.template.group.GroupInfo;
import com.pelvovik.model.template.old.ExportInfoOld;
import com.pelvovik.model.template.old.MediaOld;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bean lists are package-private so that the helpers (TemplatePipListHelper,
 * TemplateAudioHelper, TemplateInfoConfig, TemplateInfoShortVideoHelper) can read and fill them in
 * place; clearing or replacing a list here changes what those helpers see.
 */
public class TemplateInfo {
    /**
     * Export modes held in mExportType. EXPORT_DRAFT adds the cover info to the JSON and copies it
     * in moveFile. EXPORT_COMICS adds the group info and fills group cover paths in writeInfo.
     */
    public static final int EXPORT_TEMPLATE = 0;
    public static final int EXPORT_DRAFT = 1;
    public static final int EXPORT_COMICS = 2;
    private static final String TAG = "TemplateInfo";
    /**
     * json名称
     */
    public static final String CONFIG = "config.json";
    /**
     * 封面webp路径
     */
    public static final String COVER_WEBP = "cover.webp";
    /**
     * 封面图片路径
     *
     */
    public static final String COVER = "cover.jpg";
    /**
     * 视频名称
     *
     */
    public static final String VIDEO = "video.mp4";
    /**
     * Top-level keys of config.json that this class reads and writes itself; the other keys are
     * handled by the bean and helper classes.
     */
    private static final String KEY_MEDIA_INFO = "mediaInfo";
    private static final String KEY_WATERMARKS = "logoOverlay";
    private static final String KEY_SCENES = "scenes";
    private static final String KEY_RULER = "ruler";
    private static final String KEY_GROUPS_INFO = "groupsInfo";
    private static final String KEY_END_SCENE = "isHasEndScene";
    private static final String KEY_OLD_TEMPLATE = "virtualVideo";

    public static final String KEY_PIP_ITEM_TYPE = "pipType";
    public static final String KEY_PIP_LIST = "pipList";
    /**
     * Both replace lists act as a cache that getReplace fills on demand. mReplaceList holds every
     * entry, and mReplaceMediaList is the subset that is not locked.
     */
    private final ArrayList<ReplaceMedia> mReplaceList = new ArrayList<>();//包含模板配置组合后的全部对象
    private final ArrayList<ReplaceMedia> mReplaceMediaList = new ArrayList<>();//包含组合后,需替换的全部对象
    final TemplateBase mTemplateBase = new TemplateBase();//模板基础配置
    private final ArrayList<TemplateMediaInfo> mMediaInfoList = new ArrayList<>();//媒体文件序列信息
    private final TemplateCover mCoverInfo = new TemplateCover();//模板封面
    ///////////---------------特效 文字------------------
    final ArrayList<TemplateWordExt> mWordExtList = new ArrayList<>();
    /**
     * Counted in mTextNeed by setReplaceList but not by readInfo.
     */
    final ArrayList<TemplateWordExt> mSpeechWordExtList = new ArrayList<>();
    /**
     * 关键字模板
     */
    @Deprecated
    final ArrayList<TemplateWordTemplate> mWordTemplateList = new ArrayList<>();
    final ArrayList<TemplateWordCaptionExt> mCaptionExtList = new ArrayList<>();
    final ArrayList<TemplateSticker> mStickerList = new ArrayList<>();
    @Deprecated
    final ArrayList<TemplateSubtitle> mSubtitleList = new ArrayList<>();
    final ArrayList<TemplateDoodle> mDoodleList = new ArrayList<>();
    final ArrayList<TemplateToning> mToningList = new ArrayList<>();
    private final TemplateWatermark mWatermark = new TemplateWatermark();
    final ArrayList<TemplateMosaics> mMosaicsList = new ArrayList<>();
    final ArrayList<TemplateMusics> mDubbingList = new ArrayList<>();
    final ArrayList<TemplateMusics> mSoundList = new ArrayList<>();
    final ArrayList<TemplateMusics> mMusicsList = new ArrayList<>();
    final ArrayList<TemplateMusics> mSpeechList = new ArrayList<>();
    final ArrayList<TemplateEffect> mEffectList = new ArrayList<>();
    final ArrayList<TemplateMagnifierEffect> mMagnifierEffects = new ArrayList<>();
    final ArrayList<TemplateParticle> mParticleList = new ArrayList<>();
    final ArrayList<TemplateFilter> mFilterList = new ArrayList<>();
    final ArrayList<TemplateOverlay> mOverlayList = new ArrayList<>();
    /**
     * Untyped pip entries from the new config format; when this list is non-empty,
     * restoreShortInfoImp takes the new-data path instead of the old one.
     */
    final ArrayList<Object> mPipList = new ArrayList<>();
    final ArrayList<TemplateDoodleInfo> mDoodleNewList = new ArrayList<>();

    /**
     * True when the template has an ending scene; each text-need count then subtracts one for the
     * ending subtitle.
     */
    private boolean mIsEnding = false;
    private final ArrayList<TemplateScenes> mScenesList = new ArrayList<>();//场景列表
    private final ArrayList<GroupInfo> mGroupInfoList = new ArrayList<>();//组合信息
    private int mExportType = EXPORT_TEMPLATE;
    private String mLocalPath;//模板路径
    /**
     * Non-null only when the parsed config has "ver" below 1; it then switches getReplace and
     * getShortInfoImp to the old-format path.
     */
    private TemplateOldInfo mTemplateOldInfo;//旧版模板
    /**
     * 封面文件
     */
    private String mShowCoverPath;
    /**
     * Editing model bound to this template, set by setShortVideo or reset, or created lazily by
     * getShortInfoImp.
     */
    private ShortVideoInfoImp mShortInfoImp;
    /**
     * 滑竿信息
     */
    TemplateRuler mTemplateRuler;
    /**
     * 画中画排序列表
     */
    private PipSortList pipList = new PipSortList();

    public TemplateInfo() {
    }

    public TemplateInfo(int exportType) {
        mExportType = exportType;
    }

    /**
     * Cleared by the copy error callback in moveFile; it is reset to true at the start of each
     * moveFile call.
     */
    private boolean mWriteStatue;

    /**
     * Copies every asset into toPath in a fixed order: home cover, pip items, audio, the draft
     * cover, watermark, then scenes. It returns the first failing ResultInfo, tagged with a type
     * where this method sets one. On success it returns a default ResultInfo, which writeInfo then
     * checks with isFail.
     */
    private ResultInfo moveFile(String toPath) {
        mWriteStatue = true;
        //复制首页封面文件
        if (!TextUtils.isEmpty(mShowCoverPath)) {
            File showCover = new File(mShowCoverPath);
            String coverPath;
            // setCoverPath always sets mIsCoverWebp, so a cover set through it is saved as
            // cover.webp.
            if (mTemplateBase.mIsCoverWebp) {
                coverPath = COVER_WEBP;
            } else
                coverPath = COVER;
            File showToFile = new File(toPath, coverPath);
            // The base records the destination file name even when no copy is needed below.
            mTemplateBase.mCover = coverPath;
            // Skips the copy when the source already is the destination's canonical path, so a
            // re-save of a folder does not copy the cover onto itself.
            if (!mShowCoverPath.equals(PathUtils.getCanonicalPath(showToFile))) {
                // The copy runs synchronously, so mWriteStatue is already final when it is checked
                // right after.
                FileUtils.syncCopyFile(showCover, showToFile,
                        new FileUtils.IExport2() {
                            @Override
                            public void onError() {
                                mWriteStatue = false;
                            }

                            @Override
                            public boolean onProgress(int progress, int total) {
                                return false;
                            }
                        });
                if (!mWriteStatue) {
                    ResultInfo info = new ResultInfo(showCover.getAbsolutePath() + " move error");
                    info.setType("Cover");
                    return info;
                }
            }
        }

        Context context = Utils.getAppContext();
        //画中画
        ResultInfo info = TemplatePipListHelper.move(context, toPath, this);
        // The pip and audio helpers return null on success and a ResultInfo on failure.
        if (info != null) return info;

        info = TemplateAudioHelper.move(toPath, this);
        if (info != null) return info;


        // Creates the "Media" subfolder; the draft cover, watermark and scenes get the absolute
        // subfolder path plus the relative prefix "Media".
        String subPath = TemplateUtils.mkDir(toPath, "Media");
        if (mExportType == EXPORT_DRAFT) {//复制封面
            info = mCoverInfo.moveFile(toPath, subPath, "Media");
            if (info.isFail()) {
                info.setType("Cover");
                return info;
            }
        }


        //logo
        mWatermark.setContext(context);
        // The result of the watermark copy is not checked, so a watermark failure does not stop
        // the write.
        mWatermark.moveFile(toPath, subPath, "Media");

        // Each scene gets the context before its files are copied; the first failing scene aborts
        // the rest.
        for (int i = 0; i < mScenesList.size(); i++) {
            TemplateScenes scenes = mScenesList.get(i);
            scenes.setContent(context);
            info = scenes.moveFile(toPath, subPath, "Media");
            if (info.isFail()) {
                info.setType("Scene");
                return info;
            }
        }

        return new ResultInfo();
    }

    /**
     * 解析模板配置 json
     */
    private boolean toInfo(String view) {
        if (TextUtils.isEmpty(view))
            return false;
        try {
            JSONObject obj = new JSONObject(view);
            // optInt yields 0 when "ver" is absent, so a config without a version is parsed as the
            // old format.
            int version = obj.optInt("ver");
            if (version < 1) {
                TemplateUtils.tempVersion = 0;
                mTemplateOldInfo = new TemplateOldInfo();
                mTemplateOldInfo.readInfo(obj.optJSONObject(KEY_OLD_TEMPLATE));
                ExportInfoOld sizeOld = mTemplateOldInfo.getExportInfo();
                mTemplateBase.setPreviewSize(sizeOld.width, sizeOld.height);
            } else {
                mTemplateBase.toInfo(obj);
                TemplateUtils.tempVersion = mTemplateBase.mVersion;
                TemplateUtils.tempPreviewSize = new Point(mTemplateBase.getWidth(), mTemplateBase.getHeight());
                mCoverInfo.readJson(obj);
                mIsEnding = obj.optBoolean(KEY_END_SCENE);

                // Entries whose readJson returns false are dropped, so indices here may not match
                // the JSON array.
                mMediaInfoList.clear();
                JSONArray jMedia = obj.optJSONArray(KEY_MEDIA_INFO);
                if (jMedia != null) {
                    int size = jMedia.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject item = jMedia.optJSONObject(i);
                        TemplateMediaInfo mediaInfo = new TemplateMediaInfo();
                        if (mediaInfo.readJson(item))
                            mMediaInfoList.add(mediaInfo);
                    }
                }
                // logo

                mWatermark.readJson(obj.optJSONObject(KEY_WATERMARKS));

                // 重置，记录新的 JSON
                mStickerList.clear();
                // These lists are cleared before the pip or old-config readers append to them, so
                // parsing twice does not duplicate entries.
                mWordTemplateList.clear();
                mWordExtList.clear();
                mSpeechWordExtList.clear();
                mSubtitleList.clear();
                mDoodleList.clear();
                mToningList.clear();
                mEffectList.clear();
                mParticleList.clear();
                mFilterList.clear();
                mOverlayList.clear();
                mPipList.clear();
                mDoodleNewList.clear();

                // 有画中画列表时读新配置，否则读旧配置
                JSONArray array = obj.optJSONArray(KEY_PIP_LIST);
                // An empty or absent pip list falls back to the old-config reader.
                if (array != null && array.length() > 0)
                    TemplatePipListHelper.readConfigPipList(array, this);
                else
                    TemplateInfoConfig.readOldConfig(obj, this);


                // 音乐
                TemplateAudioHelper.read(obj, this);


                // 场景
                mScenesList.clear();
                JSONArray jScene = obj.optJSONArray(KEY_SCENES);
                if (null != jScene) {
                    int sceneSize = jScene.length();
                    for (int i = 0; i < sceneSize; i++) {
                        JSONObject jsonObject = jScene.optJSONObject(i);
                        TemplateScenes scene = new TemplateScenes();
                        if (scene.readJson(jsonObject)) {
                            // Scenes from config versions below 5 are upgraded in memory with that
                            // version number; for example, a version 3 file calls upgrade(3) on
                            // each scene that parsed.
                            if (TemplateUtils.tempVersion < 5) {//老版本升级
                                scene.upgrade(TemplateUtils.tempVersion);
                            }
                            mScenesList.add(scene);
                        }
                    }
                }

                // 组合信息
                mGroupInfoList.clear();
                JSONArray jGroups = obj.optJSONArray(KEY_GROUPS_INFO);
                if (null != jGroups) {
                    int groupSize = jGroups.length();
                    for (int i = 0; i < groupSize; i++) {
                        JSONObject jsonObject = jGroups.optJSONObject(i);
                        GroupInfo group = new GroupInfo();
                        if (group.readJson(jsonObject)) {
                            mGroupInfoList.add(group);
                        }
                    }
                }

                // Reset first so that a config without a ruler key clears a ruler left from an
                // earlier parse.
                mTemplateRuler = null;
                JSONObject objRuler = obj.optJSONObject(KEY_RULER);
                if (objRuler != null) {
                    mTemplateRuler = new TemplateRuler();
                    mTemplateRuler.readJson(objRuler);
                }
            }

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds the config JSON from the current state. On a JSONException it logs and still returns
     * the fields added so far.
     */
    private String toJson() {
        JSONObject obj = new JSONObject();
        try {
            mTemplateBase.toJson(obj);
            if (mExportType == EXPORT_DRAFT)
                mCoverInfo.toJson(obj);
            // The media-info key is omitted entirely when the list is empty.
            if (!mMediaInfoList.isEmpty()) {
                JSONArray jMedia = new JSONArray();
                Iterator<TemplateMediaInfo> iterator = mMediaInfoList.iterator();
                while (iterator.hasNext())
                    jMedia.put(iterator.next().toJson());
                obj.put(KEY_MEDIA_INFO, jMedia);
            }
            obj.put(KEY_END_SCENE, mIsEnding);

            // The watermark is written only when a watermark path is set.
            if (!TextUtils.isEmpty(mWatermark.waterPath)) {
                JSONObject jWatermark = mWatermark.toJson();
                obj.put(KEY_WATERMARKS, jWatermark);
            }

            // 新版数据
            if (!pipList.isEmpty())
                obj.put(KEY_PIP_LIST, TemplatePipListHelper.toPipListJson(pipList, this));

            TemplateAudioHelper.write(obj, this);
            if (null != mTemplateRuler)
                obj.put(KEY_RULER, mTemplateRuler.toJson());

            // Scenes are always written, as an empty array when there are none.
            JSONArray jScene = new JSONArray();
            Iterator<TemplateScenes> iterator = mScenesList.iterator();
            while (iterator.hasNext())
                jScene.put(iterator.next().toJson());
            obj.put(KEY_SCENES, jScene);

            // Group info is written only in comics export mode, and only when groups exist.
            if (mExportType == EXPORT_COMICS && !mGroupInfoList.isEmpty()) {
                JSONArray jGroups = new JSONArray();
                Iterator<GroupInfo> it = mGroupInfoList.iterator();
                while (it.hasNext())
                    jGroups.put(it.next().toJson());
                obj.put(KEY_GROUPS_INFO, jGroups);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Only scenes and overlays receive the flag.
     */
    public void enabledReverse(boolean enabled) {
        for (TemplateScenes scene : mScenesList) {
            scene.enabledReverse(enabled);
        }
        for (TemplateOverlay overlay : mOverlayList) {
            overlay.enabledReverse(enabled);
        }
    }

    public TemplateBase getBase() {
        return mTemplateBase;
    }

    public ArrayList<TemplateWordCaptionExt> getCaptionExtList() {
        return mCaptionExtList;
    }

    /**
     * @return 新版涂鸦数据
     */
    public ArrayList<TemplateDoodleInfo> getDoodleNewList() {
        return mDoodleNewList;
    }

    public float getDuration() {
        return mTemplateBase.mDuration;
    }

    public ArrayList<TemplateEffect> getEffectList() {
        return mEffectList;
    }

    public ArrayList<TemplateFilter> getFilterList() {
        return mFilterList;
    }

    public int getHeight() {
        return mTemplateBase.getHeight();
    }

    public ArrayList<TemplateMosaics> getMosaicsList() {
        return mMosaicsList;
    }

    public ArrayList<TemplateMusics> getMusicsList() {
        return mMusicsList;
    }

    /**
     * 画中画
     */
    public ArrayList<TemplateOverlay> getOverlayList() {
        return mOverlayList;
    }

    public ArrayList<TemplateParticle> getParticleList() {
        return mParticleList;
    }

    /**
     * When no path has been set by readInfo, reset or setLocalPath, one is derived once from the
     * template name and then kept.
     */
    public String getPath() {
        if (mLocalPath == null)
            mLocalPath = PathUtils.getMimePath(mTemplateBase.mName);
        return mLocalPath;
    }

    /**
     * 获取需要替换的信息
     *
     * @param isAll 是否需要全部替换， false 只需替换未锁定的
     */
    public ArrayList<ReplaceMedia> getReplace(boolean isAll) {
        // Builds both lists only when the unlocked list is empty. If every entry is locked, the
        // lists are cleared and rebuilt on each call. New-format scenes are laid end to end: with
        // scene durations 2000 and 3000 they start at 0 and 2000. Overlays start at their own
        // timelineFrom, converted by Utils.floatToMillis. The watermark spans the whole template
        // duration. isAll selects the full list or the unlocked subset.
        if (mReplaceMediaList.size() <= 0) {
            mReplaceList.clear();
            mReplaceMediaList.clear();
            if (mTemplateOldInfo == null) {
                int seekTime = 0;
                //合成
                for (int i = 0; i < mScenesList.size(); i++) {
                    ReplaceMedia replaceMedia = mScenesList.get(i).getReplace(i, mLocalPath);
                    if (replaceMedia != null) {
                        replaceMedia.setTimeLineStart(seekTime);
                        seekTime += replaceMedia.getDuration();
                        if (!replaceMedia.isLocking()) {
                            mReplaceMediaList.add(replaceMedia);
                        }
                        mReplaceList.add(replaceMedia);
                    }
                }
                //画中画
                for (int i = 0; i < mOverlayList.size(); i++) {
                    TemplateOverlay overlay = mOverlayList.get(i);
                    ReplaceMedia replaceMedia = overlay.getReplace(i, mLocalPath);
                    if (replaceMedia != null) {
                        replaceMedia.setTimeLineStart(Utils.floatToMillis(overlay.timelineFrom));
                        if (!replaceMedia.isLocking()) {
                            mReplaceMediaList.add(replaceMedia);
                        }
                        mReplaceList.add(replaceMedia);
                    }
                }
                //水印
                ReplaceMedia replaceMedia = mWatermark.getReplace(0, mLocalPath);
                if (replaceMedia != null) {
                    replaceMedia.setDuration(Utils.floatToMillis(mTemplateBase.mDuration));
                    if (!replaceMedia.isLocking()) {
                        mReplaceMediaList.add(replaceMedia);
                    }
                    mReplaceList.add(replaceMedia);
                }
            } else {
                // Old-format scenes are all unlocked (LockingNone), with duration
                // floatToMillis(trimOut - trimIn) and positions numbered 0, 1, 2 in list order.
                int i = 0;
                for (MediaOld mediaItemOld : mTemplateOldInfo.getSceneList()) {
                    ReplaceMedia info = new ReplaceMedia(ReplaceType.TypeScene);
                    info.setLockingType(LockingType.LockingNone);
                    info.setDuration(Utils.floatToMillis(mediaItemOld.trimOut - mediaItemOld.trimIn));
                    info.setTimeLineStart(Utils.floatToMillis(mediaItemOld.timelineFrom));
                    info.setPosition(i++);
                    info.setCover(mediaItemOld.path);
                    mReplaceMediaList.add(info);
                    mReplaceList.add(info);
                }
            }
        }
        return isAll ? mReplaceList : mReplaceMediaList;
    }

    /**
     * 获取场景列表
     */
    public ArrayList<TemplateScenes> getScenesList() {
        return mScenesList;
    }

    /**
     * The old format builds its model from the old info. Otherwise the cached model is created
     * once but refilled from the template on every call, so edits made to it are overwritten by
     * template data.
     */
    public ShortVideoInfoImp getShortInfoImp() {
        if (mTemplateOldInfo != null) {
            return mTemplateOldInfo.getShortInfoImp(mLocalPath);
        }
        if (mShortInfoImp == null) {
            mShortInfoImp = new ShortVideoInfoImp(System.currentTimeMillis(), 0);
        }
        restoreShortInfoImp(mShortInfoImp);
        return mShortInfoImp;
    }

    public ArrayList<TemplateWordExt> getSpeechWordExtList() {
        return mSpeechWordExtList;
    }

    /**
     * 数据复制到一个新对象中,一些状态回复成默认状态
     */
    @Keep
    public ShortVideoInfoImp getSrcShortInfoImp() {
        // Unlike getShortInfoImp, this returns a new model on each call and does not cache it.
        ShortVideoInfoImp info = new ShortVideoInfoImp(System.currentTimeMillis(), 0);
        restoreShortInfoImp(info);
        return info;
    }

    public ArrayList<TemplateSticker> getStickerList() {
        return mStickerList;
    }

    public int getWidth() {
        return mTemplateBase.getWidth();
    }

    public ArrayList<TemplateWordExt> getWordExtList() {
        return mWordExtList;
    }

    /**
     * 读取模板数据
     */
    public boolean readInfo(String fileOrFolder) {
        // Accepts a config file or its folder; PathUtils resolves the config path. The parent
        // folder becomes mLocalPath only when parsing succeeds. Picture need counts LockingImage
        // and LockingNone entries, and video need counts LockingVideo entries. Text need sums the
        // subtitle, word, word-template and caption lists minus one for an ending: two subtitles
        // plus three words with an ending gives 4.
        if (TextUtils.isEmpty(fileOrFolder))
            return false;
        final String fullPath = PathUtils.resolveTxtPath(fileOrFolder, CONFIG);
        if (fullPath == null)
            return false;
        File file = new File(fullPath);
        String localPath = file.getParent();
        String content = PathUtils.readTextFile(localPath, CONFIG);
        if (toInfo(content)) {
            TemplateBase base = mTemplateBase;
            int picCount = 0, videoCount = 0;
            int size = mMediaInfoList.size();
            for (int i = 0; i < size; i++) {
                TemplateMediaInfo mediaInfo = mMediaInfoList.get(i);
                if (mediaInfo.replaceType == LockingType.LockingVideo) {//视频
                    videoCount++;
                } else if (mediaInfo.replaceType == LockingType.LockingImage
                        || mediaInfo.replaceType == LockingType.LockingNone) {//图片
                    picCount++;
                }
            }
            base.mPictureNeed = picCount;
            base.mVideoNeed = videoCount;
            base.mTextNeed = mSubtitleList.size() +
                    mWordExtList.size() +
                    mWordTemplateList.size() +
                    mCaptionExtList.size() -
                    (mIsEnding ? 1 : 0);
            mLocalPath = localPath;
            return true;
        }
        return false;
    }

    /**
     * Always returns a new empty list.
     */
    public ArrayList<ExtEffectInfo> recoverEffect() {
        return new ArrayList<>();
    }

    /**
     * Rebinds the template to a folder and an existing model without parsing anything.
     */
    public void reset(String localPath, ShortVideoInfoImp imp) {
        mLocalPath = localPath;
        mShortInfoImp = imp;
    }

    /**
     * 从模板重建信息
     */
    public void restoreShortInfoImp(ShortVideoInfoImp imp) {
        // A null model is ignored. The proportion is set only when the height is positive, which
        // avoids a division by zero; 1080×1920 gives 0.5625.
        if (imp != null) {
            imp.setEnding(null, mIsEnding);
            imp.setPreviewSize(mTemplateBase.getWidth(), mTemplateBase.getHeight());
            if (mTemplateBase.getHeight() > 0)
                imp.setProportion(mTemplateBase.getWidth() * 1.0F / mTemplateBase.getHeight());
            imp.setDuration(mTemplateBase.mDuration);
            MediaCoverInfo cover = mCoverInfo.getData(mLocalPath);
            if (cover != null) {
                imp.setCoverInfo(cover);
                imp.setCoverCaption(cover.getCover());
            }

            TemplateRestore2ShortVideoHelper helper = new TemplateRestore2ShortVideoHelper(this, imp);
            // 音频信息
            helper.restoreAudio(mLocalPath);

            //合成
            PipSortList pipSortLabelList = new PipSortList();
            ArrayList<ExtEffectInfo> tempEffectInfos = new ArrayList<>();
            // A non-empty mPipList marks new-format data, whose scene effects go into the sorted
            // pip list rather than the temporary old-data list.
            boolean isNewData = !mPipList.isEmpty();
            ArrayList<Scene> sceneList = new ArrayList<>();
            for (TemplateScenes scene : mScenesList) {
                // Scenes are built at the model's preview size; a scene that yields null or no
                // media is left out of the scene list.
                Scene builtScene = scene.getScene(mLocalPath, imp.getPreviewWidth(), imp.getPreviewHeight());
                if (builtScene != null && !builtScene.getAllMedia().isEmpty()) {
                    sceneList.add(builtScene);
                    // Only the first media of each scene is inspected for effects.
                    MediaObject sceneItem = builtScene.getAllMedia().get(0);
                    ArrayList<EffectInfo> effectInfos = sceneItem.getEffectInfos();
                    if (effectInfos != null && !effectInfos.isEmpty()) {
                        for (int j = 0; j < effectInfos.size(); j++) {
                            EffectInfo ef = effectInfos.get(j);
                            EffectsTag efTag = (EffectsTag) ef.getTag();
                            // Effects of the type matching this literal stay on the media. From
                            // template version 3, their times are shifted by minus the clip's
                            // timelineFrom so they become relative to the clip.
                            if (efTag != null && "\u5b9a\u683c".equals(efTag.getEffectType())) {
                                if (mTemplateBase.getVersion() >= 3) {//3.0以上,转到已timelinefrom为起点
                                    ef.offset(-sceneItem.getTimelineFrom());
                                }
                                continue;
                            }
                            ExtEffectInfo effectInfo = new ExtEffectInfo(ef);
                            // Moved effects from versions 2 and below are shifted onto the overall
                            // timeline: timelineFrom 4 plus an effect at 1 gives 5.
                            if (mTemplateBase.getVersion() <= 2)
                                effectInfo.offset(sceneItem.getTimelineFrom());
                            if (!isNewData)
                                tempEffectInfos.add(effectInfo);
                            else
                                pipSortLabelList.add(effectInfo);
                            // Removing the item and stepping j back keeps the loop on the element
                            // that slid into this index.
                            effectInfos.remove(j);
                            j--;
                        }
                        sceneItem.setEffectInfos(effectInfos);
                    }
                }
            }
            imp.setSceneList(sceneList);

            //配置和画中画
            if (isNewData) {
                // The new-format path restores pips together with the effects collected above; the
                // old-format path restores from the collected effect list.
                helper.restorePipList(mLocalPath, pipSortLabelList, mPipList);
            } else {
                helper.restoreOldData(tempEffectInfos, mLocalPath);
            }

            //水印
            CollageInfo watermark = mWatermark.getData(mLocalPath);
            if (watermark != null) {
                // The watermark is stretched to cover the whole template, from 0 to the base
                // duration.
                watermark.getMediaObject().setTimelineRange(0, mTemplateBase.mDuration);
                imp.setWatermark(watermark);
            }

            //滑竿
            if (null != mTemplateRuler)
                imp.setRulerInfo(mTemplateRuler.getData(mLocalPath));
        }
    }

    public void setCoverPath(String showCoverPath) {
        mShowCoverPath = showCoverPath;
        mTemplateBase.mIsCoverWebp = true;
    }

    public void setDraft(boolean draft) {
        mTemplateBase.mIsDraft = draft;
    }

    /**
     * Copies the elements into the internal list; null or an empty list just clears it.
     */
    public void setGroupInfoList(ArrayList<GroupInfo> list) {
        mGroupInfoList.clear();
        if (list != null && !list.isEmpty())
            mGroupInfoList.addAll(list);
    }

    public void setLocalPath(String localPath) {
        mLocalPath = localPath;
    }

    /**
     * 设置需要替换的信息
     */
    public void setReplaceList(ArrayList<ReplaceMedia> list) {
        // A null list leaves everything unchanged. When a model is bound, pip effects with apply
        // range 0 are copied onto the replaced pip media with the same id, but only if the effect
        // starts before that media's timelineTo. Scenes and overlays are then rebuilt from the
        // list, in list order. Mask captions become TemplateWordExt items, and the picture, video
        // and text needs are recounted.
        if (list == null)
            return;
        if (mShortInfoImp != null) {
            final ArrayList<ExtEffectInfo> effectInfos = mShortInfoImp.getPipList().getChildList(ExtEffectInfo.class);
            final ArrayList<MediaObject> mediasImg = new ArrayList<>();
            for (ReplaceMedia replace : list) {
                MediaObject mediaObject = replace.getMediaObject();
                if (mediaObject != null && replace.getMediaType() == ReplaceType.TypePip) {
                    mediasImg.add(mediaObject);
                }
            }

            // (画中画特效作用于画中画对象中)
            if (effectInfos != null && !effectInfos.isEmpty()) {
                for (ExtEffectInfo effectInfo : effectInfos) {
                    MediaObject mediaObject = effectInfo.getPIPMediaobject();
                    if (effectInfo.getApplyRange() != 0 || mediaObject == null)
                        continue;

                    float start = effectInfo.getStartTime();
                    for (int i = 0; i < mediasImg.size(); i++) {
                        MediaObject obj = mediasImg.get(i);
                        if (obj.getId() == mediaObject.getId()) {
                            if (start < obj.getTimelineTo()) {
                                EffectInfo ef = effectInfo.copy();
                                ArrayList<EffectInfo> array = obj.getEffectInfos();
                                array.add(ef);
                                obj.setEffectInfos(array);
                            }
                            // Setting i to the size ends the search after the first id match.
                            i = mediasImg.size();
                        }
                    }
                }
            }
        }

        mScenesList.clear();
        mOverlayList.clear();
        int picCount = 0, videoCount = 0;
        for (ReplaceMedia replace : list) {
            MediaObject mediaObject = replace.getMediaObject();
            ReplaceType type = replace.getMediaType();
            if (mediaObject == null)
                continue;

            //遮罩文字
            TemplateWordExt wordExt = null;
            MediaObject mObj = replace.getMediaObject();
            if (mObj != null && mObj.getMaskObject() != null) {
                MaskObject mask = mObj.getMaskObject();
                if (mask.getCaption() != null) {
                    // The mask caption is sized by the model's preview when a model is bound,
                    // otherwise by the template size; the mask is then removed from the media so
                    // it is only carried by the word item.
                    wordExt = mShortInfoImp != null ? new TemplateWordExt(mShortInfoImp.getPreviewWidth(), mShortInfoImp.getPreviewHeight()) : new TemplateWordExt(mTemplateBase.getWidth(), mTemplateBase.getHeight());
                    wordExt.setMask(mask.getCaption(), String.valueOf(replace.getMediaObject().getId()), mObj.getShowRectF());
                    mObj.setMaskObject(null);
                }
            }

            if (type == ReplaceType.TypeScene) {
                TemplateScenes scenes = new TemplateScenes();
                scenes.setMedia(replace, wordExt);
                mScenesList.add(scenes);
            } else if (type == ReplaceType.TypePip) {
                TemplateOverlay overlay = new TemplateOverlay();
                overlay.setMedia(replace, wordExt);
                mOverlayList.add(overlay);
            } else if (type == ReplaceType.TypeWater) {
                mWatermark.setReplace(replace);
            } else {
                continue;
            }
            // Locked replacements are stored but not counted toward the needs.
            if (replace.isLocking())
                continue;
            LockingType lockingType = replace.getLockingType();
            // This count also treats LockingNone_video as video, unlike readInfo.
            if (lockingType == LockingType.LockingVideo
                    || lockingType == LockingType.LockingNone_video) {//视频
                videoCount++;
            } else if (lockingType == LockingType.LockingImage
                    || lockingType == LockingType.LockingNone) {//图片
                picCount++;
            }
        }
        mTemplateBase.mPictureNeed = picCount;
        mTemplateBase.mVideoNeed = videoCount;
        //textCount
        mTemplateBase.mTextNeed = mSubtitleList.size() +
                mWordExtList.size() +
                mSpeechWordExtList.size() +
                mCaptionExtList.size() +
                mWordTemplateList.size() -
                (mIsEnding ? 1 : 0);
    }

    /**
     * 从编辑的视频中配置模板相关数据
     */
    public void setShortVideo(ShortVideoInfoImp imp) {
        // A null model only unbinds it. Otherwise duration, preview size and the static preview
        // size come from the model. The audio, sticker, subtitle and word-template lists are
        // cleared before the helper refills the audio. An ending text becomes the only subtitle.
        mShortInfoImp = imp;
        if (imp != null) {
            mTemplateBase.mDuration = mShortInfoImp.getDuration();
            mTemplateBase.setPreviewSize(mShortInfoImp.getPreviewWidth(), mShortInfoImp.getPreviewHeight());
            TemplateUtils.tempPreviewSize = new Point(mShortInfoImp.getPreviewWidth(), mShortInfoImp.getPreviewHeight());

            mIsEnding = mShortInfoImp.isEnding();

            // 封面
            MediaCoverInfo cover = mShortInfoImp.getCoverInfo();
            if (cover != null) {
                mCoverInfo.setData(cover);
                mShowCoverPath = cover.getCoverPath();
            }

            mMusicsList.clear();
            mSoundList.clear();
            mDubbingList.clear();
            mSpeechList.clear();
            mStickerList.clear();
            mSubtitleList.clear();
            mWordTemplateList.clear();
            //音乐、配音
            TemplateInfoShortVideoHelper.readAudio(mShortInfoImp, this);

            //片尾
            if (mIsEnding) {
                WordInfo endingText = mShortInfoImp.getEndingText();
                if (endingText != null) {
                    TemplateSubtitle subTitle = new TemplateSubtitle(mShortInfoImp.getPreviewWidth(), mShortInfoImp.getPreviewHeight());
                    if (subTitle.setData(endingText))
                        mSubtitleList.add(subTitle);
                }
            }
            //保存以前的适应计算后的尺寸
            (pipList = mShortInfoImp.getPipList()).applyLabelShowRectF();
            // 画中画
            TemplateInfoShortVideoHelper.readPipList(mShortInfoImp, this);
        }
    }

    /**
     * Passing false switches to template export, which also replaces a draft export type set by
     * the constructor.
     */
    public void setWriteGroup(boolean writeGroup) {
        mExportType = writeGroup ? EXPORT_COMICS : EXPORT_TEMPLATE;
    }

    /**
     * Stops at the first scene or overlay that reports the path as updated; scenes get the new
     * path wrapped in a one-element list.
     */
    public void updateMedia(String sourePath, String localPath) {
        boolean upgrade = false;
        if (!mScenesList.isEmpty()) {

            ArrayList<String> paths = new ArrayList<>();
            paths.add(localPath);
            for (TemplateScenes scene : mScenesList) {
                upgrade = scene.updatePath(sourePath, paths);
                if (upgrade)
                    return;
            }
        }
        if (!mOverlayList.isEmpty()) {
            for (TemplateOverlay overlay : mOverlayList) {
                upgrade = overlay.updatePath(sourePath, localPath);
                if (upgrade)
                    return;
            }
        }
    }

    /**
     * Only the sound list is searched; the first entry that accepts the sound ends the search.
     */
    public void updateMusic(SoundInfo sound) {
        if (!mSoundList.isEmpty()) {
            for (TemplateMusics music : mSoundList) {
                if (music.updatePath(sound))
                    return;
            }
        }
    }

    /**
     * Synchronized so that concurrent writes to the same object do not overlap. It returns null on
     * success, or the copy error message, in which case config.json is not written. After copying,
     * it rebuilds the media summary, fills comics group covers, copies speech paths into text
     * items by id, and writes the JSON last.
     */
    public synchronized String writeInfo() {
        String localPath = getPath();
        ResultInfo info = moveFile(localPath);
        if (info.isFail()) {
            return info.getMsg();
        }
        mMediaInfoList.clear();
        //写入场景
        float timeFrom = 0;
        for (TemplateScenes scene : mScenesList) {
            ArrayList<TemplateMedia> medias = scene.getMediaList();
            // A scene qualifies when its first media is not Locking. The time returned by
            // setTemplateScenes becomes the start for the next qualifying scene, so scenes are
            // chained.
            if (medias != null && medias.size() > 0 && medias.get(0).replaceType != LockingType.Locking) {
                TemplateMediaInfo mVideo = new TemplateMediaInfo();
                timeFrom = mVideo.setTemplateScenes(scene, timeFrom);
                mMediaInfoList.add(mVideo);
            }
        }

        //写入画中画
        for (TemplateOverlay overlay : mOverlayList) {
            TemplateMedia mediaInfo = overlay.media;
            if (mediaInfo == null || mediaInfo.replaceType == LockingType.Locking)
                continue;
            TemplateMediaInfo mVideo = new TemplateMediaInfo();
            mVideo.setTemplateOverlay(overlay);
            mMediaInfoList.add(mVideo);
        }

        // Collections.sort is stable, so entries with equal timelineFrom (or null entries, which
        // compare as 0) keep their insertion order.
        Collections.sort(mMediaInfoList, (o1, o2) -> {
            if (o1 != null && o2 != null)
                return Float.compare(o1.timelineFrom, o2.timelineFrom);
            return 0;
        });

        //添加编辑信息
        if (mExportType == EXPORT_COMICS && !mGroupInfoList.isEmpty()) {
            for (GroupInfo groupInfo : mGroupInfoList) {
                ArrayList<GroupFragment> groupFragmentList = groupInfo.fragmentList;
                GroupFragment groupFragment;
                for (int j = 0; j < groupFragmentList.size(); j++) {
                    groupFragment = groupFragmentList.get(j);
                    if (!TextUtils.isEmpty(groupFragment.sceneIdentifiers)) {
                        for (int i = 0; i < mScenesList.size(); i++) {
                            TemplateScenes scene = mScenesList.get(i);
                            if (groupFragment.sceneIdentifiers.equals(scene.identifier)) {
                                // A group's cover is taken from its matching scene's first media,
                                // and that scene's default flag follows the fragment's flag.
                                groupFragment.coverPath = scene.getMediaList().get(0).path;
                                scene.setDefault(groupFragment.isDefaultFragment);
                                i = mScenesList.size();
                            }
                        }
                    } else if (!groupFragment.overlayList.isEmpty()) {
                        // Only the first overlay identifier of a fragment is matched; the cover
                        // stays unset when that overlay has no media.
                        if (!TextUtils.isEmpty(groupFragment.overlayList.get(0))) {
                            for (int i = 0; i < mOverlayList.size(); i++) {
                                TemplateOverlay overlay = mOverlayList.get(i);
                                if (groupFragment.overlayList.get(0).equals(overlay.identifier)) {
                                    if (overlay.media != null)
                                        groupFragment.coverPath = overlay.media.path;
                                    i = mOverlayList.size();
                                }
                            }
                        }
                    }
                }
            }
        }
        //配音路径写入字幕
        for (TemplateMusics tmEd : mSpeechList) {
            // Each speech clip goes to the first item with the same id, searched in the word list,
            // then the caption list, then the speech word list.
            boolean isSub = false;
            for (TemplateWordExt word : mWordExtList) {
                if (tmEd.id == word.id) {
                    word.speechPath = tmEd.path;
                    isSub = true;
                    break;
                }
            }
            if (isSub) continue;
            for (TemplateWordCaptionExt captionExt : mCaptionExtList) {
                if (tmEd.id == captionExt.id) {
                    captionExt.speechPath = tmEd.path;
                    isSub = true;
                    break;
                }
            }
            if (isSub) continue;
            for (TemplateWordExt word : mSpeechWordExtList) {
                if (tmEd.id == word.id) {
                    word.speechPath = tmEd.path;
                    break;
                }
            }


        }

        // The JSON is produced only after the media summary, group covers and speech paths above
        // have been updated, so it includes them.
        File file = new File(localPath, CONFIG);
        String view = toJson();
        FileUtils.writeText2File(view, file);
        return null;
    }
}
