/*
 * Sets up and hands out the on-disk folder layout used elsewhere. initPath checks storage
 * permission for a caller-supplied root and passes the root to initDirs. initDirs creates each
 * working subdirectory and stores its path in a public static field. The getters and folder-based
 * builders read those fields, so they return null or build from a null parent until initPath or
 * initDirs has run. Builders either join a name onto one of these folders with canonicalisation or
 * make a timestamped file name inside a prepared folder. A small recursive search finds a file by
 * a name fragment inside an unpacked folder and can read its text.
 */
package com.dalrivio.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.FileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Date;

/**
 * A dynamic package path
 */

public class PathUtils {
    //文件夹
    /**
     * Root folder, defaults to the application's external files directory "ve"
     */
    public static String ROOT_PATH;
    /**
     * Temporary files folder
     */
    public static String TEMP_PATH;
    /**
     * Asset folder
     */
    public static String ASSET_PATH;
    /**
     * Set by initDirs to the same download folder as DOWNLOAD_ROOT_PATH; getDownloadPath reads
     * DOWNLOAD_ROOT_PATH instead.
     */
    public static String DOWNLOAD_PATH;
    /**
     * Generated video files directory
     */
    public static String VIDEOS_PATH;
    /**
     * Screenshot or snapshot folder.
     */
    public static String SHOTIMAGES_PATH;
    /**
     * Subs folder
     */
    public static String SUBS_PATH;
    /**
     * Ttf folder
     */
    public static String TTF_PATH;
    /**
     * Folder of specialty files
     */
    public static String SPECIAL_PATH;
    /**
     * Folder for MV template files
     */
    public static String MV_PATH;
    /**
     * Folder for theme template files
     */
    public static String THEME_PATH;

    public static String MUSIC_PATH;
    /**
     * Folder for AE resources
     */
    public static String AEUNZIP_PATH;

    public static String FILTER_PATH;
    /**
     * Folder for transitions
     */
    public static String TRANSITION_PATH;

    /**
     * Copy folder for resources such as music
     */
    public static String MUSICCOPY_PATH;

    /**
     * Compress folder
     */
    public static String COMPRESS_PATH;

    /**
     * Animation Folder
     */
    public static String ANIM_PATH;

    /**
     * Effects folder
     */
    public static String EFFECTS_PATH;

    /**
     * Recommended asset folder
     */
    public static String ASSET_RECOMMAND_PATH;


    public static String CAMERA_PATH;

    /**
     * After initDirs this points at the same specail/ folder as SPECIAL_PATH.
     */
    public static String MVPLAYERPATH;


    /**
     * Returns null when assetId is empty or when ASSET_RECOMMAND_PATH has not been set; that
     * folder is the same asset/ folder as ASSET_PATH.
     */
    public static String getAssetRecommandPath(String assetId) {
        return getChildPath(ASSET_RECOMMAND_PATH, assetId);
    }


