/*
 * Predicate that casts each tested object to ComponentName and passes it, with the stored string,
 * to IntentSanitizer.Builder.c, returning that boolean. The and, or and negate methods build
 * combined predicates through PredicateUtils.
 */
package unnamed;

import android.content.ComponentName;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class ComponentNamePredicate implements Predicate {
    public final String value;

    public ComponentNamePredicate(String value) {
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
        // An argument that is not a ComponentName throws ClassCastException before the check runs;
        // a null argument passes the cast.
        return IntentSanitizer.Builder.c(this.value, (ComponentName) obj);
    }
}
