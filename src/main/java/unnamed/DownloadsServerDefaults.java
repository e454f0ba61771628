/*
 * Fills in the optional duration argument of DownloadsServer.c and then calls c, returning its
 * result.
 */
package unnamed;

import kotlin.coroutines.Continuation;

import zendesk.conversationkit.android.internal.downloads.DownloadRequest;
import zendesk.conversationkit.android.internal.downloads.DownloadsServer;

public abstract class DownloadsServerDefaults {
    static {
        DownloadsServer.Companion companion = DownloadsServer.a;
    }

    public static Object requestFileDownload(DownloadsServer _this, Object str, DownloadRequest downloadRequest, long duration, Continuation continuation, int i, Object obj) {
        // A non-null obj throws UnsupportedOperationException before c is ever called.
        if (obj == null) {
            // Bit value 4 of mask i marks duration as not supplied, so only then is it replaced by
            // DownloadsServer.Companion.a(); for example, i = 4 or 6 replaces it, while i = 0 or 3
            // keeps the passed value.
            if ((i & 4) != 0) {
                duration = DownloadsServer.Companion.a();
            }
            return _this.c(str, downloadRequest, duration, continuation);
        }
        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: requestFileDownload-exY8QGI");
    }
}
