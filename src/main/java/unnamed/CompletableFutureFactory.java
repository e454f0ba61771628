/*
 * Returns a new, not yet completed CompletableFuture on each call.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;

public abstract class CompletableFutureFactory {
    public static CompletableFuture createCompletableFuture() {
        return new CompletableFuture();
    }
}
