/*
 * Groups several EditTexts so the soft keyboard is hidden only once none of them has focus, then
 * focuses the first one and shows the keyboard.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import com.google.android.material.internal.ViewUtils;

public abstract class EditTextFocusUtils {
    public static void attachKeyboardFocusHandling(final EditText... editTexts) {
        // An empty array returns before any listener is set, which also keeps editTexts[0] below
        // from throwing.
        if (editTexts.length == 0) {
            return;
        }
        // One shared listener runs on each focus change in the group and returns early while any
        // field still reports hasFocus, so moving between fields keeps the keyboard.
        View.OnFocusChangeListener onFocusChangeListener = (view, hasFocus) -> {
            for (EditText editText : editTexts) {
                if (editText.hasFocus()) {
                    return;
                }
            }
            ViewUtils.hideKeyboard(view, false);
        };
        for (EditText editText : editTexts) {
            editText.setOnFocusChangeListener(onFocusChangeListener);
        }
        final EditText firstEditText = editTexts[0];
        // Posted with a 100 millisecond delay instead of run at once.
        firstEditText.postDelayed(() -> ViewUtils.requestFocusAndShowKeyboard(firstEditText, false), 100L);
    }
}
