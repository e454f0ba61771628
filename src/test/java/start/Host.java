package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's part, with Robolectric as the host: launches the activities that the app starts (as
 * Android's activity manager does), keeps the back stack, delivers results, lets time pass on the main
 * looper, and reads, taps and types on the screen. Used by the start command and by the tests.
 */
public final class Host {
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        boolean started;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    private final java.util.Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> served =
            new java.util.HashMap<>();
    private int startId;

    public Host() {
        // The engine's native libraries are replaced by the Java stand-ins in this build: the host
        // loads them, so the engine is told not to (its "external" library mode).
        com.alvaza.AlvaZa.setLoadLibraryMode(com.alvaza.AlvaZa.LoadLibraryMode.External);
        PhoneCodecs.install();
        // A phone starts the app once per process; a test may start it again in the same sandbox, and the
        // app's crash handler would then chain to itself.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // A phone runs the app in the process named after its package; Robolectric leaves the name unset,
        // and WorkManager would then take the app for a side process and run none of its work.
        android.content.pm.ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        if (info.processName == null) {
            info.processName = info.packageName;
        }
        // What utilcodex's manifest provider does as the app starts (Robolectric creates no providers that
        // only a library's manifest names).
        com.blankj.utilcode.util.Utils.init(RuntimeEnvironment.getApplication());
        networksAround(null);
        // Android's native helpers find java.nio's buffer classes as a process starts; Robolectric's native
        // runtime does it on first use, and an app thread that is first may fail to load one (the JVM then
        // aborts: "Class not found: java/nio/FloatBuffer"). The main thread does it here.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
    }

    public Application application() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity of the manifest and lets the app run on. */
    public Activity launch() {
        open();
        settle(1500);
        return top();
    }

