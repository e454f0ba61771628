/*
 * Static helpers for local files, app assets and content URIs: checking existence and free space,
 * measuring and deleting trees, moving and copying files and folders, reading and writing text,
 * and reading GIF durations. Paths starting with "asset:/" are opened through the context's
 * AssetManager, strings that CoreUriUtils.isUri accepts go through the ContentResolver, and
 * anything else is treated as a file path. Every file copy funnels into syncCopyStream, which
 * reports progress on a 0..1000 scale to an IExport2 listener whose true return stops the copy.
 * Zip work and folder copying are passed on to ZipImp and CopyFolderImp.
 */
package com.alvaza.base.lib.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Movie;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.webkit.MimeTypeMap;

import com.alvaza.base.gallery.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("ALL")
public class FileUtils {

    /**
     * Returns the space available in the directory that would hold strFile, in whole megabytes. It
     * first creates that parent directory, so StatFs has a real path to query. For example,
     * 5,368,709,120 free bytes / 1024 / 1024 gives 5120. An empty path or any exception yields 0.
     * The API 18 target matches StatFs.getAvailableBytes.
     */
    @TargetApi(18)
    public static long getAvailableMB(String strFile) {
        long freeSize = 0l;
        try {
            if (!TextUtils.isEmpty(strFile)) {
                File fileExport = new File(strFile);
                if (!fileExport.getParentFile().exists()) {
                    fileExport.getParentFile().mkdirs();
                }
                StatFs stat = new StatFs(fileExport.getParent());
                freeSize = stat.getAvailableBytes() / 1024l / 1024l;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return freeSize;
    }

    /**
     * @param dirPath 文件夹
     * @return 文件夹大小
     */
    public static long getFolderSize(File dirPath) {
        if (dirPath == null) {
            return 0l;
        }
        long total = 0;
        File[] dirs = dirPath.listFiles();
        if (dirs != null) {
            try {
                for (File fileN : dirs) {
                    // Subdirectories are summed recursively. An exception ends the loop but keeps
                    // the total gathered so far, and a null listFiles result (not a directory, or
                    // unreadable) adds nothing.
                    total += fileN.isDirectory() ? getFolderSize(fileN) : fileN.length();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return total;
    }

    /**
     * Null or empty paths are ignored; otherwise the File overload does the work.
     */
    public static void deleteAll(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File f = new File(filePath);
            deleteAll(f);
        }
    }

    /**
     * Deletes a file or a directory tree depth-first, because File.delete removes only empty
     * directories, so children must go before their parent. A null or missing target does nothing,
     * and exceptions are printed rather than thrown, so this void method gives callers no sign of
     * a partial delete.
     */
    public static void deleteAll(File f) {
        if (f == null || !f.exists()) {
            return;
        }
        try {
            if (f.isFile()) {
                f.delete();
                return;
            }
            String[] files = f.list();
            // An empty directory is deleted at once, without building File objects for its
            // children.
            if (files != null && files.length == 0) {
                f.delete();
                return;
            }
            File[] array = f.listFiles();
            if (array != null && f.length() > 0) {
                for (File a : array) {
                    deleteAll(a);
                }
            }
            f.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 当前是否存在该路径
     */
    public static boolean isExist(String path) {
        // Passing a null context makes the lookup fall back to CoreUtils.getContext().
        return isExist(null, path);
    }

    public static String getMimeType(String path) {
        String suffix = getSuffix(path);
        if (suffix == null) {
            return "file/*";
        }
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String type = mime.getMimeTypeFromExtension(suffix);
        if (!TextUtils.isEmpty(type)) {
            return type;
        }
        return "file/*";
    }

    /**
     * A zero-length file counts as absent, so an empty placeholder does not pass this check.
     */
    public static boolean isExist(File file) {
        return null != file && file.exists() && file.length() > 0L;
    }

    /**
     * Returns the text after the last dot of the file name, lowercased with Locale.US so the
     * result does not vary with the device locale; for example "/sdcard/a.b.PNG" gives "png". It
     * returns null for empty paths, missing files, directories, names ending in a dot and names
     * with no dot. Because existence is checked, a path for a file that has not been created yet
     * never yields a suffix.
     */
    public static String getSuffix(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.exists() || file.isDirectory()) {
            return null;
        }
        String fileName = file.getName();
        if (fileName.equals("") || fileName.endsWith(".")) {
            return null;
        }
        int index = fileName.lastIndexOf(".");
        if (index != -1) {
            return fileName.substring(index + 1).toLowerCase(Locale.US);
        } else {
            return null;
        }
    }

    /**
     * Resolves a path one of three ways: "asset:/" paths by opening the asset, URIs by opening a
     * read-only file descriptor, and anything else by isExist(File). A null context falls back to
     * CoreUtils.getContext(); if that is also null, asset and URI paths are tested as plain files.
     */
    public static boolean isExist(Context context, String path) {
        if (!TextUtils.isEmpty(path)) {
            if (null == context) {
                context = CoreUtils.getContext();
            }
            if (String.valueOf(path).startsWith("asset:/") && context != null) {
                String fileName = path.replaceFirst("asset:///", "").replaceFirst("asset://", "");
                boolean isExists = true;
                try {
                    InputStream ins = context.getAssets().open(fileName);
                    if (null == ins) {
                        isExists = false;
                    } else {
                        try {
                            ins.close();
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                    isExists = false;
                }
                return isExists;
            }
            if (CoreUriUtils.isUri(path) && null != context) {
                ParcelFileDescriptor pfd = null;
                try {
                    if (path.contains("|")) {
                        path = path.substring(0, path.indexOf("|"));
                    }
                    pfd = context.getContentResolver().
                            openFileDescriptor(Uri.parse(path), "r");
                    return null != pfd;
                } catch (FileNotFoundException e) {
                    LogUtil.e("FileUtils", "isExist: " + String.valueOf(e.getMessage()));
                } catch (RuntimeException e) {
                    LogUtil.e("FileUtils", "isExist: " + String.valueOf(e.getMessage()));
                } finally {
                    // The descriptor is opened only as a probe and is closed on every way out of
                    // the try.
                    Util.closeSilently(pfd);
                }
                return false;
            }
            return isExist(new File(path));
        }
        return false;
    }

    /**
     * Moves a single file into the directory newPath (created if absent) under its own name, using
     * File.renameTo. The destination path is returned whatever renameTo returns. Null means the
     * source is not an existing file or newPath is empty.
     */
    public static String moveFile(String oldPath, String newPath) {
        File oldFile = new File(oldPath);
        if (oldFile.exists() && oldFile.isFile() && !TextUtils.isEmpty(newPath)) {
            File newFile = new File(newPath);
            if (!newFile.exists()) {
                newFile.mkdirs();
            }
            File dst = new File(newFile, oldFile.getName());
            oldFile.renameTo(dst);
            return dst.getAbsolutePath();
        }
        return null;
    }

    /**
     * Moves a directory tree by copying each file, deleting the source once its copy completes, and
     * recursing into subdirectories. Returns false if oldPath is not a directory, or if a copy fails
     * or an exception is thrown midway; what is not yet moved stays in oldPath.
     */
    public static boolean moveFiles(String oldPath, String newPath) {
        try {
            File oldFile = new File(oldPath);
            if (oldFile.exists() && oldFile.isDirectory()) {
                File destFile = new File(newPath);
                if (destFile.exists()) {
                    destFile.delete();
                }
                File copyFile;
                destFile.mkdirs();
                String[] files = oldFile.list();
                for (int i = 0; i < files.length; i++) {
                    // A separator is added only when oldPath lacks a trailing one, so "/a/" + "x"
                    // and "/a" + "/" + "x" both give "/a/x".
                    if (oldPath.endsWith(File.separator)) {
                        copyFile = new File(oldPath + files[i]);
                    } else {
                        copyFile = new File(oldPath + File.separator + files[i]);
                    }
                    if (copyFile.isFile()) {
                        InputStream ins = new FileInputStream(copyFile);
                        OutputStream outs = new FileOutputStream(
                                newPath + "/" + copyFile.getName());
                        boolean copied = syncCopyStream(ins, outs, null);
                        ins.close();
                        outs.close();
                        if (!copied) {
                            return false;
                        }
                        copyFile.delete();
                    } else if (copyFile.isDirectory()) {
                        if (!moveFiles(oldPath + "/" + files[i], newPath + "/"
                                + files[i])) {
                            return false;
                        }
                        copyFile.delete();
                    }
                }
                // The children have been moved out by now, which File.delete needs before it can
                // remove the directory.
                if (oldFile.exists()) {
                    oldFile.delete();
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Progress callback as a percentage from 0 to 100, used by the deprecated copyFile.
     */
    public static interface IExport {
        public void onProgress(int p);

        public void onError();
    }

    /**
     * Progress callback with an explicit maximum. Returning true from onProgress asks the running
     * copy to stop, and onError reports an IOException during the copy.
     */
    public static interface IExport2 {
        public boolean onProgress(int p, int max);

        public void onError();
    }

    /**
     * Adapts an IExport listener to IExport2 by turning p out of max into a percentage, so 250 of
     * 1000 becomes 25; the adapter never cancels. IOExceptions during the copy are absorbed by
     * syncCopyStream and go to the adapter's empty onError, so listener.onError fires only when
     * opening or closing a stream throws.
     */
    @Deprecated
    public static void copyFile(File fromFile, File toFile, final IExport listener) {

        boolean flag = (null != listener);
        try {
            FileInputStream inputStream = new FileInputStream(fromFile);
            FileOutputStream outputStream = new FileOutputStream(toFile);
            syncCopyStream(inputStream, outputStream,
                    !flag ? null : new IExport2() {

                        @Override
                        public boolean onProgress(int p, int max) {
                            listener
                                    .onProgress((int) ((float) p / max * 100f));
                            return false;
                        }

                        @Override
                        public void onError() {
                        }
                    });
            inputStream.close();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (flag)
                listener.onError();
        }

    }

    /**
     * Copies ins to outs in 4 KB chunks and returns true only when the end of input is reached.
     * Progress is per mille of the byte count that ins.available() reports at the start: with
     * 10,000 bytes and one 4096-byte read, p = 4096 / 10000 * 1000 = 409. A true return from
     * onProgress flushes outs and stops with false. Neither stream is closed here.
     */
    public static boolean syncCopyStream(InputStream ins, OutputStream outs,
                                         IExport2 listener) {
        boolean flag = (null != listener);
        boolean done = false;
        try {
            int bytesRead = 0;
            byte[] buffer = new byte[4096];
            if (flag)
                listener.onProgress(0, 1000);
            long soFarBytes = 0;
            int p = 0;
            int lp = 0;
            long counts = ins.available();
            while ((bytesRead = ins.read(buffer)) != -1) {
                outs.write(buffer, 0, bytesRead);
                if (flag) {
                    soFarBytes += bytesRead;
                    p = (int) ((soFarBytes + 0.0f) / counts * 1000f);
                    // Only increasing values below 1000 are reported during the loop. This keeps
                    // callbacks to at most 999 and saves 1000 for the single completion call.
                    if (p > lp && p < 1000) {
                        if (listener.onProgress(p, 1000)) {
                            outs.flush();
                            return false;
                        }
                        lp = p;

                    }
                }
            }
            done = true;
            if (flag)
                listener.onProgress(1000, 1000);
        } catch (IOException e) {
            e.printStackTrace();
            if (flag)
                listener.onError();
            done = false;
        }
        return done;
    }

    /**
     * The overloads without an encoding default to UTF-8, and all of them end in readStreamText.
     */
    public static String readTxtFile(File file) {
        return readTxtFile(file, "UTF-8");
    }

    public static String readTxtFile(String filePath) {
        return readTxtFile(filePath, "UTF-8");
    }

    public static String readTxtFile(Context context, String filePath) {
        return readTxtFile(context, filePath, "UTF-8");
    }

    /**
     * A null, missing or zero-length file returns null rather than empty text.
     */
    public static String readTxtFile(File file, String encode) {
        if (null != file && file.exists() && file.length() != 0) {
            try {
                return readStreamText(new FileInputStream(file), encode);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static String readTxtFile(String filePath, String encode) {
        // No context is passed, so an "asset:/" path here is read as a plain file path.
        return readTxtFile(null, filePath, encode);
    }

    /**
     * Assets are read only when the path starts with "asset:/" and a context is given; otherwise
     * the path is read as a file. Any read failure returns null.
     */
    public static String readTxtFile(Context context, String filePath, String encode) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        if (String.valueOf(filePath).startsWith("asset:/")
                && context != null) {
            try {
                filePath = filePath.replaceFirst("asset:///", "")
                        .replaceFirst("asset://", "");
                return readStreamText(context.getAssets().open(filePath), encode);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
        return readTxtFile(new File(filePath), encode);

    }

    /**
     * Reads the whole stream line by line, joins the lines with "\n" and trims the result. This
     * normalizes line endings and drops surrounding whitespace and blank lines, so "  a\r\nb\n\n"
     * becomes "a\nb". It returns null for a null stream or any exception, and the finally block
     * closes the readers and the given stream.
     */
    private static String readStreamText(InputStream ins, String encode) {
        if (null == ins) {
            return null;
        }
        BufferedReader bufferedReader = null;
        InputStreamReader inputReader = null;
        try {

            inputReader = new InputStreamReader(ins, encode);
            bufferedReader = new BufferedReader(inputReader);
            String lineTxt = null;
            StringBuffer strBuffer = new StringBuffer();
            while ((lineTxt = bufferedReader.readLine()) != null) {
                strBuffer.append(lineTxt).append("\n");
            }
            inputReader.close();
            bufferedReader.close();
            return strBuffer.toString().trim();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != bufferedReader)
                    bufferedReader.close();
                if (null != inputReader)
                    inputReader.close();
                ins.close();
            } catch (IOException e) {
            }
        }
        return null;
    }

    /**
     * The unzip, zip and buildFile overloads pass their arguments to ZipImp unchanged, including
     * the start and end values.
     */
    public static String unzip(String filePath, String directory)
            throws IOException {
        return ZipImp.unzip(filePath, directory);
    }

    public static String unzip(File file, File directory) throws IOException {
        return ZipImp.unzip(file, directory);
    }

    public static String unzip(Context mContext, String filePath,
                               String directory) throws IOException {
        return ZipImp.unzip(mContext, filePath, directory);
    }

    public static File buildFile(String filePath, boolean isDirectory) {
        File file = new File(filePath);
        return buildFile(file, isDirectory);
    }

    public static File buildFile(File file, boolean isDirectory) {
        return ZipImp.buildFile(file, isDirectory);
    }

    /**
     * Returns the GIF's duration in milliseconds as decoded by android.graphics.Movie. URIs are
     * opened through the ContentResolver (0 when there is no context), and other strings are
     * opened as file paths. A source that cannot be opened yields 0.
     */
    public static int readGifDuration(Context mContext, String gifUrl) {
        if (CoreUriUtils.isUri(gifUrl)) {
            if (null == mContext)
                return 0;
            try {
                return getMovieDuration(mContext.getContentResolver()
                        .openInputStream(Uri.parse(gifUrl)));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            try {
                return getMovieDuration(new FileInputStream(gifUrl));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Reads the stream into an array sized by available() and decodes it in one pass. The stream
     * is closed in the finally block.
     */
    private static int getMovieDuration(InputStream is) {
        int duration = 0;
        try {
            int size = is.available();
            byte[] array = new byte[size];
            is.read(array);
            duration = Movie.decodeByteArray(array, 0, size).duration();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return duration;
    }

    /**
     * Produces "<prefix>_<yyyyMMdd>_<time to the second>.<suffix>" from the current local time, so
     * two calls within the same second return the same name.
     */
    public static String getDisplayName(String prefix, String suffix) {
        CharSequence displayName = DateFormat.format("yyyyMMdd_kkmmss", new Date());
        return String.format("%s_%s.%s", prefix, displayName, suffix);
    }

    /**
     * An empty path fails without touching the file system.
     */
    public static boolean writeText2File(String text, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        return writeText2File(text, new File(filePath));
    }

    /**
     * Overwrites the file with the UTF-8 bytes of text and returns false if the file cannot be
     * opened or written. The parent directory must already exist for FileOutputStream to open it.
     */
    public static boolean writeText2File(String text, File filePath) {
        FileOutputStream outputStream;
        try {
            outputStream = new FileOutputStream(filePath);
            final byte[] bytes = text.getBytes("UTF-8");
            outputStream.write(bytes);
            outputStream.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void zip(String workPath, String filePath, String... groups)
            throws IOException {
        ZipImp.zip(workPath, filePath, groups);
    }

    public static String unzip(String filePath, String directory, int start,
                               int end) throws IOException {
        return ZipImp.unzip(filePath, directory, start, end);
    }

    public static String unzip(Context cxt, String filePath, String directory,
                               int start, int end) throws IOException {
        return ZipImp.unzip(cxt, filePath, directory, start, end);
    }

    /**
     * Runs the copy through ThreadPoolUtils. onStart sends 0, onBackground copies and forwards
     * each per-mille value through publishProgress, and onprogressUpdate hands it to the listener
     * and records a true return as a cancel. onEnd then reports an error, deletes the partial
     * target after a cancel, or sends 1000. syncCopyStream sees the cancel at its next progress
     * report. Null files or a missing source return without any callback.
     */
    public static void AsyncCopyFile(final File fromFile, final File toFile,
                                     final IExport2 listener) {
        if (null == fromFile || null == toFile || !fromFile.exists()) {
            return;
        }
        final boolean flag = (null != listener);
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {

            // Set by onprogressUpdate and read by the copy callback in onBackground; this field
            // carries the cancel request between them.
            boolean cancelflag = false;
            boolean errorflag = false;

            @Override
            public void onStart() {
                if (flag)
                    listener.onProgress(0, 1000);
            }

            @Override
            public void onBackground() {

                FileInputStream inputStream = null;
                FileOutputStream outputStream = null;
                try {
                    inputStream = new FileInputStream(fromFile);
                    outputStream = new FileOutputStream(toFile);
                    syncCopyStream(inputStream, outputStream,
                            !flag ? null : new FileUtils.IExport2() {

                                @Override
                                public boolean onProgress(int p, int max) {
                                    // The final 1000 is sent from onEnd, not through
                                    // publishProgress.
                                    if (p < max)
                                        publishProgress(p);
                                    return cancelflag;
                                }

                                @Override
                                public void onError() {

                                }
                            });

                } catch (IOException e) {
                    // Failing to open either stream sets errorflag, which onEnd turns into
                    // listener.onError.
                    errorflag = true;
                    e.printStackTrace();
                } finally {
                    if (null != inputStream) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.getMessage();
                        }
                    }
                    if (null != outputStream) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.getMessage();
                        }
                    }
                }
            }

            @Override
            public void onEnd() {
                if (errorflag) {
                    if (flag)
                        listener.onError();
                } else {
                    if (this.cancelflag) {
                        deleteAll(toFile);
                    } else {
                        if (flag)
                            listener.onProgress(1000, 1000);
                    }
                }

            }

            @Override
            public void onprogressUpdate(int p) {
                if (flag) {
                    if (listener.onProgress(p, 1000)) {
                        cancelflag = true;
                    }
                }
            }
        });
    }

    /**
     * Blocking counterpart of AsyncCopyFile: copies through syncCopyStream with the caller's
     * listener on the calling thread and closes both streams. Null arguments or a missing source
     * return silently.
     */
    public static void syncCopyFile(File fromFile, File toFile, IExport2 listener) {
        if (null == fromFile || null == toFile || !fromFile.exists()) {
            return;
        }
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        boolean success = false;
        try {
            inputStream = new FileInputStream(fromFile);
            outputStream = new FileOutputStream(toFile);
            success = syncCopyStream(inputStream, outputStream, listener);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.getMessage();
                }
            }
            if (null != outputStream) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.getMessage();
                }
            }
            // An incomplete or cancelled copy leaves no partial target behind
            if (!success) {
                deleteAll(toFile);
            }
        }

    }

    /**
     * The two folder copies differ only in the flag passed to CopyFolderImp.process: true here,
     * false in syncCopyFolder.
     */
    public static void AsyncCopyFolder(final File from, final File to, final IExport2 listener) {
        new CopyFolderImp(from, to, listener).process(true);
    }

    public static void syncCopyFolder(final File from, final File to, final IExport2 listener) {
        new CopyFolderImp(from, to, listener).process(false);
    }
}
