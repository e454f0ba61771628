/*
 * Holds one search entry: a type marked with SearchType, a keyword and a MusicData, all set once
 * in the constructor and readable through public fields or getters.
 */
package com.dalrivio.music.bean;

import com.dalrivio.bean.MusicData;

public class ItemSearch {
    public int type;
    public String keyword;
    public MusicData musicData;

    public ItemSearch(@SearchType int type, String keyword, MusicData musicData) {
        this.type = type;
        this.keyword = keyword;
        this.musicData = musicData;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getType() {
        return type;
    }

    public MusicData getMusicData() {
        return musicData;
    }
}
