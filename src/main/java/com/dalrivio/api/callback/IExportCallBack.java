package com.dalrivio.api.callback;

import android.content.Context;

/**
 * The app's export handler of the SDK (BaseSdkEntry.initialize): told on the main thread, through
 * SdkEntryHandler.onExportClick, which screen asks to export and with which action id.
 */
public interface IExportCallBack {

    void onExport(Context context, int actionId);
}
