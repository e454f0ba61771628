/*
 * Inverts a wrapped androidx Predicate: test returns the opposite of the inner result, while and,
 * or and negate wrap this object through PredicateUtils.
 */
package unnamed;

import androidx.core.util.Predicate;

public final class NegatedPredicate implements Predicate {
    public final Predicate predicate;

    public NegatedPredicate(Predicate predicate) {
        this.predicate = predicate;
    }

    @Override
    public Predicate and(Predicate other) {
        return PredicateUtils.combineAnd(this, other);
    }

    @Override
    public Predicate negate() {
        // Negating again adds another NegatedPredicate layer instead of handing back the inner
        // predicate.
        return PredicateUtils.negate(this);
    }

    @Override
    public Predicate or(Predicate other) {
        return PredicateUtils.combineOr(this, other);
    }

    @Override
    public final boolean test(Object value) {
        return PredicateUtils.testNegated(this.predicate, value);
    }
}
