/*
 * Hands a NetworkResponseData to a NetworkFetcher.Callback as an InputStream plus a length,
 * choosing the form by the response's concrete type. A stream result passes its stream through
 * directly. A byte result is wrapped in a ByteArrayInputStream. Any other type fails with an
 * IllegalArgumentException. Every throwable is rethrown unchanged through sneakyThrow.
 */
package unnamed;

import com.facebook.imagepipeline.network.NetworkResponseData;
import com.facebook.imagepipeline.producers.NetworkFetcher;

import java.io.ByteArrayInputStream;

public abstract class NetworkResponseHelper {
    public static void deliverResponse(NetworkFetcher.Callback $self, NetworkResponseData response) {
        try {
            if (response instanceof NetworkResponseData.Stream) {
                NetworkResponseData.Stream streamResult = (NetworkResponseData.Stream) response;
                $self.onResponse(streamResult.getStream(), streamResult.getLength());
            } else if (response instanceof NetworkResponseData.Bytes) {
                NetworkResponseData.Bytes bytesResult = (NetworkResponseData.Bytes) response;
                // Exposes only the first getLength() bytes, starting at offset 0. For example, a
                // 1024-byte buffer with length 300 gives a 300-byte stream.
                $self.onResponse(new ByteArrayInputStream(bytesResult.getData(), 0, bytesResult.getLength()), bytesResult.getLength());
            } else {
                // A null response also reaches this branch, because instanceof is false for null;
                // there it fails on getClass().
                throw new IllegalArgumentException("Unknown NetworkResponseData type: " + response.getClass());
            }
        } catch (Throwable thrown) {
            // Catches the IllegalArgumentException above and anything that onResponse throws.
            // sneakyThrow never returns, so the outer throw is never reached; it only ends the
            // catch with a throw statement.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original throwable object propagates exactly as it
        // was caught.
        throw (T) thrown;
    }
}
