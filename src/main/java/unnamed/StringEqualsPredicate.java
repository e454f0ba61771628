/*
 * Predicate that is true when the tested object, cast to String, equals the stored value. The and,
 * or and negate methods combine it through PredicateUtils.
 */
package unnamed;

import androidx.core.util.Predicate;

public final class StringEqualsPredicate implements Predicate {
    public final String value;

    public StringEqualsPredicate(String value) {
        this.value = value;
    }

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
        // The comparison is case-sensitive. A null input gives false, a null stored value throws
        // NullPointerException, and a non-String input throws ClassCastException.
        return this.value.equals((String) obj);
    }
}
