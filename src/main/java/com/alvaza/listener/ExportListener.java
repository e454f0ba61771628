package com.alvaza.listener;

/** Export progress. onExporting returns true to cancel; onExportEnd gets the result code (negative: failed). */
public interface ExportListener {

    void onExportStart();

    boolean onExporting(int progress, int max);

    void onExportEnd(int result, int extra, String info);
}
