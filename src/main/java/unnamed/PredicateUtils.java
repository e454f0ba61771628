/*
 * Builds and evaluates composite androidx predicates: combineAnd, combineOr and negate return
 * wrapper objects, and the test methods hold the boolean logic, with testNegated being what
 * NegatedPredicate.test calls.
 */
package unnamed;

import androidx.core.util.Predicate;

import j$.util.Objects;

public abstract class PredicateUtils {
    public static Predicate combineAnd(Predicate predicate, Predicate other) {
        // Only the second predicate is null-checked, so a null other fails here at construction
        // rather than later during test.
        Objects.requireNonNull(other);
        return new AndPredicate(predicate, other);
    }

    public static Predicate negate(Predicate predicate) {
        return new NegatedPredicate(predicate);
    }

    public static Predicate combineOr(Predicate predicate, Predicate other) {
        Objects.requireNonNull(other);
        return new OrPredicate(predicate, other);
    }

    public static boolean testAnd(Predicate predicate, Predicate other, Object value) {
        // Short-circuits: other is tested only when predicate returns true, and in testOr below
        // only when it returns false.
        return predicate.test(value) && other.test(value);
    }

    public static boolean testNegated(Predicate predicate, Object value) {
        return !predicate.test(value);
    }

    public static boolean testOr(Predicate predicate, Predicate other, Object value) {
        return predicate.test(value) || other.test(value);
    }

    /**
     * A null target yields an IsNullPredicate, because testEquals calls target.equals and would
     * throw on a null target.
     */
    public static Predicate isEqual(Object target) {
        if (target == null) {
            return new IsNullPredicate();
        }
        return new EqualsPredicate(target);
    }

    public static boolean testIsNull(Object value) {
        return Objects.isNull(value);
    }

    public static boolean testEquals(Object target, Object value) {
        return target.equals(value);
    }

    /**
     * The result comes from the predicate's own negate; for ClipItemPredicate and NegatedPredicate
     * that is a new NegatedPredicate.
     */
    public static Predicate not(Predicate predicate) {
        Objects.requireNonNull(predicate);
        return predicate.negate();
    }
}
