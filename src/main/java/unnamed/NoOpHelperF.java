/*
 * Holds a static method whose empty body does nothing when called.
 */
package unnamed;

public abstract class NoOpHelperF {
    public static void performNoOp() {
    }
}
