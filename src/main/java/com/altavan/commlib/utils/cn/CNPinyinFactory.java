package com.altavan.commlib.utils.cn;

import android.icu.text.Transliterator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds the sorted pinyin list for items with Chinese or Latin names (Chinese characters
 * through ICU's Han-Latin transliteration, accents dropped).
 */
public class CNPinyinFactory {

    private static Transliterator transliterator;

    public static <T extends CN> ArrayList<CNPinyin<T>> createCNPinyinList(List<T> list) {
        ArrayList<CNPinyin<T>> result = new ArrayList<>();
        if (list != null) {
            for (T item : list) {
                result.add(new CNPinyin<>(item, toPinyin(item.chinese())));
            }
        }
        Collections.sort(result);
        return result;
    }

    public static synchronized String toPinyin(String text) {
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return transliterator.transliterate(text == null ? "" : text).trim();
    }
}
