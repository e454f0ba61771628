/*
 * Adapters that call TextToolbar.showMenu from argument lists that carry an autofill callback, a
 * default mask, or both. showMenu and showMenuCompat drop the autofill callback and call the
 * four-callback overload. The showMenu$default variants replace each callback whose mask bit is
 * set with null, and they require a null trailing obj. Bit 1 is never read, so the rectangle
 * always goes through as given.
 */
package unnamed;

import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.platform.TextToolbar;

import kotlin.jvm.functions.Function0;

public abstract class TextToolbarHelper {
    // The autofill callback is ignored; the four-callback menu is shown
    public static void showMenu(TextToolbar textToolbar, Rect rect, Function0 onCopyRequested, Function0 onPasteRequested, Function0 onCutRequested, Function0 onSelectAllRequested, Function0 onAutofillRequested) {
        textToolbar.showMenu(rect, onCopyRequested, onPasteRequested, onCutRequested, onSelectAllRequested);
    }

    public static void showMenuCompat(TextToolbar textToolbar, Rect rect, Function0 onCopyRequested, Function0 onPasteRequested, Function0 onCutRequested, Function0 onSelectAllRequested, Function0 onAutofillRequested) {
        // Forwards the arguments unchanged, so the autofill callback is dropped here as well.
        showMenu(textToolbar, rect, onCopyRequested, onPasteRequested, onCutRequested, onSelectAllRequested, onAutofillRequested);
    }

    public static void showMenu$default(TextToolbar textToolbar, Rect rect, Function0 onCopyRequested, Function0 onPasteRequested, Function0 onCutRequested, Function0 onSelectAllRequested, Function0 onAutofillRequested, int i, Object obj) {
        Function0 copy;
        Function0 paste;
        Function0 cut;
        Function0 selectAll;
        Function0 autofill;
        if (obj != null) {
            // A non-null obj throws before any callback is examined.
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showMenu");
        }
        // Mask bits follow the argument order: 2 is copy, 4 is paste, 8 is cut and 16 is
        // select-all.
        if ((i & 2) != 0) {
            copy = (Function0) null;
        } else {
            copy = onCopyRequested;
        }
        if ((i & 4) != 0) {
            paste = (Function0) null;
        } else {
            paste = onPasteRequested;
        }
        if ((i & 8) != 0) {
            cut = (Function0) null;
        } else {
            cut = onCutRequested;
        }
        if ((i & 16) != 0) {
            selectAll = (Function0) null;
        } else {
            selectAll = onSelectAllRequested;
        }
        // Bit 32 covers autofill. For example, mask 40 (8 + 32) sets cut and autofill to null and
        // keeps copy, paste and select-all.
        if ((i & 32) != 0) {
            autofill = (Function0) null;
        } else {
            autofill = onAutofillRequested;
        }
        // Unlike showMenu above, this variant keeps the autofill callback and calls the
        // five-callback overload.
        textToolbar.showMenu(rect, copy, paste, cut, selectAll, autofill);
    }

    public static void showMenu$default(TextToolbar textToolbar, Rect rangeRect, Function0 onCopyRequested, Function0 onPasteRequested, Function0 onCutRequested, Function0 onSelectAllRequested, int i, Object obj) {
        Function0 copy;
        Function0 paste;
        Function0 cut;
        Function0 selectAll;
        if (obj != null) {
            // A non-null obj throws before any callback is examined.
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showMenu");
        }
        if ((i & 2) != 0) {
            copy = (Function0) null;
        } else {
            copy = onCopyRequested;
        }
        if ((i & 4) != 0) {
            paste = (Function0) null;
        } else {
            paste = onPasteRequested;
        }
        if ((i & 8) != 0) {
            cut = (Function0) null;
        } else {
            cut = onCutRequested;
        }
        if ((i & 16) != 0) {
            selectAll = (Function0) null;
        } else {
            selectAll = onSelectAllRequested;
        }
        // With no autofill parameter, only bits 2 to 16 are read, and any higher bit has no
        // effect.
        textToolbar.showMenu(rangeRect, copy, paste, cut, selectAll);
    }
}
