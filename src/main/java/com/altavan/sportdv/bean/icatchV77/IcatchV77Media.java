/*
 * Carries one media listing: a folder name, a count and a list of per-file entries, each entry
 * holding a file's name, size, type, duration, creation time and play status through plain getters
 * and setters.
 */
package com.altavan.sportdv.bean.icatchV77;

import java.util.List;

public class IcatchV77Media {

    private int count;
    /**
     * Null until setFiles is called; the class neither copies nor checks the list, so callers
     * share the same instance.
     */
    private List<FilesBean> files;
    private String folder;

    public int getCount() {
        return count;
    }

    public List<FilesBean> getFiles() {
        return files;
    }

    public String getFolder() {
        return folder;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setFiles(List<FilesBean> files) {
        this.files = files;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public static class FilesBean {
        private int createtime;
        private int duration;
        private String name;
        private int size;
        private int type;
        /**
         * Starts at 1 rather than 0, so an entry whose play status is never set reports 1, while
         * every other int field reports 0.
         */
        private int playstatus = 1;

        public int getCreatetime() {
            return createtime;
        }

        public int getDuration() {
            return duration;
        }

        public String getName() {
            return name;
        }

        public int getPlaystatus() {
            return playstatus;
        }

        public int getSize() {
            return size;
        }

        public int getType() {
            return type;
        }

        public void setCreatetime(int createtime) {
            this.createtime = createtime;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPlaystatus(int playstatus) {
            this.playstatus = playstatus;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
