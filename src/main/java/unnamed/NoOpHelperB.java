/*
 * Holds two static methods, both with empty bodies, so calling either has no effect.
 */
package unnamed;

public abstract class NoOpHelperB {
    public static void performNothingFirst() {
    }

    public static void performNothingSecond() {
    }
}
