package com.dalrivio.music;

import com.dalrivio.bean.MusicData;

/**
 * 添加音乐监听器
 */
public interface OnSelectionListener {

    /**
     * 音乐选中后处理
     *
     * @param item 音乐数据
     */
    void onMusicSelected(MusicData item);
}
