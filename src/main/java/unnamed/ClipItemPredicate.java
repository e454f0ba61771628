/*
 * Adapts a java.util.function.Predicate over ClipData.Item to the androidx Predicate interface;
 * and, or and negate build combined predicates through PredicateUtils.
 */
package unnamed;

import android.content.ClipData;

import androidx.core.util.Predicate;

public final class ClipItemPredicate implements Predicate {
    public final java.util.function.Predicate itemPredicate;

    public ClipItemPredicate(java.util.function.Predicate itemPredicate) {
        this.itemPredicate = itemPredicate;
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
    public final boolean test(Object item) {
        return this.itemPredicate.test((ClipData.Item) item);
    }
}
