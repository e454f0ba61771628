/*
 * Mirrors the nested response shape data.translations[].translatedText; getData or getTranslations
 * may return null when the answer lacks that level.
 */
package com.altavan.thirdplatform.translation.rep;

import java.util.List;

/**
 * Answer of the translation request: one translation per text sent.
 */
public class TranslationBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * One entry per text sent, matched to the texts by list position.
         */
        private List<TranslationsBean> translations;

        public List<TranslationsBean> getTranslations() {
            return translations;
        }
    }

    public static class TranslationsBean {
        private String translatedText;

        public String getTranslatedText() {
            return translatedText;
        }
    }
}
