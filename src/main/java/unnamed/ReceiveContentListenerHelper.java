/*
 * Supplies empty default handlers for the four drag events of a ReceiveContentListener (start,
 * end, enter and exit), so each call has no effect.
 */
package unnamed;

import androidx.compose.foundation.content.ReceiveContentListener;

public abstract class ReceiveContentListenerHelper {
    public static void onDragStart(ReceiveContentListener receiveContentListener) {
    }

    public static void onDragEnd(ReceiveContentListener receiveContentListener) {
    }

    public static void onDragEnter(ReceiveContentListener receiveContentListener) {
    }

    public static void onDragExit(ReceiveContentListener receiveContentListener) {
    }
}
