/*
 * Static no-op: run has an empty body, returns at once and changes nothing.
 */
package unnamed;

public abstract class NoOps {
    public static void run() {
    }
}
