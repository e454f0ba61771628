/*
 * Keeps the app's working folders as static path strings and builds file names inside them.
 * initPaths must run first: it picks a root folder (the given one, or the folder ve under the
 * app's external files folder), checks write permission for folders outside the app's own storage,
 * creates a set of subfolders with a .nomedia marker and three public Music/ve folders without
 * one, and stores each path in a static field. Most getters read those fields, so before initPaths
 * they return null or throw. Most key-based names come from the key's hashCode or MD5, so one key
 * maps to one path, while empty keys often get a fresh name instead. The remaining helpers
 * canonicalise, search, read and delete files.
 */
package com.pelvovik.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.alvaza.base.http.MD5;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class PathUtils {
    /**
     * Null until initPaths succeeds; every field below except shotImagesPath and the three public*
     * paths is a folder inside it.
     */
    public static String rootPath;// 文件夹根目录
    public static String videosPath;// 视频路径
    public static String tempPath;// 缓存路径
    public static String assetPath;// 资源路径
    public static String downloadPath;// 下载路径
    public static String specialPath;// 特殊模板路径
    public static String coverTemplatePath;//封面模板解压目录
    public static String subsPath;//字幕路径
    public static String ttfPath;//字体路径
    public static String filterPath;//滤镜路径
    public static String publicAudioPath;//公有音频文件
    public static String publicTextPath;//公有字幕文件
    public static String publicExportTextPath;//公有导出字幕文件


    public static String getCompressPath() {
        return compressPath;
    }

    public static String compressPath;//压缩模板
    public static String downloadFilePath;//文本

    public static final String getMagnifierPath() {
        return magnifierPath;
    }

    public static String magnifierPath;//放大镜路径

    /**
     * Set to temp/sticker under the root, so it sits inside tempPath; clearTempFiles lists only
     * the top level of temp, and the name sticker matches none of its prefixes.
     */
    public static String stickerTempPath;//贴纸缓存路径

    public static String transitionPath;//转场资源
    public static String musicPath;

    /**
     * Not under rootPath: initPaths puts it in shotImages inside the app's own external DCIM files
     * folder.
     */
    public static String shotImagesPath;

    public static String getDraftPath() {
        return draftPath;
    }

    public static String draftPath;//草稿路径
    public static String thumbnailPath;//缩略图路径
    public static String maskPath;//蒙版路径
    public static String animPath;//动画路径
    public static String animPaintPath;//动画笔刷路径

    public static String templatePath;//模板

    public static String effectsPath;//特效路径

    public static String flowerPath;//花字

    public static String particlePath;

    public static String doodlePath;
    public static String themePath;
    public static String smartPackingPath;//智包

    /**
     * On success sets the path fields from folder, where null means the default folder. It must
     * run before the getters, and a second call overwrites the fields with the new root. Folders
     * are made with mkdirs and the results are not checked, so a field can name a folder that does
     * not exist.
     */
    public static void initPaths(Context context, File folder) {
        // The permission check runs only on API 23 and later and only for a caller-given folder;
        // the default folder is app-specific storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && folder != null) {
            File owningDir = context.getExternalFilesDir(null);
            // Comparing against the parent of the app's files folder accepts any folder under the
            // app's external or internal data folder, e.g. both .../files/x and .../cache/x,
            // without a permission check.
            if (owningDir != null && folder.getAbsolutePath().startsWith(owningDir.getParent())) {
                //do nothing
            } else {
                File files = context.getFilesDir();
                if (files != null && folder.getAbsolutePath().startsWith(files.getParent())) {
                    //internal sd not need
                } else if (context.checkSelfPermission(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    // Any other folder needs WRITE_EXTERNAL_STORAGE to be granted; without it the
                    // method stops here with IllegalAccessError and no field is changed.
                    throw new IllegalAccessError("Can`t get WRITE_EXTERNAL_STORAGE permission. "
                            + folder.getAbsolutePath());

                }
            }
        }

        // Default root when none is given: the ve folder under the app's external files folder.
        if (folder == null) {
            folder = context.getExternalFilesDir("ve");
        }
        // getExternalFilesDir returns null when shared storage is unavailable; then nothing is
        // created and the fields keep their previous values, null on a first call.
        if (folder == null)
            return;
        // ensureDir also writes a .nomedia file, so the media scanner skips the root folder.
        ensureDir(folder);

        rootPath = folder.toString();
        File videoFile = new File(rootPath, "videos/");
        PathUtils.ensureDir(videoFile);
        videosPath = videoFile.toString();

        // getExternalFilesDir(DCIM) is the app's own DCIM folder, not the public one that
        // getDcimVeDir uses.
        File shot = new File(context.getExternalFilesDir(Environment.DIRECTORY_DCIM), "shotImages/");
        PathUtils.ensureDir(shot);
        shotImagesPath = shot.toString();

        File tempFile = new File(rootPath, "temp/");
        PathUtils.ensureDir(tempFile);
        tempPath = tempFile.toString();

        File assetFile = new File(rootPath, "asset/");
        PathUtils.ensureDir(assetFile);
        assetPath = assetFile.toString();

        File downloadFile = new File(rootPath, "download/");
        PathUtils.ensureDir(downloadFile);
        downloadPath = downloadFile.toString();

        //特殊模板
        File specialFile = new File(rootPath, "specail/");
        PathUtils.ensureDir(specialFile);
        specialPath = specialFile.toString();

        File coverFile = new File(rootPath, "cover_template/");
        PathUtils.ensureDir(coverFile);
        coverTemplatePath = coverFile.toString();


        File mSubsFolder = new File(rootPath, "subs/");
        PathUtils.ensureDir(mSubsFolder);
        subsPath = mSubsFolder.toString();

        File ttfFolder = new File(rootPath, "ttf/");
        PathUtils.ensureDir(ttfFolder);
        ttfPath = ttfFolder.toString();

        File filterFolder = new File(rootPath, "filter/");
        PathUtils.ensureDir(filterFolder);
        filterPath = filterFolder.toString();

        File transitionFolder = new File(rootPath, "transition/");
        PathUtils.ensureDir(transitionFolder);
        transitionPath = transitionFolder.toString();

        File musicFolder = new File(rootPath, "music/");
        PathUtils.ensureDir(musicFolder);
        musicPath = musicFolder.toString();

        File draftPathFolder = new File(rootPath, "draft/");
        PathUtils.ensureDir(draftPathFolder);
        draftPath = draftPathFolder.toString();

        File thumbnail = new File(rootPath, "thumbnail/");
        PathUtils.ensureDir(thumbnail);
        thumbnailPath = thumbnail.toString();

        File maskFile = new File(rootPath, "mask/");
        PathUtils.ensureDir(maskFile);
        maskPath = maskFile.toString();

        File animFile = new File(rootPath, "anim/");
        PathUtils.ensureDir(animFile);
        animPath = animFile.toString();

        File animPaintFile = new File(rootPath, "anim_paint/");
        PathUtils.ensureDir(animPaintFile);
        animPaintPath = animPaintFile.toString();


        File effectsFile = new File(rootPath, "effects/");
        PathUtils.ensureDir(effectsFile);
        effectsPath = effectsFile.toString();

        File compressFile = new File(rootPath, "compress/");
        PathUtils.ensureDir(compressFile);
        compressPath = compressFile.toString();

        File templateFile = new File(rootPath, "template/");
        PathUtils.ensureDir(templateFile);
        templatePath = templateFile.toString();

        File flowerFile = new File(rootPath, "flower/");
        PathUtils.ensureDir(flowerFile);
        flowerPath = flowerFile.toString();

        File particleFile = new File(rootPath, "particle/");
        PathUtils.ensureDir(particleFile);
        particlePath = particleFile.toString();

        File doodleFile = new File(rootPath, "doodle/");
        PathUtils.ensureDir(doodleFile);
        doodlePath = doodleFile.toString();

        File themeFile = new File(rootPath, "theme/");
        PathUtils.ensureDir(themeFile);
        themePath = themeFile.toString();

        File smartPackingFile = new File(rootPath, "smart_packing/");
        PathUtils.ensureDir(smartPackingFile);
        smartPackingPath = smartPackingFile.toString();


        // The text folder is stored in downloadFilePath and read back by getTextDir.
        File textPathFolder = new File(rootPath, "text/");
        PathUtils.ensureDir(textPathFolder);
        downloadFilePath = textPathFolder.toString();

        //创建音频文件存放路径
        File musicDir = Environment.getExternalStoragePublicDirectory(getPublicMusicDir() + "/audio");
        // Passing true removes any .nomedia here, so these public Music/ve folders stay visible to
        // media apps; they lie on shared storage, outside rootPath.
        ensureDirWithNoMedia(musicDir, true);
        publicAudioPath = musicDir.toString();

        //创建字幕文件存放路径
        File publicTextDir = Environment.getExternalStoragePublicDirectory(getPublicMusicDir() + "/text");
        ensureDirWithNoMedia(publicTextDir, true);
        publicTextPath = publicTextDir.toString();

        //创建导出字幕文件生成路径
        File textDir = Environment.getExternalStoragePublicDirectory(getPublicMusicDir() + "/export_text");
        ensureDirWithNoMedia(textDir, true);
        publicExportTextPath = textDir.toString();

        // Made after temp, but mkdirs creates any missing parents, so the order of these blocks
        // does not matter.
        File tempStickerFile = new File(rootPath, "temp/sticker/");
        PathUtils.ensureDir(tempStickerFile);
        stickerTempPath = tempStickerFile.toString();

        File magnifier = new File(rootPath, "magnifier/");
        PathUtils.ensureDir(magnifier);
        magnifierPath = magnifier.toString();


    }

    //放大镜目录下以key的MD5命名的路径
    public static String getMagnifierFilePath(String key) {
        // Built by string concatenation, not canonicalised and not created; before initPaths the
        // result starts with the text null.
        return getMagnifierPath() + "/" + MD5.getMD5(key);
    }

    //创建图片
    public static String createImageFile() {
        // Returns only a file name, no folder, e.g. IMG_<yyyyMMdd>_<kkmmss>.jpg filled with the
        // current local time; two calls in the same second give the same name.
        return createTimestampName("IMG", "jpg");
    }

    //创建视频
    public static String createVideoFile(int type) {
        // A type of 1 gives a .mov name, any other value .mp4.
        return createTimestampName("VIDEO", getVideoPostfix(type));
    }

    //创建gif
    public static String createGifFile() {
        return createTimestampName("GIF", "gif");
    }

    /**
     * Path template/down/video_<key hashCode>.mp4; the down folder is created with .nomedia, the
     * file is not. A hashCode can be negative, e.g. video_-123.mp4, and keys with equal hashCode
     * share one file.
     */
    public static String getVideoDownloadPath(String key) {
        if (TextUtils.isEmpty(key)) {
            // An empty or null key is replaced with the value of Utils.getNanoSuffix(), so the
            // name no longer depends on the caller's input.
            key = "" + Utils.getNanoSuffix();
        }
        File dir = new File(templatePath, "down");
        ensureDir(dir);
        // The leading slash in the child name is joined under dir by File; getCanonicalPath
        // returns null if resolution fails.
        return PathUtils.getCanonicalPath(new File(dir, "/" + "video_" + key.hashCode() + ".mp4"));

    }


    //获取视频path
    public static String getVideoPath(String key) {
        // Same as createVideoPathForType(key, 0), so the name ends in .mp4 on every branch.
        return createVideoPathForType(key, 0);
    }

    // 1 为 mov，其余为 mp4
    public static String getVideoPostfix(int videoType) {
        String format = null;
        // e.g. 1 gives mov; 0, 2 or -1 give mp4.
        switch (videoType) {
            case 1:
                format = "mov";
                break;

            default:
                format = "mp4";
                break;
        }
        return format;
    }

    //获取视频文件夹
    public static String getVideosDir() {
        return videosPath;
    }

    public static String getTextDir() {
        return downloadFilePath;
    }


    public static String createVideoPath() {
        // Public DCIM/ve folder; passing true removes .nomedia there so the video is visible to
        // media apps.
        return createTimestampedFile(getDcimVeDir(), "VIDEO", "mp4", true);
    }

    public static String createVideoPathForType(String key, int videoType) {
        // On API 29 and later the file goes into the app's videos folder, which gets a .nomedia
        // marker, and both key and videoType are ignored, so type 1 still yields .mp4.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            return createVideoPathInVideos();
        }
        // Below API 29 a non-empty key is treated as a folder path, its .nomedia is removed, and
        // videoType picks the extension; with no key the public DCIM/ve folder is used.
        if (!TextUtils.isEmpty(key)) {
            return createTimestampedFile(key, "VIDEO", getVideoPostfix(videoType), true);
        }
        return createVideoPath();
    }

    public static String createVideoPathInVideos() {
        // createTimestampedPath passes false, so videosPath keeps or gets a .nomedia marker.
        return createTimestampedPath(videosPath, "VIDEO", "mp4");
    }


    /**
     * Same folder choice as createVideoPathForType: API 29 and later use videosPath, otherwise the
     * key as a folder, otherwise public DCIM/ve.
     */
    public static String getGifPath(String key) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            return createGifPathInVideos();
        }
        if (!TextUtils.isEmpty(key)) {
            return createTimestampedFile(key, "GIF", "gif", true);
        }
        return createGifPath();
    }

    public static String createGifPathInVideos() {

        return createTimestampedPath(videosPath, "GIF", "gif");
    }

    public static String createGifPath() {
        return createTimestampedFile(getDcimVeDir(), "GIF", "gif", true);
    }

    /**
     * Public DCIM/ve on shared storage, canonicalised; null if canonical resolution fails.
     */
    public static String getDcimVeDir() {
        return PathUtils.getCanonicalPath(new File(Environment.
                getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ve"));
    }

    //获取资源根目录
    public static String getAssetDir() {
        return assetPath;
    }

    public static String getAssetFile(String name) {
        // Not created or checked; the name is only joined under assetPath.
        return PathUtils.getCanonicalPath(new File(assetPath, name));
    }

    public static String getAssetPath(String key) {
        // Named by key.hashCode(), e.g. asset/-42 for a negative hash; a null key throws
        // NullPointerException, and null comes back if assetPath is not set.
        return PathUtils.resolvePath(assetPath, "" + key.hashCode());
    }

    public static String getAssetPathFor(String path) {
        // Unlike getAssetPath, path is used as given, so a relative path with folders or .. is
        // resolved and canonicalised under assetPath.
        return PathUtils.resolvePath(assetPath, path);
    }

    //资源目录下的文件路径，前缀不为空时形如： prefix_name
    public static String createAssetPath(String prefix, String name) {
        // new File with a null string throws NullPointerException, so initPaths must have run.
        File dir = new File(getAssetDir());
        ensureDir(dir);
        if (TextUtils.isEmpty(prefix)) {
            return new File(dir, name).toString();
        }
        // e.g. prefix a and name b.png give asset/a_b.png; an empty prefix gives asset/b.png.
        return new File(dir, String.format("%s_%s", prefix, name)).toString();
    }


    //获取temp path
    public static String getTempDir() {
        return tempPath;
    }

    //获取specialPath path
    public static String getSpecialDir() {
        return specialPath;
    }

    /**
     * Folder of the stickers: downloaded ones are unzipped and the user's own are made here, the
     * same folder as getSpecialDir().
     */
    public static String getStickerPath() {
        return specialPath;
    }

    //以key 哈希创建目录和.nomedia 文件
    public static String getDownloadHashDir(String key) {
        // Same empty-key rule as getVideoDownloadPath; the folder template/down/<hashCode> is
        // created with .nomedia and its canonical path returned, null if that fails.
        if (TextUtils.isEmpty(key)) {
            key = "" + Utils.getNanoSuffix();
        }
        File dir = new File(templatePath, "down/" + key.hashCode());
        ensureDir(dir);
        return PathUtils.getCanonicalPath(dir);
    }

    public static String getDownloadFile(String name) {
        return PathUtils.getCanonicalPath(new File(downloadPath, name));
    }

    //下载目录下以url的MD5命名的文件，后缀依url判断为mp4或png
    public static String getDownloadMediaPath(String url) {
        File dir = new File(getDownloadDir());
        ensureDir(dir);
        // A plain substring test on the whole url, so mp4 anywhere in it, even in a folder name,
        // gives .mp4; anything else gives .png. A null url throws NullPointerException.
        String postfix = url.contains("mp4") ? ".mp4" : ".png";
        return new File(dir, MD5.getMD5(url) + postfix).toString();
    }

    //下载目录下的png文件（目录不含.nomedia）
    public static String getDownloadPngPath(String name) {
        File dir = new File(getDownloadDir());
        // Passing true removes .nomedia from the shared download folder, while
        // getDownloadMediaPath and createDownloadPath put it back through ensureDir, so the
        // folder's visibility follows whichever ran last.
        ensureDirWithNoMedia(dir, true);
        return new File(dir, name + ".png").toString();
    }

    //下载目录下的文件，形如： name_.postfix
    public static String createDownloadPath(String name, String postfix) {
        File dir = new File(getDownloadDir());
        ensureDir(dir);
        // e.g. name a and postfix zip give download/a_.zip.
        return new File(dir, String.format("%s_.%s", name, postfix)).toString();
    }

    public static String getZipPath(String url) {
        // A null url is replaced with Utils.generateUuid(); the download folder is not created
        // here.
        if (url == null) {
            url = Utils.generateUuid();
        }
        return PathUtils.getCanonicalPath(new File(PathUtils.getDownloadDir(), "" + url.hashCode() + ".zip"));
    }


    public static String getDownloadDir() {
        return downloadPath;
    }

    public static String getTempFacePath(String date) {
        // Through createTempPath the file is temp/temp_face<date>_<timestamp>.jpg, and its temp
        // prefix makes clearTempFiles delete it.
        return PathUtils.createTempPath("temp_face" + date, "jpg");
    }

    /**
     * 获取蒙版path
     *
     * @param key
     * @return
     */
    public static String getMaskPath(String key) {
        if (!TextUtils.isEmpty(key)) {
            // Mask names use hashCode, unlike anim, particle and doodle, which use MD5; an empty
            // key returns the mask folder itself.
            return PathUtils.resolvePath(maskPath, String.valueOf(key.hashCode()));
        }
        return maskPath;
    }

    public static String getAnimDir() {
        return animPath;
    }

    /**
     * 获取动画path
     *
     * @param key
     * @return
     */
    public static String getAnimPath(String key) {
        // An empty key returns the folder itself, so callers get a file path or a folder depending
        // on the key; nothing is created.
        if (!TextUtils.isEmpty(key)) {
            return PathUtils.resolvePath(animPath, MD5.getMD5(key));
        }
        return animPath;
    }

    /**
     * 获取动画笔刷路径
     *
     * @param key
     * @return
     */
    public static String getAnimPaintPath(String key) {
        if (!TextUtils.isEmpty(key)) {
            return PathUtils.resolvePath(animPaintPath, MD5.getMD5(key));
        }
        return animPaintPath;
    }

    //获取粒子特效路径
    public static String getParticlePath(String key) {
        if (!TextUtils.isEmpty(key)) {
            return PathUtils.resolvePath(particlePath, MD5.getMD5(key));
        }
        return particlePath;
    }

    //获取涂鸦路径
    public static String getDoodlePath(String key) {
        if (!TextUtils.isEmpty(key)) {
            return PathUtils.resolvePath(doodlePath, MD5.getMD5(key));
        }
        return doodlePath;
    }

    //获取花字路径
    public static String getFlowerPath(String key) {
        if (TextUtils.isEmpty(key)) {
            // An empty key becomes flower plus Utils.getNanoSuffix(), so unlike the other getters
            // this one never returns the folder itself.
            key = "flower" + Utils.getNanoSuffix();
        }
        return PathUtils.resolvePath(flowerPath, String.valueOf(key.hashCode()));
    }

    public static String getFilterDir() {
        return filterPath;
    }

    public static String getSubsDir() {
        return subsPath;
    }

    public static String getTransitionDir() {
        return transitionPath;
    }

    public static String getThumbnailDir() {
        return thumbnailPath;
    }

    //缩略图目录下以key的MD5命名的png
    public static String getThumbnailPath(String key) {
        // Neither the folder nor the file is created; the same key gives the same png path.
        return PathUtils.getCanonicalPath(new File(thumbnailPath, MD5.getMD5(key) + ".png"));
    }

    /**
     * A file in the temp folder for key, named by the key's MD5, so the same key always gives the
     * same file.
     */
    public static String getTempPath(String key) {
        return PathUtils.getCanonicalPath(new File(getTempDir(), MD5.getMD5(key)));
    }

    public static String getMimeDir() {
        // Only resolves template/mime; getMimePath creates folders inside it.
        return resolvePath(templatePath, "mime");
    }

    public static String getMimePath(String island) {
        if (TextUtils.isEmpty(island)) {
            island = "" + Utils.getNanoSuffix();
        }
        // Utils.getNanoSuffix() is appended on every call, so the folder name depends on it as
        // well as on island, not on island alone.
        File temp = new File(templatePath, "mime/" + MD5.getMD5(island + Utils.getNanoSuffix()));
        ensureDir(temp);
        return getCanonicalPath(temp);

    }

    public static String getDownDir() {
        return resolvePath(templatePath, "down");
    }


    /**
     * 获取特效模板path
     */
    public static String getEffectsDir() {
        return effectsPath;
    }

    public static String getMusicPath(String name) {
        if (TextUtils.isEmpty(name)) {
            // Empty names fall back to ve, so all of them share one mp3 path.
            name = "ve";
        }
        return resolvePath(musicPath, MD5.getMD5(name) + ".mp3");

    }

    //获取字体文件夹路径
    public static String getTtfDir() {
        return PathUtils.ttfPath;
    }

    /**
     * @param name 文件名
     * @return 字体路径
     */
    public static String getFontPath(String name) {
        if (TextUtils.isEmpty(name)) {
            // Empty names get font plus Utils.getNanoSuffix(); other names map by hashCode, so
            // fonts with equal hashCodes share a file.
            name = "font" + Utils.getNanoSuffix();
        }
        return PathUtils.resolvePath(PathUtils.ttfPath, "" + name.hashCode() + ".ttf");
    }


    /**
     * @param name 传入要保存的草稿箱名称（或者名称的哈希）
     * @return 根据草稿箱名称得到完整的草稿箱路径
     */
    public static String getDraftFilePath(String name) {
        // An empty name returns the draft root itself, without ensuring it again.
        if (TextUtils.isEmpty(name)) {
            return PathUtils.getDraftPath();
        }
        File draft = new File(PathUtils.getDraftPath(), name);
        // The draft is a folder, created with .nomedia; a name with separators makes nested
        // folders through mkdirs.
        ensureDir(draft);
        return PathUtils.getCanonicalPath(draft);
    }


    /**
     * @param dir
     * @param index 形如： dir/doodle_1.png
     * @return
     */
    public static String getDoodlePath(String dir, int index) {
        // e.g. dir /d and index 3 give /d/doodle_3.png, canonicalised; null if dir is empty.
        return resolvePath(dir, "doodle_" + index + ".png");
    }


    /**
     * @param script
     * @return 生成主题路径，如果模板不为null，以模板内容生成（换取为固定文件名）
     */
    public static String getThemePath(String script){
        if (TextUtils.isEmpty(script)) {
            // Empty scripts get a random name from Utils.generateUuid(); a non-empty script maps
            // to the same theme path each time, so equal content reuses one file.
            return resolvePath(themePath, MD5.getMD5(Utils.generateUuid()));
        }
        return resolvePath(themePath, MD5.getMD5(script));
    }

    /**
     * Passing true removes target/.nomedia so media apps index the folder; false creates it so
     * they skip it. Results of mkdirs, delete and createNewFile are not checked, and an
     * IOException from createNewFile is dropped.
     */
    public static void ensureDirWithNoMedia(File target, boolean delete) {
        if (!target.exists()) {
            target.mkdirs();
        }
        File nomedia = new File(target, ".nomedia");
        if (delete) {
            if (nomedia.exists()) {
                nomedia.delete();
            }
        } else {

            if (!nomedia.exists()) {
                try {
                    nomedia.createNewFile();
                } catch (IOException e) {
                    // DONT CARE ABOUT IT
                }
            }
        }

    }

    public static void ensureDir(File target) {
        // Each ensureDir call adds .nomedia, so folders made this way are hidden from the media
        // scanner.
        ensureDirWithNoMedia(target, false);
    }

    public static String toCanonicalPath(String path) {
        // Empty or null input gives null, as does a failed canonicalisation.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return PathUtils.getCanonicalPath(new File(path));
    }

    public static String getCanonicalPath(File f) {
        if (f == null) {
            return null;
        }
        try {
            // Canonical form resolves ., .. and symbolic links, so two spellings of one file give
            // the same string; IOException maps to null.
            return f.getCanonicalPath();
        } catch (IOException e) {
            return null;
        }
    }

    //获取文本文件中的内容
    public static String readTextFile(String path, String fileName) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        // If path is itself a file it is read directly and fileName is ignored.
        if (file.isFile()) {
            return com.alvaza.base.lib.utils.FileUtils.readTxtFile(file);
        }
        // Otherwise path is taken as a folder and searched for fileName; null if nothing matches.
        String realPath = resolveTxtPath(path, fileName);
        return realPath == null ? null : com.alvaza.base.lib.utils.FileUtils.readTxtFile(realPath);

    }


    //FIXME : 可多次调用耗时
    public static String resolveTxtPath(String path, String fileName) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // The folder search runs only when a fileName is given and path is not a regular file;
        // otherwise path comes back unchanged, even if it does not exist.
        if (!TextUtils.isEmpty(fileName)) {
            File config = new File(path);
            if (!config.isFile()) {
                return findFile(config, fileName, 0);
            }
        }
        return path;
    }

    /**
     * Depth-limited search for the first file whose name contains fileName, ignoring case: depth 0
     * is config itself, so files in config and up to two folder levels below are checked. In each
     * folder its own files are tried before any subfolder, and subfolders are searched one at a
     * time, depth first. listFiles gives no fixed order, so with several matches the one returned
     * can vary.
     */
    public static String findFile(File config, String fileName, int depth) {
        if (config == null)
            return null;
        if (TextUtils.isEmpty(fileName))
            return null;
        // e.g. x.txt in config/a/b/c is not found, since c is reached at depth 3, while files in
        // config/a/b still are.
        if (depth >= 3)
            return null;
        // When called on a file, that file alone is tested.
        if (config.isFile()) {
            String fileName1 = config.getName();
            if (containsIgnoreCase(fileName1, fileName))
                return getCanonicalPath(config);
        } else {
            File[] files = config.listFiles();
            // An empty folder, or one listFiles cannot read, ends this branch with null.
            if (files == null || files.length <= 0)
                return null;
            for (File file : files) {
                if (file.isFile()) {
                    String fileName1 = file.getName();
                    if (containsIgnoreCase(fileName1, fileName))
                        return getCanonicalPath(file);
                }
            }

            for (File file : files) {
                if (file.isDirectory()) {
                    String shortConfig = findFile(file, fileName, depth + 1);
                    // The first non-empty result from a subfolder stops the search.
                    if (!TextUtils.isEmpty(shortConfig))
                        return shortConfig;
                }
            }
        }
        return null;
    }

    public static boolean containsIgnoreCase(String string, String separator) {
        if (!TextUtils.isEmpty(string) && !TextUtils.isEmpty(separator)) {
            // Both strings are lower-cased with the default locale, e.g. config matches
            // MyConfig.json; empty or null on either side gives false.
            return string.toLowerCase().contains(separator.toLowerCase());
        }
        return false;
    }

    public static String resolvePath(String base, String path) {

        // Null when either part is empty, so getters built on this return null before initPaths
        // sets the base.
        if (TextUtils.isEmpty(base) || TextUtils.isEmpty(path)) {
            return null;
        }
        return getCanonicalPath(new File(base, path));
    }

    //删除文件
    public static void deleteFile(String file) {
        if (!TextUtils.isEmpty(file)) {
            File del = new File(file);
            // Only regular files are deleted; folders and missing paths are left alone, and the
            // delete result is not checked.
            if (del.isFile() && del.exists()) {
                del.delete();
            }
        }
    }

    //检查文件是否存在
    public static boolean fileExists(String path) {
        if (!TextUtils.isEmpty(path)) {
            return new File(path).exists();
        }
        return false;
    }

    //删除temp 文件夹下指定文件
    public static void deleteFilesWithPrefix(String prefix) {

        // Looks only at the top level of the temp folder; a null prefix throws
        // NullPointerException from startsWith.
        File[] files = new File(getTempDir()).listFiles((dir, name) -> name.startsWith(prefix));
        if (files == null || files.length <= 0) {
            return;
        }
        for (File file : files) {
            if (file.exists())
                file.delete();
        }
    }

    //清理temp 文件夹下的临时文件
    public static void clearTempFiles() {
        if (!TextUtils.isEmpty(tempPath)) {
            File dir = new File(tempPath);
            if (dir.exists()) {
                // Names starting with temp in any case match, which already covers
                // Temp_thumbnail_, while the other prefixes, cover included, are case-sensitive.
                // e.g. cache_media_0_... and temp_face... are deleted, Virtual_cover_... stays.
                File[] files = dir.listFiles((parent, name) -> name.startsWith("Temp_thumbnail_") || name.startsWith("word_")
                        || name.startsWith("record_") || name.startsWith("recording_") || name.startsWith("cache_media_")
                        || name.startsWith("cover".toLowerCase()) || name.toLowerCase().startsWith("temp".toLowerCase()));
                if (files != null) {
                    for (int index = 0; index < files.length; index++) {
                        files[index].delete();
                    }
                }
            }
        }
    }


    public static String createTimestampedPath(String folder, String prefix, String postfix) {
        return createTimestampedFile(folder, prefix, postfix, false);
    }

    public static String createTimestampedFile(String folder, String prefix, String postfix, boolean shouldIgnoreInGallery) {
        File dir = new File(folder);
        ensureDirWithNoMedia(dir, shouldIgnoreInGallery);
        // In Android's DateFormat kk is the hour from 1 to 24, so names change once per second,
        // and calls in the same second with the same prefix and folder get the same path.
        String time = "" + DateFormat.format("yyyyMMdd_kkmmss", new Date());
        // e.g. prefix VIDEO and postfix mp4 give VIDEO_<yyyyMMdd>_<kkmmss>.mp4.
        String path = String.format("%s_%s.%s", prefix, time, postfix);
        return new File(dir, path).toString();
    }

    public static String createTimestampName(String prefix, String postfix) {

        String time = "" + DateFormat.format("yyyyMMdd_kkmmss", new Date());
        return String.format("%s_%s.%s", prefix, time, postfix);
    }

    public static String createTempPath(String prefix, String postfix) {
        final String timeStampPath = createTimestampedPath(getTempDir(), prefix, postfix);
        // If a file with this name already exists, one fallback with _temp added to the prefix is
        // returned without a further check.
        if (com.alvaza.base.lib.utils.FileUtils.isExist(timeStampPath)) {
            return createTimestampedPath(getTempDir(), prefix + "_temp", postfix);
        }
        return timeStampPath;
    }

    //贴纸缓存目录下带时间戳的文件
    public static String createStickerTempPath(String prefix, String postfix) {
        return createTimestampedPath(stickerTempPath, prefix, postfix);
    }


    public static String createCacheMediaPath(int index, boolean forThumb) {
        // index keeps names for different items apart within one second, and the cache_media_
        // prefix lets clearTempFiles delete them.
        return createTempPath("cache_media_" + index, forThumb ? "png" : "jpg");
    }


    public static String getCoverTemplateDir() {
        return coverTemplatePath;
    }


    public static String createVirtualCoverPath() {
        return PathUtils.createTempPath("Virtual_cover", "jpg");
    }


    public static String getPublicMusicDir() {
        // A path relative to the public storage root, Music/ve, which initPaths uses for its three
        // public folders.
        return "" + Environment.DIRECTORY_MUSIC + "/ve";
    }
}
