/*
 * Maps display language names to Locale values for Android TextToSpeech. The constructor fills a
 * static name-to-locale map shared by every instance and an ordered per-instance list of the same
 * nine names, which getLanguageNames hands out for display. applyLanguage does not read the map;
 * it matches the chosen name in its own if-chain, which also accepts Locale constant names such as
 * "US" or "UK", and applies that locale to the given engine.
 */
package com.pelvovik.vm;

import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TTSViewModel {

    /**
     * Static, so each new instance puts the same nine keys again; a repeated put replaces the
     * value, so the map keeps nine entries.
     */
    public static Map<String, Locale> localeByName = new HashMap<>();
    /**
     * Holds the names in insertion order, which iterating the HashMap does not keep.
     */
    public ArrayList<String> languageNames = new ArrayList<>();

    public TTSViewModel() {
        localeByName.put("中文", Locale.CHINESE);
        localeByName.put("英语", Locale.ENGLISH);
        localeByName.put("法语", Locale.FRENCH);
        localeByName.put("德语", Locale.GERMAN);

        localeByName.put("加拿大语", Locale.CANADA);
        localeByName.put("意大利语", Locale.ITALIAN);

        localeByName.put("日语", Locale.JAPAN);
        localeByName.put("韩语", Locale.KOREA);
        localeByName.put("台湾话", Locale.TAIWAN);

        languageNames.add("中文");
        languageNames.add("英语");
        languageNames.add("法语");
        languageNames.add("德语");

        languageNames.add("加拿大语");
        languageNames.add("意大利语");

        languageNames.add("日语");
        languageNames.add("韩语");
        languageNames.add("台湾话");
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller show up here.
     */
    public ArrayList<String> getLanguageNames() {
        return languageNames;
    }

    /**
     * Returns the result of TextToSpeech.setLanguage for a matched name. A null or empty name, or
     * one that matches no branch, returns 0 without touching speech, the same value as
     * TextToSpeech.LANG_AVAILABLE. speech must be non-null whenever the name matches.
     */
    public int applyLanguage(String languageName, TextToSpeech speech) {
        int code = 0;
        if (TextUtils.isEmpty(languageName)) {
            return code;
        }
        // The locales here do not all equal the map's values: this first name gives Locale.CHINA
        // here but Locale.CHINESE in the map, and the third name gives Locale.FRANCE here but
        // Locale.FRENCH there.
        if (languageName.equals("中文")) {
            code = speech.setLanguage(Locale.CHINA);
        } else if (languageName.equals("英语")) {
            code = speech.setLanguage(Locale.ENGLISH);
        } else if (languageName.equals("法语")) {
            code = speech.setLanguage(Locale.FRANCE);
        } else if (languageName.equals("德语")) {
            code = speech.setLanguage(Locale.GERMAN);
        } else if (languageName.equals("加拿大语")) {
            code = speech.setLanguage(Locale.CANADA);
        } else if (languageName.equals("意大利语")) {
            code = speech.setLanguage(Locale.ITALIAN);
        } else if (languageName.equals("日语")) {
            code = speech.setLanguage(Locale.JAPAN);
        } else if (languageName.equals("韩语")) {
            code = speech.setLanguage(Locale.KOREA);
        } else if (languageName.equals("台湾话")) {
            code = speech.setLanguage(Locale.TAIWAN);
        } else if (languageName.equals("CANADA_FRENCH")) {
            code = speech.setLanguage(Locale.CANADA_FRENCH);
        } else if (languageName.equals("CHINESE")) {
            code = speech.setLanguage(Locale.CHINESE);
        } else if (languageName.equals("FRENCH")) {
            code = speech.setLanguage(Locale.FRENCH);
        } else if (languageName.equals("GERMANY")) {
            code = speech.setLanguage(Locale.GERMANY);
        } else if (languageName.equals("ITALY")) {
            code = speech.setLanguage(Locale.ITALY);
        } else if (languageName.equals("JAPANESE")) {
            code = speech.setLanguage(Locale.JAPANESE);
        } else if (languageName.equals("KOREA")) {
            code = speech.setLanguage(Locale.KOREA);
        } else if (languageName.equals("KOREAN")) {
            code = speech.setLanguage(Locale.KOREAN);
        } else if (languageName.equals("PRC")) {
            code = speech.setLanguage(Locale.PRC);
        } else if (languageName.equals("ROOT")) {
            code = speech.setLanguage(Locale.ROOT);
        } else if (languageName.equals("SIMPLIFIED_CHINESE")) {
            code = speech.setLanguage(Locale.SIMPLIFIED_CHINESE);
        } else if (languageName.equals("TRADITIONAL_CHINESE")) {
            code = speech.setLanguage(Locale.TRADITIONAL_CHINESE);
        } else if (languageName.equals("UK")) {
            code = speech.setLanguage(Locale.UK);
        } else if (languageName.equals("US")) {
            code = speech.setLanguage(Locale.US);
        }
        return code;
    }
}
