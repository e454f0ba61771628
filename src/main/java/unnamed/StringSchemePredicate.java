/*
 * Wraps IntentSanitizer.Builder.p as an androidx Predicate over strings, with and, or and negate
 * built by PredicateUtils around this instance as the first operand.
 */
package unnamed;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class StringSchemePredicate implements Predicate {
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
        // Non-String arguments throw ClassCastException at the cast, while null passes through to
        // p.
        return IntentSanitizer.Builder.p((String) obj);
    }
}
