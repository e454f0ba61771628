/*
 * Starts a TextClassification request builder for the text span from startIndex to endIndex, for
 * the caller to configure and build.
 */
package unnamed;

import android.view.textclassifier.TextClassification;

public abstract class TextClassificationRequestFactory {
    public static TextClassification.Request.Builder newBuilder(CharSequence text, int startIndex, int endIndex) {
        return new TextClassification.Request.Builder(text, startIndex, endIndex);
    }
}
