package unnamed;

import android.view.textclassifier.TextSelection;

public abstract class TextSelectionRequests {
    /**
     * start and end are the selection start and end indices.
     */
    public static TextSelection.Request.Builder newSelectionRequestBuilder(CharSequence charSequence, int start, int end) {
        return new TextSelection.Request.Builder(charSequence, start, end);
    }
}
