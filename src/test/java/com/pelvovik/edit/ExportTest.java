package com.pelvovik.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.pelvovik.api.SdkEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import enginestub.ShadowEngineMediaInfo;
import enginestub.ShadowM;
import res.ResServer;
import start.Host;

/**
 * A non-member's export in the app's own editor first asks: become a member, or export with the
 * watermark. Becoming a member goes through the store, which answers unpaid: no export starts and
 * the user stays a non-member.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = {"com.pelvovik.edit.sandbox", "com.alvaza"},
        shadows = {ShadowM.class, ShadowEngineMediaInfo.class})
public class ExportTest {
    private ResServer res;

    @After
    public void tearDown() {
        res.stop();
    }

    @Test
    public void nonMemberExportAsksAndUnpaidMembershipExportsNothing() throws Exception {
        Host host = new Host();
        res = EditorStart.signedIn();
        EditorStart.addVideo(host.application(), "ride.mp4", 5000);
        EditorStart.startApp(host);
        EditorStart.pickFirstVideo(host);

        host.tap("btnExport");
        assertNotNull(host.find("tvExport"));
        host.tap("tvVip");
        host.settle(1000);

        assertEquals("com.pelvovik.activity.EditActivity", host.top().getClass().getName());
        assertFalse(SdkEntry.getSdkService().getUIConfig().isMember());
    }
}