    /**
     * Checks storage access for an explicit root and then builds the folder tree. A null root
     * means the app's external files folder "ve" and skips the permission check, as does any API
     * level below 23.
     */
    public static void initPath(Context context, File rootPath) {
        //在Android 23以上，在包下的文件资源， 不需要请求存储文件的权限
        //判断权限 不包含外置存储/包名ve/， 是否包含在内置存储files, 都没有包含则查看是否有外置存储读写权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && rootPath != null) {
            // Roots under the parent of the app's external or internal files folder belong to the
            // app's own package folder and need no runtime permission, so the check is skipped for
            // them.
            boolean checkPermission = true;
            File externalFilesDir = context.getExternalFilesDir(null);
            if (externalFilesDir != null && rootPath.getAbsolutePath().startsWith(externalFilesDir.getParent())) {
                checkPermission = false;
            } else {
                File filesDir = context.getFilesDir();
                if (filesDir != null && rootPath.getAbsolutePath().startsWith(filesDir.getParent())) {
                    checkPermission = false;
                }
            }

            if (checkPermission) {
                if (context.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE")
                        != PackageManager.PERMISSION_GRANTED) {
                    // A missing permission aborts setup with an Error rather than an exception, so
                    // code catching Exception will not intercept it, and no path field is
                    // assigned.
                    throw new IllegalAccessError("Can`t get WRITE_EXTERNAL_STORAGE permission. " + rootPath.getAbsolutePath());
                }
            }
        }
        // If this fallback is null, for example when external storage is unavailable, initDirs
        // returns silently and every path field stays unset.
        initDirs(context, rootPath == null ? context.getExternalFilesDir("ve") : rootPath);
    }

    /**
     * Does a string contain another string
     *
     * @param srcString source string
     * @param findString String of String to Find
     * @return Is included true
     */
    public static boolean containsString(String srcString, String findString) {


        // An empty or null value on either side gives false, so an empty keyword never matches
        // every name the way String.contains would.
        if (TextUtils.isEmpty(srcString)) {
            return false;
        }
        if (TextUtils.isEmpty(findString)) {
            return false;
        }
        return srcString.contains(findString);
    }

    /**
     * 读取文件内容；如果是目录，则读取目录里面文件名包含关键字的文件
     *
     * @param unzipPath file or directory
     * @param findString file name containing the key words
     * @return file content
     */
    public static String readFileContent(String unzipPath, String findString) {
        if (TextUtils.isEmpty(unzipPath)) {
            return null;
        }

        File pathFile = new File(unzipPath);
        // A plain file is read whole and findString is ignored; otherwise the folder is searched,
        // and null comes back when nothing matches.
        if (pathFile.isFile()) {
            return FileUtils.readTxtFile(pathFile);
        }

        String path = getFilePath(unzipPath, findString);
        if (path == null) {
            return null;
        }
        return FileUtils.readTxtFile(path);
    }

    /**
     * @param findPath The path to be searched. If it is a file, the search criteria will be judged. If it is a directory, all files in the directory will be detected recursively.
     * @param findString Keyword to be found
     * @param findCount The relative path depth of the file to be found is limited to 3 layers.
     * @return  The path of the file, possibly empty
     */
    public static String findFile(File findPath, String findString, int findCount) {
        // Looks at every file of a folder before descending into its subfolders, so a match
        // directly in a folder wins over a deeper one. Subfolders are tried in listFiles order,
        // which the platform does not define.
        if (findPath == null) {
            return null;
        }
        if (TextUtils.isEmpty(findString)) {
            return null;
        }
        final int MAX_DEPTH = 3;
        // findCount starts at 0 in the first call, so with a limit of 3 only the start folder and
        // two levels below it are examined: start/a/b/x.json is found but start/a/b/c/x.json is
        // not.
        if (findCount >= MAX_DEPTH) {
            return null;
        }
        // A start path that is a non-matching file falls through to null.
        if (findPath.isFile()) {
            if (containsString(findPath.getName(), findString)) {
                // Returned paths are canonical, with symlinks and .. resolved, or null if
                // canonicalisation fails.
                return getCanonicalPath(findPath);
            }
        } else {
            File[] files = findPath.listFiles();
            // listFiles gives null for unreadable folders; those folders and empty ones yield
            // null.
            if (files != null && files.length > 0) {

                //首先优先搜索文件列表里面是否有匹配

                for (File file : files) {
                    if (file.isFile()) {
                        if (containsString(file.getName(), findString)) {
                            return getCanonicalPath(file);
                        }
                    }
                }

                //然后分支搜索其它目录
                for (File file : files) {
                    if (file.isDirectory()) {
                        String childPathString = findFile(file, findString, findCount + 1);
                        // The first non-empty hit from any branch ends the search, and sibling
                        // folders after it are not visited.
                        if (!TextUtils.isEmpty(childPathString)) {
                            return childPathString;
                        }
                    }
                }
            }
        }
        return null;
    }


    /**
     * Zip file path in the download folder, a random name is used if path is null
     *
     * @return route
     */
    public static String getDownloadPath(String path) {
        // A null name is replaced by a random UUID, giving a new file name on each call.
        if (path == null) {
            path = Utils.getUUID();
        }
        // The file name is the string's hashCode, which may be negative; for example, path "a" has
        // hashCode 97 and becomes 97.zip under DOWNLOAD_ROOT_PATH.
        return getCanonicalPath(new File(DOWNLOAD_ROOT_PATH, path.hashCode() + ".zip"));
    }

    /**
     * Automatically generated image directory*
     */
    public static final String getShotImagesPath() {
        return SHOTIMAGES_PATH;
    }

    /**
     * Automatic generation of video directory*
     */
    public static final String getVideosPath() {
        return VIDEOS_PATH;
    }

    public static String getAePath() {
        return AEUNZIP_PATH;
    }

    public static String getFilterPath() {
        return FILTER_PATH;
    }

    public static String getAssetPath() {
        return ASSET_PATH;
    }

    /**
     * A file path returns itself, for a directory the file whose name contains findString is searched
     */
    public static String getFilePath(String findPath, String findString) {
        // An empty findPath gives null. An empty keyword, or a findPath that is a file, returns
        // findPath unchanged and not canonicalised. Only a non-file path with a keyword runs
        // findFile from depth 0, which may return null.
        if (TextUtils.isEmpty(findPath)) {
            return null;
        }
        if (!TextUtils.isEmpty(findString)) {
            File pathFile = new File(findPath);
            if (!pathFile.isFile()) {
                return findFile(pathFile, findString, 0);
            }
        }
        return findPath;
    }

    /**
     * 文件的命名：前缀_时间戳(yyyyMMdd_kkmmss).扩展名
     *
     * @return The name of the file
     */
    public static String getFileName(String prefix, String postfix) {
        // The timestamp has one-second resolution, so calls in the same second with equal
        // arguments produce the same name; prefix VIDEO and postfix mp4 give
        // VIDEO_<date>_<time>.mp4.
        return String.format("%s_%s.%s", prefix, DateFormat.format("yyyyMMdd_kkmmss", new Date()), postfix);
    }

    /**
     * New file path in the temporary folder
     */
    public static String getTempPathFor(String filename, String extension) {
        // Creates TEMP_PATH if needed and puts a .nomedia file in it, but does not create the
        // named file itself.
        return getNewFilePath(TEMP_PATH, filename, extension);
    }

    /**
     * IO failures are turned into a null return, so callers must handle null instead of an
     * exception.
     */
    public static String getCanonicalPath(File file) {
        if (file == null) {
            return null;
        }
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            return null;
        }
    }

    public static String getChildPath(String parent, String child) {
        // An empty parent, such as a field initDirs never set, or an empty child gives null rather
        // than a relative path.
        if (TextUtils.isEmpty(parent) || TextUtils.isEmpty(child)) {
            return null;
        }
        // Canonicalisation resolves .. inside child, so the result can lie outside parent.
        return getCanonicalPath(new File(parent, child));
    }


    public static String getFilterFilePath(String filename) {
        return getChildPath(FILTER_PATH, filename);
    }

    /**
     * Only existing regular files are removed; folders are left alone and the delete result is
     * ignored.
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.isFile() && file.exists()) {
            file.delete();
        }
    }

    public static String getPublicImagePath() {
        // Passing true removes any .nomedia file from the public DCIM/ve folder, so the media
        // scanner may index the images saved there.
        return buildNewFilePath(getPublicDcimPath(), "IMG", "jpg", true);
    }

    public static String getPublicDcimPath() {
        // This folder is DCIM/ve in shared external storage; it is created only when a path
        // builder prepares it.
        return new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ve").getAbsolutePath();
    }

    /**
     * 创建存储目录
     *
     * @param dir 目录路径
     */
    public static void createDir(File dir) {
        // Every folder created this way also gets an empty .nomedia marker, so media scanners skip
        // its contents.
        prepareDir(dir, false);
    }

    /**
     * 创建存储目录
     *
     * @param dir 目录路径
     * @param noMedia true删除.nomedia文件，false创建.nomedia文件
     */
    public static void prepareDir(File dir, boolean noMedia) {

        // A mkdirs failure is not reported; the marker step below then quietly fails as well.
        if (!dir.exists()) {
            //目录不存在则创建
            dir.mkdirs();
        }
        if (noMedia) {
            //有空文件则删除
            File fileNoMedia = new File(dir, ".nomedia");
            if (fileNoMedia.exists()) {
                fileNoMedia.delete();
            }
        } else {
            //目录中没有则创建一个空文件
            File fileNoMedia = new File(dir, ".nomedia");
            if (!fileNoMedia.exists()) {
                try {
                    // A failure to create the marker is ignored.
                    fileNoMedia.createNewFile();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Order matters: ROOT_PATH is stored first because every folder except the screenshot one is
     * built from it. Each step creates its folder with a .nomedia marker and keeps the folder's
     * string form. A null context or root leaves all fields as they were.
     */
    public static void initDirs(Context context, File dirRoot) {
        if (context == null || dirRoot == null) {
            return;
        }
        createDir(dirRoot);

        ROOT_PATH = dirRoot.toString();

        File videosDir = new File(ROOT_PATH, "videos/");
        createDir(videosDir);
        VIDEOS_PATH = videosDir.toString();

        // Screenshots go under the app's external DCIM files folder, not under ROOT_PATH.
        File shotImagesDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_DCIM),
                "shotImages/");
        createDir(shotImagesDir);
        SHOTIMAGES_PATH = shotImagesDir.toString();

        File tempDir = new File(ROOT_PATH, "temp/");
        createDir(tempDir);
        TEMP_PATH = tempDir.toString();

        File assetDir = new File(ROOT_PATH, "asset/");
        createDir(assetDir);
        ASSET_PATH = assetDir.toString();

        File downloadRootDir = new File(ROOT_PATH, "download/");
        createDir(downloadRootDir);
        DOWNLOAD_PATH = downloadRootDir.toString();
        // Both download fields get the same folder.
        DOWNLOAD_ROOT_PATH = downloadRootDir.toString();

        File specialDir = new File(ROOT_PATH, "specail/");
        createDir(specialDir);
        SPECIAL_PATH = specialDir.toString();

        File subsDir = new File(ROOT_PATH, "subs/");
        createDir(subsDir);
        SUBS_PATH = subsDir.toString();

        // MVPLAYERPATH reuses the specail/ folder already assigned to SPECIAL_PATH.
        File specialDir2 = new File(ROOT_PATH, "specail/");
        createDir(specialDir2);
        MVPLAYERPATH = specialDir2.toString();

        File ttfDir = new File(ROOT_PATH, "ttf/");
        createDir(ttfDir);
        TTF_PATH = ttfDir.toString();

        File themeDir = new File(ROOT_PATH, "theme/");
        createDir(themeDir);
        THEME_PATH = themeDir.toString();

        File mvDir = new File(ROOT_PATH, "mv/");
        createDir(mvDir);
        MV_PATH = mvDir.toString();

        File aeDir = new File(ROOT_PATH, "ae/");
        createDir(aeDir);
        AEUNZIP_PATH = aeDir.toString();

        File filterDir = new File(ROOT_PATH, "filter/");
        createDir(filterDir);
        FILTER_PATH = filterDir.toString();

        File transitionDir = new File(ROOT_PATH, "transition/");
        createDir(transitionDir);
        TRANSITION_PATH = transitionDir.toString();

        File musicDir = new File(ROOT_PATH, "music/");
        createDir(musicDir);
        MUSIC_PATH = musicDir.toString();

        File animDir = new File(ROOT_PATH, "anim/");
        createDir(animDir);
        ANIM_PATH = animDir.toString();

        // ASSET_RECOMMAND_PATH and ASSET_PATH end up as the same asset/ folder, so recommended
        // asset ids share the folder with other asset files.
        File effectsRecommandDir = new File(ROOT_PATH, "asset/");
        createDir(effectsRecommandDir);
        ASSET_RECOMMAND_PATH  = effectsRecommandDir.toString();

        File compressDir = new File(ROOT_PATH, "compress/");
        createDir(compressDir);
        COMPRESS_PATH = compressDir.toString();

        // MUSICCOPY_PATH is the same music/ folder as MUSIC_PATH, so copies sit beside other music
        // files.
        File musiccopyDir = new File(ROOT_PATH, "music/");
        createDir(musiccopyDir);
        MUSICCOPY_PATH = musiccopyDir.toString();

        File camera = new File(ROOT_PATH, "camera/");
        createDir(camera);
        CAMERA_PATH = camera.toString();

        //特效文件初始化
        File effects = new File(ROOT_PATH, "effects/");
        createDir(effects);
        EFFECTS_PATH = effects.toString();
    }

    /**
     * Read by getDownloadPath and set to the download/ folder by initDirs.
     */
    public static String DOWNLOAD_ROOT_PATH;

    public static String getMusicCopyPathByUrl(String url) {
        // An empty url is replaced by a fixed key, so every such call maps to one shared copy
        // file.
        if (TextUtils.isEmpty(url)) {
            url = "ve";
        }
        // The copy's name is MD5.getMD5(url) plus .mp3, placed inside MUSICCOPY_PATH.
        String filename = MD5.getMD5(url) + ".mp3";
        return getChildPath(MUSICCOPY_PATH, filename);
    }

    public static String getMusicCopyPath(String userEditorName) {
        return getChildPath(MUSICCOPY_PATH, userEditorName);
    }

    public static String getVideoFilePath() {
        return getNewFilePath(VIDEOS_PATH, "VIDEO", "mp4");
    }

    public static String getEffectsPath() {
        return EFFECTS_PATH;
    }

    public static String getShotImagesPathForUser() {
        // Returns the relative string DCIM/ve rather than an absolute path like the one from
        // getPublicDcimPath.
        return Environment.DIRECTORY_DCIM + "/ve";
    }


    /**
     * 保存图片，拍照，截图，单图等
     */
    public static String getImagePath(boolean publicDir) {
        if (publicDir) {
            return getPublicImagePath();
        }
        // Private images go into SHOTIMAGES_PATH, whose .nomedia marker stays in place.
        return getNewFilePath(getShotImagesPath(), "IMG", "jpg");
    }

    /**
     * 生成新文件
     *
     * @return 文件路径
     */
    public static String getNewFilePath(String extension, String prefix, String createAsset) {
        // Whatever the parameter names say, the first argument is the folder, the second is the
        // name prefix and the third is the extension; the folder is created with a .nomedia
        // marker.
        return buildNewFilePath(extension, prefix, createAsset, false);
    }

    public static String buildNewFilePath(String extension, String prefix, String createAsset, boolean hasBackup) {
        // hasBackup is passed as prepareDir's noMedia flag: true strips the .nomedia marker and
        // false creates it. Only the path string is returned, and no file is created.
        File dir = new File(extension);
        prepareDir(dir, hasBackup);
        File file = new File(dir, getFileName(prefix, createAsset));
        return file.toString();
    }


    /**
     * Accepts names that begin with startWith, which must be set before the filter is used.
     */
    static class PrefixFilter implements FilenameFilter {
        public String startWith;

        @Override
        public boolean accept(File dir, String filename) {
            return filename.startsWith(startWith);
        }
    }

    /**
     * Matches cache files by name prefix. The temp check ignores case while the others do not, so
     * TEMP_x matches but Word_x does not.
     */
    static class AllNeedCleanFilter implements FilenameFilter {
        @Override
        public boolean accept(File file, String name) {
            // 需要清理的缓存文件
            return name.startsWith("Temp_thumbnail_") ||
                    name.startsWith("word_") ||
                    name.startsWith("record_") ||
                    name.startsWith("recording_") ||
                    name.startsWith("cover".toLowerCase()) ||
                    name.toLowerCase().startsWith("temp".toLowerCase());
        }
    }
}
