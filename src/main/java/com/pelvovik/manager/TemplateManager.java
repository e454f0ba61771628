/*
 * Holds the currently loaded TemplateInfo and the list of its replaceable media slots behind a
 * lazily created singleton. A template is loaded from a directory by read or the one-argument
 * setLocalPath. The listener variant of setLocalPath runs in the background and can first unpack
 * an archive into a folder under the download directory. setMediaList then fills the unlocked
 * slots in order from picked media. restoreMediaList instead rebuilds the slots from an existing
 * video's scenes, collages and watermark, and drops slots whose target no longer exists. The
 * fields have no locking, and the background load writes templateInfo off the caller's thread.
 */
package com.pelvovik.manager;

import android.text.TextUtils;

import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.ReplaceType;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.utils.PathUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TemplateManager {

    public TemplateInfo templateInfo;

    public boolean book = false;

    /**
     * A raw list that holds ReplaceMedia; getAllMediaList hands out this same list, so callers see
     * later rebuilds and clears.
     */
    public final ArrayList allMedia;//所有需要替换的素材

    public TemplateManager() {
        allMedia = new ArrayList();
    }

    public static volatile TemplateManager instance = null;

    public static TemplateManager getInstance() {
        if (instance == null) {
            synchronized (TemplateManager.class) {
                if (instance == null) {
                    instance = new TemplateManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<ReplaceMedia> getAllMediaList() {
        return allMedia;
    }

    /**
     * Returns null when no template is loaded. Otherwise it asks the template with false, whereas
     * the slot rebuilds below use true.
     */
    public ArrayList<ReplaceMedia> getReplaceMediaList() {

        if (templateInfo == null) {
            return null;
        }
        return templateInfo.getReplace(false);
    }


    public TemplateInfo getTemplateInfo() {
        return templateInfo;
    }

    public boolean isBook() {
        return book;
    }

    /**
     * An empty path leaves all state untouched. Otherwise the slots are cleared and templateInfo
     * is replaced, and it becomes null if reading fails.
     */
    public void read(String localPath) {
        if (!TextUtils.isEmpty(localPath)) {
            allMedia.clear();

            templateInfo = new TemplateInfo();
            if (!templateInfo.readInfo(localPath)) {
                templateInfo = null;
            }
        }
    }

    public void recycler() {
        templateInfo = null;
        allMedia.clear();
    }

    /**
     * Requires a loaded template, because templateInfo is dereferenced without a null check.
     */
    public void restoreMediaList(String newTemplatePath, ShortVideoInfoImp videoInfo) {

        templateInfo.reset(newTemplatePath, videoInfo);
        allMedia.clear();
        ArrayList<ReplaceMedia> replaceMedia = templateInfo.getReplace(true);
        allMedia.addAll(replaceMedia);
        MediaObject imageMedia = null;
        List<Scene> sceneList = videoInfo.getSceneList();
        ArrayList<CollageInfo> collageInfos = videoInfo.getPipList().getChildList(CollageInfo.class);

        // After a removal, i is decremented so that the element that shifted into position i is
        // still visited; e.g. removing slot 1 of [a, b, c] moves c to index 1, and the loop checks
        // it next.
        for (int i = 0; i < allMedia.size(); i++) {
            ReplaceMedia media = (ReplaceMedia) allMedia.get(i);


            // Locked slots stay in the list but get no media object bound to them.
            if (!media.isLocking()) {
                if (media.getMediaType() == ReplaceType.TypeScene) {
                    Scene scene = findScene(sceneList, media.getScene_identifier());
                    if (scene == null) {
                        allMedia.remove(media);
                        i--;
                        continue;
                    }
                    // A scene slot binds the first media object of the scene whose identifier
                    // matches.
                    imageMedia = scene.getAllMedia().get(0);
                    media.setMediaObject(imageMedia);

                } else if (media.getMediaType() == ReplaceType.TypePip) {

                    CollageInfo collageInfo = findCollage(collageInfos, media.getIdentifier());
                    if (collageInfo == null) {
                        allMedia.remove(media);
                        i--;
                        continue;
                    }
                    imageMedia = collageInfo.getMediaObject();
                    media.setMediaObject(imageMedia);

                } else if (media.getMediaType() == ReplaceType.TypeWater) {

                    CollageInfo collageInfo = videoInfo.getWatermark();
                    // A watermark slot survives only if the video has a watermark with the same
                    // identifier.
                    if (collageInfo == null || !TextUtils.equals(collageInfo.identifier, media.getIdentifier())) {
                        allMedia.remove(media);
                        i--;
                        continue;
                    }
                    imageMedia = videoInfo.getWatermark().getMediaObject();
                    media.setMediaObject(imageMedia);
                }
            }
        }
    }

    /**
     * Returns the first collage whose identifier matches, or null; TextUtils.equals treats two
     * nulls as equal.
     */
    public final CollageInfo findCollage(List<CollageInfo> collageInfos, String identifier) {
        for (int j = 0, size = collageInfos.size(); j < size; j++) {
            CollageInfo child = collageInfos.get(j);
            if (TextUtils.equals(child.identifier, identifier)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Same linear first-match search as findCollage, but over scenes.
     */
    public final Scene findScene(List<Scene> sceneList, String identifier) {
        for (int j = 0, size = sceneList.size(); j < size; j++) {
            Scene scene = sceneList.get(j);
            if (TextUtils.equals(scene.identifier, identifier)) {
                return scene;
            }
        }
        return null;
    }

    public void setBook(boolean book) {
        this.book = book;
    }

    /**
     * Same as read, except that an empty path is not skipped; returns whether a template was
     * loaded.
     */
    public boolean setLocalPath(String path) {
        allMedia.clear();

        templateInfo = new TemplateInfo();
        if (!templateInfo.readInfo(path)) {
            templateInfo = null;
        }
        return templateInfo != null;
    }

    /**
     * Hands out picked media in order to unlocked slots only. For example, slots [unlocked,
     * locked, unlocked] with media [a, b] give slot 0 a and slot 2 b. If the media run out first,
     * the remaining unlocked slots keep whatever they had. Each bound slot also records the
     * media's path.
     */
    public void setMediaList(ArrayList<MediaObject> mediaList) {
        if (templateInfo == null) {
            return;
        }
        allMedia.clear();
        ArrayList<ReplaceMedia> replaceMedia = templateInfo.getReplace(true);
        allMedia.addAll(replaceMedia);

        MediaObject imageMedia = null;
        int select = 0;
        for (int i = 0; i < allMedia.size(); i++) {
            ReplaceMedia media = (ReplaceMedia) allMedia.get(i);
            if (select >= mediaList.size()) {
                break;
            }
            if (!media.isLocking()) {
                MediaObject object = mediaList.get(select);
                imageMedia = object;
                media.setMediaObject(imageMedia);
                media.setAddTextOriginalImageUrl(object.getMediaPath());
                select++;
            }
        }
    }

    public interface OnTemplateListener {
        void onFinish(TemplateInfo templateInfo);
    }

    /**
     * templateInfo is cleared at once, so callers see no template while loading. onEnd passes the
     * final templateInfo, or null on any failure, to the listener.
     */
    public void setLocalPath(String path, OnTemplateListener listener) {
        templateInfo = null;
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                String localPath = null;
                if (!TextUtils.isEmpty(path)) {
                    // A directory is used as it is; any other path is treated as an archive.
                    if (new File(path).isDirectory()) {
                        localPath = path;
                    } else {
                        // The unpack folder is named by path.hashCode(), so the same path reuses
                        // an earlier unpack instead of unzipping again.
                        localPath =
                                PathUtils.resolvePath(PathUtils.getDownDir(),
                                        String.valueOf(path.hashCode()));
                        if (FileUtils.isExist(localPath)) {
                            // If the folder has no top-level config.json, the first subdirectory
                            // is used instead. If there is none, localPath becomes null and read
                            // does nothing. An empty folder returns before read, leaving
                            // templateInfo null.
                            if (!FileUtils.isExist(new File(localPath, "config.json"))) {
                                File pre = new File(localPath);
                                File[] fileArray = pre.listFiles();
                                if (fileArray != null && fileArray.length > 0) {
                                    // first sub-directory, or null if there is none
                                    String dirPath = null;
                                    for (File tempFile : fileArray) {
                                        if (tempFile.isDirectory()) {
                                            dirPath = PathUtils.getCanonicalPath(tempFile);
                                            break;
                                        }
                                    }
                                    localPath = dirPath;
                                } else {
                                    return;
                                }

                            }
                        } else {
                            // On an unzip failure the partial folder is deleted and localPath is
                            // set to null, so read skips it.
                            try {
                                localPath = FileUtils.unzip(path, localPath);
                            } catch (IOException e) {
                                e.printStackTrace();
                                FileUtils.deleteAll(localPath);
                                localPath = null;
                            }
                        }
                    }
                    read(localPath);
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                if (listener != null) {
                    listener.onFinish(templateInfo);
                }
            }
        });
    }

}
