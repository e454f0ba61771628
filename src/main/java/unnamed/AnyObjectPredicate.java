/*
 * Wraps IntentSanitizer.Builder.i as an androidx Predicate over any object, with and, or and
 * negate built by PredicateUtils so that this instance is always the first operand.
 */
package unnamed;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class AnyObjectPredicate implements Predicate {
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
        // No cast is applied, so every argument type, null included, reaches the check unchanged.
        return IntentSanitizer.Builder.i(obj);
    }
}
