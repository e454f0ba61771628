package com.alvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alvaza.exception.InitializeException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.Host;

/**
 * The editor SDK's initialisation as the app makes it: the splash of a start after the privacy
 * agreement initialises it (SdkEntry, AlvaZa.initialize), then the licence check refuses, as no
 * licence can be verified here. An empty app key is refused by the initialisation itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.alvaza.sdksandbox")
public class SdkInitializeTest {

    /**
     * The app's crash handler chains to the handler it finds at each start; starts of earlier
     * tests in this sandbox left it set to itself, so it is cleared before the app starts again.
     */
    @Before
    public void clearCrashHandlerOfEarlierStarts() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void splashAfterTheAgreementInitialisesTheSdkAndTheKeyIsRefused() {
        Host host = new Host();
        host.launch();
        host.tap("btn_agree");
        host.settle(1500);
        host.launch();
        host.settle(1500);
        assertEquals("com.altavan.sportdv.ui.MainActivity", host.top().getClass().getName());

        assertTrue(com.pelvovik.api.SdkEntry.isInitialized());
        assertTrue(AlvaZa.isInitialized());
        assertFalse(AlvaZa.checkAppKey(host.top()));
    }

    @Test
    public void anEmptyAppKeyIsRefused() {
        Host host = new Host();
        try {
            AlvaZa.initialize(host.application(), host.application().getFilesDir().getPath(), "", "secret", true);
            fail("an empty app key was taken");
        } catch (InitializeException refused) {
            assertFalse(AlvaZa.isInitialized());
        }
    }
}
