/*
 * Scans one directory for playable videos and publishes them, newest first, through a LiveData
 * that observers read. loadVideos runs scanVideos on a pool thread. scanVideos skips hidden
 * entries, directories and files whose duration is not positive, and builds a record per file with
 * name, path, last-modified time, truncated duration and a readable size. If the directory cannot
 * be listed, nothing is posted.
 */
package com.sr.uisdk.fragment;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.sr.uisdk.bean.RecordVideoInfo;
import com.sr.uisdk.utils.Utils;
import com.sr.uisdk.utils.VideoUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoLibraryFragmentViewModel extends ViewModel {
    public FileFilter fileFilter = pathname -> {
        return isVisibleFile(pathname);
    };
    /**
     * Starts as null and stays null until a scan succeeds, so observers must handle null.
     */
    public MutableLiveData<List<RecordVideoInfo>> videoList = new MutableLiveData<>(null);

    public MutableLiveData<List<RecordVideoInfo>> getVideoList() {
        return videoList;
    }

    public static boolean isVisibleFile(File file) {
        if (file.isHidden()) {
            return false;
        } else {
            return true;
        }
    }

    public final Comparator<RecordVideoInfo> dateComparator = (lhs, rhs) -> compareByDateDesc(lhs, rhs);

    /**
     * Larger timestamps return -1, so newer files sort first; equal times keep their relative
     * order.
     */
    public static int compareByDateDesc(RecordVideoInfo lhs, RecordVideoInfo rhs) {
        if (lhs.getCreateTime() == rhs.getCreateTime()) {
            return 0;
        }
        return lhs.getCreateTime() > rhs.getCreateTime() ? -1 : 1;
    }

    public final void scanVideos(String createVideoPath) {
        File audioFile = new File(createVideoPath);
        // listFiles returns null when the path is not a readable directory; that case skips
        // posting entirely.
        File[] videos = audioFile.listFiles(fileFilter);
        if (null != videos) {
            List<RecordVideoInfo> videoInfoList = new ArrayList<>();
            for (File video : videos) {
                RecordVideoInfo videoInfo = new RecordVideoInfo();
                if (!video.isDirectory()) {
                    float duration = VideoUtils.getVideoDuration(video.getAbsolutePath());
                    // Zero or negative duration drops the file. The cast below truncates, so 12.9
                    // is stored as 12.
                    if (duration > 0) {
                        videoInfo.setEnabled(false);
                        videoInfo.setVideoName(Utils.getFileNameWithoutExtension(video.getAbsolutePath()));
                        videoInfo.setPath(video.getAbsolutePath());
                        videoInfo.setCreateTime(video.lastModified());
                        videoInfo.setDuration((int) duration);
                        // The formatted size text is stored through setCodecName.
                        videoInfo.setCodecName(formatFileSize(video.length(), null));
                        videoInfoList.add(videoInfo);
                    }
                }
            }
            Collections.sort(videoInfoList, dateComparator);
            // postValue is used because this runs off the main thread.
            videoList.postValue(videoInfoList);
        }
    }

    public void loadVideos(String createVideoPath) {
        ThreadPoolUtils.executeEx(() -> {
            scanVideos(createVideoPath);
        });
    }

    /**
     * Divides by 1024 while the value exceeds 900, up to PB. For example, 1,500,000 gives 1464.8
     * KB, then 1.43 MB, then "1.4MB". A value of 900 or less gets no suffix.
     */
    public final String formatFileSize(long number, StringBuilder out) {
        if (out == null)
            out = new StringBuilder(32);
        String result;
        float kb = number;
        String suffix = "";
        if (kb > 900) {
            kb = kb / 1024;
            suffix = "KB";
        }
        if (kb > 900) {
            kb = kb / 1024;
            suffix = "MB";
        }
        if (kb > 900) {
            kb = kb / 1024;
            suffix = "GB";
        }
        if (kb > 900) {
            kb = kb / 1024;
            suffix = "TB";
        }
        if (kb > 900) {
            kb = kb / 1024;
            suffix = "PB";
        }

        // Uses two decimals below 1, one below 10, else none, formatted in the default locale.
        if (kb < 1) {
            result = String.format("%.2f", kb);
        } else if (kb < 10) {
            result = String.format("%.1f", kb);
        } else if (kb < 100) {
            result = String.format("%.0f", kb);
        } else {
            result = String.format("%.0f", kb);
        }

        // Any text already in a passed-in builder is kept in the returned string.
        out.append(result);
        out.append(suffix);
        return out.toString();
    }
}
