/*
 * Tests Uri arguments against one held UriMatcher through UriMatcherCompat.a, as an androidx
 * Predicate whose and, or and negate are built by PredicateUtils with this instance first.
 */
package unnamed;

import android.content.UriMatcher;
import android.net.Uri;

import androidx.core.content.UriMatcherCompat;
import androidx.core.util.Predicate;

public final class UriMatcherPredicate implements Predicate {
    /**
     * The reference is stored, not copied, so later addURI calls on the same matcher change what
     * this predicate checks against.
     */
    public final UriMatcher uriMatcher;

    public UriMatcherPredicate(UriMatcher uriMatcher) {
        this.uriMatcher = uriMatcher;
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
        // Non-Uri arguments throw ClassCastException at the cast, before the matcher is consulted.
        return UriMatcherCompat.a(this.uriMatcher, (Uri) obj);
    }
}
