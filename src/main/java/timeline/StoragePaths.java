/*
 * Holds static paths for the log, temp, asset, mv, ae and trf directories under one root, plus a
 * private plugin directory, all filled by initDirs. Until initDirs runs, the getters return null.
 * Every directory made here goes through ensureDir, which also adds a .nomedia file. Helpers build
 * file paths inside these directories and delete temp files by name prefix.
 */
package timeline;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Date;

/**
 * 外部存储目录管理
 */
public final class StoragePaths {

    /**
     * Written only by initDirs. pluginDir does not lie under rootDir.
     */
    public static String rootDir;
    public static String tempDir;
    public static String assetDir;
    public static String mvDir;
    public static String aeDir;
    public static String trfDir;
    public static String logDir;
    public static String pluginDir;

    /**
     * 获取存储目录：外部存储已挂载且应用外部文件目录可用时返回该目录，否则返回缓存目录下的同名子目录
     *
     * @param context 上下文
     * @param type    目录类型
     * @return 存储目录
     */
    public static File getStorageDir(Context context, String type) {
        // The external directory is used only if it already exists as a directory. The cache
        // fallback is returned without being created.
        File target = null;
        String state = Environment.getExternalStorageState();
        boolean canWriteToSD = Environment.MEDIA_MOUNTED.equals(state);
        if (canWriteToSD) {
            File dir = context.getExternalFilesDir(type);
            if (dir != null && dir.isDirectory()) {
                target = dir;
            }
        }
        if (target == null) {
            target = new File(context.getCacheDir(), type);
        }
        return target;
    }

    public static String getAeDir() {
        return aeDir;
    }

    /**
     * The path lies in the asset directory. Group "a" and name "b.png" give "a_b.png". A null or
     * empty group gives the name alone.
     */
    public static String getTempFilePath(String group, String name) {
        File path = new File(getAssetDir());
        ensureDir(path);
        if (TextUtils.isEmpty(group)) {
            return new File(path, name).toString();
        }
        return new File(path, String.format("%s_%s", group, name)).toString();
    }

    public static String buildTimestampedPath(String dir, String name, String ext) {
        File parent = new File(dir);
        ensureDir(parent);
        Date date = new Date();
        // Gives names like name_yyyyMMdd_kkmmss.ext, where kk is the hour from 1 to 24. Two calls
        // within the same second return the same path.
        String fileName = String.format("%s_%s.%s", name, DateFormat.format("yyyyMMdd_kkmmss", date), ext);
        File file = new File(parent, fileName);
        return file.toString();
    }

    /**
     * 初始化存储目录
     *
     * @param context 上下文
     * @param root    保存位置
     */
    public static void initDirs(Context context, File root) {
        // On API 23 and later, an explicit root that is outside both the parent of the external
        // files directory and the parent of the internal files directory needs
        // WRITE_EXTERNAL_STORAGE. Without it, IllegalAccessError is thrown before any field is
        // set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && root != null) {
            File externalPath = context.getExternalFilesDir(null);
            boolean check = externalPath != null && root.getAbsolutePath().startsWith(externalPath.getParent());
            if (!check) {
                File filesDir = context.getFilesDir();
                if (filesDir == null || !root.getAbsolutePath().startsWith(filesDir.getParent())) {
                    if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        throw new IllegalAccessError("Can`t get WRITE_EXTERNAL_STORAGE permission. " + root.getAbsolutePath());
                    }
                }
            }
        }

        // A null root is accepted, and the "ve" storage directory from getStorageDir is used
        // instead.
        if (root == null) {
            root = StoragePaths.getStorageDir(context, "ve");
        }
        ensureDir(root);
        rootDir = root.toString();

        // Log and temp are built from the rootDir string and the others from root. Both name the
        // same directory.
        File log = new File(rootDir, "log/");
        ensureDir(log);
        logDir = log.toString();

        File temp = new File(rootDir, "temp/");
        ensureDir(temp);
        tempDir = temp.toString();

        File asset = new File(root, "asset/");
        ensureDir(asset);
        assetDir = asset.toString();

        File mv = new File(root, "mv/");
        ensureDir(mv);
        mvDir = mv.toString();

        File ae = new File(root, "ae/");
        ensureDir(ae);
        aeDir = ae.toString();

        File trf = new File(root, "trf/");
        ensureDir(trf);
        trfDir = trf.toString();

        // getDir makes a private app directory, so the plugin path does not depend on root.
        File plugin = context.getDir("AlvaZaPlugin", Context.MODE_PRIVATE);
        ensureDir(plugin);
        pluginDir = plugin.toString();
    }

    /**
     * Failures are not reported: the mkdirs result is not checked and an IOException while
     * creating .nomedia is dropped.
     */
    public static void ensureDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File noMedia = new File(dir, ".nomedia");
        if (!noMedia.exists()) {
            try {
                noMedia.createNewFile();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Only the top level of the temp directory is searched. A missing directory makes listFiles
     * return null, which leaves nothing to delete. Delete results are not checked.
     */
    public static void deleteFilesWithPrefix(final String prefix) {
        File dir = new File(getTempDir());
        File[] files = dir.listFiles(new FilenameFilter() {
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

    public static String getAssetDir() {
        return assetDir;
    }

    public static String getTrfFilePath(String fileName) {
        try {
            // The canonical form resolves segments such as "..". Null is returned if it cannot be
            // computed.
            return new File(trfDir, fileName).getCanonicalPath();
        } catch (IOException ignored) {
        }
        return null;
    }

    public static String getTempTimestampedPath(String name, String ext) {
        return buildTimestampedPath(tempDir, name, ext);
    }

    /**
     * The log directory is re-created on each call, in case it was removed after initDirs.
     */
    public static final String getLogDir() {
        String dir = logDir;
        ensureDir(new File(dir));
        return dir;
    }

    public static String getMvDir() {
        return mvDir;
    }

    /**
     * A new File is built from the stored path on each call.
     */
    public static File getPluginDir() {
        return new File(pluginDir);
    }

    public static final String getRootDir() {
        return rootDir;
    }

    public static final String getTempDir() {
        return tempDir;
    }
}
