package com.altavan.sportdv.bean.novatek;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * A Novatek camera's file list (cmd 3015): LIST holds one ALLFile per file, each wrapping a File
 * with NAME, FPATH (card path, e.g. A:\DCIM\x.MP4), SIZE (bytes), TIME (ms) and, for videos,
 * DURATION (s).
 */
@Root(name = "LIST", strict = false)
public class NovatekFileModel {

    @ElementList(name = "ALLFile", inline = true, required = false)
    private List<ALLFileBean> ALLFile;

    public List<ALLFileBean> getALLFile() {
        return ALLFile;
    }

    @Root(name = "ALLFile", strict = false)
    public static class ALLFileBean {

        @Path("File")
        @Element(name = "NAME")
        private String name;

        @Path("File")
        @Element(name = "FPATH")
        private String path;

        @Path("File")
        @Element(name = "SIZE")
        private String size;

        @Path("File")
        @Element(name = "TIME")
        private long time;

        @Path("File")
        @Element(name = "DURATION", required = false)
        private String duration;

        public String getName() {
            return name;
        }

        public String getPath() {
            return path;
        }

        public String getSize() {
            return size;
        }

        public long getTime() {
            return time;
        }

        public String getDuration() {
            return duration;
        }
    }
}
