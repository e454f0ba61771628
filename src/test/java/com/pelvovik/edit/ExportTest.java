package com.pelvovik.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.provider.MediaStore;

import com.alvaza.BaseVirtual;
import com.alvaza.listener.ExportListener;
import com.pelvovik.api.IShortVideoInfo;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.handler.ExportHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import res.ResServer;
import start.Host;

/**
 * A non-member's export in the app's own editor first asks: become a member, or export with the
 * watermark. Becoming a member goes through the store, which answers unpaid: no export starts and
 * the user stays a non-member. Exporting with the watermark runs the export through the engine
 * (the phone has an H.264 encoder) into a new video of the phone's media store, which is no
 * longer pending once the export has ended. A stored draft's export (as community's upload
 * service asks for it) is refused by the licence check; behind it, it writes the video.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = {"com.pelvovik.edit.sandbox.export", "com.alvaza"})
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
        assertTrue(EditorStart.PhoneMedia.SAVED.isEmpty());
    }

    @Test
    public void nonMemberExportsWithTheWatermark() throws Exception {
        Host host = new Host();
        res = EditorStart.signedIn();
        EditorStart.addVideo(host.application(), "ride.mp4", 5000);
        EditorStart.startApp(host);
        EditorStart.pickFirstVideo(host);

        host.tap("btnExport");
        host.tap("tvExport");
        host.settle(3000);

        assertEquals(1, EditorStart.PhoneMedia.SAVED.size());
        Uri saved = EditorStart.PhoneMedia.SAVED.keySet().iterator().next();
        assertEquals(Integer.valueOf(0), EditorStart.PhoneMedia.SAVED.get(saved).getAsInteger(MediaStore.Video.Media.IS_PENDING));
        assertTrue(EditorStart.PhoneMedia.FILES.get(saved).length() > 0);
    }

    @Test
    public void draftExportIsRefusedByTheLicenceAndWritesTheVideoBehindIt() throws Exception {
        Host host = new Host();
        res = EditorStart.signedIn();
        EditorStart.addVideo(host.application(), "ride.mp4", 5000);
        EditorStart.startApp(host);
        EditorStart.pickFirstVideo(host);
        host.back();
        host.settle(3000);
        IShortVideoInfo draft = SdkEntry.getDraftList(host.application()).get(0);
        final int[] ended = {Integer.MIN_VALUE};
        ExportListener listener = new ExportListener() {
            @Override public void onExportStart() { }
            @Override public boolean onExporting(int progress, int max) { return true; }
            @Override public void onExportEnd(int result, int extra, String info) { ended[0] = result; }
        };

        // community's upload service exports a draft in the background: the licence refuses it
        assertEquals("", SdkEntry.onExportDraft(host.application(), draft, listener, false));
        assertTrue(EditorStart.PhoneMedia.SAVED.isEmpty());

        // behind the check, the export of the stored draft
        String output = new ExportHandler().exportShortVideo(host.application(), draft, listener, false);
        host.settle(3000);
        assertEquals(BaseVirtual.RESULT_SUCCESS, ended[0]);
        Uri saved = Uri.parse(output);
        assertEquals(Integer.valueOf(0), EditorStart.PhoneMedia.SAVED.get(saved).getAsInteger(MediaStore.Video.Media.IS_PENDING));
        assertTrue(EditorStart.PhoneMedia.FILES.get(saved).length() > 0);
    }
}
