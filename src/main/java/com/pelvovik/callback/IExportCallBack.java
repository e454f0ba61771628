/*
 * Callback for exporting, with or without opening main, and exporting templates.
 */
package com.pelvovik.callback;

import android.content.Context;

public interface IExportCallBack {

    void onExport(Context activity, boolean openMain);

    /**
     * 导出模板
     */
    void onExportTemplate(Context activity);
}
