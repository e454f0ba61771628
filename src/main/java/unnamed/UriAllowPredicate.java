/*
 * An androidx Predicate whose test casts its argument to Uri and returns IntentSanitizer.Builder.l
 * for it. and, or and negate build combined predicates through PredicateUtils, with this instance
 * as the first operand.
 */
package unnamed;

import android.net.Uri;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class UriAllowPredicate implements Predicate {
    @Override // androidx.core.util.Predicate
    public Predicate and(Predicate predicate) {
        return PredicateUtils.combineAnd(this, predicate);
    }

    @Override // androidx.core.util.Predicate
    public Predicate negate() {
        return PredicateUtils.negate(this);
    }

    @Override // androidx.core.util.Predicate
    public Predicate or(Predicate predicate) {
        return PredicateUtils.combineOr(this, predicate);
    }

    @Override // androidx.core.util.Predicate
    public final boolean test(Object obj) {
        // An argument that is not a Uri throws ClassCastException before l runs.
        return IntentSanitizer.Builder.l((Uri) obj);
    }
}
