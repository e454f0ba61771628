/*
 * Relays download events to an ImportSoundAdapter: a finished download hands the id and local path
 * to onDownloaded, while a failure or cancel calls removeDownloading. Progress updates are
 * ignored.
 */
package com.dalrivio.music.fragment.adapter;

import com.alvaza.base.downfile.utils.IDownListener;

class ImportSoundAdapter$3 implements IDownListener {
    /**
     * Must be assigned before any callback fires.
     */
    public ImportSoundAdapter adapter;

    @Override // com.alvaza.base.downfile.utils.IDownListener
    public void onProgress(long id, int progress) {
    }

    @Override // com.alvaza.base.downfile.utils.IDownListener
    public void Finished(long id, String localPath) {
        // The long id is narrowed to int.
        this.adapter.onDownloaded((int) id, localPath);
    }

    @Override // com.alvaza.base.downfile.utils.IDownListener
    public void onFailed(long id, int code) {
        // The check keeps each failed id in failedIds at most once.
        if (!this.adapter.failedIds.contains(String.valueOf(id))) {
            this.adapter.failedIds.add(String.valueOf(id));
        }
        this.adapter.removeDownloading((int) id);
    }

    @Override // com.alvaza.base.downfile.utils.IDownListener
    public void Canceled(long id) {
        this.adapter.removeDownloading((int) id);
    }
}
