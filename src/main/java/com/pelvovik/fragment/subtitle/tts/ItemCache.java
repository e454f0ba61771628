/*
 * Records one synthesized file together with the language id, voice short name and locale it was
 * made with, so a cache hit can restore the TTSItem without sending a new request.
 */
package com.pelvovik.fragment.subtitle.tts;

/**
 * 合成语音的缓存项，缓存键为 "text_shortName"
 */
class ItemCache {
    public String path; // 合成后的音频文件路径
    // edge tts平台的源语言id
    public String sortId;
    public String shortName; // 合成文本时提供的语音简称
    public String locale; // 合成文本时提供的语言区域

    public ItemCache(String path, String sortId, String shortName, String locale) {
        this.path = path;
        this.sortId = sortId;
        this.shortName = shortName;
        this.locale = locale;
    }

    public String getLocale() {
        return locale;
    }

    public String getPath() {
        return path;
    }

    public String getShortName() {
        return shortName;
    }

    public String getSortId() {
        return sortId;
    }

    @Override
    public String toString() {
        return "ItemCache{" +
                ", sortId='" + sortId + '\'' +
                ", shortName='" + shortName + '\'' +
                ", locale='" + locale + '\'' +
                ", path='" + path + '\'' +
                '}';
    }
}
