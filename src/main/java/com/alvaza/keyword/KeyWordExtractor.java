/*
 * Wraps a native keyword and segmentation library that needs dictionary files unpacked from a zip
 * into the app cache. init must run first: it resolves the dictionary directory, unzipping only
 * when the small dictionary is not already there, fills in the file paths and sets initDirSuccess.
 * keywordExtract and onSegment pass those paths with the input text to the native methods and
 * return null while initialization has not succeeded. All state is static and the resolved
 * directory is cached for the life of the process.
 */
package com.alvaza.keyword;

import android.content.Context;
import android.text.TextUtils;

import com.alvaza.base.lib.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class KeyWordExtractor {

    private final static String SMALL_NAME = "jieba.dict.small.utf8";
    private final static String HMM_MODEL_NAME = "hmm_model.utf8";
    /**
     * Once set, this directory is reused by every later init call, whatever zip path that call
     * passes.
     */
    private static String mRootDir;
    private static String smallPath, hmm_model_path, idfPath, stop_words_path, userDictPath;
    private static boolean initDirSuccess = false;

    static {
        // Loaded when the class is initialised, so an absent library fails on first use of this
        // class rather than in init.
        System.loadLibrary("VEKeyword");
    }
    private static final String TAG = "KeyWordExtractor";

    private static native String keyword(String dictPath, String hmmPath,
                                         String idfPath, String stop_words_path,
                                         String userDictPath, String sentence_data);

    private static native String[] segment(String liteDictionaryPath,
                                           String hmmModelPath,
                                           String sentence_data);

    public static void init(Context context, String zipPath) {
        // Cleared first so a failed directory lookup leaves both extraction methods returning
        // null.
        initDirSuccess = false;
        String dir = initDir(context, zipPath);
        if (TextUtils.isEmpty(dir)) {
            return;
        }

        // Each path is filled only while empty, so values set by an earlier successful init are
        // kept.
        if (TextUtils.isEmpty(smallPath)) {
            smallPath = new File(dir, SMALL_NAME).getAbsolutePath();
        }
        if (TextUtils.isEmpty(hmm_model_path)) {
            hmm_model_path = new File(dir, HMM_MODEL_NAME).getAbsolutePath();
        }
        if (TextUtils.isEmpty(idfPath)) {
            idfPath = new File(dir, "idf.utf8").getAbsolutePath();
        }
        if (TextUtils.isEmpty(stop_words_path)) {
            stop_words_path = new File(dir, "stop_words.utf8").getAbsolutePath();
        }
        if (TextUtils.isEmpty(userDictPath)) {
            userDictPath = new File(dir, "user.dict.utf8").getAbsolutePath();
        }
        initDirSuccess = true;
    }

    private static String initDir(Context context, String zipPath) {
        // Returns the cached directory without checking that its files still exist.
        if (!TextUtils.isEmpty(mRootDir)) {
            return mRootDir;
        }
        File rootFile = new File(context.getCacheDir(), "ve_dict");
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }
        // 词典已解压则直接使用，否则从zip解压
        final File small = new File(rootFile, "ve_dict" + "/" + SMALL_NAME);
        // The unpacked dictionary is looked for at cache/ve_dict/ve_dict/, one level below the
        // folder the zip is extracted into.
        if (!small.exists()) {
            try {
                // The directory returned by unzip becomes the root; an IOException makes the
                // method return null and leaves mRootDir unset, so a later init tries again.
                mRootDir = FileUtils.unzip(new File(zipPath), rootFile);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            // The dictionary is already unpacked, so the folder holding it is used directly.
            mRootDir = small.getParentFile().getAbsolutePath();
        }
        return mRootDir;
    }

    public static String keywordExtract(String line) {
        // Empty input, or input that trims to a single character, skips the native call.
        if (!TextUtils.isEmpty(line) && line.trim().length() != 1) {
            if (!initDirSuccess) {
                return null;
            }
            return keyword(smallPath,
                    hmm_model_path,
                    idfPath,
                    stop_words_path,
                    userDictPath, line);
        }
        // Such input comes back unchanged, null included.
        return line;
    }

    public static List<String> onSegment(String line) {
        // Unlike keywordExtract, too-short input yields null rather than the input itself.
        if (TextUtils.isEmpty(line) || line.trim().length() == 1) {
            return null;
        }
        if (!initDirSuccess) {
            return null;
        }
        String[] originWords = KeyWordExtractor.segment(smallPath, hmm_model_path, line);
        if (originWords != null) {
            List<String> results = new ArrayList<>();
            // Empty tokens from the native array are dropped, so the list can be shorter than the
            // array and can be empty.
            for (String cur : originWords) {
                if (!TextUtils.isEmpty(cur)) {
                    results.add(cur);
                }
            }
            return results;
        }
        return null;
    }
}
