package com.pelvovik.api;

import android.content.Context;

import androidx.activity.result.contract.ActivityResultContract;

import com.pelvovik.callback.IExportCallBack;

import billing.BillingPaymentContract;

/**
 * Hooks the host app installs into the editor: the export guide (an export callback that decides
 * when the export goes on, see {@link SdkEntry#onContinueExport}), the custom album and the payment
 * screen that makes a user a member.
 */
public class SdkEntryHandler {
    public static SdkEntryHandler instance = null;

    public IExportCallBack exportCallBack;
    /** The store's payment screen. */
    public ActivityResultContract<String, Boolean> paymentContract = new BillingPaymentContract();
    public SelectVideoCallBack selectVideoCallBack;
    /** The export waiting for the guide is a GIF export. */
    public boolean gifExport;

    public interface SelectVideoCallBack {
        void onSelectVideo(Context context);
    }

    public static SdkEntryHandler getInstance() {
        if (instance == null) {
            instance = new SdkEntryHandler();
        }
        return instance;
    }

    public void setIExportCallBack(IExportCallBack exportCallBack) {
        this.exportCallBack = exportCallBack;
    }

    public void setPaymentContract(ActivityResultContract<String, Boolean> contract) {
        paymentContract = contract;
    }

    public ActivityResultContract getPaymentContract() {
        return paymentContract;
    }

    public void onExportClick(Context context) {
        gifExport = false;
        if (exportCallBack != null) {
            exportCallBack.onExport(context, false);
        }
    }

    public void onExportGifClick(Context context) {
        gifExport = true;
        if (exportCallBack != null) {
            exportCallBack.onExport(context, false);
        }
    }

    /**
     * The editor finished an export; result is the output path.
     */
    public void onExport(Context context, String result) {
        if (exportCallBack != null) {
            exportCallBack.onExport(context, true);
        }
    }

    public void onSelectVideo(Context context) {
        if (selectVideoCallBack != null) {
            selectVideoCallBack.onSelectVideo(context);
        }
    }
}
