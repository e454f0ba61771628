package unnamed;

import android.view.textclassifier.TextSelection;

public abstract class TextSelectionRequests {
    /**
     * i and i2 are the selection start and end indices.
     */
    public static TextSelection.Request.Builder newSelectionRequestBuilder(CharSequence charSequence, int i, int i2) {
        return new TextSelection.Request.Builder(charSequence, i, i2);
    }
}
