/*
 * Relays download events to an ImportSoundAdapter and treats each download id as a row position;
 * cancel, failure and finish clear that row's downloading mark, and progress is ignored.
 */
package com.dalrivio.music.fragment.adapter;

import com.alvaza.base.downfile.utils.IDownListener;

class SoundDownloadListener implements IDownListener {
    /**
     * Must be assigned before any callback arrives.
     */
    public ImportSoundAdapter adapter;

    @Override
    public void onProgress(long id, int progress) {
    }

    @Override
    public void Canceled(long id) {
        adapter.removeDownloadingId((int) id);
    }

    @Override
    public void onFailed(long id, int stateCode) {
        // Records each failed position only once, as a string matching the adapter's keys.
        if (!adapter.failedIds.contains(String.valueOf(id))) {
            adapter.failedIds.add(String.valueOf(id));
        }
        adapter.removeDownloadingId((int) id);
    }

    @Override
    public void Finished(long id, String localPath) {
        adapter.finishDownload((int) id, localPath);
    }
}
