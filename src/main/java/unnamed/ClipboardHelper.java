/*
 * Static fallbacks for a Compose ClipboardManager: reading a clip entry gives null, storing one
 * does nothing, asking for the native clipboard throws, and hasText is worked out from getText.
 */
package unnamed;

import androidx.compose.ui.platform.ClipEntry;
import androidx.compose.ui.platform.ClipboardManager;

public abstract class ClipboardHelper {
    public static ClipEntry getClipEntry(ClipboardManager $self) {
        return null;
    }

    public static android.content.ClipboardManager getNativeClipboard(ClipboardManager $self) {
        throw new UnsupportedOperationException("This platform does not offer a native Clipboard");
    }

    public static boolean hasText(ClipboardManager $self) {
        CharSequence text = $self.getText();
        // Null text and zero-length text both give false, while a single character is enough for
        // true.
        return text != null && text.length() > 0;
    }

    public static void setClipEntry(ClipboardManager $self, ClipEntry clipEntry) {
    }
}