    /** Starts the launcher activity of the manifest and shows it, before the app runs on (see settle). */
    public Activity open() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(application().getPackageName());
        ResolveInfo info = application().getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        start(main, -1);
        return top();
    }

    /**
     * Starts an activity of the manifest by class name, as `am start -n` does, with the extras that
     * follow it as `am start` takes them: `--es key text`, `--ei key number`, `--ez key true|false`.
     */
    public Activity startActivity(String command) {
        String[] words = command.trim().split("\\s+");
        Intent intent = new Intent().setClassName(application(), words[0]);
        for (int i = 1; i + 2 < words.length; i += 3) {
            switch (words[i]) {
                case "--es": intent.putExtra(words[i + 1], words[i + 2]); break;
                case "--ei": intent.putExtra(words[i + 1], Integer.parseInt(words[i + 2])); break;
                case "--ez": intent.putExtra(words[i + 1], Boolean.parseBoolean(words[i + 2])); break;
                default: throw new IllegalArgumentException("not an extra: " + words[i]);
            }
        }
        return startActivity(intent);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            int flags = intent.getFlags();
            if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                for (int i = stack.size() - 1; i >= 0; i--) {
                    if (stack.get(i).activity().getClass() == cls) {
                        while (stack.size() > i + 1) {
                            destroy(stack.remove(stack.size() - 1));
                        }
                        Entry existing = stack.get(i);
                        existing.controller.newIntent(intent).resume();
                        return;
                    }
                }
            }
            if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) {
                    destroy(stack.remove(stack.size() - 1));
                }
            }
            if (!stack.isEmpty() && stack.get(stack.size() - 1).started) {
                stack.get(stack.size() - 1).controller.pause().stop();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            Entry entry = new Entry(controller, requestCode);
            stack.add(entry);
            // as Android does, a screen that finishes in onCreate goes straight to onDestroy
            if (!controller.create().get().isFinishing()) {
                controller.start().postCreate(null).resume().visible().topActivityResumed(true);
                entry.started = true;
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void destroy(Entry entry) {
        if (entry.started) {
            entry.controller.pause().stop();
        }
        entry.controller.destroy();
    }

    /** Lets the app run for about the given time: main looper tasks, delayed ones, and activity starts and finishes. */
    public void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        do {
            looper.idleFor(Duration.ofMillis(50));
            pump();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
        looper.idle();
        pump();
    }

    /** Launches what the app asked to start and removes what finished, handing results back. */
    private void pump() {
        boolean changed = true;
        while (changed) {
            changed = false;
            ShadowActivity.IntentForResult next = shadowOf(application()).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null) {
                start(next.intent, next.requestCode);
                changed = true;
            }
            // a started service that the host serves gets its command, as Android delivers it
            Intent service = served.isEmpty() ? null : shadowOf(application()).getNextStartedService();
            if (service != null && service.getComponent() != null && served.containsKey(service.getComponent().getClassName())) {
                served.get(service.getComponent().getClassName()).withIntent(service).startCommand(0, ++startId);
            }
            changed |= service != null;
            for (int i = stack.size() - 1; i >= 0; i--) {
                Entry entry = stack.get(i);
                if (entry.activity().isFinishing() || entry.activity().isDestroyed()) {
                    stack.remove(i);
                    ShadowActivity shadow = shadowOf(entry.activity());
                    boolean wasTop = i == stack.size();
                    if (!entry.activity().isDestroyed()) {
                        destroy(entry);
                    }
                    if (wasTop && !stack.isEmpty()) {
                        Entry below = stack.get(stack.size() - 1);
                        if (entry.requestCode >= 0) {
                            shadowOf(below.activity()).receiveResult(entry.controller.getIntent(),
                                    shadow.getResultCode(), shadow.getResultIntent());
                        }
                        below.controller.restart().resume();
                    } else if (!wasTop && i > 0 && entry.requestCode >= 0) {
                        // finished under another screen (it started one and closed): its result
                        // still goes to the screen that asked for it
                        shadowOf(stack.get(i - 1).activity()).receiveResult(entry.controller.getIntent(),
                                shadow.getResultCode(), shadow.getResultIntent());
                    }
                    changed = true;
                }
            }
        }
    }

    /** The back key: a dialog shown over the screen (a DialogFragment's too) gets it first, as its window has the focus. */
    public void back() {
        Activity top = top();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null && ownedBy(dialog, top)) {
            dialog.onBackPressed(); // cancels it when it is cancelable; a DialogFragment is then removed
        } else if (top != null) { // the screen's own onBackPressed, as the key does; ComponentActivity's reaches the dispatcher
            top.onBackPressed();
        }
        settle(500);
    }

    /** Whether the dialog is shown over that activity (a dialog of an activity below stays behind the top one). */
    private static boolean ownedBy(Dialog dialog, Activity top) {
        android.content.Context context = dialog.getContext();
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return !(context instanceof Activity) || context == top;
    }

    /** The views of the screen: the top activity's window and a dialog shown over it. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            roots.add(dialog.getWindow().getDecorView());
        }
        if (popup() != null) {
            roots.add(popup().getContentView().getRootView());
        }
        return roots;
    }

    /** The popup window shown over the screen, if any. */
    private PopupWindow popup() {
        PopupWindow popup = org.robolectric.Shadows.shadowOf(application()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    /** The activity's name, then each visible text (and each clickable view with an id) with its id's name. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        out.append("activity: ").append(top() == null ? "(none)" : top().getClass().getName()).append('\n');
        for (View root : roots()) {
            describe(root, out, null);
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            out.append("toast: ").append(toast).append('\n');
        }
        return out.toString();
    }

    /** A field with no id of its own is named by the input view that holds it (outerId), as `type` reaches it. */
    private void describe(View view, StringBuilder out, String outerId) {
        if (!view.isShown()) {
            return;
        }
        String id = idName(view);
        if (id == null && view instanceof EditText) {
            id = outerId;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            String kind = view instanceof EditText ? "field" : view.isClickable() ? "button" : "text";
            if (text.length() > 0 || view instanceof EditText || id != null) {
                out.append(kind).append(' ').append(id == null ? "-" : id).append(": ").append(text).append('\n');
            }
        } else if (view.isClickable() && id != null) {
            out.append("tap ").append(id).append(view.isSelected() ? " (selected)" : "").append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out, id != null ? id : outerId);
            }
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID || view.getId() <= 0) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Finds a shown view by its id's name, else by its text. */
    public View find(String key) {
        for (View root : roots()) {
            View found = find(root, key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** For a key "name n": the n-th (from 1) of the shown views with that id's name or text, in the order the screen lists them. */
    private View nth(String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(.+) (\\d+)").matcher(key);
        if (!m.matches()) {
            return null;
        }
        List<View> all = new ArrayList<>();
        for (View root : roots()) {
            findAll(root, m.group(1), all);
        }
        int n = Integer.parseInt(m.group(2));
        return n >= 1 && n <= all.size() ? all.get(n - 1) : null;
    }

    private static boolean named(View view, String key) {
        return key.equals(idName(view)) || (view instanceof TextView && key.contentEquals(((TextView) view).getText()));
    }

    private void findAll(View view, String key, List<View> all) {
        if (!view.isShown()) {
            return;
        }
        if (named(view, key)) {
            all.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findAll(((ViewGroup) view).getChildAt(i), key, all);
            }
        }
    }

    private View find(View view, String key) {
        if (!view.isShown()) {
            return null;
        }
        if (named(view, key)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Finds a view as {@link #find} does, waiting up to 3 s for a screen still loading its answer, as a user waits for it. */
    public View await(String key) {
        View view = find(key);
        for (int i = 0; view == null && i < 10; i++) {
            settle(300);
            view = find(key);
        }
        return view;
    }

    /** Taps the view with that id's name or text, or a link with those words; "name n" that names none taps the n-th view with the name. */
    public void tap(String key) {
        if (find(key) == null && tapLink(key)) {
            return;
        }
        View view = find(key) == null ? nth(key) : null;
        if (view == null) {
            view = await(key);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view shown with id or text: " + key);
        }
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        if (!target.isEnabled()) {
            throw new IllegalStateException("view not enabled: " + key);
        }
        target.performClick();
        settle(800);
    }

    /** The user joins a Wi-Fi network (a camera's) in the phone's settings; a scan finds it among the networks around. */
    public void joinWifi(String ssid) {
        android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((android.net.wifi.WifiManager) application().getSystemService(android.content.Context.WIFI_SERVICE))
                .setConnectionInfo(info);
        networksAround(ssid);
    }

    /** What a Wi-Fi scan finds: two networks around, and the joined one (if any) nearest. */
    private void networksAround(String joined) {
        List<android.net.wifi.ScanResult> around = new ArrayList<>();
        if (joined != null) {
            around.add(org.robolectric.shadows.ShadowScanResult.newInstance(joined, "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -45, 2437));
        }
        around.add(org.robolectric.shadows.ShadowScanResult.newInstance("CornerCafe", "02:00:00:00:00:02", "[ESS]", -67, 2412));
        around.add(org.robolectric.shadows.ShadowScanResult.newInstance("Neighbour-5G", "02:00:00:00:00:03", "[WPA2-PSK-CCMP][ESS]", -82, 5180));
        shadowOf((android.net.wifi.WifiManager) application().getSystemService(android.content.Context.WIFI_SERVICE))
                .setScanResults(around);
    }

    /** A finger's swipe up on the view with that id (a list, a scroll view): its content moves up by the view's height. */
    public void scroll(String key) {
        View view = find(key);
        if (view == null) {
            throw new IllegalArgumentException("no view shown with id or text: " + key);
        }
        view.scrollBy(0, view.getHeight());
        settle(300);
    }

    /** A finger's tap on the link (a ClickableSpan) whose words are the key, in a shown text. */
    private boolean tapLink(String key) {
        List<View> views = new ArrayList<>(roots());
        while (!views.isEmpty()) {
            View view = views.remove(0);
            if (!view.isShown()) {
                continue;
            }
            if (view instanceof TextView && ((TextView) view).getText() instanceof android.text.Spanned) {
                android.text.Spanned text = (android.text.Spanned) ((TextView) view).getText();
                for (android.text.style.ClickableSpan span
                        : text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)) {
                    if (key.contentEquals(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)))) {
                        span.onClick(view);
                        settle(800);
                        return true;
                    }
                }
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    views.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        return false;
    }

    /** A finger's tap on a shown, enabled view that reads touches (a gesture detector), not clicks. */
    public void touchTap(String key) {
        View view = find(key);
        if (view == null || !view.isEnabled()) {
            throw new IllegalStateException("no enabled view shown: " + key);
        }
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_UP, 10, 10);
        settle(1500);
    }

    /** One touch event (down, move, up) at x, y in the view, as the screen delivers it. */
    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Types into the field with that id name, or the first one inside the view with it (a compound input view). */
    public void type(String key, String text) {
        View view = find(key);
        TextView field = view instanceof TextView ? (TextView) view : firstEdit(view);
        if (field == null) {
            throw new IllegalArgumentException("no field shown with id or text: " + key);
        }
        field.requestFocus();
        field.setText(text);
        settle(200);
    }

    private static EditText firstEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = firstEdit(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Saves the screen as a PNG (needs Robolectric's native graphics mode). */
    public void png(String path) throws IOException {
        View root = top().getWindow().getDecorView();
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            View dialogRoot = dialog.getWindow().getDecorView();
            canvas.save();
            canvas.translate((width - dialogRoot.getWidth()) / 2f, (height - dialogRoot.getHeight()) / 2f);
            dialogRoot.draw(canvas);
            canvas.restore();
        }
        if (popup() != null) {
            View popupRoot = popup().getContentView().getRootView();
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) popupRoot.getLayoutParams();
            canvas.save();
            canvas.translate(params.x, params.y);
            popupRoot.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Starts an activity of the manifest with an Intent built by the app's own code (its extras kept). */
    public Activity startActivity(Intent intent) {
        if (application().getPackageManager().resolveActivity(intent, 0) == null) {
            throw new IllegalArgumentException("not an activity of the manifest: " + intent.getComponent());
        }
        start(intent, -1);
        settle(800);
        return top();
    }

    /**
     * Lets the app bind and start the given service of the manifest as Android's activity manager does: the
     * service is created, the binder its onBind gives is handed to the app's ServiceConnection, and
     * the Intents the app starts it with reach its onStartCommand.
     */
    @SuppressWarnings("unchecked")
    public void serveBinding(String serviceClassName) {
        try {
            Intent intent = new Intent().setClassName(application(), serviceClassName);
            Class<? extends android.app.Service> cls =
                    (Class<? extends android.app.Service>) Class.forName(serviceClassName);
            org.robolectric.android.controller.ServiceController<? extends android.app.Service> controller =
                    Robolectric.buildService(cls, intent).create();
            served.put(serviceClassName, controller);
            android.app.Service service = controller.get();
            shadowOf(application()).setComponentNameAndServiceForBindServiceForIntent(intent,
                    intent.getComponent(), service.onBind(intent));
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("not a service of the build: " + serviceClassName, e);
        }
    }
}
