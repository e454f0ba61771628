/*
 * Callbacks a screen capture reports through: errors, start, stop, progress, segment paths and raw
 * data, plus a query for the save path.
 */
package com.welnelin.api;

import java.util.List;

public interface StateListener {
    //录屏初始化时出错回调
    void onError(int code, String reason);

    //录制开始回调
    void onStart();

    //录制停止回调
    void onStop();

    //录制进度回调
    void onProgress(int duration);

    //分段视频回调
    void onSegments(List<String> outputPaths);

    //数据流回调
    void onData(byte[] bytes, int length);

    //获取保存路径
    String getFilePath();
}
