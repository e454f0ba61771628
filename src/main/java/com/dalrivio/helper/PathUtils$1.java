package com.dalrivio.helper;

import java.io.File;
import java.io.FilenameFilter;

class FilenameFilterImpl implements FilenameFilter {
    /**
     * Must be set before use; a null prefix makes accept throw.
     */
    public String startWith;

    @Override
    public boolean accept(File dir, String filename) {
        return filename.startsWith(startWith);
    }
}
