/*
 * Binds a stored authority string to IntentSanitizer.Builder.h and uses it to test Uri arguments
 * as an androidx Predicate; and, or and negate come from PredicateUtils with this instance first.
 */
package unnamed;

import android.net.Uri;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class UriAuthorityPredicate implements Predicate {
    public final String authority;

    public UriAuthorityPredicate(String str) {
        this.authority = str;
    }

    @Override
    public Predicate and(Predicate predicate) {
        return PredicateUtils.combineAnd(this, predicate);
    }

    @Override
    public Predicate negate() {
        return PredicateUtils.negate(this);
    }

    @Override
    public Predicate or(Predicate predicate) {
        return PredicateUtils.combineOr(this, predicate);
    }

    @Override
    public final boolean test(Object obj) {
        // The stored string goes first and the argument, cast to Uri, second; non-Uri arguments
        // throw ClassCastException before h runs.
        return IntentSanitizer.Builder.h(this.authority, (Uri) obj);
    }
}
