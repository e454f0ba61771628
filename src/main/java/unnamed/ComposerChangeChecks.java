/*
 * Provides static forwarders over a Composer: one changed overload for each primitive type plus
 * one for Object, each returning composer.changed for that value, a hash of the composite key, and
 * ten methods with empty bodies.
 */
package unnamed;

import androidx.compose.runtime.Composer;

public abstract class ComposerChangeChecks {
    /**
     * Each primitive overload reaches the matching Composer overload, so the value is compared
     * without being boxed to Object first.
     */
    public static boolean changed(Composer composer, byte value) {
        return composer.changed(value);
    }

    public static boolean changed(Composer composer, char value) {
        return composer.changed(value);
    }

    public static boolean changed(Composer composer, double value) {
        return composer.changed(value);
    }

    public static boolean changed(Composer composer, float value) {
        return composer.changed(value);
    }

    public static boolean changed(Composer composer, int value) {
        return composer.changed(value);
    }

    public static boolean changed(Composer composer, long value) {
        return composer.changed(value);
    }

    public static boolean changed(Composer composer, short value) {
        return composer.changed(value);
    }

    public static boolean changed(Composer composer, boolean value) {
        return composer.changed(value);
    }

    public static boolean changed(Composer composer, Object value) {
        return composer.changed(value);
    }

    /**
     * Long.hashCode folds the 64-bit key into an int by XOR of its high and low 32 bits, so a key
     * of (1L << 32) | 1 hashes to 0, the same as key 0.
     */
    public static int compoundKeyHash(Composer composer) {
        return Long.hashCode(composer.getCompositeKeyHashCode());
    }

    /**
     * This and the nine methods after it have empty bodies, so calling any of them has no effect.
     */
    public static void emptyHook() {
    }

    public static void emptyStub() {
    }

    public static void emptyStep() {
    }

    public static void emptyCall() {
    }

    public static void emptyAction() {
    }

    public static void emptyTask() {
    }

    public static void emptyBlock() {
    }

    public static void emptyBody() {
    }

    public static void emptyRun() {
    }

    public static void emptyPass() {
    }
}
