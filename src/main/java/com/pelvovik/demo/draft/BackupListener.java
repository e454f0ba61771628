/*
 * Callbacks the backup list invokes on its host to restore, delete or reload.
 */
package com.pelvovik.demo.draft;

import com.pelvovik.api.IShortVideoInfo;

public interface BackupListener {
    void onRestore(IShortVideoInfo info, boolean isRestore);
    void onDelete(IShortVideoInfo info);
    void onRefresh();
}
