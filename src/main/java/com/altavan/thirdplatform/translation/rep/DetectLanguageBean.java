package com.altavan.thirdplatform.translation.rep;

import java.util.List;

/**
 * Answer of the language detection request. data is null in the empty bean that stands for a
 * failed detection; detections holds one list per text, best guess first.
 */
public class DetectLanguageBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<List<DetectionsBean>> detections;

        public List<List<DetectionsBean>> getDetections() {
            return detections;
        }
    }

    public static class DetectionsBean {
        /**
         * Language code; "und" when undetermined.
         */
        private String language;

        public String getLanguage() {
            return language;
        }
    }
}
