package phonestub;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.view.Display;
import android.view.View;
import android.view.ViewRootImpl;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for the phone's soft keyboard (a device; under Robolectric none shows and the window never
 * shrinks for one): while the app has asked the input method to show (InputMethodManager.showSoftInput)
 * and not to hide (Robolectric's input-method state), a keyboard KEYBOARD_DP high covers the bottom of
 * the window, from SLIDE_MS after the request (its window sliding in) until the hide. The window's
 * visible display frame (View.getWindowVisibleDisplayFrame, which Robolectric's ShadowView answers with
 * the display's size) loses that height at its bottom, and the window's insets (View.getRootWindowInsets)
 * show the input method visible with that height. Its coming up and going lay the window out again, as
 * on a phone. Three shadows, each extending Robolectric's own, registered in robolectric.properties for
 * the tests and the start command.
 */
public final class ShadowSoftKeyboard {
    /** A phone keyboard's height in portrait, with its suggestion strip. */
    private static final int KEYBOARD_DP = 320;
    /** How long the keyboard takes to come up once asked for. */
    private static final long SLIDE_MS = 200;

    private ShadowSoftKeyboard() {
    }

    /** The keyboard's height in pixels while it is up, else 0. */
    static int height() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowKeyboardInput input = Shadow.extract(app.getSystemService(InputMethodManager.class));
        boolean up = input.isSoftInputVisible() && SystemClock.uptimeMillis() >= input.upAt;
        return up ? Math.round(KEYBOARD_DP * app.getResources().getDisplayMetrics().density) : 0;
    }

    /** The input method: the keyboard comes up SLIDE_MS after it is asked for; coming and going lay the window out. */
    @Implements(InputMethodManager.class)
    public static class ShadowKeyboardInput extends ShadowInputMethodManager {
        private View shownFor;
        private long upAt;

        @Implementation
        @Override
        protected boolean showSoftInput(View view, int flags, ResultReceiver resultReceiver) {
            boolean shown = isSoftInputVisible();
            boolean result = super.showSoftInput(view, flags, resultReceiver);
            shownFor = view;
            if (!shown) {
                upAt = SystemClock.uptimeMillis() + SLIDE_MS;
                View root = view.getRootView();
                new Handler(Looper.getMainLooper()).postDelayed(root::requestLayout, SLIDE_MS);
            }
            return result;
        }

        @Implementation
        @Override
        protected boolean hideSoftInputFromWindow(IBinder windowToken, int flags, ResultReceiver resultReceiver) {
            boolean shown = isSoftInputVisible();
            boolean result = super.hideSoftInputFromWindow(windowToken, flags, resultReceiver);
            if (shown && shownFor != null) {
                shownFor.getRootView().requestLayout();
            }
            return result;
        }
    }

    /** The visible display frame: the display's size less the keyboard at the bottom. */
    @Implements(Display.class)
    public static class ShadowKeyboardDisplay extends ShadowDisplay {
        @RealObject
        private Display display;

        @Implementation
        protected void getRectSize(Rect outSize) {
            reflector(RealDisplay.class, display).getRectSize(outSize);
            // Robolectric's View.getWindowVisibleDisplayFrame is this call; getWindowDisplayFrame and others keep the display.
            boolean visibleFrame = StackWalker.getInstance().walk(frames -> frames.limit(6)
                    .anyMatch(f -> f.getMethodName().equals("getWindowVisibleDisplayFrame")));
            if (visibleFrame) {
                outSize.bottom -= height();
            }
        }
    }

    /** The window's insets: the input method visible, as high as the keyboard. */
    @Implements(value = ViewRootImpl.class, isInAndroidSdk = false)
    public static class ShadowKeyboardWindow extends ShadowViewRootImpl {
        @Implementation
        protected WindowInsets getWindowInsets(boolean forceConstruct) {
            WindowInsets insets = reflector(RealWindow.class, realObject).getWindowInsets(forceConstruct);
            int height = height();
            if (height == 0) {
                return insets;
            }
            return new WindowInsets.Builder(insets).setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, height))
                    .setVisible(WindowInsets.Type.ime(), true).build();
        }
    }

    @ForType(Display.class)
    interface RealDisplay {
        @Direct
        void getRectSize(Rect outSize);
    }

    @ForType(ViewRootImpl.class)
    interface RealWindow {
        @Direct
        WindowInsets getWindowInsets(boolean forceConstruct);
    }
}
