package com.dalrivio.publik.adapter;

import com.alvaza.base.downfile.utils.IDownListener;

/**
 * Download callbacks for one item. cid is used as the item position, while progress is reported
 * for the position given at construction.
 */
class AnimDataAdapter$1 implements IDownListener {
   public int position;
   public AnimDataAdapter adapter;

   AnimDataAdapter$1(AnimDataAdapter adapter, int position) {
      this.adapter = adapter;
      this.position = position;
   }

   @Override
   public void Canceled(long cid) {
      AnimDataAdapter adapter = this.adapter;
      adapter.removePending((int)cid);
   }

   @Override
   public void Finished(long cid, String local) {
      AnimDataAdapter adapter = this.adapter;
      adapter.finishDownload((int)cid, local);
   }

   @Override
   public void onFailed(long cid, int error) {
      String key = String.valueOf(cid);
      AnimDataAdapter adapter;
      // A failure is recorded only once per position.
      if (!this.adapter.failedPositions.contains(key)) {
         adapter = this.adapter;
         adapter.failedPositions.add(key);
      }

      adapter = this.adapter;
      // If the failed item was selected, the selection falls back to position 0.
      if (adapter.selectedPosition == cid) {
         adapter.selectedPosition = 0;
      }

      adapter = this.adapter;
      adapter.removePending((int)cid);
   }

   @Override
   public void onProgress(long cid, int progress) {
      AnimDataAdapter adapter = this.adapter;
      adapter.updateProgress(this.position, progress);
   }
}
