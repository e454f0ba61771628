package com.alvaza.base.downfile.utils;

/** An IDownFileListener that is also told when a download fails (error: a DownLoadUtils RESULT_ code). */
public interface IDownListener extends IDownFileListener {

    void onFailed(long id, int error);
}
