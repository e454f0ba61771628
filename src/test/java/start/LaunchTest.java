package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The program's start, as a phone sees it: the launcher shows the splash, the first run asks for the
 * privacy agreement, and accepting it goes on to registration (very first open), whose back button
 * leads to the main screen; later starts go straight to the main screen.
 * The main screen, started by name, shows its five tabs.
 */
@RunWith(RobolectricTestRunner.class)
// The app's statics (WorkManager, language) must not leak into the other tests' sandbox: a package
// name of its own gives this class a sandbox of its own.
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "start.launchsandbox")
public class LaunchTest {

    @Test
    public void launcherToPrivacyThenRegistration() {
        Host host = new Host();
        host.launch();
        host.settle(1000);
        assertEquals("com.altavan.sportdv.ui.privacy.PrivacyAgreementActivity", host.top().getClass().getName());

        host.tap("btn_agree");
        host.settle(1500);
        // Registration on the very first open (FIRST_OPEN_M in MMKV), the main screen after that.
        assertEquals("com.altavan.sportdv.ui.account.LoginHostActivity", host.top().getClass().getName());
        // Registration's back button, with no page under it, goes on to the main screen.
        host.tap("btn_back");
        host.settle(1000);
        assertEquals("com.altavan.sportdv.ui.MainActivity", host.top().getClass().getName());

        // The next start: the agreement is stored, so the splash goes on by itself.
        host.launch();
        host.settle(1500);
        assertEquals("com.altavan.sportdv.ui.MainActivity", host.top().getClass().getName());
    }

    @Test
    public void mainScreenShowsItsFiveTabs() {
        Host host = new Host();
        assertEquals("com.altavan.sportdv.ui.MainActivity",
                host.startActivity("com.altavan.sportdv.ui.MainActivity").getClass().getName());
        for (String tab : new String[]{"fl_device", "fl_album", "fl_find", "fl_surprised", "fl_prefile"}) {
            View view = host.find(tab);
            assertNotNull(tab, view);
            assertEquals(tab, View.VISIBLE, view.getVisibility());
        }
    }
}
