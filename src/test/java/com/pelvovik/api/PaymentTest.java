/*
 * Registers SdkEntryHandler's payment contract with a plain ComponentActivity's result registry,
 * launches it with "remove_watermark", and expects exactly one FALSE result. Newly built
 * SdkService configs must then report a non-member whose exports keep the watermark.
 */
package com.pelvovik.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Removing the watermark goes through the payment screen the editor gets from SdkEntryHandler; the
 * store answers not paid, so the user stays a non-member whose exports carry the watermark.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaymentTest {

    @Test
    public void paymentAnswersUnpaidAndMembershipStaysOff() {
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        List<Object> results = new ArrayList<>();
        ActivityResultLauncher<Object> launcher = activity.getActivityResultRegistry().register("pay",
                SdkEntryHandler.getInstance().getPaymentContract(), results::add);

        launcher.launch("remove_watermark");
        // The launch only posts its work; until the main looper is idled the callback has not run
        // and results would still be empty.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        assertEquals(Boolean.FALSE, results.get(0));
        assertFalse(new SdkService().getUIConfig().isMember());
        assertEquals(true, new SdkService().getExportConfig().isWatermark());
    }
}
