package cloud;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Stand-in for the shop's PayPal pay page (AppH5/index.html#/paypal, which WebPayActivity loads
 * into its web view and which answers through the page's bridge "native"). Billing is not rebuilt
 * and there is no browser here, so the page is played here: once loaded, it answers as the real
 * page does when a payment fails, native.payFail(its message). It never calls paySuccess: only a
 * test's own call on the bridge (the view's JavaScript interface "native") does that.
 * Any other address is loaded as Robolectric's web view loads it.
 */
@Implements(WebView.class)
public class ShadowPayPage extends ShadowWebView {
    /** What the page tells the buyer. */
    public static final String UNPAID = "The payment was not completed";

    @Override
    @Implementation
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, additionalHttpHeaders);
        if (!isPayPage(url)) {
            return;
        }
        // The page's script runs after the page has loaded (the bridge is added by then).
        new Handler(Looper.getMainLooper()).post(() -> {
            Object bridge = getJavascriptInterface("native");
            if (bridge == null || !url.equals(getLastLoadedUrl())) {
                return;
            }
            try {
                Method payFail = bridge.getClass().getMethod("payFail", String.class);
                payFail.invoke(bridge, UNPAID);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("the pay page's bridge has no payFail(String)", e);
            }
        });
    }

    static boolean isPayPage(String url) {
        if (url == null) {
            return false;
        }
        android.net.Uri uri = android.net.Uri.parse(url);
        return uri.getPath() != null && uri.getPath().endsWith("/AppH5/index.html")
                && "/paypal".equals(uri.getFragment()) && uri.getQueryParameter("orderId") != null;
    }
}
