/*
 * Scans the two local template folders and reports the parsed templates to a CallBack.
 * scanTemplate gives up early with onFailed when neither folder exists. Otherwise it hands a
 * runnable to ThreadPoolUtils, whose onBackground collects one list per folder and whose onEnd
 * passes both lists to onSuccess. Each folder's entries are visited newest first, and any
 * directory whose template info cannot be read is deleted from disk.
 */
package com.pelvovik.model.template;

import com.pelvovik.utils.PathUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 扫描刷新模板信息
 */

public class ScanModel {
    private final CallBack mCallBack;

    public ScanModel(CallBack callBack) {
        mCallBack = callBack;
    }

    public void scanTemplate() {
        // With no callback there is nowhere to report, so no scan starts and nothing is called.
        if (null == mCallBack)
            return;

        File mimeFile = new File(PathUtils.getMimeDir());
        File downFile = new File(PathUtils.getDownDir());
        if (!FileUtils.isExist(mimeFile) && !FileUtils.isExist(downFile)) {
            mCallBack.onFailed();
            return;
        }
        // The runnable owns both result lists, so each call builds fresh lists; if only one folder
        // exists, the other's listFiles gives null and its list stays empty.
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            private final ArrayList<TemplateShowInfo> mTemplateMimeList = new ArrayList<>();
            private final ArrayList<TemplateShowInfo> mTemplateDownList = new ArrayList<>();

            // Parses the directory's template info from its canonical path. A readable one becomes
            // a local TemplateShowInfo with size and duration; an unreadable one is removed with
            // all its contents.
            private void read(File file, ArrayList<TemplateShowInfo> optionParent) {
                TemplateInfo info = new TemplateInfo();
                String canonicalPath = PathUtils.getCanonicalPath(file);
                if (info.readInfo(canonicalPath)) {
                    TemplateShowInfo templateShowInfo = new TemplateShowInfo();
                    templateShowInfo.setBaseInfo(canonicalPath, info.getBase());
                    templateShowInfo.setWidth(info.getWidth());
                    templateShowInfo.setHeight(info.getHeight());
                    templateShowInfo.setDuration(info.getDuration());
                    templateShowInfo.setLocal(true);
                    optionParent.add(templateShowInfo);
                } else {
                    FileUtils.deleteAll(file);
                }
            }

            @Override
            public void onBackground() {
                File[] files = mimeFile.listFiles();
                if (files != null) {
                    // Sorts by last-modified time, newest first, using the sign of the long
                    // difference rather than casting it to int: o1 at 2000 ms and o2 at 1000 ms
                    // give 1000, so -1 places o1 first.
                    Arrays.sort(files, (o1, o2) -> {
                        long l = o1.lastModified() - o2.lastModified();
                        if (l > 0) {
                            return -1;
                        } else if (l == 0) {
                            return 0;
                        } else {
                            return 1;
                        }
                    });
                    // Only directories are treated as templates; plain files are ignored.
                    for (File file : files) {
                        if (file.isDirectory()) {
                            read(file, mTemplateMimeList);
                        }
                    }
                }

                File[] downFiles = downFile.listFiles();
                if (downFiles != null) {
                    Arrays.sort(downFiles, (o1, o2) -> {
                        long l = o1.lastModified() - o2.lastModified();
                        if (l > 0) {
                            return -1;
                        } else if (l == 0) {
                            return 0;
                        } else {
                            return 1;
                        }
                    });
                    for (File file : downFiles) {
                        if (file.isDirectory()) {
                            // A download may sit directly in the folder or one level deeper;
                            // without config.json at the top, the first listed child is read, and
                            // an empty folder is deleted.
                            if (FileUtils.isExist(new File(file, "config.json"))) {
                                read(file, mTemplateDownList);
                            } else {
                                File[] children = file.listFiles();
                                if (null != children && children.length > 0) {
                                    read(children[0], mTemplateDownList);
                                } else {
                                    FileUtils.deleteAll(file);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // Hands both lists to the callback, and either may be empty.
                mCallBack.onSuccess(mTemplateMimeList, mTemplateDownList);
            }
        });
    }


    /**
     * Receives both result lists through onSuccess, or onFailed when neither folder exists.
     */
    public interface CallBack {
        void onSuccess(ArrayList<TemplateShowInfo> templateMimeList, ArrayList<TemplateShowInfo> templateDownList);

        void onFailed();
    }
}
