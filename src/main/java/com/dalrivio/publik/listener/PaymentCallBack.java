/*
 * Exposes paid and can-pay checks, plus two ActivityResultContract getters used for payment.
 */
package com.dalrivio.publik.listener;

import androidx.activity.result.contract.ActivityResultContract;

public interface PaymentCallBack {
    boolean isPaid();

    boolean canPay();
    ActivityResultContract onActionPayment();
    ActivityResultContract getPaymentContract();
}
