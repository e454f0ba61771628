/*
 * Defines the callback contract for a denoise run and the file swap that puts the processed output
 * in place of the original. replaceFile delegates to overwriteFile, which deletes the original and
 * renames the new file into its path.
 */
package com.altavan.sportdv.utils;

import java.io.File;

public class RxVideoAudioDenoiser {


    /**
     * DenoiseSubscriber forwards its FFmpeg callbacks to these methods, and onSuccess receives
     * that subscriber's resultPath.
     */
    public interface DenoiseListener{
        /**
         * 开始降噪
         */
        void onStart();
        /**
         * 降噪进度
         */
        void onProgress(int progress);

        /**
         * 降噪结果
         * @param originalPath
         */
        void onSuccess(String originalPath);

        /**
         * 失败
         * @param error
         */
        void onFailure(String error);

    }

    /**
     * 安全替换文件（覆盖回原路径）
     * @param source 原始文件
     * @param target 目标文件（过滤后的文件）
     * @return 替换结果
     */
    public static boolean replaceFile(File source, File target) {
        return overwriteFile(source, target);
    }


    
    /**
     * The original is deleted before the rename, so if renameTo then fails the original is already
     * gone and false is returned; a missing original is not treated as an error.
     */
    public static boolean overwriteFile(File original, File newFile) {
        try {
            String originalPath = original.getAbsolutePath();
            // 删除原文件
            if (original.exists() && !original.delete()) {
                return false;
            }
            // 重命名新文件为原文件名
            return newFile.renameTo(new File(originalPath));
        } catch (Exception e) {
            return false;
        }
    }

}
