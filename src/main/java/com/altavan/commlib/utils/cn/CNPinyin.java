package com.altavan.commlib.utils.cn;

import java.io.Serializable;

/**
 * An item with the Latin spelling of its name; items sort by that spelling, and the first
 * letter (or '#' for anything that is not a letter) heads its group in a list.
 */
public class CNPinyin<T extends CN> implements Comparable<CNPinyin<T>>, Serializable {

    private final T data;
    private final String pinyin;
    private final char firstChar;

    public CNPinyin(T data, String pinyin) {
        this.data = data;
        this.pinyin = pinyin;
        char first = pinyin.isEmpty() ? '#' : Character.toUpperCase(pinyin.charAt(0));
        this.firstChar = first >= 'A' && first <= 'Z' ? first : '#';
    }

    public T getData() {
        return data;
    }

    public String getPinyin() {
        return pinyin;
    }

    public char getFirstChar() {
        return firstChar;
    }

    /** Letters A to Z first, '#' last; then by spelling. */
    @Override
    public int compareTo(CNPinyin<T> other) {
        if (firstChar != other.firstChar) {
            if (firstChar == '#') {
                return 1;
            }
            if (other.firstChar == '#') {
                return -1;
            }
            return Character.compare(firstChar, other.firstChar);
        }
        return pinyin.compareToIgnoreCase(other.pinyin);
    }
}
