/*
 * Keeps the app's working directory tree in static fields and builds file paths inside it.
 * initialize picks a root, either a given directory or the app's external files "ve" directory,
 * and setPath creates each subdirectory under it with a .nomedia marker, so every getter returns
 * null until initialize has run. New output names come from getTempFileNameForSdcard, which makes
 * sure the directory exists, sets or clears its .nomedia file, and joins a prefix with a timestamp
 * and an extension. On API 29 and later the video and GIF output helpers write into the private
 * videos directory. The rest finds a config file by a name fragment a few directory levels deep,
 * reads it, and deletes temporary files by name prefix.
 */
package com.dalrivio.publik.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvaza.base.http.MD5;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Date;

/**
 * 类说明：路径管理类
 */
@Keep
public class PathUtils {

    //region path define
    public static final String TEMP_RECORDVIDEO = "record_";
    public static final String CACHE_MEDIA = "cache_media_";
    public static final String TEMP_WORD = "word_";
    public static final String TEMP_RECORDING = "recording_";
    public static final String TEMP_THUMBNAIL = "Temp_thumbnail_";
    public static final String TEMP = "temp";
    public static final String ROOTNAME = "ve";
    /**
     * Root chosen by initialize; every directory below is built from it except mImagePath, which
     * lives in the app's DCIM-type external files directory.
     */
    private static String mRootPath; // 根目录
    private static String mVideoPath; // 输出视频目录
    private static String mTempPath; // 临时文件目录
    private static String mAssetPath; // sdk内部reource文件目录
    private static String mAE; // sdk内部ae动画目录
    private static String mFaceu; // sdk内部FACE_U目录

    /**
     * All of these are filled in together by setPath. Some pairs share one directory: mDownLoad
     * and m_sRdDownLoad, mSpecailPath and m_sRdSpecailPath, mAssetPath and m_sRdAssetPath,
     * mThumbNail and m_sRdThumbNail.
     */
    private static String m_sRdParticle;
    private static String m_sRdAnim;
    private static String m_sRdFlower;
    private static String m_sRdAssetPath;
    private static String m_sRdDownLoad;
    private static String mDownLoad;
    private static String mSpecailPath;
    private static String mSubPath;
    private static String m_sRdSpecailPath;
    private static String mTtfPath; // 字体目录
    private static String mThemePath;
    private static String mMV;
    private static String mFilter;
    private static String mTansition;
    private static String mMusic;
    private static String mDraft;
    private static String mThumbNail;
    private static String mImportPath;
    private static String m_sRdThumbNail;
    private static String mImagePath;
    //endregion


