/*
 * Starts a ViewTranslationRequest builder for the view with this AutofillId and the given virtual
 * child id, for the caller to fill in and build.
 */
package unnamed;

import android.view.autofill.AutofillId;
import android.view.translation.ViewTranslationRequest;

public abstract class TranslationRequestFactory {
    public static ViewTranslationRequest.Builder newBuilder(AutofillId autofillId, long virtualChildId) {
        return new ViewTranslationRequest.Builder(autofillId, virtualChildId);
    }
}
