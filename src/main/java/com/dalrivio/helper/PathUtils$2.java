package com.dalrivio.helper;

import java.io.File;
import java.io.FilenameFilter;

class AllNeedCleanFilter implements FilenameFilter {
    /**
     * Only the temp check ignores case, so it also covers Temp_thumbnail_ and names like TEMP. The
     * other prefixes are case-sensitive.
     */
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