    private static boolean isContains(@NonNull String dir, @NonNull String name) {
        // Plain substring test on the file name, not a prefix or extension match; an empty
        // argument gives false, because contains("") would otherwise match every file.
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(name)) {
            return false;
        }
        return dir.contains(name);
    }

    /**
     * 若 path 不是文件，则在其目录中查找文件名包含 name 的文件
     */
    public static String getConfigPath(String path, String name) {
        // Empty path gives null. With an empty name, or when path is already a file, path is
        // returned as is without checking that it exists; otherwise the directory is searched, and
        // a path that does not exist yields null because listFiles returns null for it.
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        if (!TextUtils.isEmpty(name)) {
            File file = new File(path);
            if (!file.isFile()) {
                return scanConfigPath(file, name, 0);
            }
        }
        return path;
    }

    public static String getConfigParentPath(String path, String name) {
        String fileRealPath = getConfigPath(path, name);
        // Null when no match was found, otherwise the directory holding the matched file.
        if (fileRealPath != null) {
            return new File(fileRealPath).getParent();
        }
        return fileRealPath;
    }

    public static String getFilterPath() {
        return mFilter;
    }

    public static String getFilterPath(String filterPath) {
        // Null when the filter directory is not set yet or filterPath is empty.
        return getFilePath(mFilter, filterPath);
    }

    /**
     * 获取文件
     */
    public static String getFilePath(String path, String name) {
        // Both parts must be non-empty. The child is resolved against the parent and
        // canonicalised, so ("/a/b", "../c") gives "/a/c".
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(name)) {
            return null;
        }
        return getFilePath(new File(path, name));
    }

    public static String getFilePath(File file) {
        if (file == null)
            return null;
        // getCanonicalPath may touch the filesystem; its IOException becomes null, so callers
        // cannot tell a failure from an empty input.
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Depth-limited search: deep starts at 0 and the stop at 3 means the start directory, its
     * children and its grandchildren are searched. At each level the files directly inside are
     * tested first, then subdirectories are searched one by one, so a shallow match beats a deeper
     * one. Within a level the first hit in listFiles order wins, and File does not define that
     * order.
     */
    private static String scanConfigPath(File file, String name, int deep) {
        if (file == null || TextUtils.isEmpty(name)) {
            return null;
        }
        if (deep >= 3) {
            return null;
        }

        // The start point may itself be a file, which is accepted only if its own name contains
        // name.
        if (file.isFile()) {
            String contents = file.getName();
            if (isContains(contents, name)) {
                return getFilePath(file);
            }
            return null;
        }
        // 文件夹
        File[] listFile = file.listFiles();
        // Null from listFiles (unreadable or not a directory) and an empty directory both end with
        // null.
        if (listFile != null && listFile.length > 0) {
            for (int i = 0; i < listFile.length; i++) {
                File children = listFile[i];
                if (children.isFile()) {
                    String contents = children.getName();
                    if (isContains(contents, name)) {
                        return getFilePath(children);
                    }
                }
            }

            for (int i = 0; i < listFile.length; i++) {
                File children = listFile[i];
                if (children.isDirectory()) {
                    int temp = deep + 1;
                    String filePath = scanConfigPath(children, name, temp);
                    // A subdirectory without a hit does not stop the loop; the next sibling is
                    // tried.
                    if (TextUtils.isEmpty(filePath)) {
                        continue;
                    }
                    return filePath;
                }
            }
        }

        return null;
    }

    /**
     * The mkdirs result is ignored, so a directory that could not be created only shows up later
     * when a file is written. The .nomedia marker is the Android convention that keeps the media
     * scanner from indexing the directory: false adds it (hidden from galleries), true deletes it
     * (visible). A failed createNewFile is swallowed.
     */
    public static void checkPath(File file, boolean isUnLockNomedia) {
        if (!file.exists()) {
            file.mkdirs();
        }

        File nomedia = new File(file, ".nomedia"); // 生成.nomedia
        if (isUnLockNomedia) {
            if (nomedia.exists()) {
                nomedia.delete();
            }
        } else {
            if (!nomedia.exists()) {
                try {
                    nomedia.createNewFile();
                } catch (IOException e) {
                }
            }
        }

    }

    /**
     * The default hides the directory's media.
     */
    public static void checkPath(File file) {
        checkPath(file, false);
    }

    @SuppressLint("NewApi")
    public static void initialize(Context context, @Nullable File playpath) {
        // Only on API 23+ with a caller-given directory. A path under the parent of the app's
        // external files directory needs no permission; any other path needs
        // WRITE_EXTERNAL_STORAGE. Without it the paths are first set to the app-private "ve"
        // directory and then IllegalAccessError is thrown, so a caller that catches the error
        // still has working paths. If getExternalFilesDir(null) is null, every given path goes
        // through the permission check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && playpath != null) {
            File externalDir = context.getExternalFilesDir(null);
            boolean isExtendPath = externalDir != null ? playpath.getAbsolutePath().startsWith(
                    externalDir.getParent()) : false;
            if (!isExtendPath) {
                // 非扩展私有目录,仅6.0以上
                // 判断权限,这里判断不严谨,因为有可能是程序自建文件,非app指定文件,应该反射调用传入类判断
                if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                    // 没有权限或自建文件夹
                    setPath(context, context.getExternalFilesDir(ROOTNAME)); // 临时切换到扩展私有目录
                    throw new IllegalAccessError("Can`t get WRITE_EXTERNAL_STORAGE permission. "
                            + playpath.getAbsolutePath());
                }
            }

        }
        // No directory given: use the app-private external "ve" directory.
        setPath(context, playpath != null ? playpath : context.getExternalFilesDir(ROOTNAME));
    }

    private static void setPath(Context context, File playPath) {
        // With a null context or directory nothing changes, so earlier values (or null) stay in
        // place.
        if (context != null && playPath != null) {
            // Every directory created here gets a .nomedia marker through checkPath, the images
            // directory included.
            checkPath(playPath);
            mRootPath = playPath.toString();

            File dir = new File(mRootPath, "videos/");
            checkPath(dir);
            mVideoPath = dir.toString();

            // Not under the root: screenshots go to the app's DCIM-type external files directory.
            dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_DCIM), "shotImages/");
            checkPath(dir);
            mImagePath = dir.toString();

            dir = new File(mRootPath, TEMP + "/");
            checkPath(dir);
            mTempPath = dir.toString();

            dir = new File(mRootPath, "asset/");
            checkPath(dir);
            mAssetPath = dir.toString();

            dir = new File(mRootPath, "download/");
            checkPath(dir);
            mDownLoad = dir.toString();

            // Same directory as mDownLoad, kept in a second field.
            m_sRdDownLoad = dir.toString();

            dir = new File(mRootPath, "particle/");
            checkPath(dir);
            m_sRdParticle = dir.toString();

            dir = new File(mRootPath, "specail/");
            checkPath(dir);
            mSpecailPath = dir.toString();

            dir = new File(mRootPath, "subs/");
            checkPath(dir);
            mSubPath = dir.toString();

            // Creates the same specail/ directory again for m_sRdSpecailPath.
            dir = new File(mRootPath, "specail/");
            checkPath(dir);
            m_sRdSpecailPath = dir.toString();

            dir = new File(mRootPath, "ttf/");
            checkPath(dir);
            mTtfPath = dir.toString();

            dir = new File(mRootPath, "theme/");
            checkPath(dir);
            mThemePath = dir.toString();

            dir = new File(mRootPath, "faceu/");
            checkPath(dir);
            mFaceu = dir.toString();

            dir = new File(mRootPath, "mv/");
            checkPath(dir);
            mMV = dir.toString();

            dir = new File(mRootPath, "ae/");
            checkPath(dir);
            mAE = dir.toString();

            dir = new File(mRootPath, "filter/");
            checkPath(dir);
            mFilter = dir.toString();

            dir = new File(mRootPath, "transition/");
            checkPath(dir);
            mTansition = dir.toString();

            dir = new File(mRootPath, "music/");
            checkPath(dir);
            mMusic = dir.toString();

            dir = new File(mRootPath, "draft/");
            checkPath(dir);
            mDraft = dir.toString();

            dir = new File(mRootPath, "anim/");
            checkPath(dir);
            m_sRdAnim = dir.toString();

            dir = new File(mRootPath, "sub_flower/");
            checkPath(dir);
            m_sRdFlower = dir.toString();

            dir = new File(mRootPath, "asset/");
            checkPath(dir);
            m_sRdAssetPath = dir.toString();

            dir = new File(mRootPath, "thumbnail/");
            checkPath(dir);
            mThumbNail = dir.toString();

            dir = new File(mRootPath, "compress/");
            checkPath(dir);
            mImportPath = dir.toString();

            dir = new File(mRootPath, "thumbnail/");
            checkPath(dir);
            m_sRdThumbNail = dir.toString();

        }
    }

    /**
     * Deletes only top-level entries of the temp directory whose names start with one of the temp
     * prefixes, "cover", or "temp" in any case. The prefix tests are case-sensitive except the
     * last, so "Temp_thumbnail_1.jpg" matches twice and "TEMP_x" matches only through the last
     * test. Matching subdirectories are passed to delete too, which fails on a non-empty
     * directory.
     */
    public static void clearTemp() {
        if (!TextUtils.isEmpty(mTempPath)) {
            File temp = new File(mTempPath);
            if (temp.exists()) {
                File[] files = temp.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.startsWith(TEMP_THUMBNAIL)
                                || name.startsWith(TEMP_WORD)
                                || name.startsWith(TEMP_RECORDVIDEO)
                                || name.startsWith(TEMP_RECORDING)
                                || name.startsWith(CACHE_MEDIA)
                                || name.startsWith("cover".toLowerCase())
                                || name.toLowerCase().startsWith(TEMP.toLowerCase());
                    }
                });
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        files[i].delete();
                    }
                }
            }
        }
    }

    /**
     * Case-sensitive prefix match in the temp directory; an empty prefix matches every entry.
     * Needs initialize first, because new File(null) throws NullPointerException. Delete results
     * are not checked.
     */
    public static void cleanTempFilesByPrefix(final String prefix) {
        File[] files = new File(getTempPath()).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith(prefix);
            }
        });

        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    @NonNull
    public static final String getRootPath() {
        return mRootPath;
    }

    @NonNull
    public static final String getVideoPath() {
        return mVideoPath;
    }

    public static final String getImagePath() {
        return mImagePath;
    }

    @NonNull
    public static final String getTempPath() {
        return mTempPath;
    }

    @NonNull
    public static String getSubPath() {
        return mSubPath;
    }

    @NonNull
    public static final String getTtfPath() {
        return mTtfPath;
    }


    public static String getAssetFileNameForSdcard(String flag,
                                                   String filename) {
        // Re-creates the asset directory before building the name. A non-empty flag is joined with
        // an underscore: ("a", "b.png") gives asset/a_b.png. Only a path is returned; no file is
        // created.
        File file = new File(getAssetPath());

        checkPath(file);
        if (TextUtils.isEmpty(flag))
            return new File(file, filename).toString();
        else {
            return new File(file, String.format("%s_%s", flag, filename))
                    .toString();
        }
    }

    public static String createVideoDisplayName() {
        return getDisplayName("VIDEO", "mp4");
    }

    public static String createVideoDisplayName(String suffix) {
        return getDisplayName("VIDEO", suffix);
    }

    public static String createGifDisplayName() {
        return getDisplayName("GIF", "gif");
    }

    public static String createAudioDisplayName() {
        return getDisplayName("AUDIO", "mp3");
    }

    public static String createAudioDisplayName(String extension) {
        return getDisplayName("AUDIO", extension);
    }

    public static String getDisplayName(String prefix, String ext) {
        // Android DateFormat's kk is the hour 1–24, so 9:05:07 gives
        // "VIDEO_<yyyyMMdd>_090507.mp4". Names are unique only to the second; two calls in the
        // same second with the same prefix and extension return the same name.
        return String.format("%s_%s.%s", prefix,
                DateFormat.format("yyyyMMdd_kkmmss", new Date()), ext);
    }

    /*************************************
     ** 文件存储
     **
     *************************************/
    public static String getTempFileNameForSdcard(String preFix, String suffix) {
        return getTempFileNameForSdcard(mTempPath, preFix, suffix);
    }

    public static String getTempFileNameForSdcard(String dir, String preFix, String suffix) {
        return getTempFileNameForSdcard(dir, preFix, suffix, false);
    }

    public static String getTempFileNameForSdcard(String dir, String preFix, String suffix, boolean isUnLockNomedia) {
        // Creates dir if needed and sets or removes its .nomedia marker, then returns
        // dir/prefix_time.suffix; the file itself is not created.
        File file = new File(dir);

        checkPath(file, isUnLockNomedia);
        return new File(file, getDisplayName(preFix, suffix)).toString();
    }

    public static String getCacheMediaPath(int index, boolean isPng) {
        // The cache_media_ prefix plus the index, for example cache_media_2_<date>_<time>.png, is
        // what lets clearTemp remove these files.
        return getTempFileNameForSdcard(CACHE_MEDIA + index, isPng ? "png" : "jpg");
    }

    public static String getAssetPath() {
        return mAssetPath;
    }

    public static String getDownLoadDirName() {
        return mDownLoad;
    }

    public static String getDownLoadFileNameForSdcard(String name, String ext) {
        File file = new File(getDownLoadDirName());
        checkPath(file);
        // No timestamp, so the name is fixed by its inputs: ("font", "ttf") gives
        // download/font_.ttf every time, and a later call points at the same file.
        return new File(file, String.format("%s_.%s", name, ext)).toString();
    }


    public static String getTTFNameForSdcard(String name) {
        return getDownLoadFileNameForSdcard(name, "ttf");
    }

    public static String getGIF(String path) {
        // On API 29 and later the given path is ignored and the GIF goes to the private videos
        // directory, marked .nomedia. Earlier versions use path with its .nomedia removed, or the
        // public DCIM/ve directory when path is empty. Same result as getGIFDstFilePath.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return getTempFileNameForSdcard(PathUtils.getVideoPath(), "GIF", "gif");
        }

        if (!TextUtils.isEmpty(path)) {
            return getTempFileNameForSdcard(path, "GIF", "gif", true);
        }
        return getGIFFileNameForDCIM();
    }

    public static String getBackgroundPath(String filePath) {
        File file = new File(getRdDownLoad());
        checkPath(file, true);
        // The name is MD5.getMD5 of the source path, so the same source always maps to the same
        // file. checkPath with true removes the .nomedia marker of the download directory, which
        // other helpers share.
        return new File(file, MD5.getMD5(filePath) + ".mp4").toString();
    }

    public static String getMattingPath(String filePath) {
        File file = new File(getRdDownLoad());
        checkPath(file, true);
        return new File(file, MD5.getMD5(filePath) + ".zip").toString();
    }

    public static String getGIFDstFilePath(String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return getGIFFileNameForSdcard();
        }
        if (!TextUtils.isEmpty(path)) {
            return getTempFileNameForSdcard(path, "GIF", "gif", true);
        }
        return getGIFFileNameForDCIM();
    }

    public static String getGIFFileNameForSdcard() {
        return getTempFileNameForSdcard(getVideoPath(), "GIF", "gif");
    }

    private static String getMp4FileNameForDCIM(String extension) {
        return getTempFileNameForSdcard(getVEDCIM(), "VIDEO", extension, true);
    }

    public static String getIMGFileNameForDCIM() {
        return getTempFileNameForSdcard(getVEDCIM(), "IMG", "jpg", true);
    }

    private static String getGIFFileNameForDCIM() {
        return getTempFileNameForSdcard(getVEDCIM(), "GIF", "gif", true);
    }

    public static String getAEPath() {
        return mAE;
    }

    public static String getMVPath() {
        return mMV;
    }

    public static String getRdDownLoad() {
        return m_sRdDownLoad;
    }

    public static String getRdDownLoad(String path) {
        // A null path is replaced by Utils.createFallbackName(). The name is the decimal
        // String.hashCode of path, so "a" gives download/97; hashes can be negative, giving names
        // that start with a minus sign.
        if (path == null) {
            path = Utils.createFallbackName();
        }

        return getFilePath(m_sRdDownLoad, String.valueOf(path.hashCode()));
    }

    public static String getRdAssetPath() {
        return m_sRdAssetPath;
    }

    public static String getRdThumbNail() {
        return m_sRdThumbNail;
    }

    public static String getParticle(String particle) {
        // Empty input is replaced by "particle" plus Utils.createNameSuffix() before hashing; the
        // name is then built as in getRdDownLoad(String), under the particle directory.
        if (TextUtils.isEmpty(particle)) {
            particle = "particle" + Utils.createNameSuffix();
        }
        return getFilePath(m_sRdParticle, String.valueOf(particle.hashCode()));
    }

    public static String getFlower(String flower) {
        if (TextUtils.isEmpty(flower)) {
            flower = "sub_flower" + Utils.createNameSuffix();
        }
        return getFilePath(m_sRdFlower, String.valueOf(flower.hashCode()));
    }

    public static String getAnimPath(String url) {
        // Empty url returns the anim directory itself instead of a file path.
        if (!TextUtils.isEmpty(url)) {
            return getFilePath(m_sRdAnim, MD5.getMD5(url));
        }
        return m_sRdAnim;
    }

    public static String getMp3(String path) {
        // With a path, AUDIO_<time>.mp3 goes there; otherwise into public DCIM/ve. Both clear
        // .nomedia so the file is visible to media apps.
        if (!TextUtils.isEmpty(path))
            return getTempFileNameForSdcard(path, "AUDIO", "mp3", true);

        return getTempFileNameForSdcard(getVEDCIM(), "AUDIO", "mp3", true);

    }

    public static String getMp3(String path, String ext) {
        // Same as getMp3(String) with a caller-chosen extension.
        if (!TextUtils.isEmpty(path))
            return getTempFileNameForSdcard(path, "AUDIO", ext, true);

        return getTempFileNameForSdcard(getVEDCIM(), "AUDIO", ext, true);

    }

    /**
     * 获取输出文件路径
     */
    public static String getDstFilePath(String path) {
        return getDstFilePath(path, "mp4");
    }

    /**
     * 获取输出文件路径
     */
    public static String getDstFilePath(String path, String extension) {
        // API 29+ writes into the private videos directory with .nomedia, ignoring path; older
        // versions use path when non-empty, else public DCIM/ve, both with .nomedia removed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            return getMp4FileNameForSdcard(extension);
        if (!TextUtils.isEmpty(path))
            return getTempFileNameForSdcard(path, "VIDEO", extension, true);
        return getMp4FileNameForDCIM(extension);
    }

    public static String getDraftPath() {
        return mDraft;
    }

    /**
     * 获取草稿路径
     *
     * @param path 草稿子目录名，为空时返回草稿根目录
     */
    public static String getDraftPath(String path) {

        // The subdirectory is created with .nomedia on each call; the result is absolute but not
        // canonical, so "../x" stays in the string.
        if (TextUtils.isEmpty(path)) {
            return mDraft;
        } else {
            File file = new File(mDraft, path);
            checkPath(file);
            return file.getAbsolutePath();
        }
    }

    /**
     * 获取截图保存路径
     */
    @Nullable
    public static String getShotPath(boolean fromSDClow) {
        // true gives public DCIM/ve with .nomedia removed; false gives the shotImages directory,
        // which keeps its .nomedia.
        if (fromSDClow) {
            return getIMGFileNameForDCIM();
        }

        return getTempFileNameForSdcard(getImagePath(), "IMG", "jpg");
    }

    public static String getMusic() {
        return mMusic;
    }

    public static String getMp4FileNameForSdcard(String extension) {
        return getTempFileNameForSdcard(getVideoPath(), "VIDEO", extension);
    }

    public static String getThumbNail() {
        return mThumbNail;
    }

    public static String getEditPicture() {
        // API 29+ keeps edited pictures in temp, with .nomedia removed there; older versions go to
        // public DCIM/ve.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return getTempFileNameForSdcard(mTempPath, "IMG", "jpg", true);
        }
        return getTempFileNameForSdcard(getVEDCIM(), "IMG", "jpg", true);
    }

    public static final String getImportPath() {
        return mImportPath;
    }

    public static String getRdSpecialPath() {
        return m_sRdSpecailPath;
    }

    public static String getSpecialPath() {
        return mSpecailPath;
    }

    public static String getRerativePath() {
        // Relative form "DCIM/ve" of the directory that getVEDCIM returns as an absolute path.
        return Environment.DIRECTORY_DCIM + "/" + ROOTNAME;
    }

    public static String getVEDCIM() {
        // Not created here; getTempFileNameForSdcard creates it when a name is built inside it.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), ROOTNAME).getAbsolutePath();
    }

    public static String getFaceuPath() {
        return mFaceu;
    }

    public static String getTransitionPath() {
        return mTansition;
    }

    public static String readFile(String path, String name) {

        // A path that is a file is read directly and name is ignored; a directory is searched for
        // a file whose name contains name; null when nothing matches.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (file.isFile()) {
            return com.alvaza.base.lib.utils.FileUtils.readTxtFile(file);
        }
        String filePathStr = getConfigPath(path, name);
        if (filePathStr == null) {
            return null;
        }
        return com.alvaza.base.lib.utils.FileUtils.readTxtFile(filePathStr);
    }

    public static void deleteFile(String path) {
        File file = new File(path);
        // Directories and missing paths are left alone; the delete result is not reported.
        if (file.isFile()) {
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public static boolean fileExists(String path) {
        // False for null or empty input instead of testing a relative path.
        if (!TextUtils.isEmpty(path))
            return new File(path).exists();

        return false;
    }
}
