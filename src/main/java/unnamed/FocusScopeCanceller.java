/*
 * Calls cancelFocusChange on the given FocusEnterExitScope as a static call.
 */
package unnamed;

import androidx.compose.ui.focus.FocusEnterExitScope;

public abstract class FocusScopeCanceller {
    public static void cancelFocus(FocusEnterExitScope _this) {
        _this.cancelFocusChange();
    }
}
