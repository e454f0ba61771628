/*
 * Holds one static method whose empty body makes any call a no-op.
 */
package unnamed;

public abstract class EmptyMarker {
    public static void noOp() {
    }
}
