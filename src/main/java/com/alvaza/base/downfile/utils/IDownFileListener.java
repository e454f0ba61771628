package com.alvaza.base.downfile.utils;

/** Progress and result of one DownLoadUtils download (id: the download's id). */
public interface IDownFileListener {

    void onProgress(long id, int progress);

    void Finished(long id, String localPath);

    void Canceled(long id);
}
