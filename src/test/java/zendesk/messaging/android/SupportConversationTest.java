/*
 * Each test gets its own messaging server on a free port, and ConversationKit.SERVER_URL_PROPERTY
 * points the app at it. Tests start Zendesk through ZendeskUtils and wait for the singleton to
 * change. They build MessagingActivity from the intent the app tried to start, then read the
 * conversation by laying out its list. The shared waitFor drains the main looper while background
 * replies arrive.
 */
package zendesk.messaging.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import com.altavan.commlib.utils.ZendeskUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import kotlin.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import zendesk.android.Zendesk;
import zendesk.conversationkit.android.ConversationKit;
import zendesk.messaging.android.internal.messagingscreen.MessagingActivity;
import zendeskstub.MessagingServer;

/** The support conversation's rules: one conversation kept across openings, a message the server does not take, initialisation without a server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp")
public class SupportConversationTest {
    /**
     * Replaced for each test; tests that stop it early still pass through stopServer afterwards.
     */
    private MessagingServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port, so the URL has to be published after start
        // and before anything initialises Zendesk.
        server = MessagingServer.start(0);
        System.setProperty(ConversationKit.SERVER_URL_PROPERTY, server.baseUrl());
    }

    @After
    public void stopServer() {
        // Cleared so a later test or class never picks up the address of this stopped server.
        System.clearProperty(ConversationKit.SERVER_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void reopenedHelpShowsTheSameConversation() {
        Application app = RuntimeEnvironment.getApplication();
        // Initialisation finishes asynchronously, so the test waits until getInstance returns a
        // different object instead of comparing it with null.
        Zendesk before = Zendesk.getInstance();
        ZendeskUtils.INSTANCE.initZendesk(app);
        waitFor(() -> Zendesk.getInstance() != before);
        MessagingActivity first = openConversation(app);
        first.getComposer().setText("First question");
        first.getSendButton().performClick();
        waitFor(() -> rowTexts(first).contains("Sent"));
        // Finishing the first screen makes the second opening start from a fresh activity, so any
        // rows it shows come from the kept conversation.
        first.finish();

        MessagingActivity second = openConversation(app);

        // The second screen lists the same message and state as the first, e.g. "First question"
        // followed by "Sent".
        assertEquals(List.of("First question", "Sent"), rowTexts(second));
    }

    @Test
    public void messageTheServerDoesNotTakeShowsNotSent() {
        Application app = RuntimeEnvironment.getApplication();
        Zendesk before = Zendesk.getInstance();
        ZendeskUtils.INSTANCE.initZendesk(app);
        waitFor(() -> Zendesk.getInstance() != before);
        MessagingActivity activity = openConversation(app);

        // Stopped after the conversation is open, so only the send fails, not the opening.
        server.stop();
        activity.getComposer().setText("Hello?");
        activity.getSendButton().performClick();

        waitFor(() -> rowTexts(activity).contains("Not sent. Tap to retry."));
        assertEquals(List.of("Hello?", "Not sent. Tap to retry."), rowTexts(activity));
    }

    @Test
    public void initializeWithoutServerFailsAndKeepsTheInstance() {
        // Stopped before initialize, so the first request fails and only the error callback runs.
        server.stop();
        Application app = RuntimeEnvironment.getApplication();
        Zendesk before = Zendesk.getInstance();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // The success callback does nothing; the failure is recorded so waitFor can see that
        // initialisation ended.
        Zendesk.initialize(app, "channel", zendesk -> Unit.INSTANCE,
                error -> {
                    failure.set(error);
                    return Unit.INSTANCE;
                }, new DefaultMessagingFactory());
        waitFor(() -> failure.get() != null);

        // A failed initialisation must leave the earlier singleton in place.
        assertSame(before, Zendesk.getInstance());
    }

    private MessagingActivity openConversation(Application app) {
        ZendeskUtils.INSTANCE.showMessaging(app);
        // Under Robolectric, showMessaging only records the intent, so the activity is built from
        // it by hand.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        // setup runs create, start and resume, and visible attaches the window so views lay out
        // and take clicks.
        MessagingActivity activity = Robolectric.buildActivity(MessagingActivity.class, started).setup().visible().get();
        // The send button is enabled only once the conversation is loaded, so this is the sign
        // that the screen is ready.
        waitFor(() -> activity.getSendButton().isEnabled());
        return activity;
    }

    /** The texts of the conversation's rows (message, then its state), laid out as shown. */
    private static List<String> rowTexts(MessagingActivity activity) {
        RecyclerView list = activity.getMessageList();
        // A RecyclerView has no child rows until it is measured and laid out; the fixed 720 by
        // 1000 size is enough for the few rows these tests expect.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // The casts expect each row to be a ViewGroup holding only TextViews; any other view
            // ends the test with ClassCastException.
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                TextView text = (TextView) row.getChildAt(j);
                // Hidden texts are skipped, so a row whose state line is gone adds only its
                // message.
                if (text.getVisibility() == View.VISIBLE) texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    private static void waitFor(BooleanSupplier condition) {
        // After 10 s the assertion fails with "timed out" instead of looping forever.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs what server threads posted to the main thread; the short sleep gives those
            // threads time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
