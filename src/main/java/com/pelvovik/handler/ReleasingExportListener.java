/*
 * Forwards each export callback unchanged, except that onExportEnd first releases handler's
 * VirtualVideo and clears that field. Both fields must be set before use.
 */
package com.pelvovik.handler;

import com.alvaza.listener.ExportListener;

// 转发导出回调，导出结束时释放 ExportHandler 的 VirtualVideo
class ReleasingExportListener implements ExportListener
{
    public ExportListener listener;
    public ExportHandler handler;

    @Override
    public void onExportEnd(int result, int type, String error) {
        if (handler.virtualVideo != null) {
            handler.virtualVideo.release();
            handler.virtualVideo = null;
        }
        listener.onExportEnd(result, type, error);
    }

    @Override
    public void onExportStart() {
        listener.onExportStart();
    }

    @Override
    public boolean onExporting(int amount, int total) {
        return listener.onExporting(amount, total);
    }
}
