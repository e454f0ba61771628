/*
 * Process-wide holder for the payment and export callbacks that BaseSdkEntry installs. The payment
 * queries delegate to the payment callback and answer false or null when none is set.
 * onExportClick posts a message to a main-looper Handler, whose handleMessage hands the context
 * and action id to the export callback. So the callback runs on the main thread whatever thread
 * reported the click.
 */
package com.dalrivio.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.activity.result.contract.ActivityResultContract;

import com.dalrivio.api.callback.IExportCallBack;
import com.dalrivio.publik.listener.PaymentCallBack;

public class SdkEntryHandler {
    /**
     * Created on the first getInstance call and kept for the process.
     */
    public static SdkEntryHandler instance = null;

    public PaymentCallBack paymentCallBack;
    public IExportCallBack exportCallBack;

    public static SdkEntryHandler getInstance() {
        if (instance == null) {
            instance = new SdkEntryHandler();
        }
        return instance;
    }

    public void setPaymentCallBack(PaymentCallBack callBack) {
        paymentCallBack = callBack;
    }

    /**
     * Each of the four queries forwards to a differently named callback method and answers false
     * or null when no callback is set.
     */
    public boolean isVip() {
        if (paymentCallBack != null) {
            return paymentCallBack.canPay();
        }
        return false;
    }

    public ActivityResultContract<String, Boolean> getPaymentContract() {
        if (paymentCallBack != null) {
            return paymentCallBack.onActionPayment();
        }
        return null;
    }

    /**
     * Returns paymentCallBack.getPaymentContract(), not onActionPayment().
     */
    public ActivityResultContract<String, String> getLoginContract() {
        if (paymentCallBack != null) {
            return paymentCallBack.getPaymentContract();
        }
        return null;
    }

    public boolean isLogin() {
        if (paymentCallBack != null) {
            return paymentCallBack.isPaid();
        }
        return false;
    }

    public void setIExportCallBack(IExportCallBack exportCallBack) {
        this.exportCallBack = exportCallBack;
    }

    /**
     * Message code shared by onExportClick and handleMessage.
     */
    public final int exportMessageWhat = 11;
    // 在主线程回调导出
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        // exportCallBack is checked again at delivery, since it can be replaced or cleared between
        // posting and handling.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == exportMessageWhat && exportCallBack != null) {
                exportCallBack.onExport((Context) msg.obj, msg.arg1);
            }
            // Drops the Context reference from the message after delivery.
            msg.obj = null;
        }
    };

    public void onExportClick(Context context, int actionId) {
        // With no callback nothing is posted, so the click is ignored.
        if (exportCallBack == null) return;
        // The context travels in obj and the action id in arg1.
        Message obtainMessage = handler.obtainMessage(exportMessageWhat);
        obtainMessage.obj = context;
        obtainMessage.arg1 = actionId;
        obtainMessage.sendToTarget();
    }
}
