/*
 * Holds a static method that does nothing when it is called.
 */
package unnamed;

public abstract class NoOpHelperZ {
    public static void performNoOp() {
    }
}
