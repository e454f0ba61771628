/*
 * Holds one static method with an empty body, so calling it has no effect.
 */
package unnamed;

public abstract class NoOpHelperA {
    public static void performNothing() {
    }
}
