/*
 * Default error callback for OutcomeReceiverCompat that ignores both the receiver and the
 * throwable.
 */
package unnamed;

import androidx.webkit.OutcomeReceiverCompat;

public abstract class OutcomeReceiverErrorHelper {
    public static void onError(OutcomeReceiverCompat receiver, Throwable throwable) {
    }
}
