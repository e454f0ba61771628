/*
 * Handles the end of an icon pack download. The finished zip is unpacked into outputDir after its
 * old icon folder is removed, and the listener is notified. Then the number of .png files at the
 * zip's root folder is stored under key, through the AppConfiguration saver that type selects.
 * Progress and cancel events are ignored.
 */
package com.dalrivio.publik.net;

import android.text.TextUtils;

import com.alvaza.base.downfile.utils.IDownFileListener;
import com.alvaza.base.lib.utils.FileUtils;
import com.dalrivio.publik.utils.AppConfiguration;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

public class IconUtils {

    public interface IconListener {
        void onFinished();
    }

    /**
     * The fields are public and filled by whoever starts the download, and listener may stay null.
     */
    static class IconDownloadListener implements IDownFileListener {
        public String outputDir;
        public IconUtils.IconListener listener;
        public int type;
        public String key;

        @Override
        public void onProgress(long id, int progress) {
        }

        @Override
        public void Finished(long id, String filePath) {

            File zipFile = new File(filePath);
            if (!zipFile.exists()) {
                return;
            }
            try {
                FileUtils.deleteAll(new File(outputDir, "icon"));
                String zipRootPath = FileUtils.unzip(zipFile.getAbsolutePath(), outputDir);
                // The listener fires as soon as unzipping returns, before any count is saved, and
                // even when no root path came back.
                if (listener != null) {
                    listener.onFinished();
                }
                if (!TextUtils.isEmpty(zipRootPath)) {
                    int fileSize = 0;//图标的数量

                    File rootDir = new File(zipRootPath);
                    FilenameFilter filter = new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            return name.endsWith(".png");
                        }
                    };
                    // Only .png names directly inside the root folder are counted. list gives null
                    // when the folder can't be read, and the branches below count that as zero.
                    String[] bitmapFiles = rootDir.list(filter);
                    zipFile.delete();

                    // A type other than 1, 2 or 3 saves nothing, though the zip is still deleted.
                    if (type == 1) {
                        fileSize = bitmapFiles != null ? bitmapFiles.length : 0;
                        AppConfiguration.saveIconsOfTypeOne(key, zipRootPath, fileSize);
                    } else if (type == 2) {
                        fileSize = bitmapFiles != null ? bitmapFiles.length : 0;
                        AppConfiguration.saveIconsOfTypeTwo(key, zipRootPath, fileSize);
                    } else if (type == 3) {
                        fileSize = bitmapFiles != null ? bitmapFiles.length : 0;
                        AppConfiguration.saveIconsOfTypeThree(key, zipRootPath, fileSize);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void Canceled(long id) {

        }
    }
}
