package zendesk.messaging.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cloud.CloudServer;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.Host;
import zendesk.conversationkit.android.ConversationKit;
import zendeskstub.MessagingServer;

/**
 * The support conversation as a phone reaches it: from the launcher to the main screen, its Find tab,
 * the help button there; a message typed into the conversation goes to the messaging server.
 */
@RunWith(RobolectricTestRunner.class)
// The app's statics must not leak into the other tests' sandbox.
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "zendesk.startsandbox")
public class HelpFromStartTest {
    private static CloudServer cloud;
    private static MessagingServer messaging;

    /** As the start command does: the servers run and the app is pointed at them before it starts. */
    @BeforeClass
    public static void startServers() throws Exception {
        cloud = CloudServer.start(0);
        System.setProperty("cloud.base.url", cloud.baseUrl());
        messaging = MessagingServer.start(0);
        System.setProperty(ConversationKit.SERVER_URL_PROPERTY, messaging.baseUrl());
    }

    @AfterClass
    public static void stopServers() {
        System.clearProperty(ConversationKit.SERVER_URL_PROPERTY);
        System.clearProperty("cloud.base.url");
        messaging.stop();
        cloud.stop();
    }

    @Test
    public void helpOnFindTabOpensConversationAndSendsTypedMessage() {
        Host host = new Host();
        host.launch();
        host.tap("btn_agree");
        host.settle(1500);
        // The next start goes past registration to the main screen.
        host.launch();
        assertEquals("com.altavan.sportdv.ui.MainActivity", host.top().getClass().getName());

        // The Find tab binds the community's upload service.
        host.serveBinding("com.altavan.community.upload.UploadService");
        host.tap("fl_find");
        host.tap("iv_create_dynamic");
        host.settle(1500);
        assertEquals("zendesk.messaging.android.internal.messagingscreen.MessagingActivity",
                host.top().getClass().getName());

        // Send is enabled once the conversation is open.
        waitFor(host, () -> host.find("zendesk_messaging_send").isEnabled());
        host.type("zendesk_messaging_composer", "My camera does not connect");
        host.tap("zendesk_messaging_send");
        // The message as the server took it, with its state; the field is emptied.
        String shown = "text -: My camera does not connect\ntext -: Sent\nfield zendesk_messaging_composer: \n";
        waitFor(host, () -> host.screen().contains(shown));
    }

    @Test
    public void cloudDownLeavesFindTabWithoutHelpButton() throws Exception {
        // A cloud address where nothing answers.
        CloudServer down = CloudServer.start(0);
        System.setProperty("cloud.base.url", down.baseUrl());
        down.stop();
        try {
            Host host = new Host();
            host.launch();
            // The agreement is asked for on this sandbox's first start only.
            if (host.find("btn_agree") != null) {
                host.tap("btn_agree");
                host.settle(1500);
            }
            host.launch();
            assertEquals("com.altavan.sportdv.ui.MainActivity", host.top().getClass().getName());
            host.serveBinding("com.altavan.community.upload.UploadService");
            host.tap("fl_find");
            host.settle(3000);
            // The Find tab is shown, without the help button its system configuration answer would show.
            assertNotNull(host.find("tablayout"));
            assertNull(host.find("iv_create_dynamic"));
        } finally {
            System.setProperty("cloud.base.url", cloud.baseUrl());
        }
    }

    /** Lets the app run until the condition holds (10 s at most: the server answers on other threads). */
    private static void waitFor(Host host, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue(host.screen(), System.currentTimeMillis() < end);
            host.settle(100);
        }
    }
}
